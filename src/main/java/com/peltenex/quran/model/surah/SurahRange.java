/*
 * Immutable page range of a surah: id, start page, end page, name, Arabic name and a pages string.
 * It is set once in the constructor and passed between components as a Parcelable. The Parcel
 * constructor and writeToParcel share one order, three ints followed by three strings, because a
 * Parcel is read back by position.
 */
package com.peltenex.quran.model.surah;

import android.os.Parcel;
import android.os.Parcelable;

public class SurahRange implements Parcelable {
    private int id;
    private int startPage;
    private int endPage;
    private String name;
    private String nameArabic;
    private String pages;

    /**
     * Values are stored without checks, so nothing here makes endPage at least startPage. pages is
     * free text kept beside the two numeric bounds.
     */
    public SurahRange(int id, int startPage, int endPage, String name, String nameArabic, String pages) {
        this.id = id;
        this.startPage = startPage;
        this.endPage = endPage;
        this.name = name;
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

    public int getEndPage() {
        return endPage;
    }

    public String getName() {
        return name;
    }

    public String getNameArabic() {
        return nameArabic;
    }

    public String getPages() {
        return pages;
    }

    /*******************************************
     * for parcelable                           *
     *******************************************/

    protected SurahRange(Parcel in) {
        // Must mirror writeToParcel: id, startPage, endPage, then name, nameArabic, pages.
        // Swapping the two page reads would silently exchange the bounds.
        id = in.readInt();
        startPage = in.readInt();
        endPage = in.readInt();
        name = in.readString();
        nameArabic = in.readString();
        pages = in.readString();
    }

    /**
     * Android uses this to rebuild instances, or arrays of them, from a Parcel.
     */
    public static final Creator<SurahRange> CREATOR = new Creator<SurahRange>() {
        @Override
        public SurahRange createFromParcel(Parcel in) {
            return new SurahRange(in);
        }

        @Override
        public SurahRange[] newArray(int size) {
            return new SurahRange[size];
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
        // flags is ignored and all six fields are written unconditionally, in the order the Parcel
        // constructor reads them.
        dest.writeInt(id);
        dest.writeInt(startPage);
        dest.writeInt(endPage);
        dest.writeString(name);
        dest.writeString(nameArabic);
        dest.writeString(pages);
    }
}
