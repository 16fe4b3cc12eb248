/*
 * Carries a titled list of VerseId entries and a map from long keys to lists of longs between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must use the same
 * order of title, list, then map, because a Parcel is read back by position. An object built with
 * the no-argument constructor has null title, list and map until the setters are called.
 */
package com.peltenex.quran.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AyahCollection implements Parcelable {
    private String title;
    private Map<Long,List<Long>> sortedAyahMap;
    private ArrayList<VerseId> ayahList;

    public List<VerseId> getAyahList() {
        return ayahList;
    }

    public Map<Long,List<Long>> getSortedAyahMap() {
        return sortedAyahMap;
    }

    public String getTitle() {
        return title;
    }

    public AyahCollection() { }

    public void setAyahList(ArrayList<VerseId> ayahList) {
        this.ayahList = ayahList;
    }

    public void setSortedAyahMap(Map<Long,List<Long>> sortedAyahMap) {
        this.sortedAyahMap = sortedAyahMap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AyahCollection(Parcel in ){
        title = in.readString();
        // The VerseId class loader is passed so the list's elements can be rebuilt as VerseId
        // objects.
        ayahList = in.readArrayList(VerseId.class.getClassLoader());

        sortedAyahMap = in.readHashMap(Map.class.getClassLoader());
    }


    public static final Creator<AyahCollection> CREATOR = new Creator<AyahCollection>() {
        @Override
        public AyahCollection createFromParcel(Parcel in) {
            return new AyahCollection(in);
        }

        @Override
        public AyahCollection[] newArray(int size) {
            return new AyahCollection[size];
        }
    };

    /**
     * The argument is cast to ArrayList, so passing any other List implementation throws
     * ClassCastException.
     */
    public void setAyahList(List<VerseId> ayahList) {
        this.ayahList = (ArrayList<VerseId>)ayahList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order of these three writes defines the layout that the Parcel constructor reads
        // back.
        dest.writeString(title);
        dest.writeList(ayahList);// the list
        dest.writeMap (sortedAyahMap);// the map
    }
}
