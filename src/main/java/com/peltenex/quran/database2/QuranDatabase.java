/*
 * Reads sura and para listings from a prepackaged SQLite asset database, choosing the hafezi or
 * nurani file from the selected edition at construction. Each query opens a readable database,
 * walks its cursor into model objects or a single name, and closes the database before returning,
 * so every call reopens it.
 */
package com.peltenex.quran.database2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltenex.quran.R;
import com.peltenex.quran.model.surah.SurahDetail;
import com.peltenex.quran.model.surah.SurahRange;
import com.peltenex.quran.util.cache.FontPreferences;

import java.util.ArrayList;

public class QuranDatabase extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {

    SQLiteDatabase database;

    public QuranDatabase(Context context) {
        // SQLiteAssetHelper copies the named file from the app assets; version 3 with
        // setForcedUpgrade makes a higher version replace the stored copy instead of running an
        // upgrade script.
        super(context, FontPreferences.translation.equals(
                context.getResources().getString(R.string.hafiziQuran)
        ) ? "hafezi_quran.db":"nurani_quran.db", null, 3);
        setForcedUpgrade();
    }


    public String getSuraName(String page) {
        database = getReadableDatabase();
        String sql = "SELECT * FROM sura WHERE pages LIKE ?";
        // The pages column is matched as a slash-delimited list: for page "12" the pattern
        // "%/12/%" matches a value containing "/12/" but not one containing only "/112/".
        Cursor cursor = database.rawQuery(sql, new String[]{"%/" + page + "/%"});
        cursor.moveToFirst();

        String sura = "";

        // When several suras share the page, each row overwrites sura, so the last row returned
        // wins; with no match the empty string comes back.
        if (cursor.getCount() > 0) {

            do {

                String name = cursor.getString(cursor.getColumnIndex("name"));

                sura = name;

            } while (cursor.moveToNext());
        }

        database.close();
        cursor.close();
        return sura;
    }

    public ArrayList<SurahRange> getParas() {
        database = getReadableDatabase();
        ArrayList<SurahRange> paras = new ArrayList<>();

        // Rows are mapped in id order, each with its start and end page and the raw pages string,
        // into SurahRange.
        String sql = "SELECT * FROM para ORDER BY id ASC";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {

            do {

                String name = cursor.getString(cursor.getColumnIndex("name"));
                String nameAr = cursor.getString(cursor.getColumnIndex("name_ar"));
                String pages = cursor.getString(cursor.getColumnIndex("pages"));
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int start = cursor.getInt(cursor.getColumnIndex("start_page"));
                int end = cursor.getInt(cursor.getColumnIndex("end_page"));


                paras.add(new SurahRange(id, start, end, name, nameAr, pages));


            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return paras;
    }


    public ArrayList<SurahDetail> getSuras() {
        database = getReadableDatabase();
        ArrayList<SurahDetail> surahs = new ArrayList<>();

        String sql = "SELECT * FROM sura ORDER BY id ASC";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {

            do {

                String name = cursor.getString(cursor.getColumnIndex("name"));
                String nameAr = cursor.getString(cursor.getColumnIndex("name_ar"));
                String pages = cursor.getString(cursor.getColumnIndex("pages"));
                String meaning = cursor.getString(cursor.getColumnIndex("meaning"));
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                // page_of_hafezi supplies the start page for every sura, whichever edition file is
                // open.
                int page = cursor.getInt(cursor.getColumnIndex("page_of_hafezi"));


                surahs.add(new SurahDetail(id, page, name, meaning, nameAr, pages));


            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return surahs;
    }


}
