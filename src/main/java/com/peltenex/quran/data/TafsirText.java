/*
 * Immutable pair of a tafsir text and the name of the database it belongs to.
 */
package com.peltenex.quran.data;

public class TafsirText {

    private String dbName;
    private String text;

    public TafsirText(String dbName, String text) {
        this.dbName = dbName;
        this.text = text;
    }

    public String getDbName() {
        return dbName;
    }

    public String getText() {
        return text;
    }
}
