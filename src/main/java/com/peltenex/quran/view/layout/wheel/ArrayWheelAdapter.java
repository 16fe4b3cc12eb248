/*
 * Backs a WheelView with an array. The count is the array length, the text is each element's
 * toString, and the gravity is stored for WheelView to read, centred by default.
 */
package com.peltenex.quran.view.layout.wheel;

import android.content.Context;
import android.view.Gravity;

/**
 * Shows the given items, each as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    private T[] items;
    private int textGravity = Gravity.CENTER;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // A null element throws here, since toString is called on it directly.
        return items[index].toString();
    }

    @Override
    public int getTextGravity() {
        return textGravity;
    }

    @Override
    public void setTextGravity(int gravity) {
        textGravity = gravity;
    }
}
