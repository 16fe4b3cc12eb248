/*
 * A span that swaps the paint's typeface and sets an absolute text size. The same change is
 * applied when measuring and when drawing, so line layout and rendering agree.
 */
package com.peltenex.quran.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

/**
 * Draws its text in the given typeface at a size given in millimetres.
 */
public class SizedTypefaceSpan extends MetricAffectingSpan {
    final Typeface typeface;
    final float textSize;

    public SizedTypefaceSpan(Context context, String family, Typeface typeface, double size) {
        this.typeface = typeface;
        // Converted from millimetres to pixels once, using this context's display metrics.
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, (float) size, context.getResources().getDisplayMetrics());
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    void apply(TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
    }
}
