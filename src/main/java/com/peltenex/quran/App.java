/*
 * Runs once per process start: it stores the application context, increments a launch counter,
 * writes default reader, language and theme preferences, starts crash reporting and analytics,
 * loads font and bookmark state, and applies night mode. It also holds static, process-wide data
 * that screens read directly. That data covers surah lists filled by loadSurahs or initWordCounts,
 * per-surah word and word-file counts filled on a background thread, and tafseer names parsed from
 * a bundled JSON asset. The asset readers go through the static appContext, so they work only
 * after onCreate has run.
 */
package com.peltenex.quran;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.peltenex.quran.data.BookmarkManager;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.database.QuranDatabase;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.storage.json.SuraReader;
import com.peltenex.quran.util.FileSelectionStore;
import com.peltenex.quran.util.LocaleFontUtils;
import com.peltenex.quran.util.QuranStorage;
import com.peltenex.quran.util.cache.FontPreferences;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {
    /**
     * Assigned in onCreate; it stays null until the Application has been created.
     */
    public static App instance;
    public final FontPreferences cache = new FontPreferences();
    public final BookmarkManager dataLoader = new BookmarkManager();
    /**
     * Replaced as a whole by loadSurahs or initWordCounts, whichever runs last; getSurahName
     * indexes into it.
     */
    public static List<Surah> surahs;
    /**
     * Rebuilt only by loadSurahs, so a later initWordCounts call can leave it out of step with
     * surahs.
     */
    public static List<Surah> reversedSurahs;
    /**
     * Surah index to the number of words the database returns for that surah; filled on a
     * background thread, so it can be partial while that task runs.
     */
    public static Map<Integer,Integer> wordCounts;
    /**
     * Surah index to the file count in that surah's downloaded word folder; surahs whose folder is
     * missing or empty get no entry.
     */
    public static Map<Integer,Integer> wordFileCounts;
    /**
     * Static so readTafseerJson can open assets without a context argument.
     */
    private static Context appContext;
    public static Map<String,String> tafseerNames;
    SharedPreferences preferences;



    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Maps each trans_tafseers entry's file_name to its name, so a repeated file_name keeps the
     * last name. On a JSON error the map keeps whatever was added before the failure.
     */
    public static void loadTafseerNames(){
        tafseerNames = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(readTafseerJson());
            JSONArray arrayValue = obj.getJSONArray("trans_tafseers");
            for (int i = 0; i < arrayValue.length(); i++) {
                JSONObject temp=arrayValue.getJSONObject(i);
                String name=temp.getString("name");
                String file=temp.getString("file_name");
                tafseerNames.put(file,name);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Every branch sets an explicit mode, so a missing nightModeOn key forces day mode instead of
     * following the system setting.
     */
    public void applyNightMode(SharedPreferences preferences){
        boolean nightModeOn = preferences.getBoolean("nightModeOn", false);
        if (nightModeOn)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
       Fabric.with(this, new com.crashlytics.android.Crashlytics());
        // Read before the default is written below, so null here means no reader has ever been
        // stored.
        String readerName=QuranPreferences.getInstance(appContext).getString("reader_name");
        String lang=preferences.getString("lang_name","en");
        FirebaseAnalytics.getInstance(this);
        // Launch counter: a stored 4 becomes 5; commit writes synchronously before startup
        // continues.
        int counter=preferences.getInt("counter",0);
        counter++;
        preferences.edit().putInt("counter",counter).commit();
        if(readerName==null)
        QuranPreferences.getInstance(appContext).putString("reader_name",appContext.getResources().getString(R.string.al_afasi));
        if(lang==null)
            preferences.edit().putString("lang_name","en").commit();

        LocaleFontUtils.initCalligraphy(appContext);
        //apply default theme initially
        String currentTheme=preferences.getString("lpTheme","null");
        // An absent lpTheme returns the sentinel text "null", and that triggers storing themezero
        // as the starting theme.
        if(currentTheme.equals("null"))
            preferences.edit().putString("lpTheme","themezero").commit();
        this.instance = this;
        // Font and bookmark state load after the defaults above are written, so they see the
        // seeded values on a first run.
        cache.loadPreferences(this);
        dataLoader.load(this);
        applyNightMode(preferences);
        instance = this;
        getResources().getInteger(R.integer.default_text_size);


        // The first-build date is stored only once; DonationFormWebView appends it to the device
        // id it sends.
        if(QuranPreferences.getInstance(this).isFirstTime())
            QuranPreferences.getInstance(this).markFirstBuildDate();

    }

    /**
     * Reads the whole asset with one read into a buffer sized by available() and decodes it as
     * UTF-8. It returns null if the asset cannot be opened or read.
     */
    public static String readTafseerJson() {
        String json = null;
        try {
            InputStream is = appContext.getAssets().open("trans_tafseer.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Loads surahs synchronously, replaces both count maps with empty ones, and then counts on
     * AsyncTask's shared executor. A caller that reads the maps right after this returns may find
     * them empty or only partly filled. Word files are looked up under the download directory at
     * quran/words/<surah index>.
     */
    public static void initWordCounts(Context context, QuranDatabase database) {
        SuraReader reader = new SuraReader(context);
        surahs = reader.getAllSuras();
        wordFileCounts = new HashMap<>();
        wordCounts = new HashMap<>();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                for (Surah sura : surahs) {
                    String directory = QuranStorage.getDownloadDirectory(context) + "/quran/words/";
                    File tempWordFiles = new File(directory + sura.getIndex());
                    File[] files = tempWordFiles.listFiles();
                    if (files != null && files.length > 0) {
                        wordFileCounts.put(sura.getIndex(), files.length);
                    }
                    int wordCount = database.getWordsOfSurah(sura.getIndex()).size();
                    wordCounts.put(sura.getIndex(), wordCount);
                }
            }
        });

    }


    public static void loadSurahs(QuranDatabase database) {

        surahs = database.getAllSuras();
        // Reverses a copy so that surahs keeps its original order.
        List<Surah> reversedList = new ArrayList<Surah>();
        reversedList.addAll(surahs);
        Collections.reverse(reversedList);
        reversedSurahs = reversedList;
    }

    /**
     * Takes a 1-based index: getSurahName(1) reads surahs.get(0). surahs must already be loaded.
     */
    public static String getSurahName(int index) {
        return surahs.get(index - 1).getNameTrans();
    }



    /**
     * Returns the lang of the first entry whose file_name equals file. It falls back to "en" when
     * nothing matches or the JSON cannot be parsed.
     */
    public static String getTafseerLanguage(String file){
        String lang="en";
        try {
            JSONObject obj = new JSONObject(readTafseerJson());
            JSONArray arrayValue = obj.getJSONArray("trans_tafseers");
            for (int i = 0; i < arrayValue.length(); i++) {
                JSONObject temp=arrayValue.getJSONObject(i);
                String fileName=temp.getString("file_name");
                if(file.equals(fileName))
                    return temp.getString("lang");

            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return lang;

    }


        /**
         * Lists the top-level asset names and copies only the four names tested below into the
         * download directory, each under its own name. An IOException on one file skips the rest
         * of that file's steps, and the loop goes on to the next name.
         */
        public static void copyAssetsToStorage(Context context) {

            AssetManager assetManager = context.getAssets();
            String[] files = null;
            try {
                files = assetManager.list("");
            } catch (IOException e) {
                // ignored
            }

            for (String filename : files) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                String existingFiles="*";
                try {
                    // Each match is appended to a "*"-delimited preference. Starting from "*",
                    // copying en_kathir and then en_sahih gives "*en_kathir*en_sahih*". The
                    // preference is updated before the copy, so the entry is there even if the
                    // copy fails.
                    if(filename.equals("bn_bayaan")||filename.equals("en_kathir")||filename.equals("en_sahih")||filename.equals("bn_zakariya")){
                        existingFiles= PreferenceManager.getDefaultSharedPreferences(context).getString("default_trans_tafsir","*");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("default_trans_tafsir",existingFiles+filename+"*").commit();
                        // en_sahih is marked as a selected translation and en_kathir as a selected
                        // tafseer.
                        if(filename.equals("en_sahih")) {

                            FileSelectionStore store= new FileSelectionStore(context,"translation");
                            store.addSelection(filename);
                        }
                        if(filename.equals("en_kathir")) {
                            FileSelectionStore store= new FileSelectionStore(context,"tafseer");
                            store.addSelection(filename);
                        }


                        inputStream = assetManager.open(filename);
                        String directory = QuranStorage.getDownloadDirectory(context);
                        File dir = new File(directory);
                        // mkdirs also creates any missing parent folders of the download
                        // directory.
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(dir, filename);
                        // FileOutputStream replaces any existing file with the same name.
                        outputStream = new FileOutputStream(file);
                        copyStream(inputStream, outputStream);
                        inputStream.close();
                        inputStream = null;
                        outputStream.flush();
                        outputStream.close();
                        outputStream = null;
                    }
                } catch (IOException e) {
                }
            }
        }

    /**
     * Copies in 1 KB chunks until read returns -1. It closes neither stream; the caller does that.
     */
    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        final int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int length = 0;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
    }
    }
