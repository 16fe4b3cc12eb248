/*
 * Immutable holder for one verse's Arabic text, together with its own id and the surah and ayah
 * ids it belongs to, all set once by the constructor.
 */
package com.peltenex.quran.data;

public class AyahText {
    private String arabic;
    private int id;
    private int surahId;
    private int ayahId;

    public AyahText(String arabic, int id, int surahId, int ayahId) {
        this.arabic = arabic;
        this.id = id;
        this.surahId = surahId;
        this.ayahId = ayahId;
    }

    public String getArabic() {
        return arabic;
    }

    public int getId() {
        return id;
    }

    public int getSurahId() {
        return surahId;
    }

    public int getAyahId() {
        return ayahId;
    }
}
