package com.peltenex.quran.util;

import android.content.Context;

import com.amulyakhare.textdrawable.TextDrawable;

public class ImageLoadHelper {

    /**
     * Sets the corner value twice and the locale font from FontCache, then builds the loader and
     * calls buildRound(url, error).
     */
    public static TextDrawable loadImage(Context context, String url, int corner, int stock,
                                                  int error, int width) {
        TextDrawable.IConfigBuilder builder = TextDrawable.builder().beginConfig();
        builder.width(corner);
        builder.height(corner);
        builder.useFont(FontCache.getInstance(context).getLocaleFont());
        builder.textColor(width);
        builder.fontSize(stock);
        return builder.endConfig().buildRound(url, error);
    }
}
