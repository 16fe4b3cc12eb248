/*
 * Holds one verse: its Arabic text, verse and surah ids, surah name, a list of word items and a
 * playback flag, and can cross Android component boundaries as a Parcelable. writeToParcel and the
 * Parcel constructor must agree on field order. isPlaying is not written, so a copy rebuilt from a
 * parcel always starts with it false.
 */
package com.peltenex.quran.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.peltenex.quran.util.FontCache;

import java.util.ArrayList;

public class QuranVerse implements Parcelable {

    private String quranArabic;
    private long quranVerseId;
    private long surahId;
    private String surahName;
    private ArrayList<BookmarkItem> word;
    private  boolean isPlaying;

    /**
     * Sets the verse id to 0, which a long field already defaults to; the strings and word list
     * stay null.
     */
    public QuranVerse() {
        quranVerseId = 0;
    }

    public int describeContents()
    {
        return 0;
    }


    public String getQuranArabic()
    {
        return quranArabic;
    }

    public long getQuranVerseId()
    {
        return quranVerseId;
    }

    public long getSurahId()
    {
        return surahId;
    }

    public String getSurahName()
    {
        return surahName;
    }

    public ArrayList<BookmarkItem> getWord()
    {
        return word;
    }

    public boolean isPlaying()
    {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying)
    {
        this.isPlaying = isPlaying;
    }

    /**
     * Stores the result of FontCache.normalizeText, so getQuranArabic returns the normalized form
     * rather than the input. The Parcel constructor assigns the field directly and does not
     * normalize again.
     */
    public void setQuranArabic(String quranArabic)
    {
        this.quranArabic = FontCache.normalizeText(quranArabic);
    }

    public void setQuranVerseId(long quranVerseId)
    {
        this.quranVerseId = quranVerseId;
    }

    public void setSurahId(long surahId)
    {
        this.surahId = surahId;
    }

    public void setSurahName(String surahName)
    {
        this.surahName = surahName;
    }

    public void setWord(ArrayList<BookmarkItem> word)
    {
        this.word = word;
    }

    /**
     * Order: Arabic text, verse id, surah id, word list, surah name. Changing it here without
     * matching the Parcel constructor misreads every later field.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.quranArabic);
        dest.writeLong(this.quranVerseId);
        dest.writeLong(this.surahId);
        dest.writeList(this.word);
        dest.writeString(this.surahName);
    }

    public QuranVerse(Parcel in)
    {
        this.quranArabic = in.readString();
        this.quranVerseId = in.readLong();
        this.surahId = in.readLong();
        // Uses BookmarkItem's class loader to rebuild the list elements. readArrayList returns a
        // raw list, so element types are not checked here.
        this.word = in.readArrayList(BookmarkItem.class.getClassLoader());
        this.surahName = in.readString();
    }

    public static final Parcelable.Creator<QuranVerse> CREATOR = new Parcelable.Creator<QuranVerse>() {
        public QuranVerse createFromParcel(Parcel source)
        {
            return new QuranVerse(source);
        }

        public QuranVerse[] newArray(int size)
        {
            return new QuranVerse[size];
        }
    };
}
