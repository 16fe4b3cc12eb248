/*
 * Mutable record of one verse, with a row id, surah and verse numbers, a text, an Arabic text and
 * a translated text. It is filled through setters or rebuilt from a Parcel. With the no-argument
 * constructor the numbers start at 0 and the strings at null until they are set.
 */
package com.peltenex.quran.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AyahRecord implements Parcelable {



    private long id;
    private long surahID;
    private String text;
    private long ayahID;
    private String translateText;
    private String arabicText;

    public AyahRecord() {
    }

    public String getArabicText() {
        return arabicText;
    }

    public void setArabicText(String arabicText) {
        this.arabicText = arabicText;
    }

    public long getAyahID() {
        return ayahID;
    }

    public void setAyahID(long ayahID) {
        this.ayahID = ayahID;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSurahID() {
        return surahID;
    }

    public void setSurahID(long surahID) {
        this.surahID = surahID;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTranslateText() {
        return translateText;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: id, surahID, text, ayahID,
     * arabicText, translateText. Reordering one side without the other shifts every later value
     * and mixes longs with strings.
     */
    public AyahRecord(Parcel in) {
        id = in.readLong();
        surahID = in.readLong();
        text = in.readString();
        ayahID =in.readLong();
        arabicText =in.readString();
        translateText =in.readString();

    }

    /**
     * Android uses this to rebuild records, or arrays of them, from a Parcel.
     */
    public static final Creator<AyahRecord> CREATOR = new Creator<AyahRecord>() {
        @Override
        public AyahRecord createFromParcel(Parcel in) {
            return new AyahRecord(in);
        }

        @Override
        public AyahRecord[] newArray(int size) {
            return new AyahRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored and all six fields are written unconditionally. This sequence is the layout
     * that the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(surahID);
        dest.writeString(text);
        dest.writeLong(ayahID);
        dest.writeString(arabicText);
        dest.writeString(translateText);
    }
}
