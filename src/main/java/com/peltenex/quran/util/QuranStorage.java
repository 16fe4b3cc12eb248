/*
 * Decides where Quran files are stored: an app-specific external directory, a folder under the
 * app's data directory when that directory is not available, or the shared external storage root
 * when the user preference chooses it.
 */
package com.peltenex.quran.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import com.peltenex.quran.App;

import java.io.File;

public class QuranStorage {
    public static String getQuranDirectory(final Context context) {
        String where = null;
        try {
            where = context.getExternalFilesDir("quran")
                    .getAbsolutePath();
        } catch (NullPointerException e) {
            //suppress exception
        }
        if (where == null) {
            where = context.getApplicationInfo().dataDir + "/quran";
        }
        return where;
    }

    public static String getDownloadDirectory(final Context context) {

        SharedPreferences sh
                = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        String dir = "";

        // Choice 2, the default, uses getQuranDirectory; any other value uses a quran folder at
        // the external storage root, created if missing; both read through App.getAppContext, not
        // the passed context.
        int directoryChoice = sh.getInt("default_directory", 2);

        if (directoryChoice == 2) {
            dir += getQuranDirectory(App.getAppContext());
        } else {
            dir =
                    Environment.getExternalStorageDirectory() + "/quran";
            File quranDir = new File(dir);
            if (!quranDir.exists())
                quranDir.mkdirs();
        }
        return dir;
    }

}
