/*
 * Loads the Arabic font file name from the default shared preferences into the static arabicFont
 * field, which all instances share. The field is reset to "noorehuda.ttf" before the reads. A
 * missing key, or an exception such as a value stored under another type, therefore leaves that
 * default in place.
 */
package com.peltenex.quran.util.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class FontPreferences {

    public static int arabicFontSize;
    public static String arabicFont;
    public static String translation;

    public void loadPreferences(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            resetArabicFont();
            arabicFont = sharedPrefs.getString("arabicFont", "noorehuda.ttf");
            sharedPrefs.getInt("fontSizeArabic", 28);

            // With no "translation" set saved, an empty set stands in.
            Set<String> translationIdsSet = sharedPrefs.getStringSet("translation", new HashSet<String>());

            String[] translationIds = translationIdsSet.toArray(new String[0]);
            String arabic = sharedPrefs.getString("arabic", "arabic");

        } catch (Exception e) {
            resetArabicFont();
        }
    }

    private void resetArabicFont() {
        arabicFont = "noorehuda.ttf";
    }
}
