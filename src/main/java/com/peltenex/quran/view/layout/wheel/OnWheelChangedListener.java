/*
 * Callback WheelView invokes with the old and new index on every change.
 */
package com.peltenex.quran.view.layout.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
