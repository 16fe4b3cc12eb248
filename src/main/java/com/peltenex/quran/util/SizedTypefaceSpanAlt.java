package com.peltenex.quran.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Like SizedTypefaceSpan, but keeps the bold and italic of the text it covers by faking what the
 * new typeface lacks, as TypefaceSpan does.
 */
public class SizedTypefaceSpanAlt extends SizedTypefaceSpan {

    public SizedTypefaceSpanAlt(Context context, String family, Typeface typeface, double size) {
        super(context, family, typeface, size);
    }

    @Override
    void apply(TextPaint paint) {
        Typeface old = paint.getTypeface();
        int style = old == null ? 0 : old.getStyle();
        int fake = style & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        super.apply(paint);
    }
}
