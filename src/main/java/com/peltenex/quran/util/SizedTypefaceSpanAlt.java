package com.peltenex.quran.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

/**
 * Like SizedTypefaceSpan, but keeps the bold and italic of the text it covers by faking what the
 * new typeface lacks, as TypefaceSpan does.
 */
public class SizedTypefaceSpanAlt extends MetricAffectingSpan {
    private final Typeface typeface;
    private final float textSize;

    public SizedTypefaceSpanAlt(Context context, String family, Typeface typeface, double size) {
        this.typeface = typeface;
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

    private void apply(Paint paint) {
        Typeface old = paint.getTypeface();
        int style = old == null ? 0 : old.getStyle();
        int fake = style & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
    }
}
