/*
 * Creates and versions the local database behind PageNameStore, with one table for page images and
 * one for page names. The file name follows the selected edition, and a null edition setting falls
 * back to the nurani file.
 */
package com.peltenex.quran.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltenex.quran.R;
import com.peltenex.quran.util.cache.FontPreferences;

public class QuranDatabaseHelper extends SQLiteOpenHelper {

    public QuranDatabaseHelper(Context context) {
        super(context, (FontPreferences.translation != null && FontPreferences.translation.equals(
                context.getResources().getString(R.string.hafiziQuran)
        )) ? "hafizi_quran_db" : "nurani_quran_db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table n_quran_table (_n_image_id integer primary key, n_quran_page_name text, n_quran_page_image_code text, n_quran_page_no integer );");
        db.execSQL("create table n_quran_page_name_table (_n_image_name_id integer primary key, n_quran_page_name_no integer, n_quran_page_name_name text );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables and recreates them empty, so stored pages and names are
        // lost.
        db.execSQL("DROP TABLE IF EXISTS n_quran_table");
        db.execSQL("DROP TABLE IF EXISTS n_quran_page_name_table");
        onCreate(db);
    }

}
