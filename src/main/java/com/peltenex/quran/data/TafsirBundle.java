/*
 * Pairs a list of AyahRecord entries with a map from an integer key to VerseText. The constructor
 * stores both references as given and the getters return them directly, so callers share them.
 */
package com.peltenex.quran.data;

import java.util.HashMap;
import java.util.List;

public class TafsirBundle {
    List<AyahRecord> tafsirList;
    HashMap<Integer, VerseText> transMap;

    public TafsirBundle(List<AyahRecord> tafsirList, HashMap<Integer, VerseText> transMap) {
        this.tafsirList = tafsirList;
        this.transMap = transMap;
    }

    public List<AyahRecord> getTafsirList() {
        return tafsirList;
    }

    public HashMap<Integer, VerseText> getTransMap() {
        return transMap;
    }
}
