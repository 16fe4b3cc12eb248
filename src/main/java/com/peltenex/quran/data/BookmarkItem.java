/*
 * Carries one word record through Android's Parcel so it can travel between screens. writeToParcel
 * and the Parcel constructor must stay in step, and CREATOR rebuilds an item through that
 * constructor.
 */
package com.peltenex.quran.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One word of the word-by-word data: ids, Arabic word, its translation and audio url.
 */
public class BookmarkItem implements Parcelable {

    private long surahId;
    private long verseId;
    private long wordsId;
    private String wordsAr;
    private String translate;
    private String url;

    /**
     * Leaves all three ids at 0 and the three strings null until the setters run.
     */
    public BookmarkItem() {
    }

    public long getSurahId() {
        return surahId;
    }

    public void setSurahId(long surahId) {
        this.surahId = surahId;
    }

    public long getVerseId() {
        return verseId;
    }

    public void setVerseId(long verseId) {
        this.verseId = verseId;
    }

    public long getWordsId() {
        return wordsId;
    }

    public void setWordsId(long wordsId) {
        this.wordsId = wordsId;
    }

    public String getWordsAr() {
        return wordsAr;
    }

    public void setWordsAr(String wordsAr) {
        this.wordsAr = wordsAr;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes three longs, then three strings. The Parcel constructor reads them back by position,
     * so adding or reordering a field means changing both methods.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.surahId);
        dest.writeLong(this.verseId);
        dest.writeLong(this.wordsId);
        dest.writeString(this.wordsAr);
        dest.writeString(this.translate);
        dest.writeString(this.url);
    }

    /**
     * Reads in writeToParcel's exact order. Any mismatch shifts values into the wrong fields or
     * misreads types.
     */
    public BookmarkItem(Parcel in) {
        this.surahId = in.readLong();
        this.verseId = in.readLong();
        this.wordsId = in.readLong();
        this.wordsAr = in.readString();
        this.translate = in.readString();
        this.url = in.readString();
    }

    public static final Creator<BookmarkItem> CREATOR = new Creator<BookmarkItem>() {
        public BookmarkItem createFromParcel(Parcel in) {
            return new BookmarkItem(in);
        }

        // Gives an array of the requested size with every slot null, which Parcel then fills.
        public BookmarkItem[] newArray(int size) {
            return new BookmarkItem[size];
        }
    };
}
