package com.peltenex.quran.util;

import android.content.Context;

import com.amulyakhare.textdrawable.TextDrawable;

public class ImageLoadHelper {

    /**
     * Sets size as both width and height and the locale font from FontCache, then builds the
     * drawable and calls buildRound(text, color).
     */
    public static TextDrawable loadImage(Context context, String text, int size, int fontSize,
                                                  int color, int textColor) {
        TextDrawable.IConfigBuilder builder = TextDrawable.builder().beginConfig();
        builder.width(size);
        builder.height(size);
        builder.useFont(FontCache.getInstance(context).getLocaleFont());
        builder.textColor(textColor);
        builder.fontSize(fontSize);
        return builder.endConfig().buildRound(text, color);
    }
}
