/*
 * Bundles a string-to-string map with two integer lists named surah and ayah; the constructor
 * stores the given references, and each getter returns the same object, so changes show to every
 * holder.
 */
package com.peltenex.quran.data;

import java.util.HashMap;
import java.util.List;

public class SurahAyahIndex {
    HashMap<String, String> map;
    List<Integer> surah;
    List<Integer> ayah;

    public SurahAyahIndex(HashMap<String, String> map, List<Integer> surah, List<Integer> ayah) {
        this.map = map;
        this.surah = surah;
        this.ayah = ayah;
    }

    public List<Integer> getAyah() {
        return ayah;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public List<Integer> getSurah() {
        return surah;
    }
}
