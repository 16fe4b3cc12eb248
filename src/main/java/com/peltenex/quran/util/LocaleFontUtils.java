package com.peltenex.quran.util;

import android.content.Context;
import android.preference.PreferenceManager;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class LocaleFontUtils {

    /**
     * The interface language code saved under "lang_name", "en" when none is saved.
     */
    public static String getLanguageName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lang_name", "en");
    }

    /**
     * Sets the default asset font for the language, the same pick as FontCache.getLocaleFont.
     */
    public static void initCalligraphy(Context context) {
        String font = getLanguageName(context).equals("bn") ? "hind_siliguri_custom.ttf" : "Poppins-SemiBold.ttf";
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(font)
                .setFontAttrId(uk.co.chrisjenx.calligraphy.R.attr.fontPath)
                .build());
    }
}
