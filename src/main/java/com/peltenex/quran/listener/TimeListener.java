package com.peltenex.quran.listener;

public interface TimeListener {
	/**
	 * Gets the pinned verse id just saved, or -1 when a pin is cleared.
	 */
	void onPositionChanged(long verseId);
}
