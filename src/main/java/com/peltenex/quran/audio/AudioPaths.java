/*
 * Maps each reciter's display name to a remote folder of per-ayah MP3 files and to a local folder
 * under external storage, and builds download tasks from them. Both maps are filled once in the
 * static block from string resources, so every reader argument must be one of those localized
 * names. createTasks walks an ayah range. For each ayah it pairs the local path from
 * getAudioFilePath with a remote URL whose file name comes from buildFileName.
 */
package com.peltenex.quran.audio;

import android.content.Context;
import android.os.Environment;

import com.peltenex.quran.App;
import com.peltenex.quran.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioPaths {

    // Url map
    private static Map<String, String> urlMap = new HashMap<>();

    // Path map
    private static Map<String, String> pathMap = new HashMap<>();

    static {

        // Keys are resolved when the class first loads, so App.getAppContext must already return a
        // context by then.
        Context context = App.getAppContext();

        // Each base URL ends in a slash because createTasks appends the file name straight after
        // it.
        urlMap.put(context.getString(R.string.al_afasi), "http://mirrors.quranicaudio.com/everyayah/Alafasy_128kbps/");
        urlMap.put(context.getString(R.string.as_sudais), "http://mirrors.quranicaudio.com/everyayah/Abdurrahmaan_As-Sudais_192kbps/");
        urlMap.put(context.getString(R.string.abu_bakar_satri), "http://mirrors.quranicaudio.com/everyayah/Abu_Bakr_Ash-Shaatree_128kbps/");
        urlMap.put(context.getString(R.string.abdul_basit_mujayet), "http://mirrors.quranicaudio.com/everyayah/Abdul_Basit_Murattal_192kbps/");
        urlMap.put(context.getString(R.string.abdul_basfar), "http://mirrors.quranicaudio.com/everyayah/Abdullah_Basfar_192kbps/");
        urlMap.put(context.getString(R.string.ayman_souaid), "http://mirrors.quranicaudio.com/everyayah/Ayman_Sowaid_64kbps/");
        urlMap.put(context.getString(R.string.javed_ahmad_ghamidi), "http://mirrors.quranicaudio.com/everyayah/Ghamadi_40kbps/");
        urlMap.put(context.getString(R.string.hani_ar_rifai), "http://mirrors.quranicaudio.com/everyayah/Hani_Rifai_192kbps/");
        urlMap.put(context.getString(R.string.al_huthaify), "http://mirrors.quranicaudio.com/everyayah/Hudhaify_128kbps/");
        urlMap.put(context.getString(R.string.al_hussary), "http://mirrors.quranicaudio.com/everyayah/Husary_128kbps/");
        urlMap.put(context.getString(R.string.al_muaiqly), "http://mirrors.quranicaudio.com/everyayah/Maher_AlMuaiqly_64kbps/");
        urlMap.put(context.getString(R.string.el_minshawi), "http://mirrors.quranicaudio.com/everyayah/Minshawy_Mujawwad_192kbps/");
        urlMap.put(context.getString(R.string.al_tablaway), "http://mirrors.quranicaudio.com/everyayah/Mohammad_al_Tablaway_128kbps/");
        urlMap.put(context.getString(R.string.md_ayyub), "http://mirrors.quranicaudio.com/everyayah/Muhammad_Ayyoub_128kbps/");
        urlMap.put(context.getString(R.string.md_jibreel), "http://mirrors.quranicaudio.com/everyayah/Muhammad_Jibreel_128kbps/");
        urlMap.put(context.getString(R.string.al_shuraim), "http://mirrors.quranicaudio.com/everyayah/Saood_ash-Shuraym_128kbps/");
        urlMap.put(context.getString(R.string.yaser_salamah), "http://mirrors.quranicaudio.com/everyayah/Yaser_Salamah_128kbps/");
        urlMap.put(context.getString(R.string.ad_dussary), "http://mirrors.quranicaudio.com/everyayah/Yasser_Ad-Dussary_128kbps/");
        urlMap.put(context.getString(R.string.aldosary), "http://mirrors.quranicaudio.com/everyayah/warsh_ibrahim_aldosary_96kbps/");

        // The external storage root is prepended in getReaderDirectory, so each folder here starts
        // with a slash.
        pathMap.put(context.getString(R.string.al_afasi), "/Quranmajid/Audio/afasi");
        pathMap.put(context.getString(R.string.as_sudais), "/Quranmajid/Audio/sudais");
        pathMap.put(context.getString(R.string.abu_bakar_satri), "/Quranmajid/Audio/satri");
        pathMap.put(context.getString(R.string.abdul_basit_mujayet), "/Quranmajid/Audio/murattil");
        pathMap.put(context.getString(R.string.abdul_basfar), "/Quranmajid/Audio/basfar");
        pathMap.put(context.getString(R.string.ayman_souaid), "/Quranmajid/Audio/souaid");
        pathMap.put(context.getString(R.string.javed_ahmad_ghamidi), "/Quranmajid/Audio/ghamidi");
        pathMap.put(context.getString(R.string.hani_ar_rifai), "/Quranmajid/Audio/ar_rifai");
        pathMap.put(context.getString(R.string.al_huthaify), "/Quranmajid/Audio/al_huthaify");
        pathMap.put(context.getString(R.string.al_hussary), "/Quranmajid/Audio/al_hussary");
        pathMap.put(context.getString(R.string.al_muaiqly), "/Quranmajid/Audio/al_muaiqly");
        pathMap.put(context.getString(R.string.el_minshawi), "/Quranmajid/Audio/el_minshawi");
        pathMap.put(context.getString(R.string.al_tablaway), "/Quranmajid/Audio/al_tablaway");
        pathMap.put(context.getString(R.string.md_ayyub), "/Quranmajid/Audio/md_ayyub");
        pathMap.put(context.getString(R.string.md_jibreel), "/Quranmajid/Audio/md_jibreel");
        pathMap.put(context.getString(R.string.al_shuraim), "/Quranmajid/Audio/al_shuraim");
        pathMap.put(context.getString(R.string.yaser_salamah), "/Quranmajid/Audio/yaser_salamah");
        pathMap.put(context.getString(R.string.ad_dussary), "/Quranmajid/Audio/ad_dussary");
        pathMap.put(context.getString(R.string.aldosary), "/Quranmajid/Audio/aldosary");
    }

    /**
     * Returns <reader folder>/<surah>/<ayah>.mp3, for example a path ending /2/255.mp3 for surah 2
     * ayah 255. The surah folder is created first so a download can write there at once.
     */
    public static String getAudioFilePath(long surah, long ayah, String reader) {
        // makes sure the surah folder exists
        getSurahDirectory(surah, reader);
        return getReaderDirectory(reader) + "/" + surah + "/" + ayah + ".mp3";
    }

    public static String getReaderDirectory(String reader) {
        // A reader not in pathMap gives null from get, and string concatenation turns that into
        // the text null at the end of the path.
        return Environment.getExternalStorageDirectory() + pathMap.get(reader);
    }

    public static String getSurahDirectory(long surah, String reader) {
        String path = getReaderDirectory(reader) + "/" + surah;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * The range is inclusive and fromAyah doubles as the loop counter; when fromAyah exceeds
     * toAyah the list comes back empty.
     */
    public static List<AudioTask> createTasks(long surah, long fromAyah, long toAyah, String reader) {
        List<AudioTask> tasks = new ArrayList<>();
        for (; fromAyah <= toAyah; fromAyah++) {
            String path = getAudioFilePath(surah, fromAyah, reader);
            // Remote and local names differ: surah 3 ayah 7 is fetched as 003007.mp3 but stored as
            // 7.mp3 in the folder for surah 3.
            String url = urlMap.get(reader) + AudioPaths.buildFileName(surah, fromAyah);
            tasks.add(new AudioTask(surah, fromAyah, url, path));
        }
        return tasks;
    }

    private static String buildFileName(long surah, long ayah) {
        // Packs surah and ayah into one number with three digits for the ayah: surah 2 ayah 255
        // gives 2255, and surah 114 ayah 6 gives 114006. This layout holds while ayah stays under
        // 1000.
        String number = String.valueOf(surah * 1000 + ayah);
        // Padding to six digits keeps the surah part at three digits, so 2255 becomes 002255.mp3
        // and 12003 becomes 012003.mp3.
        if (number.length() == 4) {
            return "00" + number + ".mp3";
        } else if (number.length() == 5) {
            return "0" + number + ".mp3";
        } else {
            return number + ".mp3";
        }
    }

}
