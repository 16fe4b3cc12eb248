/*
 * Stores the app's reading state in one private SharedPreferences file named after the app_name
 * string: pinned surahs, the current read, per-key positions and first-run flags. getInstance
 * builds a single instance and, on every call, makes sure the static prefs and editor exist; the
 * read and write methods rely on that having run first. Every write goes through one shared editor
 * and is committed at once. Position changes are reported to a single static TimeListener. Pinned
 * surahs live under the key pin_valu and are rewritten by addPinned, removeSurah and
 * clearPosition.
 */
package com.peltenex.quran.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltenex.quran.R;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.json.SurahJson;
import com.peltenex.quran.listener.TimeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class QuranPreferences {

    /**
     * Static, so every instance and caller share the same preferences file and editor once
     * initPrefs has run.
     */
    private static SharedPreferences prefs;
    private static QuranPreferences instance;
    private static SharedPreferences.Editor editor;
    /**
     * The one listener told about position changes; setting a new one replaces it for all callers.
     */
    private static TimeListener listener = null;

    /**
     * Only resets the shared listener; prefs and editor are set up through getInstance, not here.
     */
    public QuranPreferences() {
        listener = null;
    }

    /**
     * Lazily creates the shared instance; initPrefs runs on every call but opens the file only the
     * first time.
     */
    public static QuranPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new QuranPreferences(context);
        }
        initPrefs(context);
        return instance;
    }

    private static void initPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        // Covers prefs already being set while the editor is not, so writes have an editor after
        // this call.
        if (editor == null) {
            editor = prefs.edit();
        }
    }

    public synchronized int getInt(String name) {
        return prefs.getInt(name, 0);
    }

    public synchronized long getLong(String name) {
        return prefs.getLong(name, 0);
    }

    /**
     * Returns an empty list when nothing is pinned and null if parseList yields null. Otherwise
     * the stored order is reversed; addPinned appends new entries at the end of the stored string.
     */
    public List<Surah> getSurahList() {

        String pinnedList = getPinValue();
        List<Surah> surahList = new ArrayList<>();

        if (pinnedList != null)
            surahList = SurahJson.parseList(pinnedList);

        if (surahList != null)
            Collections.reverse(surahList);

        return surahList;

    }

    public void setCurrentRead(String data) {

        editor.putString("current_read", data);
        editor.commit();
    }

    public boolean isFirstTime() {
        return prefs.getBoolean("is_first_time", true);
    }

    private QuranPreferences(Context context) {
    }

    public void markFirstBuildDate() {
        // Stored as whole seconds in a string; for example 5,999 ms becomes "5" because toSeconds
        // truncates.
        String buildTime = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        editor.putString("first_build_date", buildTime);
        editor.commit();
    }

    public void setListener(TimeListener listener) {
        QuranPreferences.listener = listener;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * Commits before notifying, so a listener that reads the key sees the new value.
     */
    public synchronized void saveLong(String prefId, long value) {
        editor.putLong(prefId, value);
        editor.commit();
        if (listener != null)
            listener.onPositionChanged(value);
    }

    /**
     * The same string is both the position key and the pinned surah's getNameTrans value. The
     * listener gets -1 rather than the stored 0.
     */
    public synchronized void clearPosition(String prefId) {
        editor.putLong(prefId, 0).commit();
        if (listener != null)
            listener.onPositionChanged(-1);
        removeSurah(prefId);
    }

    public synchronized String getPinValue() {
        return prefs.getString("pin_valu", null);
    }

    /**
     * Flips the key between 0 and data. Stored 3 with data 3 writes 0 and returns false; stored 0
     * with data 3 writes 3 and returns true. With data 0 the key stays 0 and false is returned.
     */
    public synchronized boolean toggleInt(String key, int data) {

        int value = getInt(key);

        boolean rtn = false;

        if (value == data)
            editor.putInt(key, 0);
        else {
            editor.putInt(key, data);
            rtn = true;
        }

        editor.commit();

        return rtn;
    }

    public String getFirstBuildDate() {
        return prefs.getString("first_build_date", "");
    }

    public void putString(String key, String val) {
        editor.putString(key, val);
        editor.commit();
    }

    /**
     * Drops only the first entry whose getNameTrans equals name, then writes the list back in
     * SurahJson.toJsonList form.
     */
    public synchronized void removeSurah(String name) {

        List<Surah> surahList = SurahJson.parseList(getPinValue());

        if (surahList != null) {

            for (int i = 0; i < surahList.size(); i++)
                if (surahList.get(i).getNameTrans().equals(name)) {
                    surahList.remove(i);
                    break;
                }

            String jsonList = SurahJson.toJsonList(surahList);
            editor.putString("pin_valu", jsonList);
            editor.commit();

        }//end if
    }

    // Pinned entries are stored as one string joined with '@'; an existing entry for the name is replaced.
    public synchronized void addPinned(String name, String data) {

        // A non-zero saved position under the same name is taken to mean the surah is already
        // pinned.
        long hasEntry = getLong(name);


        String currentPin = getPinValue();

        if (hasEntry == 0) {
            // New entry: it is appended after the stored string with '@', or stored alone when
            // nothing is pinned yet.
            if(currentPin != null)
                data = currentPin + "@" + data;
        } else {

            // There is no stored value to replace into, so the call writes nothing.
            if(currentPin == null) {
                return;
            }


            List<Surah> surahList = SurahJson.parseList(currentPin);

            if (surahList != null) {

                for (int i = 0; i < surahList.size(); i++) {

                    if (surahList.get(i).getNameTrans().equals(name)) {
                        surahList.remove(i);
                        break;
                    }
                }


                // The old entry for name is removed and the rest re-serialised before data is
                // appended.
                currentPin = SurahJson.toJsonList(surahList);

                if(currentPin != null)
                    data = currentPin + "@" + data;
            } else {
                // When parseList returns null, null is written under pin_valu.
                data = null;
            }

        }

        editor.putString("pin_valu", data);
        editor.commit();

    }

    /**
     * Returns null when no current read was saved; otherwise the stored JSON is parsed by
     * SurahJson.
     */
    public Surah getCurrentRead() {

        String data = prefs.getString("current_read", null);

        if (data != null) {

            Surah currentRead = SurahJson.fromJson(data);

            return currentRead;
        }

        return null;
    }


    public void setFirstTime(boolean firstTime) {
        editor.putBoolean("is_first_time", firstTime);
        editor.commit();
    }

}
