/*
 * Records one bookmarked verse as surah and ayah numbers plus its creation time in milliseconds,
 * in a form Gson reads and writes through the annotated fields.
 */
package com.peltenex.quran.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Bookmark {

	/**
	 * Gson writes the full key and also accepts the one-letter alternate when reading, so files
	 * using either key form parse.
	 */
	@Expose
	@SerializedName(value = "sura", alternate = "a")
	private long sura;

	@Expose
	@SerializedName(value = "aya", alternate = "b")
	private long aya;

	@Expose
	@SerializedName(value = "timestamp", alternate = "d")
	private long timestamp;

   
	/**
	 * Gives Gson a no-argument constructor to create the object before it fills the fields.
	 */
	private Bookmark() {}

	private Bookmark(long surah, long ayah, long timestamp) {

		this.sura = surah;
		this.aya = ayah;
		this.timestamp = timestamp;
	}

	public Bookmark(VerseId verseId) {

		this(verseId.surahId, verseId.ayahId, System.currentTimeMillis());
	}

	public int getAya() {

		return (int) aya;
	}

	public int getSura() {

		return (int) sura;
	}

	public long getTimestamp() {

		return timestamp;
	}

	public String getTitle() {

		return sura + ":" + aya;
	}

 

    /**
     * Equality ignores the timestamp, so the same verse saved at different times counts as one
     * bookmark; BookmarkFolder relies on this to drop repeats.
     */
    @Override
    public boolean equals(Object obj) {

        if(this == obj) return true;
        Bookmark other = (Bookmark) obj;
        return !(sura != other.sura || aya != other.aya);
    }
}
