/*
 * Robolectric tests for GraphActivity's step and sleep charts. Step rows and one sleep row go
 * straight into GfitData.db with insert(), while the other sleep test saves records through
 * SleepData. The activity is then built and the tests check the chart entries, the four value
 * texts after a highlight, the date text and the visibility of the prev and next arrows. Every
 * date comes from sunday, which setUp computes along with the static CommonDataArea.selectedDate.
 * Because the tests set those statics themselves, the chart opens on a fixed week.
 */
package com.bratedex.reflexwav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bratedex.reflexwav.database.GfitDatabaseAdapter;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.SleepData;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** GraphActivity charts the saved steps and sleep by day, week and month. */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    /**
     * Base for day(), so every row and expected date is relative to it.
     */
    Calendar sunday; // a week of March last year, Sunday to Saturday
    GraphActivity graph;

    @Before
    public void setUp() {
        sunday = Calendar.getInstance();
        // March 10 of last year; day(-1) through day(6) then always fall between March 3 and March
        // 16, which the " Mar" date checks rely on.
        sunday.set(sunday.get(Calendar.YEAR) - 1, Calendar.MARCH, 10);
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so this moves back to the Sunday on or
        // before the 10th; a Wednesday (4) moves back 3 days.
        sunday.add(Calendar.DATE, 1 - sunday.get(Calendar.DAY_OF_WEEK));
        // The charts open on the range holding this date, as the first week's values show.
        CommonDataArea.selectedDate = day(4); // Thursday
        // A static shared field, so it is reset before each test.
        CommonDataArea.distanceFormate = "";
    }

    @Test
    public void stepsByDayWeekAndMonth() {
        // GraphActivity reads rows as the adapter keeps them; the adapter itself dates rows today
        // or yesterday, so these days of the past are written into its table.
        new GfitDatabaseAdapter(RuntimeEnvironment.getApplication()).getPedoData(sunday, sunday);
        // Written before the first use date set below, so it lands in the week before the shown
        // one.
        steps(-1, 900);       // the Saturday before: last week
        steps(0, 4000);
        steps(2, 6500);
        steps(4, 8000);
        // The day of month is at most 10, so setting the month first cannot roll over before the
        // 1st is set.
        Calendar april = day(0);
        april.set(Calendar.MONTH, Calendar.APRIL);
        april.set(Calendar.DAY_OF_MONTH, 1);
        steps(april, 3000);
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", 0).edit()
                .putLong("THE_DATE", ActivityDataTest.midnight(day(-1))).commit();

        graph = Robolectric.buildActivity(GraphActivity.class).setup().get();
        LineChart chart = graph.findViewById(R.id.line_chart);
        // One entry per day, Sunday to Saturday, with 0 for days that have no row.
        assertArrayEquals(new float[]{4000, 0, 6500, 0, 8000, 0, 0}, values(chart), 0);
        chart.highlightValue(new Highlight(2, 0));                    // tap Tuesday, then Thursday
        // Derived from steps(): 6500 gives 650 kcal, distance 6.5, and 65 minutes shown as 1h 5m;
        // 8000 gives 80 minutes shown as 1h 20m.
        assertTexts("6500", "650 kcal", "6.50 mi", "1h 5m");
        chart.highlightValue(new Highlight(4, 0));
        assertTexts("8000", "800 kcal", "8.00 mi", "1h 20m");
        assertEquals(day(4).get(Calendar.DAY_OF_MONTH) + " Mar", text(R.id.date_disp2));
        assertArrows(View.VISIBLE, View.VISIBLE);
        tap(R.id.prev_day_id_graph);                                   // the week of the first use
        assertArrayEquals(new float[]{0, 0, 0, 0, 0, 0, 900}, values(chart), 0);
        assertArrows(View.INVISIBLE, View.VISIBLE);
        // Returns to the selected week before the range is switched.
        tap(R.id.next_day_id2);

        tap(R.id.weekly_button);
        // Seven weekly entries ending with the selected week: 4000 + 6500 + 8000 = 18500, and 900
        // in the week before.
        assertArrayEquals(new float[]{0, 0, 0, 0, 0, 900, 18500}, values(chart), 0);
        chart.highlightValue(new Highlight(6, 0));
        // The weekly total gives 185 minutes, shown as 3h 5m, calories 1850, and distance 4 + 6.5
        // + 8 = 18.5.
        assertTexts("18500", "1850 kcal", "18.50 mi", "3h 5m");

        tap(R.id.monthly_button);
        float[] months = new float[12];
        // Every March row counts: 900 + 4000 + 6500 + 8000 = 19400.
        months[Calendar.MARCH] = 19400;
        months[Calendar.APRIL] = 3000;
        assertArrayEquals(months, values(chart), 0);
        assertArrows(View.INVISIBLE, View.VISIBLE);                    // the year of the first use
        tap(R.id.next_day_id2);
        assertArrayEquals(new float[12], values(chart), 0);
        assertArrows(View.VISIBLE, View.INVISIBLE);                    // this year
    }

    @Test
    public void theRangesWithTodayHaveNoNext() {
        // With no selected date, both the daily and the weekly range are checked to hide next.
        CommonDataArea.selectedDate = null;
        graph = Robolectric.buildActivity(GraphActivity.class).setup().get();
        assertEquals(View.INVISIBLE, graph.findViewById(R.id.next_day_id2).getVisibility());
        tap(R.id.weekly_button);
        assertEquals(View.INVISIBLE, graph.findViewById(R.id.next_day_id2).getVisibility());
    }

    @Test
    public void sleepOfTwoNightsAsStackedBars() {
        SleepData sleep = new SleepData(RuntimeEnvironment.getApplication());
        String[][] records = {{"23:00", "1"}, {"23:15", "2"}, {"23:30", "2"}, {"23:45", "0"}, {"23:50", "1"}};
        for (String[] r : records) {
            sleep.SaveSleepDataToDb(day(2), r[0], r[1]);   // Tuesday: 10 light, 30 deep, 15 awake
        }
        sleep.SaveSleepDataToDb(day(4), "01:00", "2");     // Thursday: 5 deep, 15 light
        sleep.SaveSleepDataToDb(day(4), "01:15", "1");

        graph = Robolectric.buildActivity(GraphActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GraphActivity.class).putExtra(GraphActivity.SLEEP_MODE_STR, true))
                .setup().get();
        BarChart chart = graph.findViewById(R.id.bar_chart);
        // A single stacked data set with one entry per day of the week.
        List<BarEntry> bars = chart.getData().getDataSetByIndex(0).getYVals();
        assertEquals(7, bars.size());
        assertArrayEquals(new float[]{30, 10}, bars.get(2).getVals(), 0);   // deep below light
        assertArrayEquals(new float[]{5, 15}, bars.get(4).getVals(), 0);
        // A night without records still has an entry, with zero in both parts.
        assertArrayEquals(new float[]{0, 0}, bars.get(3).getVals(), 0);
        chart.highlightValue(new Highlight(2, 0));
        // The first text is the total of deep and light, 30 + 10 = 40 minutes; awake time is shown
        // apart and not added in.
        assertTexts("0h 40m", "0h 30m", "0h 10m", "0h 15m");
        assertEquals(day(2).get(Calendar.DAY_OF_MONTH) + " Mar", text(R.id.date_disp2));
    }

    @Test
    public void aRangeInAnotherYearThanTheSelectedDayKeepsItsYear() {
        CommonDataArea.selectedDate = Calendar.getInstance();
        // The selected day is a year ahead of today.
        CommonDataArea.selectedDate.add(Calendar.YEAR, 1);
        graph = Robolectric.buildActivity(GraphActivity.class).setup().get();
        tap(R.id.weekly_button);
        for (int i = 0; i < 8; i++) {
            tap(R.id.prev_day_id_graph);    // 56 weeks back: the range ends three weeks ago
        }
        // Next stays visible because the range is before today, even though its year differs from
        // the selected day's.
        assertEquals(View.VISIBLE, graph.findViewById(R.id.next_day_id2).getVisibility());
    }

    @Test
    public void sleepWithoutAwakeTimeByDayWeekAndMonth() throws Exception {
        // The result is discarded; the call leaves a database file that insert() can open, since
        // insert() opens without a create flag.
        new GfitDatabaseAdapter(RuntimeEnvironment.getApplication()).getSleepgraphData(sunday);
        ContentValues row = new ContentValues();            // Tuesday: light and deep, no awake time
        row.put("SleepDate", ActivityDataTest.midnight(day(2)));
        row.put("lightSleep", 62);
        row.put("deepSleep", 31);
        insert("SleepData", row);

        graph = Robolectric.buildActivity(GraphActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GraphActivity.class).putExtra(GraphActivity.SLEEP_MODE_STR, true))
                .setup().get();
        BarChart chart = graph.findViewById(R.id.bar_chart);
        assertArrayEquals(new float[]{31, 62}, bar(chart, 2), 0);
        tap(R.id.weekly_button);                             // the average day of its week
        // The week's bar sits at index (WEEK_OF_YEAR - 1) % 7. Values are whole-day averages: 31 /
        // 7 gives 4 and 62 / 7 gives 8.
        assertArrayEquals(new float[]{4, 8}, bar(chart, (day(2).get(Calendar.WEEK_OF_YEAR) - 1) % 7), 0);

        tap(R.id.monthly_button);
        tap(R.id.prev_day_id_graph);                         // while the year loads: ignored
        View progress = graph.findViewById(R.id.progressbar);
        // Waits up to 20 s for the progress bar to hide, running the main looper on each pass.
        for (long end = System.currentTimeMillis() + 20000; progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Joins every thread whose stack mentions GraphActivity, so the year load has ended before
        // the final idle.
        for (Thread load : Thread.getAllStackTraces().keySet()) {
            if (Arrays.toString(load.getStackTrace()).contains("GraphActivity")) load.join();
        }
        // Runs whatever the finished load posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // Still last year's months: the prev tap made during loading did not move the range.
        assertTrue(text(R.id.date_disp2), text(R.id.date_disp2).endsWith(" " + sunday.get(Calendar.YEAR)));
        // March's values divided over its 31 days: 31 / 31 = 1 deep and 62 / 31 = 2 light.
        assertArrayEquals(new float[]{1, 2}, bar(chart, Calendar.MARCH), 0);
    }

    static float[] bar(BarChart chart, int index) {
        return chart.getData().getDataSetByIndex(0).getYVals().get(index).getVals();
    }

    Calendar day(int fromSunday) {
        // Cloned so that sunday itself is never moved.
        Calendar day = (Calendar) sunday.clone();
        day.add(Calendar.DATE, fromSunday);
        return day;
    }

    void steps(int fromSunday, int steps) {
        steps(day(fromSunday), steps);
    }

    /** A row as the adapter keeps it: midnight of the day, minutes, calories and distance. */
    void steps(Calendar day, int steps) {
        ContentValues row = new ContentValues();
        row.put("PedoDate", ActivityDataTest.midnight(day));
        row.put("StepCount", steps);
        // Integer division: 900 steps give 9 minutes and 90 kcal, while distance keeps fractions
        // as steps / 1000.
        row.put("StepTime", steps / 100);
        row.put("StepCalories", steps / 10);
        row.put("StepDistance", steps / 1000f);
        insert("PedoData", row);
    }

    static void insert(String table, ContentValues row) {
        // OPEN_READWRITE without a create flag needs the file the adapter made first.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("GfitData.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.insert(table, null, row);
        db.close();
    }

    static float[] values(LineChart chart) {
        List<Entry> entries = chart.getData().getDataSetByIndex(0).getYVals();
        float[] values = new float[entries.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = entries.get(i).getVal();
        }
        return values;
    }

    void assertTexts(String... values) {
        // The order of the expected values matches the four value text views, first to fourth.
        assertArrayEquals(values, new String[]{text(R.id.day_text_value1), text(R.id.day_text_value2),
                text(R.id.day_text_value3), text(R.id.day_text_value4)});
    }

    void assertArrows(int prev, int next) {
        assertEquals("prev", prev, graph.findViewById(R.id.prev_day_id_graph).getVisibility());
        assertEquals("next", next, graph.findViewById(R.id.next_day_id2).getVisibility());
    }

    String text(int id) {
        return ((TextView) graph.findViewById(id)).getText().toString();
    }

    void tap(int id) {
        graph.findViewById(id).performClick();
    }
}
