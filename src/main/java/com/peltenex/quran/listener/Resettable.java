/*
 * Declares one no-argument reset method for implementers to provide.
 */
package com.peltenex.quran.listener;

public interface Resettable {
	public void reset();
}
