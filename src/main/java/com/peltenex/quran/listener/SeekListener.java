/*
 * Reports a seek's start and progress positions as longs, then its end.
 */
package com.peltenex.quran.listener;

public interface SeekListener {
	void onSeekStart(long position);

	void onSeekProgress(long position);

	void onSeekEnd();
}
