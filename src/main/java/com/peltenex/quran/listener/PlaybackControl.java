/*
 * Two calls, play and stop, for something that plays.
 */
package com.peltenex.quran.listener;

public interface PlaybackControl {
	void play();

	void stop();
}
