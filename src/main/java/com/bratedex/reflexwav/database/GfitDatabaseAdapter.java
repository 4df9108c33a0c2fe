package com.bratedex.reflexwav.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

/**
 * The step and sleep history that the watch sends, one row a day in each table.
 * Days are kept as the local midnight of the day in ms, so a query for a day matches the
 * range from that midnight to the next one.
 * All adapters of one application share one open database, so the service's receive threads,
 * GraphActivity's month pass and the screens may use it at the same time.
 */
public class GfitDatabaseAdapter {

    private static final String DATABASE_NAME = "GfitData.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_PEDO = "PedoData";
    private static final String KEY_PEDO_DATE = "PedoDate";
    private static final String KEY_STEP_COUNT = "StepCount";
    private static final String KEY_STEP_CALORIES = "StepCalories";
    private static final String KEY_STEP_TIME = "StepTime";
    private static final String KEY_STEP_DISTANCE = "StepDistance";

    private static final String TABLE_SLEEP = "SleepData";
    private static final String KEY_SLEEP_DATE = "SleepDate";
    private static final String KEY_LIGHT_SLEEP = "lightSleep";
    private static final String KEY_DEEP_SLEEP = "deepSleep";
    private static final String KEY_AWAKE_TIME = "awakeTime";
    private static final String KEY_LAST_RECORD = "lastRecordTime";

    private static final String CREATE_PEDO = "CREATE TABLE " + TABLE_PEDO + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_PEDO_DATE + " INTEGER NOT NULL UNIQUE, "
            + KEY_STEP_COUNT + " INTEGER, "
            + KEY_STEP_CALORIES + " INTEGER, "
            + KEY_STEP_TIME + " INTEGER, "
            + KEY_STEP_DISTANCE + " REAL)";

    private static final String CREATE_SLEEP = "CREATE TABLE " + TABLE_SLEEP + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_SLEEP_DATE + " INTEGER NOT NULL UNIQUE, "
            + KEY_LIGHT_SLEEP + " INTEGER, "
            + KEY_DEEP_SLEEP + " INTEGER, "
            + KEY_AWAKE_TIME + " INTEGER, "
            + KEY_LAST_RECORD + " INTEGER)";

    /**
     * Sums of one range, read by index: 0 steps, 1 walk minutes, 2 calories, 3 distance.
     */
    private static final String SUM_PEDO = "SELECT SUM(" + KEY_STEP_COUNT + "), SUM("
            + KEY_STEP_TIME + "), SUM(" + KEY_STEP_CALORIES + "), SUM(" + KEY_STEP_DISTANCE
            + ") FROM " + TABLE_PEDO + " WHERE " + KEY_PEDO_DATE + " >= ? AND "
            + KEY_PEDO_DATE + " < ?";

    private static DatabaseHelper sHelper;
    private static Context sHelperContext;

    private Context mContext;

    /**
     * One night's totals in minutes. lastRecordTime is the minute of the day of the last record
     * counted, -1 before the first.
     */
    public static class SleepSummary {
        public int lightSleep;
        public int deepSleep;
        public int awakeTime;
        public int lastRecordTime = -1;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_PEDO);
            db.execSQL(CREATE_SLEEP);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only one so far: nothing to carry over.
        }
    }

    public GfitDatabaseAdapter(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static synchronized SQLiteDatabase openDatabase(Context context) {
        if (sHelper == null || sHelperContext != context) {
            sHelper = new DatabaseHelper(context);
            sHelperContext = context;
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * The watch sends the day's running totals (BleStartedService 92, on each ping), so the day's
     * row is replaced, not added to. sendToCloud is set for 93 (BAND_PEDO_DATA_PREVDAY), the
     * closing totals of the day before, which the service posts to the cloud at once; those go to
     * yesterday's row.
     */
    public void savePedoData(int steps, int minutes, int calories, float distance, boolean sendToCloud) {
        Calendar day = Calendar.getInstance();
        if (sendToCloud) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        long pedoDate = dayStart(day);
        ContentValues values = new ContentValues();
        values.put(KEY_PEDO_DATE, pedoDate);
        values.put(KEY_STEP_COUNT, steps);
        values.put(KEY_STEP_CALORIES, calories);
        values.put(KEY_STEP_TIME, minutes);
        values.put(KEY_STEP_DISTANCE, distance);
        openDatabase(mContext).insertWithOnConflict(TABLE_PEDO, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        saveFirstUseDate(mContext, pedoDate);
    }

    /**
     * The days from "from" to "to", both included, oldest first.
     */
    public Cursor getPedoData(Calendar from, Calendar to) {
        String[] args = {String.valueOf(dayStart(from)), String.valueOf(nextDayStart(to))};
        return openDatabase(mContext).rawQuery("SELECT " + KEY_PEDO_DATE + ", " + KEY_STEP_COUNT
                + ", " + KEY_STEP_CALORIES + ", " + KEY_STEP_TIME + ", " + KEY_STEP_DISTANCE
                + " FROM " + TABLE_PEDO + " WHERE " + KEY_PEDO_DATE + " >= ? AND "
                + KEY_PEDO_DATE + " < ? ORDER BY " + KEY_PEDO_DATE, args);
    }

    /**
     * Sums from the day of begin up to the day before end (GraphActivity passes a Sunday and the
     * next Sunday).
     */
    public Cursor getWeeksPedoData(Calendar begin, Calendar end) {
        String[] args = {String.valueOf(dayStart(begin)), String.valueOf(dayStart(end))};
        return openDatabase(mContext).rawQuery(SUM_PEDO, args);
    }

    /**
     * Sums of one calendar month; month is 0 (January) to 11.
     */
    public Cursor getMonthlyPedoData(int month, int year) {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        Calendar next = (Calendar) first.clone();
        next.add(Calendar.MONTH, 1);
        String[] args = {String.valueOf(first.getTimeInMillis()), String.valueOf(next.getTimeInMillis())};
        return openDatabase(mContext).rawQuery(SUM_PEDO, args);
    }

    /**
     * The night that ends on the morning of the given day: lightSleep, deepSleep, awakeTime.
     */
    public Cursor getSleepgraphData(Calendar day) {
        String[] args = {String.valueOf(dayStart(day)), String.valueOf(nextDayStart(day))};
        return openDatabase(mContext).rawQuery("SELECT " + KEY_LIGHT_SLEEP + ", " + KEY_DEEP_SLEEP
                + ", " + KEY_AWAKE_TIME + " FROM " + TABLE_SLEEP + " WHERE " + KEY_SLEEP_DATE
                + " >= ? AND " + KEY_SLEEP_DATE + " < ?", args);
    }

    /**
     * The stored totals of the night, or an empty summary when it has none yet.
     */
    public SleepSummary getSleepSummary(Calendar day) {
        SleepSummary summary = new SleepSummary();
        String[] args = {String.valueOf(dayStart(day)), String.valueOf(nextDayStart(day))};
        Cursor cursor = openDatabase(mContext).rawQuery("SELECT " + KEY_LIGHT_SLEEP + ", "
                + KEY_DEEP_SLEEP + ", " + KEY_AWAKE_TIME + ", " + KEY_LAST_RECORD + " FROM "
                + TABLE_SLEEP + " WHERE " + KEY_SLEEP_DATE + " >= ? AND " + KEY_SLEEP_DATE
                + " < ?", args);
        if (cursor.moveToFirst()) {
            summary.lightSleep = cursor.getInt(0);
            summary.deepSleep = cursor.getInt(1);
            summary.awakeTime = cursor.getInt(2);
            summary.lastRecordTime = cursor.getInt(3);
        }
        cursor.close();
        return summary;
    }

    public void saveSleepSummary(Calendar day, SleepSummary summary) {
        long sleepDate = dayStart(day);
        ContentValues values = new ContentValues();
        values.put(KEY_SLEEP_DATE, sleepDate);
        values.put(KEY_LIGHT_SLEEP, summary.lightSleep);
        values.put(KEY_DEEP_SLEEP, summary.deepSleep);
        values.put(KEY_AWAKE_TIME, summary.awakeTime);
        values.put(KEY_LAST_RECORD, summary.lastRecordTime);
        openDatabase(mContext).insertWithOnConflict(TABLE_SLEEP, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        saveFirstUseDate(mContext, sleepDate);
    }

    /**
     * "THE_DATE" in "PREFERENCE" is the earliest day with data; GraphActivity hides the previous
     * arrow there.
     */
    private static synchronized void saveFirstUseDate(Context context, long day) {
        SharedPreferences preferences = context.getSharedPreferences("PREFERENCE",
                Context.MODE_PRIVATE);
        if (!preferences.contains("THE_DATE") || preferences.getLong("THE_DATE", 0) > day) {
            preferences.edit().putLong("THE_DATE", day).apply();
        }
    }

    private static long dayStart(Calendar day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        return cal.getTimeInMillis();
    }

    private static long nextDayStart(Calendar day) {
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        return dayStart(next);
    }
}
