/*
 * Immutable description of a surah for display: id, starting page, name, meaning, Arabic name and
 * a pages string. It is set once in the constructor and passed between components as a Parcelable.
 * The Parcel constructor and writeToParcel share one order, two ints followed by four strings,
 * because a Parcel is read back by position.
 */
package com.peltenex.quran.model.surah;

import android.os.Parcel;
import android.os.Parcelable;

public class SurahDetail implements Parcelable {
    private int id;
    private int startPage;
    private String name;
    private String meaning;
    private String nameArabic;
    private String pages;

    /**
     * Values are stored without checks. pages is free text kept alongside the numeric startPage
     * and is not derived from it.
     */
    public SurahDetail(int id, int startPage, String name, String meaning, String nameArabic, String pages) {
        this.id = id;
        this.startPage = startPage;
        this.name = name;
        this.meaning = meaning;
        this.nameArabic = nameArabic;
        this.pages = pages;
    }

    /*******************************************
     * getters                                  *
     *******************************************/

    public int getId() {
        return id;
    }

    public int getStartPage() {
        return startPage;
    }

    public String getName() {
        return name;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getNameArabic() {
        return nameArabic;
    }

    public String getPages() {
        return pages;
    }

    /*******************************************
     * for Parcelable                           *
     *******************************************/

    protected SurahDetail(Parcel in) {
        // Must mirror writeToParcel: id, startPage, then name, meaning, nameArabic, pages.
        // Reordering either side shifts every later field.
        id = in.readInt();
        startPage = in.readInt();
        name = in.readString();
        meaning = in.readString();
        nameArabic = in.readString();
        pages = in.readString();
    }

    /**
     * Android uses this to rebuild instances, or arrays of them, from a Parcel.
     */
    public static final Creator<SurahDetail> CREATOR = new Creator<SurahDetail>() {
        @Override
        public SurahDetail createFromParcel(Parcel in) {
            return new SurahDetail(in);
        }

        @Override
        public SurahDetail[] newArray(int size) {
            return new SurahDetail[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored and all six fields are written unconditionally, with the ints first so
        // the Parcel constructor can read them back positionally.
        dest.writeInt(id);
        dest.writeInt(startPage);
        dest.writeString(name);
        dest.writeString(meaning);
        dest.writeString(nameArabic);
        dest.writeString(pages);
    }
}
