/*
 * Reads tafsir and verse text from an FTS3 table named verses in a database file named dbName
 * under the download directory. getTafsirBySurah returns a map from ayah number to VerseText for
 * one surah. searchTafsir runs a full-text match on tafsir_text and then fills in the Arabic text
 * of every hit with one batch lookup in QuranDataProvider's database. Each query method opens the
 * readable database and closes it before it returns.
 */
package com.peltenex.quran.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltenex.quran.data.Ayah;
import com.peltenex.quran.data.VerseText;
import com.peltenex.quran.util.QuranDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TafsirDatabaseHelper extends SQLiteOpenHelper {
    private String dbName;
    Context context;
    private QuranDatabase quranDatabase;


    public TafsirDatabaseHelper(Context context, String dbName) {
        // Version 100: a file marked with a lower version goes through onUpgrade, which drops the
        // verses table and recreates it empty.
        super(new DatabasePathContext(context), dbName, null, 100);
        this.dbName = dbName;
        this.context = context;

    }

    public HashMap<Integer, VerseText> getTafsirBySurah(int surahIndex) {
        HashMap<Integer, VerseText> vals = new HashMap<>();
        // The surah number is matched with FTS MATCH against the surah column. The map is keyed by
        // ayah, so when an ayah repeats the row read last wins.
        String selectQuery = "SELECT surah, ayah, tafsir_text, text FROM verses WHERE surah match " + surahIndex;
        SQLiteDatabase db = this.getReadableDatabase();

        // looping through all rows and adding to map
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        // moveToFirst runs before the count check, and an empty result returns an empty map.
        if (cursor.getCount() > 0) {
            do {
                String text = cursor.getString(cursor.getColumnIndex("text"));
                String tafsirText = cursor.getString(cursor.getColumnIndex("tafsir_text"));

                int surah = cursor.getInt(cursor.getColumnIndex("surah"));
                int ayah = cursor.getInt(cursor.getColumnIndex("ayah"));

                vals.put(ayah, new VerseText(tafsirText, text, surah, ayah, dbName));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return vals;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_VERSES_TABLE = "CREATE VIRTUAL TABLE IF NOT EXISTS verses USING fts3(ayah INTEGER, surah INTEGER, tafsir_text TEXT, text TEXT );";

        db.execSQL(CREATE_VERSES_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // An upgrade throws away every row; the table comes back with no data.
        db.execSQL("DROP TABLE IF EXISTS verses");
        onCreate(db);
    }

    public ArrayList<Ayah> searchTafsir(String query, String edition) {
        List<Integer> surahIndexes = new ArrayList<>();
        List<Integer> ayahIndexes = new ArrayList<>();
        int i = 0;
        ArrayList<Ayah> matchedVerses = new ArrayList<>();
        // The query is bound as a parameter but is read with FTS3 match syntax, for example a
        // single word or a prefix such as "mercy*".
        String selectQuery = "SELECT surah, ayah, tafsir_text, text FROM verses WHERE tafsir_text match ?";
        SQLiteDatabase db = this.getReadableDatabase();
        // looping through all rows and adding to list
        Cursor cursor = db.rawQuery(selectQuery, new String[]{query});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            do {

                String text = cursor.getString(cursor.getColumnIndex("text"));

                String tafsirText = cursor.getString(cursor.getColumnIndex("tafsir_text"));
                int ayah = cursor.getInt(cursor.getColumnIndex("ayah"));
                int surah = cursor.getInt(cursor.getColumnIndex("surah"));
                surahIndexes.add(surah);
                ayahIndexes.add(ayah);
                // The Arabic text is left for the batch lookup below; surahIndexes and ayahIndexes
                // stay at the same index as matchedVerses.
                matchedVerses.add(new Ayah("arabic", dbName, tafsirText, dbName, text, surah, ayah));
                // stop collecting once more than 800 matches were read
                if (matchedVerses.size() > 800) {
                    break;
                }

            } while (cursor.moveToNext());
            // The lookup runs only when at least one row matched; with no match the provider is
            // never touched.
            quranDatabase = QuranDataProvider.getInstance(context);
            HashMap<String, String> versesWithId = quranDatabase.getArabicTextMap(surahIndexes, ayahIndexes, edition);
            for (i = 0; i < matchedVerses.size(); i++) {
                // The key has the form "2v255" for surah 2, ayah 255. A verse missing from the map
                // gets a null Arabic text, because HashMap.get returns null.
                matchedVerses.get(i).setArabic(versesWithId.get(matchedVerses.get(i).getSurahId() + "v" + matchedVerses.get(i).getAyahId()));

            }

        }
        cursor.close();
        db.close();
        return matchedVerses;
    }
}
