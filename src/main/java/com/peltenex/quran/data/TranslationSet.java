/*
 * Pairs a database name with a string-to-string map of translations. The map reference is stored
 * and returned directly, so changes made through getTrans are seen by every holder of the set.
 */
package com.peltenex.quran.data;

import java.util.HashMap;

public class TranslationSet {

    private String dbName;
    private HashMap<String, String> trans;

    public TranslationSet(String dbName, HashMap<String, String> trans) {
        this.dbName = dbName;
        this.trans = trans;
    }



    public String getDbName() {
        return dbName;
    }

    public HashMap<String, String> getTrans() {
        return trans;
    }
}
