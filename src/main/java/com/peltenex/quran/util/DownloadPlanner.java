/*
 * Builds, on a background thread, the list of audio tasks for every surah of one reader whose
 * files are not yet on disk, and hands that list to the consumer. The surah list is read on the
 * caller's thread. Each surah's tasks are gathered into items and filtered by file existence, and
 * the filtered list replaces items before setResults is called from the background thread.
 */
package com.peltenex.quran.util;

import android.content.Context;

import com.peltenex.quran.audio.AudioPaths;
import com.peltenex.quran.audio.AudioTask;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.storage.json.SuraReader;
import com.peltenex.quran.listener.ResultsConsumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadPlanner {
    List<AudioTask> items;

    public DownloadPlanner() {
        this.items = new ArrayList<>();
    }


    public void collectItemsToLoad(Context context, final String readerName, ResultsConsumer consumer) {
        SuraReader sr = new SuraReader(context);
        final List<Surah> suras = sr.getAllSuras();
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < suras.size(); i++) {
                    Surah sura = suras.get(i);
                    long suraNum = sura.getIndex();
                    long startAya = sura.getAyas();
                    long endAya;
                    // getAyas gives the verse count, so a surah with 7 verses asks for ayahs 1 to
                    // 7, while a count below 1 gives a range from that count to 1.
                    if (startAya < 1) {
                        endAya = 1;
                    } else {
                        endAya = startAya;
                        startAya = 1;
                    }
                    items.addAll(AudioPaths.createTasks(suraNum, startAya, endAya, readerName));
                }
                List<AudioTask> tasks = new ArrayList<>();
                for (AudioTask item : items) {
                    String s = item.getFilePath();
                    File f = new File(s);
                    if (!f.exists())
                        tasks.add(item);
                }
                items = tasks;
                consumer.setResults(items);
            }
        }).start();
    }

}
