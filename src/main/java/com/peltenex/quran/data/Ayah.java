/*
 * Holds one verse with its Arabic text, a tafsir and a translation (each paired with its source
 * name), and the surah and verse numbers it belongs to.
 */
package com.peltenex.quran.data;

public class Ayah {

    private String arabic;
    private String tafsirName;
    private String tafsir;
    private String transName;
    private String trans;

    public int getSurahId() {
        return surahId;
    }

    private int surahId;
    private int ayahId;


    /**
     * Arguments are stored as given in the order Arabic, tafsir name, tafsir, translation name,
     * translation, surah number, verse number, so the two name/text pairs must not be swapped by
     * callers.
     */
    public Ayah(String arabic, String tafsirName, String tafsir, String transName, String trans, int surahId, int ayahId) {
        this.arabic = arabic;
        this.tafsirName = tafsirName;
        this.tafsir = tafsir;
        this.transName = transName;
        this.trans = trans;
        this.surahId = surahId;
        this.ayahId = ayahId;
    }

    public String getArabic() {
        return arabic;
    }

    public int getAyahId() {
        return ayahId;
    }

    public String getTafsir() {
        return tafsir;
    }

    public String getTafsirName() {
        return tafsirName;
    }

    public String getTrans() {
        return trans;
    }

    public String getTransName() {
        return transName;
    }

    /**
     * The only setter: the Arabic text can be replaced after construction, while every other field
     * stays as the constructor set it.
     */
    public void setArabic(String arabic) {
        this.arabic = arabic;
    }
}
