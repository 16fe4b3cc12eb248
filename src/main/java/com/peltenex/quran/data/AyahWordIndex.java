/*
 * Pairs a list of verses with an integer-to-integer map. The constructor stores both references as
 * passed and the getters return them directly.
 */
package com.peltenex.quran.data;

import java.util.HashMap;
import java.util.List;

public class AyahWordIndex {
    List<QuranVerse> ayahWords;
    HashMap<Integer, Integer> surahNAyah;

    public AyahWordIndex(List<QuranVerse> ayahWords, HashMap<Integer, Integer> surahNAyah) {
        this.ayahWords = ayahWords;
        this.surahNAyah = surahNAyah;
    }

    public List<QuranVerse> getAyahWords() {
        return ayahWords;
    }

    public HashMap<Integer, Integer> getSurahNAyah() {
        return surahNAyah;
    }
}
