/*
 * Holds a verse position as three ints, an index, a sura number and an aya number, and moves it
 * across process boundaries in an Android Parcel, where CREATOR rebuilds instances from what
 * writeToParcel wrote.
 */
package com.peltenex.quran.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AyahPosition implements Parcelable {
	
	public static final Parcelable.Creator<AyahPosition> CREATOR = new Creator<AyahPosition>() {
		
		@Override
		public AyahPosition createFromParcel(Parcel source) {
			return new AyahPosition(source);
		}
		
		@Override
		public AyahPosition[] newArray(int size) {
			return new AyahPosition[size];
		}
	};
	
	private int index, sura, aya;
	
	public AyahPosition(int index, int sura, int aya) {
		
		this.index = index;
		this.sura = sura;
		this.aya = aya;
	}

	/**
	 * Reads index, sura and aya in the same order writeToParcel writes them; changing either order
	 * without the other silently swaps the values after unparceling.
	 */
	protected AyahPosition(Parcel in) {

		this.index = in.readInt();
		this.sura = in.readInt();
		this.aya = in.readInt();
	}

	public int getAya() {

		return aya;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	public int getIndex() {

		return index;
	}

	public int getSura() {

		return sura;
	}

	@Override
	public String toString() {

		return "index: " + index + ", sura: " + sura + ", aya: " + aya;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(this.index);
		dest.writeInt(this.sura);
		dest.writeInt(this.aya);

	}
}
