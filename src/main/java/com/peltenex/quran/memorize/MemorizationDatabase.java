/*
 * Keeps memorization plans, and the ayahs marked as memorized for each plan, in a local SQLite
 * database at schema version 2. Plans are rows of the memorization table; each mark is a
 * memorize_table row holding plan_id, surah_id and ayah_id. Most methods open the database, run
 * their statement and close it before returning, reusing the database field for the handle.
 * getPlans derives each plan's completed and remaining counts from memorize_table rather than from
 * the stored columns. deletePlan also clears the plan's marks and its prefixed keys in the app's
 * preferences file.
 */
package com.peltenex.quran.memorize;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.peltenex.quran.R;
import com.peltenex.quran.data.PlanPosition;
import com.peltenex.quran.data.ReadingPlan;

import java.util.ArrayList;
import java.util.Map;

public class MemorizationDatabase extends SQLiteOpenHelper {

    /**
     * Used to open the preferences file in deletePlan and to show the Toast in toggleMemorized.
     */
    Context context;
    /**
     * Reassigned in each method to the handle it opens; most methods close it before returning.
     */
    SQLiteDatabase database;


    public MemorizationDatabase(Context context) {

        // Raising the version number runs onUpgrade, which drops and recreates both tables.
        super(context, "memorization_db", null, 2);
        this.context = context;

    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert. completed_ayah and
     * remaining_ayah are stored here, but getPlans recomputes both from memorize_table.
     */
    public double insertPlan(ReadingPlan plan) {

        database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("plan_name", plan.getPlanName());
        contentValues.put("start_surah", plan.getStartSurah());
        contentValues.put("start_ayah", plan.getStartAyah());
        contentValues.put("end_surah", plan.getEndSurah());
        contentValues.put("end_ayah", plan.getEndAyah());
        contentValues.put("estemated_day", plan.getEstimatedDay());
        contentValues.put("start_date", plan.getStartDate());
        contentValues.put("end_date", plan.getEndDate());
        contentValues.put("total_ayah", plan.getTotalAyah());
        contentValues.put("total_surah", plan.getTotalSurah());
        contentValues.put("completed_ayah", plan.getCompletedAyah());
        contentValues.put("remaining_ayah", plan.getRemainingAyah());

        double insertId = database.insert("memorization", null, contentValues);
        database.close();

        return insertId;
    }

    public void deletePlan(int plan_id) {
        database = this.getWritableDatabase();

        // The cleanup below runs only when a row was removed, so deleting an unknown id leaves
        // marks and preferences untouched.
        boolean isDeleted = database.delete("memorization", "_id = " + plan_id, null) > 0;

        if (isDeleted) {
            deleteAyahsForPlan(plan_id);

            //reset all saved memorization data of this plan.
            SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            Map<String, ?> allPrefs = prefs.getAll();

            for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                String key = entry.getKey();

                // Keys are prefixed with the plan id and '~'. For plan 7, "7~2" is reset to 0 but
                // "17~2" is not, and each match is committed on its own.
                if (key.startsWith(String.valueOf(plan_id) + "~")){
                    prefs.edit().putInt(key, 0).commit();
                }
            }

        }


    }

    /**
     * Returns an empty list when the plan has no marks; rows come back in SQLite's order because
     * the query has no ORDER BY.
     */
    public ArrayList<PlanPosition> getMemorizedAyahs(int plan_id) {

        ArrayList<PlanPosition> memorization = new ArrayList<>();
        database = this.getReadableDatabase();
        String query = "select * from memorize_table where plan_id = " + plan_id;

        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int column_plan_id = cursor.getInt(cursor.getColumnIndex("plan_id"));
                int surah_id = cursor.getInt(cursor.getColumnIndex("surah_id"));
                int ayah_id = cursor.getInt(cursor.getColumnIndex("ayah_id"));

                memorization.add(new PlanPosition(column_plan_id, surah_id, ayah_id));

            } while (cursor.moveToNext());
        }
        database.close();
        return memorization;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Plan rows. _id is an integer primary key, so SQLite assigns it when insertPlan leaves it
        // out.
        sqLiteDatabase.execSQL("create table memorization (_id integer primary key, plan_name TEXT, start_surah INTEGER, start_ayah INTEGER, end_surah INTEGER, end_ayah INTEGER, estemated_day INTEGER, start_date TEXT, end_date TEXT, total_ayah INTEGER, total_surah INTEGER, completed_ayah INTEGER, remaining_ayah INTEGER );");
        // There is no unique constraint on plan_id, surah_id and ayah_id; toggleMemorized checks
        // for an existing row before inserting.
        sqLiteDatabase.execSQL("create table memorize_table (_id integer primary key, plan_id INTEGER, surah_id INTEGER, ayah_id INTEGER );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // An upgrade discards every plan and mark, since both tables are dropped before onCreate
        // rebuilds them.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "memorization");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "memorize_table");

        onCreate(sqLiteDatabase);

    }

    /**
     * True when at least one memorize_table row matches all three ids.
     */
    public boolean isMemorized(int plan_id, int surah_id, int ayah_id) {
        database = this.getReadableDatabase();
        String query = "select * from memorize_table where surah_id = " + surah_id + " and ayah_id = " + ayah_id + " and plan_id = " + plan_id;

        Cursor cursor = database.rawQuery(query, null);
        boolean isMemz = false;
        if (cursor != null && cursor.moveToFirst()) {
            isMemz = true;
        }

        database.close();
        return isMemz;
    }

    public ArrayList<ReadingPlan> getPlans() {
        database = this.getReadableDatabase();

        ArrayList<ReadingPlan> plans = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM memorization", null);


        if(cursor != null && cursor.moveToFirst()) {
            do {
                String plan_name = cursor.getString(cursor.getColumnIndex("plan_name"));
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                int start_surah = cursor.getInt(cursor.getColumnIndex("start_surah"));
                int start_ayah = cursor.getInt(cursor.getColumnIndex("start_ayah"));
                int end_surah = cursor.getInt(cursor.getColumnIndex("end_surah"));
                int end_ayah = cursor.getInt(cursor.getColumnIndex("end_ayah"));
                int estemated_day = cursor.getInt(cursor.getColumnIndex("estemated_day"));
                String start_date = cursor.getString(cursor.getColumnIndex("start_date"));
                String end_date = cursor.getString(cursor.getColumnIndex("end_date"));
                int total_ayah = cursor.getInt(cursor.getColumnIndex("total_ayah"));
                int total_surah = cursor.getInt(cursor.getColumnIndex("total_surah"));

                // Runs a separate query per plan to collect its marks, whose count becomes the
                // completed number.
                ArrayList<PlanPosition> completedAyahs = getMemorizedAyahs(_id);

                int ayahCompleted = 0;
                if (completedAyahs != null) {
                    ayahCompleted = completedAyahs.size();
                }

                // For example, total_ayah 50 with 12 marks gives 12 completed and 38 remaining.
                // The stored completed_ayah and remaining_ayah columns are not read.
                int ayahRemaining = total_ayah - ayahCompleted;

                ReadingPlan plan = new ReadingPlan(plan_name, start_date, end_date, _id, start_surah, start_ayah, end_surah, end_ayah, estemated_day, total_ayah, total_surah, ayahCompleted, ayahRemaining);
                plans.add(plan);

            } while (cursor.moveToNext());
        }

        database.close();
        return plans;
    }

    /**
     * Changes plan_name only; an unknown id updates no rows and raises nothing.
     */
    public void renamePlan(int planId, String newName) {

        database = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("plan_name", newName);

        database.update("memorization", cv, "_id = " + planId, null);

        database.close();

    }

    /**
     * Returns the new state: false after unmarking, true after marking.
     */
    public boolean toggleMemorized(PlanPosition planPosition) {
        if (isMemorized(planPosition.getPlanId(), planPosition.getSurahId(), planPosition.getAyahId())) {
            deleteMemorized(planPosition.getPlanId(), planPosition.getSurahId(), planPosition.getAyahId());
            return false;
        } else {
            database = this.getWritableDatabase();
            // Repeats the existence check on the writable handle. If a row is found the user sees
            // a Toast and nothing is inserted, yet true is still returned.
            String query = "select * from memorize_table where plan_id = " + planPosition.getPlanId() + " and surah_id = " + planPosition.getSurahId() + " and ayah_id = " + planPosition.getAyahId();

            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                Toast.makeText(context, "Already memorized", Toast.LENGTH_LONG).show();
            } else {
                ContentValues values = new ContentValues();

                values.put("plan_id", planPosition.getPlanId());
                values.put("surah_id", planPosition.getSurahId());
                values.put("ayah_id", planPosition.getAyahId());

                database.insert("memorize_table", null, values);
            }

            database.close();

            return true;
        }
    }

    /**
     * Removes every mark for the plan; deletePlan calls it after the plan row is gone.
     */
    public void deleteAyahsForPlan(int planId) {
        database = this.getWritableDatabase();

        database.delete("memorize_table", "plan_id=" + planId, null);

        database.close();
    }

    /**
     * Deletes all rows matching the three ids, so any duplicates are removed together.
     */
    public void deleteMemorized(int plan_id, int surah_id, int ayah_id) {
        database = this.getWritableDatabase();

        database.delete("memorize_table", "plan_id=" + plan_id + " and surah_id = " + surah_id + " and ayah_id = " + ayah_id, null);

        database.close();
    }

    /**
     * Like getMemorizedAyahs but limited to one surah of the plan; returns an empty list when
     * nothing is marked.
     */
    public ArrayList<PlanPosition> getAyahsForSurah(int planId, int surahId) {
        ArrayList<PlanPosition> planPositions = new ArrayList<>();
        database = this.getReadableDatabase();

        String query = "select * from memorize_table where plan_id = " + planId + " and surah_id = " + surahId;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {

            do {

                int rowPlanId = cursor.getInt(cursor.getColumnIndex("plan_id"));
                int rowSurahId = cursor.getInt(cursor.getColumnIndex("surah_id"));
                int rowAyahId = cursor.getInt(cursor.getColumnIndex("ayah_id"));

                planPositions.add(new PlanPosition(rowPlanId, rowSurahId, rowAyahId));

            } while (cursor.moveToNext());

        }

        database.close();
        return planPositions;
    }

    public boolean hasPlanNamed(String name) {
        database = this.getReadableDatabase();
        // The name is bound as a parameter, and the match uses SQLite's default case-sensitive
        // comparison for TEXT.
        String query = "select plan_name from memorization where plan_name = ?";
        Cursor cursor = database.rawQuery(query, new String[]{name});
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            database.close();
            return true;
        }

        database.close();
        return false;

    }

}
