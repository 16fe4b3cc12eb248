/*
 * Forces the context's resources to a chosen language, then wraps the context for the Calligraphy
 * font library. wrap reads the current locale through the getter that matches the API level. Only
 * when the requested language is non-empty and differs from that locale does it set the JVM
 * default locale, write the locale into the Configuration and push the configuration back into the
 * context's Resources. The wrapper is returned in both cases.
 */
package com.peltenex.quran.util.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressWarnings("NewApi")
public class LocaleContextWrapper extends CalligraphyContextWrapper {

    public LocaleContextWrapper(Context base, int attributeId) {
        super(base, attributeId);
    }

    public static ContextWrapper wrap(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getLocale(config);
        } else {
            sysLocale = getLegacyLocale(config);
        }

        // language must not be null; "" means the system language is kept and nothing is changed.
        if (!language.equals("") && !sysLocale.getLanguage().equals(language)) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocale(config, locale);
            } else {
                setLegacyLocale(config, locale);
            }

            // The Configuration returned by getConfiguration was modified in place, and
            // updateConfiguration applies it to this context's Resources, so later resource
            // lookups use the new locale.
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
        return new LocaleContextWrapper(context, 0);
    }


    @SuppressWarnings("deprecation")
    public static Locale getLegacyLocale(Configuration config) {
        return config.locale;
    }

    @SuppressWarnings("deprecation")
    public static void setLegacyLocale(Configuration config, Locale locale) {
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocale(Configuration config) {
        // On N and later, the first entry of the locale list counts as the current locale.
        return config.getLocales().get(0);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

}
