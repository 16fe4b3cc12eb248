/*
 * Reads one translation from an FTS3 table named verses with ayah, sura and text columns, stored
 * under the download directory under the name dbName. It loads a surah's verses by ayah, a single
 * verse with a localized fallback message, the full-text matches of a query, and a given set of
 * surah and ayah pairs. The search and batch methods key their results as surah, "v", ayah, "v",
 * dbName, so results from different translations stay apart. Every method opens the readable
 * database and closes it before it returns.
 */
package com.peltenex.quran.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltenex.quran.R;
import com.peltenex.quran.data.SurahAyahIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TranslationDatabaseHelper extends SQLiteOpenHelper {
    private String dbName;
    private Context context;

    public TranslationDatabaseHelper(Context context, String dbName) {
        super(new DatabasePathContext(context), dbName, null, 1);
        this.dbName = dbName;
        this.context = context;
    }

    public HashMap<Integer, String> getVersesBySurah(int surahIndex) {
        HashMap<Integer, String> vals = new HashMap<>();
        // The surah is matched through FTS MATCH on the sura column, and the result is keyed by
        // ayah number.
        String selectQuery = "SELECT text, ayah FROM verses WHERE sura MATCH " + surahIndex;
        SQLiteDatabase db = this.getReadableDatabase();
        // looping through all rows and adding to map
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            do {
                String text = cursor.getString(cursor.getColumnIndex("text"));

                int id = cursor.getInt(cursor.getColumnIndex("ayah"));
                vals.put(id, text);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return vals;
    }


    public String getVerseText(int surahIndex, int ayahIndex) {
        // Both columns are compared with plain equality. When no row matches, the localized
        // transNotFoundMessage is returned instead of an empty string.
        String selectQuery = "SELECT text from verses WHERE sura = " + surahIndex + " and ayah = " + ayahIndex;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        String val = "";
        if (cursor.getCount() > 0) {
            val = cursor.getString(cursor.getColumnIndex("text"));
        } else {
            val = context.getResources().getString(R.string.transNotFoundMessage);
        }
        cursor.close();
        db.close();

        return val;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_VERSES_TABLE = "CREATE VIRTUAL TABLE IF NOT EXISTS verses USING fts3(ayah INTEGER, sura INTEGER, text TEXT );";

        db.execSQL(CREATE_VERSES_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS verses");
        onCreate(db);
    }

    public SurahAyahIndex searchTranslation(String query) {
        HashMap<String, String> vals = new HashMap<>();
        List<Integer> surahIndexes = new ArrayList<>();
        List<Integer> ayahIndexes = new ArrayList<>();

        String selectQuery = "SELECT text, ayah, sura FROM verses WHERE text MATCH ?";
        SQLiteDatabase db = this.getReadableDatabase();

        // looping through all rows and adding to map
        Cursor cursor = db.rawQuery(selectQuery, new String[]{query});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            do {
                String text = cursor.getString(cursor.getColumnIndex("text"));
                int ayah = cursor.getInt(cursor.getColumnIndex("ayah"));
                int surah = cursor.getInt(cursor.getColumnIndex("sura"));
                surahIndexes.add(surah);
                ayahIndexes.add(ayah);
                // For example, "2v255v" followed by dbName. The index lists gain an entry for
                // every row read, even when a key repeats, so they can be longer than the map.
                vals.put(surah+"v"+ayah+"v"+dbName, text);

                // stop collecting once more than 800 matches were read
                if (vals.size() > 800) {
                    break;
                }

            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();

        return new SurahAyahIndex(vals, surahIndexes, ayahIndexes);
    }

    public SurahAyahIndex getVersesByIds(List<Integer> surahIndexes, List<Integer> ayahIds) {
        // An empty list returns null, not an empty index, so callers must check for null. ayahIds
        // is read at the same positions, so it needs at least as many entries as surahIndexes.
        if(surahIndexes.size() <= 0){
            return null;
        }
        String whereClause = "";
        for(int i = 0; i< surahIndexes.size(); i++){
            // For surahs [2, 3] and ayahs [255, 1] this gives "sura = 2 and ayah = 255 or sura = 3
            // and ayah = 1"; because AND binds tighter than OR, each pair is tested as a unit.
            whereClause = whereClause + "sura = "+String.valueOf(surahIndexes.get(i))+ " and "+"ayah = "+String.valueOf(ayahIds.get(i))+" or ";
        }
        if(whereClause.endsWith("or ")){
            // This removes the trailing "or " and leaves a single trailing space, which SQL
            // ignores.
            whereClause = whereClause.substring(0, whereClause.length() -3);
        }
        HashMap<String, String> vals = new HashMap<>();
        List<Integer> foundSurahs = new ArrayList<>();
        List<Integer> foundAyahs = new ArrayList<>();

        String selectQuery = "SELECT text, ayah, sura FROM verses WHERE ("+whereClause+")";
        SQLiteDatabase db = this.getReadableDatabase();

        // looping through all rows and adding to map
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            do {
                String text = cursor.getString(cursor.getColumnIndex("text"));
                int ayah = cursor.getInt(cursor.getColumnIndex("ayah"));
                int surah = cursor.getInt(cursor.getColumnIndex("sura"));
                foundSurahs.add(surah);
                foundAyahs.add(ayah);
                // Uses the same key form as searchTranslation; foundSurahs and foundAyahs list
                // only the rows that actually came back.
                vals.put(surah+"v"+ayah+"v"+dbName, text);

                // stop collecting once more than 800 rows were read
                if (vals.size() > 800) {
                    break;
                }

            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();

        return new SurahAyahIndex(vals, foundSurahs, foundAyahs);
    }

    public String[] getVerseTextPair(int surahIndex, int ayahIndex) {
        // sura is compared by equality and ayah through FTS MATCH. The second array element is
        // dbName, which tells the caller which translation the text came from, and a missing verse
        // yields the not-found message.
        String selectQuery = "SELECT text from verses WHERE sura = " + surahIndex + " and ayah match " + ayahIndex;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        String val = "";
        if (cursor.getCount() > 0) {
            val = cursor.getString(cursor.getColumnIndex("text"));
        } else {
            val = context.getResources().getString(R.string.transNotFoundMessage);
        }
        cursor.close();
        db.close();
        return new String[]{val, dbName};
    }

}
