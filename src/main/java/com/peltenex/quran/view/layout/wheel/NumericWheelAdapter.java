/*
 * Backs a WheelView with an integer range computed on demand, so no list of numbers is built. The
 * gravity is stored for WheelView, centred by default.
 */
package com.peltenex.quran.view.layout.wheel;

import android.content.Context;
import android.view.Gravity;

import com.peltenex.quran.util.TextSpans;

/**
 * Shows the numbers from min to max inclusive in the app language's digits; index 0 is min.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private Context context;
    private int min;
    private int max;
    private int textGravity = Gravity.CENTER;

    public NumericWheelAdapter(Context context, int min, int max) {
        this.context = context;
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        // Inclusive count: min 1 and max 7 give 7 items.
        return max - min + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Index 3 with min 1 gives "4", whose digits are then converted for the app language.
        return TextSpans.localizeDigits(context, Integer.toString(min + index));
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
