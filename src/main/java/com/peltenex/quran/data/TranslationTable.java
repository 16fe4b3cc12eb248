/*
 * Holds a database name with its integer-keyed string map. Both are set once in the constructor,
 * and the map is returned as stored.
 */
package com.peltenex.quran.data;

import java.util.HashMap;

public class TranslationTable {
    private String dbName;
    private HashMap<Integer, String> trans;

    public TranslationTable(String dbName, HashMap<Integer, String> trans) {
        this.dbName = dbName;
        this.trans = trans;

    }

    public String getDbName() {
        return dbName;
    }

    public HashMap<Integer, String> getTrans() {
        return trans;
    }
}
