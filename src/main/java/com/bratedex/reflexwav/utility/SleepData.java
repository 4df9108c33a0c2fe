package com.bratedex.reflexwav.utility;

import android.content.Context;

import com.bratedex.reflexwav.database.GfitDatabaseAdapter;

import java.util.Calendar;

/**
 * Adds the watch's sleep records (97: five-minute, 98: fifteen-minute) to the totals of the night
 * they belong to. A record is "HH:mm state", the time the record ends and the state over it:
 * 0 awake, 1 light sleep, 2 deep sleep. The line does not say which of the two lengths it is, so
 * a record counts the minutes since the night's previous record, at most fifteen; the first
 * record of a night counts five. A record at or before the previous one was counted already
 * (the watch repeats lines) and is skipped.
 */
public class SleepData {

    private static final int STATE_AWAKE = 0;
    private static final int STATE_LIGHT = 1;
    private static final int STATE_DEEP = 2;
    private static final int SHORT_RECORD_MINUTES = 5;
    private static final int LONG_RECORD_MINUTES = 15;
    private static final int MINUTES_PER_DAY = 24 * 60;

    private Context mContext;

    public SleepData(Context context) {
        mContext = context;
    }

    /**
     * day is the night's date as the service gives it (the morning the night ends on).
     */
    public void SaveSleepDataToDb(Calendar day, String time, String state) {
        String[] hourMin = time.trim().split(":");
        int sleepState = Integer.parseInt(state.trim());
        if (hourMin.length != 2) {
            Utility.writeSleepLog("Sleep record skipped", "Time:" + time);
            return;
        }
        int hour = Integer.parseInt(hourMin[0]);
        int minute = Integer.parseInt(hourMin[1]);
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59
                || sleepState < STATE_AWAKE || sleepState > STATE_DEEP) {
            Utility.writeSleepLog("Sleep record skipped", "Time:" + time + " State:" + state);
            return;
        }
        int recordTime = hour * 60 + minute;

        synchronized (SleepData.class) {
            GfitDatabaseAdapter db = new GfitDatabaseAdapter(mContext);
            GfitDatabaseAdapter.SleepSummary summary = db.getSleepSummary(day);
            int minutes = SHORT_RECORD_MINUTES;
            if (summary.lastRecordTime >= 0) {
                minutes = (recordTime - summary.lastRecordTime + MINUTES_PER_DAY) % MINUTES_PER_DAY;
                if (minutes == 0 || minutes > MINUTES_PER_DAY / 2) {
                    Utility.writeSleepLog("Sleep record already counted", "Time:" + time);
                    return;
                }
                if (minutes > LONG_RECORD_MINUTES) {
                    minutes = LONG_RECORD_MINUTES;
                }
            }
            if (sleepState == STATE_AWAKE) {
                summary.awakeTime += minutes;
            } else if (sleepState == STATE_LIGHT) {
                summary.lightSleep += minutes;
            } else {
                summary.deepSleep += minutes;
            }
            summary.lastRecordTime = recordTime;
            db.saveSleepSummary(day, summary);
        }
    }
}
