package com.peltenex.quran.util;

import android.content.Context;

import c.a.a.a_2;

public class ImageLoadHelper {

    /**
     * Sets the corner value twice and the locale font from FontCache, then builds the loader and
     * calls a(url, error).
     */
    public static a_2 loadImage(Context context, String url, int corner, int stock,
                                                  int error, int width) {
        a_2.d_2 builder = a_2.a().b();
        builder.a(corner);
        builder.c(corner);
        builder.a(FontCache.getInstance(context).getLocaleFont());
        builder.d(width);
        builder.b(stock);
        return builder.a().a(url, error);
    }
}
