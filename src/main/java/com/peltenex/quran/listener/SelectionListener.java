/*
 * Two calls: one to select, and one to clear the selection.
 */
package com.peltenex.quran.listener;

public interface SelectionListener {
	public void select();
	public void clearSelection();
}
