package com.peltenex.quran.listener;

import android.view.View;

import com.peltenex.quran.data.BookmarkItem;
import com.peltenex.quran.data.QuranVerse;

/**
 * Receives item clicks by view and adapter position, plus a verse's play request and a tapped word.
 */
public interface AdapterCallback {
    void onItemClick(View view, int position);

	void onPlayVerse(QuranVerse verse);

	void onWordClick(BookmarkItem word);
}
