/*
 * Reads color attributes from a theme. create stores the context, its theme and one TypedValue in
 * static fields, so every instance resolves against the context passed to the latest create call.
 * Each getter resolves its attribute into that shared TypedValue and copies the data into an
 * instance field before returning it.
 */
package com.peltenex.quran.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.peltenex.quran.R;

public class ThemeColors {
    static Context context;
    static Resources.Theme theme;
    static TypedValue typedValue;

    int clearBackgroundColor;
    int suraNoCircleColor;
    int suraNoCircleBackColor;
    int bannerIconTint;
    int backgroundColor;


    public static ThemeColors create(Context context) {
        ThemeColors.context = context;
        typedValue = new TypedValue();
        theme = ThemeColors.context.getTheme();

        return new ThemeColors();
    }


    public int getBannerIconTint() {
        // With resolveRefs set to true, references are followed to the final value, and for a
        // color attribute data holds the packed color int.
        theme.resolveAttribute(R.attr.bannerIconTint, typedValue, true);
        bannerIconTint = typedValue.data;
        return bannerIconTint;
    }

    public int getClearBackgroundColor() {
        theme.resolveAttribute(R.attr.clearBackgroundColor, typedValue, true);
        clearBackgroundColor = typedValue.data;
        return clearBackgroundColor;
    }

    public int getSuraNoCircleColor() {
        theme.resolveAttribute(R.attr.suraNoCircle, typedValue, true);
        suraNoCircleColor = typedValue.data;
        return suraNoCircleColor;
    }

    public int getSuraNoCircleBackColor() {
        theme.resolveAttribute(R.attr.suraNoCircleBack, typedValue, true);
        suraNoCircleBackColor = typedValue.data;
        return suraNoCircleBackColor;
    }

    public int getBackgroundColor() {
        theme.resolveAttribute(R.attr.backgroundColor, typedValue, true);
        backgroundColor = typedValue.data;
        return backgroundColor;
    }
}
