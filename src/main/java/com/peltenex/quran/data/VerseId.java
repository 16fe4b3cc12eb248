/*
 * Identifies a verse by surah id and ayah id, both longs, and can be sent through a Parcel.
 * writeToParcel writes surah then ayah, and the Parcel constructor reads them back in that order.
 * Both two-argument constructors take the surah first.
 */
package com.peltenex.quran.data;

import android.os.Parcel;
import android.os.Parcelable;

public class VerseId implements Parcelable {


    /**
     * Public, so other code can change it directly without going through the setters.
     */
    public long ayahId;
    public long surahId;

    public VerseId() {
    }

    public long getAyahId() {
        return this.ayahId;
    }

    public long getSurahId() {
        return this.surahId;
    }

    public void setAyahId(long ayahId) {
        this.ayahId = ayahId;
    }

    public void setSurahId(long surahId) {
        this.surahId = surahId;
    }

    /**
     * Surah comes first and the ints are widened; for example, VerseId(2, 255) gives surahId 2 and
     * ayahId 255.
     */
    public VerseId(int surah_id, int ayah_id) {
        this.surahId = surah_id;
        this.ayahId =  ayah_id;
    }


    public int describeContents() {
        return    0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.surahId);
        dest.writeLong(this.ayahId);
    }

    public VerseId(long s_id, long a_id) {
        this.surahId = s_id;
        this.ayahId = a_id;

    }

    public VerseId(Parcel in) {
        this.surahId = in.readLong();
        this.ayahId = in.readLong();
    }

    public final static Creator<VerseId> CREATOR = new Creator<VerseId>() {
        public VerseId createFromParcel(Parcel in) {
            return new VerseId(in);
        }

        public VerseId[] newArray(int size) {
            return new VerseId[size];
        }
    };
}
