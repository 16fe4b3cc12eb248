/*
 * Stores the chosen theme number in default preferences and reads it back. A nightModeOn flag
 * overrides the stored choice when it is set.
 */
package com.peltenex.quran.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peltenex.quran.R;

public class ThemeStore {

    public static void setTheme(Context context, int theme) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(context.getString(R.string.prefs_theme_key), theme);
        // Choosing a theme always turns night mode off, so getTheme returns the chosen value
        // afterwards.
        editor.putBoolean("nightModeOn", false);
        editor.apply();
    }

    public static int getTheme(Context context) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        final boolean isNightModeOn = prefs.getBoolean("nightModeOn", false);

        if (isNightModeOn) {
            // Night mode returns the fixed value 5 whatever theme is saved. With night mode off
            // and no theme saved, the result is -1.
            return 5;
        } else {
            return prefs.getInt(context.getString(R.string.prefs_theme_key), -1);
        }

    }
}
