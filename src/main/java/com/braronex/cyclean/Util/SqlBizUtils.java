/*
 * Each call opens its own DbHelper on the application context and closes it afterwards, so no
 * database handle is kept between calls. Rows are keyed by date and band name: saveDailyData
 * overwrites the row for that pair, and dailyData reads its steps back.
 */
package com.braronex.cyclean.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The bands' daily data, in SQLite. */
public class SqlBizUtils {

    private static final String TABLE = "daily_data";

    /** The data stored for that day (yyyyMMdd) and band, or null. */
    public static DailyData dailyData(String date, String bandName) {
        DbHelper helper = new DbHelper(BleApplication.getInstance());
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT steps FROM " + TABLE + " WHERE date = ? AND band_name = ?", new String[]{date, bandName})) {
            // moveToFirst is false when no row matches, so an unknown day or band gives null. The
            // primary key means at most one row can match.
            return cursor.moveToFirst() ? new DailyData(cursor.getInt(0)) : null;
        } finally {
            helper.close();
        }
    }

    public static void saveDailyData(String date, String bandName, int steps) {
        DbHelper helper = new DbHelper(BleApplication.getInstance());
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("band_name", bandName);
        values.put("steps", steps);
        // CONFLICT_REPLACE together with the (date, band_name) primary key turns a second save for
        // the same day and band into an overwrite. For example, saving 3000 and then 4500 leaves
        // 4500.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        helper.close();
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "cyclean.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite primary key is what makes saveDailyData replace a row instead of
            // adding a duplicate.
            db.execSQL("CREATE TABLE " + TABLE + " (date TEXT NOT NULL, band_name TEXT NOT NULL, steps INTEGER NOT NULL, "
                    + "PRIMARY KEY (date, band_name))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
