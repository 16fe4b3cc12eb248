/*
 * Same shape as TafsirBundle, but the list holds Ayah entries. Both references are stored as
 * passed and returned directly, so changes are shared.
 */
package com.peltenex.quran.data;

import java.util.HashMap;
import java.util.List;

public class TafsirCollection {
   List<Ayah> tafsirList;
    HashMap<Integer, VerseText> transMap;

    public TafsirCollection(List<Ayah> tafsirList, HashMap<Integer, VerseText> transMap) {
        this.tafsirList = tafsirList;
        this.transMap = transMap;
    }

    public List<Ayah> getTafsirList() {
        return tafsirList;
    }

    public HashMap<Integer, VerseText> getTransMap() {
        return transMap;
    }
}
