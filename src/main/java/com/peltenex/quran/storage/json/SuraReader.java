/*
 * Reads surah metadata and ayah index rows from the Quran database obtained through
 * QuranDataProvider. Name and meaning columns are chosen by the language LocaleFontUtils reports:
 * "bn" picks the _bn columns, and any other value picks the English or default ones. getAllSuras
 * and getSuraByIndex build Surah objects from the sura table. getIndexByAyah and getAyahRefs read
 * a table named by the caller that has _index, _sura and _aya columns.
 */
package com.peltenex.quran.storage.json;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.peltenex.quran.data.AyahPosition;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.database.QuranDatabase;
import com.peltenex.quran.util.LocaleFontUtils;
import com.peltenex.quran.util.QuranDataProvider;

import java.util.ArrayList;
import java.util.List;

public class SuraReader {

    /**
     * Shared database from QuranDataProvider; this class opens cursors on it but never closes the
     * database.
     */
    private QuranDatabase database;
    private Context context;

    public SuraReader(Context context) {
        this.context = context;
        database = QuranDataProvider.getInstance(context);
    }

    /**
     * For "bn" the meaning column is _meaning_bn; for any other value it falls back to _meaning.
     */
    private String getMeaningColumn() {

        String lang = LocaleFontUtils.getLanguageName(context);

        if (lang.equals("bn")) {
            return "_meaning_bn";
        }

        return "_meaning";
    }

    private String getNameColumn() {
        // Same language rule as getMeaningColumn: _name_bn for "bn", otherwise _name_en.
        return LocaleFontUtils.getLanguageName(context).equals("bn") ? "_name_bn" : "_name_en";
    }

    /**
     * Returns every row of sura in the cursor's order, since no ORDER BY is given; an empty table
     * gives an empty list.
     */
    public List<Surah> getAllSuras() {

        List<Surah> suras = new ArrayList<>();

        SQLiteDatabase db = database.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM sura", null);

        if (cursor != null && cursor.moveToFirst()) {
            // Get column indices
            int indexColumnIndex = cursor.getColumnIndexOrThrow("_index");
            int ayasColumnIndex = cursor.getColumnIndexOrThrow("_ayas");
            int startColumnIndex = cursor.getColumnIndexOrThrow("_start");
            int orderColumnIndex = cursor.getColumnIndexOrThrow("_order");
            int rukusColumnIndex = cursor.getColumnIndexOrThrow("_rukus");
            // Required columns use getColumnIndexOrThrow and fail with IllegalArgumentException if
            // absent. The name, meaning and type columns use getColumnIndex, which returns -1 when
            // a column is missing.
            int nameColumnIndex = cursor.getColumnIndex(getNameColumn());
            int nameSurahColumnIndex = cursor.getColumnIndex("_name");
            int meaningColumnIndex = cursor.getColumnIndex(getMeaningColumn());
            int typeColumnIndex = cursor.getColumnIndex("_type");

            do {
                // Retrieve the values using column indices
                int index = cursor.getInt(indexColumnIndex);
                int ayas = cursor.getInt(ayasColumnIndex);
                int start = cursor.getInt(startColumnIndex);
                int order = cursor.getInt(orderColumnIndex);
                int rukus = cursor.getInt(rukusColumnIndex);
                String name = cursor.getString(nameColumnIndex);
                // _name is read apart from the language-specific name and passed before it to the
                // Surah constructor.
                String nameSurah = cursor.getString(nameSurahColumnIndex);
                String meaning = cursor.getString(meaningColumnIndex);
                String type = cursor.getString(typeColumnIndex);

                // Create a Surah object with the retrieved values
                Surah record = new Surah(index, ayas, start, order, rukus, nameSurah, name, meaning, type);

                suras.add(record);
            } while (cursor.moveToNext());

            cursor.close();
        }

        return suras;
    }

    /**
     * Returns the _index of the row matching surah and ayah in the given table, or 0 when none
     * matches. For example, surahNumber 2 and ayahNumber 5 look for _sura = 2 and _aya = 5. The
     * table name is placed into the SQL text as given.
     */
    public int getIndexByAyah(int surahNumber, int ayahNumber, String tableName) {

        String query = "SELECT _index FROM " + tableName + " WHERE _sura = " + surahNumber + " AND _aya = " + ayahNumber + " LIMIT 1";

        SQLiteDatabase db = database.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
            int indexColumnIndex = cursor.getColumnIndex("_index");

            return cursor.getInt(indexColumnIndex);
        }
        return 0;
    }

    /**
     * Returns null when no sura row has this _index. For a matching row the parameter is
     * overwritten with the stored value, which equals it.
     */
    public Surah getSuraByIndex(int index) {

        String query = "SELECT * FROM sura WHERE _index = " + index;

        Surah sura = null;

        SQLiteDatabase db = database.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            // Get column indices
            int indexColumnIndex = cursor.getColumnIndexOrThrow("_index");
            int ayasColumnIndex = cursor.getColumnIndexOrThrow("_ayas");
            int startColumnIndex = cursor.getColumnIndexOrThrow("_start");
            int orderColumnIndex = cursor.getColumnIndexOrThrow("_order");
            int rukusColumnIndex = cursor.getColumnIndexOrThrow("_rukus");
            int nameColumnIndex = cursor.getColumnIndex(getNameColumn());
            int nameSurahColumnIndex = cursor.getColumnIndex("_name");
            int meaningColumnIndex = cursor.getColumnIndex(getMeaningColumn());
            int typeColumnIndex = cursor.getColumnIndex("_type");

            // Retrieve the values using column indices
            index = cursor.getInt(indexColumnIndex);
            int ayas = cursor.getInt(ayasColumnIndex);
            int start = cursor.getInt(startColumnIndex);
            int order = cursor.getInt(orderColumnIndex);
            int rukus = cursor.getInt(rukusColumnIndex);
            String name = cursor.getString(nameColumnIndex);
            String nameSurah = cursor.getString(nameSurahColumnIndex);
            String meaning = cursor.getString(meaningColumnIndex);
            String type = cursor.getString(typeColumnIndex);

            // Create a Surah object with the retrieved values
            sura = new Surah(index, ayas, start, order, rukus, nameSurah, name, meaning, type);

            cursor.close();

        }

        cursor.close();

        return sura;
    }

    /**
     * Returns null when table is null or the query throws SQLiteException, such as for a missing
     * table. An empty table gives an empty list.
     */
    public ArrayList<AyahPosition> getAyahRefs(String table) {

        ArrayList<AyahPosition> ayahPositions = new ArrayList<>();

        // The query is built before the null check but only used after it.
        String query = "SELECT * FROM " + table;

        if (table == null)
            return null;

        Cursor cursor;

        try {
            SQLiteDatabase db = database.getReadableDatabase();
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            return null;
        }

        if (cursor != null && cursor.moveToFirst()) {
            // Get column indices
            int indexColumnIndex = cursor.getColumnIndexOrThrow("_index");
            int suraColumnIndex = cursor.getColumnIndexOrThrow("_sura");
            int ayaColumnIndex = cursor.getColumnIndexOrThrow("_aya");

            do {
                // Retrieve the values using column indices
                int index = cursor.getInt(indexColumnIndex);
                int sura = cursor.getInt(suraColumnIndex);
                int aya = cursor.getInt(ayaColumnIndex);

                ayahPositions.add(new AyahPosition(index, sura, aya));

            } while (cursor.moveToNext());

            cursor.close();
        }

        return ayahPositions;
    }

}
