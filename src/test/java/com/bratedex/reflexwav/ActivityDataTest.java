/*
 * Runs the app end to end under Robolectric. A stub account server answers the API calls,
 * LinkedWatch feeds lines as the watch would send them, and the test checks the dashboard text,
 * the local database rows, the posted fitness logs and one saved preference. The second test calls
 * SleepData directly and checks how minutes add up per night. Every wait goes through await, which
 * keeps idling the main looper until its condition holds.
 */
package com.bratedex.reflexwav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.bratedex.reflexwav.database.GfitDatabaseAdapter;
import com.bratedex.reflexwav.utility.SleepData;
import com.google.gson.JsonObject;
import com.renvaria.coveaccess.CoveApiListener;
import com.renvaria.coveaccess.model.CoveApiErrorModel;
import com.renvaria.coveaccess.onboarding.CoveOnboarding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.Callable;

import stubs.AccountServer;

/** Steps and sleep lines from the watch are saved, shown on the dashboard and posted. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDataTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void watchLinesAreSavedShownAndPosted() throws Exception {
        // Stopped in finally, so the server shuts down even when an assertion fails.
        AccountServer server = new AccountServer().start();
        try {
            // a registered user holds a session; verification is where the app gets one
            CoveOnboarding.verifyPhoneNumber("5550100", new CoveApiListener<String, CoveApiErrorModel>() {
                public void onSuccess(String otp) { }
                public void onError(CoveApiErrorModel e) { }
            });
            // verifyPhoneNumber sends two requests, the session and then the OTP, and the second
            // is built only after the session was stored. So two requests mean every later call
            // carries that session.
            await(() -> server.getRequests().size() == 2);
            FitnessMainActivity dashboard = Robolectric.buildActivity(FitnessMainActivity.class).setup().get();
            TextView steps = dashboard.findViewById(R.id.steps_text), sleep = dashboard.findViewById(R.id.sleep_text);
            LinkedWatch link = new LinkedWatch();

            link.watch.send("93 5000 40 200 350");     // yesterday's closing totals
            await(() -> server.getFitnessLogs().size() == 1);
            link.watch.send("92 1200 15 48");           // one number short: not saved, not posted
            link.watch.send("92 1000 12 40 80");
            await(() -> steps.getText().toString().equals("Steps today: 1000"));
            link.watch.send("92 1500 20 60 120");       // the day's running totals replace the row
            await(() -> steps.getText().toString().equals("Steps today: 1500"));
            // Three logs, not four: the short line added none, so index 2 is the post for the 1500
            // line.
            await(() -> server.getFitnessLogs().size() == 3);
            JsonObject posted = server.getFitnessLogs().get(2).getAsJsonArray("activityData").get(0).getAsJsonObject();
            assertEquals("1500", posted.get("value").getAsString());
            assertEquals("60", posted.get("calories").getAsString());
            // From "92 1500 20 60 120" the test expects 60 as calories and 120 to be sent as 1.2
            // meters.
            assertEquals("1.2", posted.get("meters").getAsString());
            assertEquals("one record a post", 1, server.getFitnessLogs().get(2).getAsJsonArray("activityData").size());
            JsonObject log = posted.getAsJsonObject("timeLog").getAsJsonArray("logs").get(0).getAsJsonObject();
            assertEquals("00:00:00 1500", log.get("startTime").getAsString() + " " + log.get("intervalValue").getAsString());
            assertEquals("5000", server.getFitnessLogs().get(0).getAsJsonArray("activityData").get(0)
                    .getAsJsonObject().get("value").getAsString());

            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            // The range from yesterday to now covers both days, and the test expects yesterday's
            // row first.
            Cursor rows = new GfitDatabaseAdapter(app).getPedoData(yesterday, Calendar.getInstance());
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            assertEquals(5000, rows.getInt(rows.getColumnIndex("StepCount")));
            // The fifth number of yesterday's line, 350, is expected back as a distance of 3.5.
            assertEquals(3.5f, rows.getFloat(rows.getColumnIndex("StepDistance")), 0.001f);
            rows.moveToNext();
            // The 1000 row was replaced by the 1500 one, not added beside it, so there are still
            // only two rows.
            assertEquals(1500, rows.getInt(rows.getColumnIndex("StepCount")));
            assertEquals(20, rows.getInt(rows.getColumnIndex("StepTime")));
            rows.close();
            // midnight() gives yesterday at 00:00:00.000 in millis; the default of 0 would show
            // that the key was never written.
            assertEquals(midnight(yesterday), app.getSharedPreferences("PREFERENCE", 0).getLong("THE_DATE", 0));

            link.watch.send("97 23:00 1");
            await(() -> sleep.getText().toString().contains("light 5,"));
            link.watch.send("98 23:15 2");
            // The second record, 15 minutes after the first, adds 15 deep minutes, for 20 in all.
            await(() -> sleep.getText().toString().equals("Sleep: 20 min (deep 15, light 5, awake 0)"));
        } finally {
            server.stop();
        }
    }

    /** A record counts the minutes since the night's previous one (5 for the first, at most 15). */
    @Test
    public void sleepRecordsAddTheirMinutesToTheirNight() {
        Calendar night = Calendar.getInstance();
        night.set(2025, Calendar.JUNE, 3);
        Calendar other = (Calendar) night.clone();
        other.add(Calendar.DATE, 1);
        SleepData sleep = new SleepData(app);
        sleep.SaveSleepDataToDb(night, "23:50", "1");   // first: 5 light
        sleep.SaveSleepDataToDb(night, "00:05", "2");   // over midnight: 15 deep
        sleep.SaveSleepDataToDb(night, "00:05", "2");   // the watch repeats a line: skipped
        sleep.SaveSleepDataToDb(night, "01:00", "2");   // a gap: at most 15
        sleep.SaveSleepDataToDb(night, "01:05", "3");   // no such state: skipped
        sleep.SaveSleepDataToDb(night, "01:10", "0");   // 10 awake
        sleep.SaveSleepDataToDb(other, "02:00", "1");

        Cursor cursor = new GfitDatabaseAdapter(app).getSleepgraphData(night);
        assertTrue(cursor.moveToFirst());
        // Traced: 23:50 gives light 5; 00:05 is 15 minutes on, so deep 15; the repeat adds
        // nothing; 01:00 is 55 minutes on but capped, making deep 30; state 3 is skipped, so 01:10
        // counts 10 awake minutes from 01:00.
        assertEquals(5, cursor.getInt(cursor.getColumnIndex("lightSleep")));
        assertEquals(30, cursor.getInt(cursor.getColumnIndex("deepSleep")));
        assertEquals(10, cursor.getInt(cursor.getColumnIndex("awakeTime")));
        // The record on the next date belongs to another night, so this night has exactly one row.
        assertFalse(cursor.moveToNext());
        cursor.close();
    }

    static long midnight(Calendar day) {
        Calendar c = (Calendar) day.clone();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // set with six fields leaves the milliseconds unchanged, hence the separate reset.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Runs the main looper until the condition holds (the service works on its own threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        // After ten seconds the test fails with an AssertionError instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the callbacks posted to the main thread, then sleeps so the background threads
            // can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
