/*
 * Holds one verse's display text and tafsir text with its surah and ayah numbers and a database
 * name, all set at construction. There are no setters.
 */
package com.peltenex.quran.data;

public class VerseText {
    private String tafsirText;
    private String text;
    /**
     * surah and ayah have no private modifier, so other classes in this package can change them
     * directly.
     */
    int surah;
    int ayah;
    private String dbName;

    public VerseText(String tafsirText, String text, int surah, int ayah, String dbName) {
        this.tafsirText = tafsirText;
        this.text = text;
        this.surah = surah;
        this.ayah = ayah;
        this.dbName = dbName;
    }

    public int getAyah() {
        return ayah;
    }

    public String getDbName() {
        return dbName;
    }

    public int getSurah() {
        return surah;
    }

    public String getTafsirText() {
        return tafsirText;
    }

    public String getText() {
        return text;
    }
}
