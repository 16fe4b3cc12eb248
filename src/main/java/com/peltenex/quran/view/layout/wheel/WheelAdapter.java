package com.peltenex.quran.view.layout.wheel;

/**
 * Items shown by a WheelView, and how their text lines up.
 */
public interface WheelAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);

    int getTextGravity();

    void setTextGravity(int gravity);
}
