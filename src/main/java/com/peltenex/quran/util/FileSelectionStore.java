/*
 * Keeps the user's chosen translation or tafsir files as a string set under the key "set", with a
 * separate private preferences file for each type. At most three translations and one tafsir can
 * be saved. Removing a file also strips its name from an asterisk-separated list in default
 * preferences when the download directory contains the dir_two resource string.
 */
package com.peltenex.quran.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.peltenex.quran.R;

import java.util.HashSet;
import java.util.Set;

public class FileSelectionStore {
    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    public static Set<String> selectedFiles;
    private int limit;

    public FileSelectionStore(Context context, String fileType){
        this.context = context;

        // Any fileType other than "translation" is treated as tafsir, for both the file name and
        // the limit.
        String fileKey = fileType.equals("translation") ? "sp_trans" : "sp_tafsir";

        pref = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE);
        editor = pref.edit();
        limit = fileType.equals("translation") ? 3 : 1;
    }

    public Set<String> removeSelection(String fileName) {

        if (QuranStorage.getDownloadDirectory(context).contains(context.getResources().getString(R.string.dir_two))) {

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String defaultNames = prefs.getString("default_trans_tafsir", "*");

            // The list stores each name followed by "*". For example, removing "a" from "*a*b*"
            // leaves "*b*".
            String remainFile = defaultNames.replace(fileName + "*", "");

            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("default_trans_tafsir", remainFile).commit();
        }

        // With no set stored yet, there is nothing to remove and an empty set is returned.
        Set<String> savedFiles = pref.getStringSet("set", new HashSet<String>());
        if (savedFiles.contains(fileName)) {
            savedFiles.remove(fileName);
            // clear wipes every key in this type's file before the reduced set is written back.
            editor.clear();
            editor.putStringSet("set", savedFiles);
            editor.commit();
        }
        return savedFiles;
    }

    public boolean addSelection(String fileName) {

        Set<String> filesToSave = new HashSet<String>();
        Set<String> savedFiles = pref.getStringSet("set", null);

        if (savedFiles != null) {

            // The cap counts what is already stored. With limit 3 and three names saved, a fourth
            // add shows the limitCross toast and returns false. At the cap even a name that is
            // already present is refused; below the cap, re-adding a present name returns true
            // without growing the set.
            if (savedFiles.size() >= limit) {
                Toast.makeText(context, context.getResources().getString(R.string.limitCross), Toast.LENGTH_LONG).show();
                return false;
            }

            filesToSave.addAll(savedFiles);
        }
        filesToSave.add( fileName);

        editor.putStringSet("set", filesToSave);

        // Returns the result of commit, which is false if the write fails.
        return editor.commit();
    }

    public Set<String> getSelection() {
        Set<String> defValues = new HashSet<>();
        defValues.add("bn_bayaan");
        // The bn_bayaan default applies only when no set has ever been stored. After
        // clearSelection, an empty set is stored and returned instead.
        Set<String> selectedFiles = pref.getStringSet("set", defValues);

        return selectedFiles;
    }

    /**
     * Returns the first non-empty name in the set's iteration order, which is not defined, or ""
     * when nothing is stored.
     */
    public String getFirstSelection(){
        String firstString = "";
        Set<String> selectedFiles = pref.getStringSet("set", null);
        if (selectedFiles != null) {
            for (String s:selectedFiles) {
                if (s.length() > 0) {
                    firstString = s;
                    break;
                }
            }
        }
        return firstString;
    }

    public Set<String> getSelectionSet(){
        // Unlike getSelection, this returns null when nothing is stored.
        Set<String> selectedFiles = pref.getStringSet("set", null);
        return selectedFiles;
    }
    public void clearSelection(){
        Set<String> filesToSave = new HashSet<String>();
        editor.putStringSet("set", filesToSave);
        editor.commit();
    }
}
