/*
 * Turns a comma-separated list of surah:ayah references into VerseId objects.
 */
package com.peltenex.quran.util;

import java.util.ArrayList;
import java.util.List;

import com.peltenex.quran.data.VerseId;

public class AyahParser {

    public static List<VerseId> parseAyahList(String ayahs) {
        String[] items = ayahs.split(",");
        List<VerseId> list = new ArrayList<>();

        for (String item : items) {
            try {
                VerseId verseId = new VerseId();
                // Each entry is trimmed first; one with a non-numeric part is dropped, so "2:255,
                // 3:x, 1:1" yields 2:255 and 1:1.
                String[] ayahId = item.trim().split(":");
                long surah = Long.parseLong(ayahId[0]);
                long ayahNo = Long.parseLong(ayahId[1]);
                verseId.setSurahId(surah);
                verseId.setAyahId(ayahNo);
                list.add(verseId);
            } catch (NumberFormatException e) {
                // Not a number.
            }
        }
        return list;
    }
}
