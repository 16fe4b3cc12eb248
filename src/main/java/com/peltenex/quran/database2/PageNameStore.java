/*
 * Stores and lists page names in a local SQLite table through QuranDatabaseHelper, whose file
 * depends on the selected edition. Each method opens the database itself and keeps the handle in
 * the shared database field. getPageNames and clear close it when done.
 */
package com.peltenex.quran.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltenex.quran.R;
import com.peltenex.quran.data.PageInfo;
import com.peltenex.quran.util.cache.FontPreferences;

import java.util.ArrayList;

public class PageNameStore {

    QuranDatabaseHelper helper;
    /**
     * Static, so getSortOrder reads the context of whichever store was constructed last.
     */
    static Context context;
    SQLiteDatabase database;

    public PageNameStore(Context context) {
        helper = new QuranDatabaseHelper(context);
        PageNameStore.context = context;
    }


    private String getSortOrder() {
        // Descending page numbers when the selected edition matches the hafiziQuran string,
        // ascending otherwise.
        return FontPreferences.translation.equals(context.getResources().getString(R.string.hafiziQuran)) ? (" DESC") : " ASC";
    }


    public double addPageName(PageInfo page) {
        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("n_quran_page_name_name", page.getPageName().trim());
        values.put("n_quran_page_name_no", page.getPageNo());

        // insert returns the new row id, or -1 if the row could not be written.
        double res = database.insert("n_quran_page_name_table", null, values);
        return res;
    }


    public ArrayList<PageInfo> getPageNames() {
        ArrayList<PageInfo> pages = new ArrayList<>();
        database = helper.getReadableDatabase();


        Cursor cursor = database.query("n_quran_page_name_table", null, null, null, null, null, "n_quran_page_name_no" + getSortOrder());
        cursor.moveToFirst();
        do {


            // On an empty table moveToFirst fails, so this check skips the one pass the do-while
            // always makes; moveToNext then ends the loop.
            if (cursor.getCount() > 0) {

                String pname = cursor.getString(cursor.getColumnIndex("n_quran_page_name_name"));
                int pno = cursor.getInt(cursor.getColumnIndex("n_quran_page_name_no"));


                PageInfo page = new PageInfo(pname, pno);
                pages.add(page);
            }

        } while (cursor.moveToNext());
        cursor.close();
        database.close();

        return pages;

    }


    public void clear() {
        database = helper.getWritableDatabase();
        // Both tables are emptied, not only the page-name table.
        database.delete("n_quran_table", null, null);
        database.delete("n_quran_page_name_table", null, null);

        database.close();
    }

}
