/*
 * Hands out Typeface objects loaded from assets, creating each one once and reusing it, and
 * rewrites Arabic verse text for the selected Arabic font. A single instance is created on the
 * first getInstance call. The context given then is kept in a static field and used by every named
 * font getter, so contexts passed later are ignored. The asset-backed getters all go through
 * loadFont, which caches by asset name.
 */
package com.peltenex.quran.util;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.ArrayMap;

import com.peltenex.quran.util.cache.FontPreferences;

public final class FontCache {
    private static FontCache instance;
    private final ArrayMap<String, Typeface> cache;
    private static Context appContext;

    private FontCache(final Context context) {
        this.cache = new ArrayMap<String, Typeface>();
        FontCache.appContext = context;
    }

    public static synchronized FontCache getInstance(final Context context) {
        if (FontCache.instance == null) {
            FontCache.instance = new FontCache(context);
        }
        return FontCache.instance;
    }

    public Typeface getLocaleFont() {

        // Language code bn selects Hind Siliguri; every other language gets Poppins SemiBold.
        if (LocaleFontUtils.getLanguageName(appContext).equals("bn")) {
            return this.getHindSiliguriFont();
        } else {
            return this.getPoppinsSemiBoldFont();
        }
    }

    public Typeface getDroidSansFont() {
        return this.loadFont(appContext,"DroidSans.ttf");
    }


    public Typeface getHindSiliguriFont() {
        return this.loadFont(appContext, "hind_siliguri_custom.ttf");
    }

    public Typeface getPdmsIslamicFont() {
        return this.loadFont(appContext, "PDMS_IslamicFont.ttf");
    }

    public Typeface getKalpurushFont() {
        return this.loadFont(appContext, "Kalpurush.ttf");
    }

   public Typeface getPoppinsSemiBoldFont() {
        return this.loadFont(appContext, "Poppins-SemiBold.ttf");
    }

    public Typeface getDefaultFont() {
        return Typeface.DEFAULT;
    }

    public static String normalizeText(String text) {
        // Only the two font names listed get extra rewrites; any other selection goes straight to
        // the two replacements applied to every text.
        switch (FontPreferences.arabicFont) {
            case "me_quran.ttf": {
                text=text.replace("\u064E\u0670","\u0670")
                .replace("\u064E\u0651\u0670","\u0651\u0670")
                .replaceAll("\uE022","\u06E2")
                .replaceAll("\uE021","")
                .replaceAll("\u066E\u0655","\u0626")
                .replaceAll("\uE01B","")
                .replaceAll("\u066E","");
                 break;
            }
            case "KFGQ_hafs.ttf": {
                text=text.replace("\u0627\u06DF","\u0627")
                .replaceAll("\u0656","\u0650\u06E6")
                .replaceAll("\u06ED","\u06E2")
                .replaceAll("\u06A9","\u0643")
                .replaceAll("\uE022","\u06E2")
                .replaceAll("\uE021","")
                .replaceAll("\u0615","")
                .replaceAll("\u200C","")
                .replaceAll("\uE01B","");
                break;
            }
        }
        return text
                .replace("\u06DF","")
                .replaceAll("\u0640\u0654","\u0626");
    }

    public Typeface getTradbdoFont() {
        return this.loadFont(appContext, "tradbdo.ttf");
    }

    public Typeface loadFont(final Context context, final String assetName) {
        // An empty asset name returns null without touching the cache.
        if ("".equals(assetName)) {
            return null;
        }
        // The first request creates the typeface and stores it, and later requests for the same
        // name return that same object; if creation throws, nothing is stored.
        if (!this.cache.containsKey(assetName)) {
            this.cache.put(assetName, Typeface.createFromAsset(context.getAssets(), assetName));
        }
        return this.cache.get(assetName);
    }
}
