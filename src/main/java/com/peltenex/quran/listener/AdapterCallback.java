package com.peltenex.quran.listener;

import android.view.View;

import com.peltenex.quran.data.AyahWord;
import com.peltenex.quran.data.QuranVerse;

/**
 * Receives item clicks by view and adapter position, plus section and bookmark events.
 */
public interface AdapterCallback {
    void onItemClick(View view, int position);

	void onSectionSelected(QuranVerse section);

	void onBookmarkChanged(AyahWord bookmarkItem);
}
