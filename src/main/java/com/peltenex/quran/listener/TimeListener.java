package com.peltenex.quran.listener;

public interface TimeListener {
	/**
	 * The position is given in milliseconds, as the parameter name states.
	 */
	void onPositionChanged(long positionMs);
}
