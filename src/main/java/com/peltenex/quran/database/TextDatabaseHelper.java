/*
 * Reads verse text from an FTS3 table named verses that has id and text columns, stored under the
 * download directory through DatabasePathContext. getAllVerses loads every row and searchVerses
 * loads the full-text matches, both into a map from id to text. Each call opens the database and
 * closes it again.
 */
package com.peltenex.quran.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class TextDatabaseHelper extends SQLiteOpenHelper {

    /**
     * dbName is static, so all instances share it and it holds the name passed to the most recent
     * constructor.
     */
    public static String dbName;

    public TextDatabaseHelper(Context context, String dbName) {
        super(new DatabasePathContext(context), dbName, null, 100);
        this.dbName = dbName;

    }

    public HashMap<Integer, String> getAllVerses() {
        HashMap<Integer, String> vals = new HashMap<>();

        String selectQuery = "SELECT text, id FROM verses";
        SQLiteDatabase db = this.getReadableDatabase();

        // looping through all rows and adding to map
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        // An empty table gives an empty map, and a repeated id keeps the text of the row read
        // last.
        if (cursor.getCount() > 0) {
            do {
                String text = cursor.getString(cursor.getColumnIndex("text"));
                Integer id = cursor.getInt(cursor.getColumnIndex("id"));

                vals.put(id, text);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return vals;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_VERSES_TABLE = "CREATE VIRTUAL TABLE IF NOT EXISTS verses USING fts3(id INTEGER, text TEXT );";

        db.execSQL(CREATE_VERSES_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // With helper version 100, an upgrade drops every row and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS verses");
        onCreate(db);
    }

    public HashMap<Integer, String> searchVerses(String query) {
        HashMap<Integer, String> vals = new HashMap<>();
        // The bound query uses FTS MATCH syntax and is matched only against the text column.
        String selectQuery = "SELECT text, id FROM verses WHERE text MATCH ?";
        SQLiteDatabase db = this.getReadableDatabase();


        // looping through all rows and adding to map
        Cursor cursor = db.rawQuery(selectQuery, new String[]{query});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            do {
                String text = cursor.getString(cursor.getColumnIndex("text"));

                int id = cursor.getInt(cursor.getColumnIndex("id"));

                vals.put(id, text);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return vals;
    }
}
