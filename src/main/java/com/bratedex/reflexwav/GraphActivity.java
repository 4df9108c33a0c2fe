/*
 * Shows a user's step data as a line chart or their sleep data as a stacked bar chart, in day,
 * week or month mode, with arrows that move the shown range. A boolean intent extra picks steps or
 * sleep once, at creation. Step loaders fill the parallel mFit* arrays from GfitDatabaseAdapter
 * and then displayChart draws them. Sleep loaders read light, deep and awake minutes per day,
 * average them per bar, draw the bars and push the selected bar to DayTextFragment. The yearly
 * sleep load runs on a worker thread and returns through handlerGraph. startDate, endDate, index,
 * avgdetail and curDate are shared between the loaders, the arrow handlers and the chart tap
 * callback.
 */
package com.bratedex.reflexwav;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.bratedex.reflexwav.database.GfitDatabaseAdapter;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.Utility;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Implements the chart selection listener so that a tap on either chart updates the text fragment
 * and the date header with the tapped bar or point.
 */
public class GraphActivity extends AppCompatActivity implements OnChartValueSelectedListener {

    /**
     * Intent extra key; true selects the sleep bar charts, and a missing extra falls back to the
     * step line chart.
     */
    public static final String SLEEP_MODE_STR = "GFit.Graph.Mode";
    /**
     * Graph mode values held in mGraphMode; an int field starts at 0, so the activity opens in
     * MODE_DAY.
     */
    private static final int MODE_DAY = 0;
    private static final int MODE_WEEK = 1;
    private static final int MODE_MONTH = 2;
    public static final int[] MY_COLORS = {
            Color.rgb(0xff, 0x7e, 0x13),
            Color.rgb(245, 50, 50),
            Color.rgb(210, 210, 210),
            Color.rgb( 106, 150, 31),
            Color.rgb(179, 100, 53),
            Color.rgb(179, 100, 53),
            Color.rgb(179, 100, 53)
    };
    /**
     * Colors given to every sleep bar data set; the list is one dark red and orange pair repeated.
     */
    public static final int[] MY_COLORS_BAR = {
            Color.rgb(172, 20, 24),
            Color.rgb(0xff, 0x76, 0x12),
            Color.rgb(172, 20, 24),
            Color.rgb(0xff, 0x76, 0x12),
    };

    /**
     * Labels indexed by Calendar.MONTH (0 is January); used in the header text and as month bar
     * labels.
     */
    private static final String[] MONTHS = new String[]{"Jan", "Feb", "Mar", "April", "May", "June",
            "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
    /**
     * Bar labels for the daily sleep chart; index 0 is Sunday, matching DAY_OF_WEEK minus one.
     */
    private static final String[] WEEKDAY = new String[]{"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};

    private static final int[] MONTHDAYS = new int[]{31,28,31,30,31,30,31,31,30,31,30,31};

    /**
     * Fixed in onCreate from the intent; it decides which loaders, chart and axis formatter are
     * used.
     */
    boolean mSleepMode;
    /**
     * Index of the highlighted step point and of the mFit* slot shown in the fragment; the mode
     * buttons reset it to 0.
     */
    int mCurGraphItem;
    TextView dateDisp;
    /**
     * curDate is the selected day and may be the very Calendar object held in
     * CommonDataArea.selectedDate, so add() and set() calls here change that object too.
     * curWeekBeginDate and curWeekBeginDateMon are set by getDailyFitData to the Sunday of
     * curDate's week.
     */
    Calendar curDate, curWeekBeginDate, curWeekBeginDateMon;
    SharedPreferences preferences;
    ImageView prevDay, nextDay;
    TextView dayButtonTv;
    TextView weekButtonTv;
    TextView monthButtonTv;
    DayTextFragment mDayTextFragment;
    private LineChart mLineChart;
    private BarChart mBarChart;
    int mGraphMode;

    /**
     * Year whose months the step line chart shows; also used in the month header text.
     */
    int year_fitData;
    ArrayList<Entry> lineEntries;
    /**
     * Bar heights plus 60 minutes, used for the sleep Y axis maximum. No method here clears it, so
     * Collections.max covers every bar drawn since creation.
     */
    ArrayList<Integer> sleepYlist;
    ArrayList<String> lineLables;
    ProgressBar mProgressBar;


    /**
     * Per-bar step values: 7 slots for day and week mode, 12 for month mode. Each loader allocates
     * new arrays, so the slot count follows the last load.
     */
    int[] mFitSteps = new int[7];
    float[] mFitCals = new float[7];
    float[] mFitDist = new float[7];
    int[] mFitWalkTime = new int[7];
    int mTargetSteps;
    /**
     * Y axis ceiling source for the step charts, recomputed from the bars before each draw.
     */
    int mGraphMax;
    int mCurSelectedItem;
    /**
     * Selected bar in the sleep charts; -1 means the loader found no match and a default bar is
     * used.
     */
    int index = -1;
    /**
     * Sleep target in minutes; 480 is eight hours.
     */
    private int mSleepTarget;
    /**
     * Values last pushed to the fragment for the selected sleep bar.
     */
    private float mTotSleep;
    private float mDeepSleep;
    private float mLightSleep;
    private float mWakeSleep;


    /**
     * Year of the sleep month chart, shown with the month name in the header.
     */
    int displaySleepYear;


    /**
     * Per-month daily sleep strings, one inner array per month, sized by that month's day count.
     * The worker thread writes them and handlerGraph reads them.
     */
    String[][] arrayLists_MonthRangeSleep = new String[12][];
    String[][] arrayLists_MonthRangeSleepDeep = new String[12][];
    String[][] arrayLists_MonthRangeSleepAwakeTime = new String[12][];

    /**
     * Day dates matching the month arrays above; the first and last entries give startDate and
     * endDate.
     */
    Date[][] datesArray = new Date[12][];


    /**
     * Passed through to the monthly bar drawing, which labels the bars with MONTHS instead.
     */
    String[] arrayLists_MonthName;
    /**
     * Scratch arrays for the month being read; each month gets new arrays, and those are stored
     * into the range arrays above.
     */
    String[] arrayLists_MonthSleep;
    String[] arrayLists_MonthSleepDeep;
    String[] arrayLists_MonthSleepawakeTime;

    GfitDatabaseAdapter.SleepSummary sleepSummary;

    GfitDatabaseAdapter dbHealthData;


    /**
     * Midnight millis of each day bar, read by displayDateforMillis when a daily bar or point is
     * tapped.
     */
    long[] mDateStepList = new long[7];
    long[] mDateSleepList = new long[7];

    /**
     * Per-week header text of the form "start - end", indexed like the week bars.
     */
    String[] mWeekStepList = new String[7];
    String[] mWeekSleepList = new String[7];

    /**
     * Default-locale format for the week range texts.
     */
    private SimpleDateFormat mDefDateFormat = new SimpleDateFormat("dd MMM yyyy");


    /**
     * First and last day of the sleep range on screen; the arrow handlers step one day or one year
     * out from these.
     */
    Date startDate;
    Date endDate;

    private int mSleepStart;
    private int mSleepEnd;

    /**
     * Per-bar sleep details of the current sleep chart, indexed by the tapped bar's x index.
     */
    ActivityDetails[] avgdetail;

    /**
     * Shared entry list for the bar chart; every bar drawing method clears it and refills it.
     */
    ArrayList<BarEntry> mBarEntries;

    /**
     * Binds the views, wires the five buttons and draws the first chart. The step branch needs
     * getDailyFitData to run before week or month mode, because it sets the week-begin calendars
     * those modes use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);
        // Shows the up arrow; onOptionsItemSelected answers it by finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSleepMode = getIntent().getBooleanExtra(SLEEP_MODE_STR, false);
        // Holds "THE_DATE", the first-use time that checkDates and checkInstallYear compare
        // against to hide the back arrow.
        preferences = getApplicationContext().getSharedPreferences("PREFERENCE",
                MODE_PRIVATE);
        dateDisp = (TextView) findViewById(R.id.date_disp2);
        dayButtonTv = (TextView)findViewById(R.id.daily_button);
        weekButtonTv = (TextView)findViewById(R.id.weekly_button);
        monthButtonTv = (TextView)findViewById(R.id.monthly_button);
        prevDay = (ImageView) findViewById(R.id.prev_day_id_graph);
        nextDay = (ImageView) findViewById(R.id.next_day_id2);

        mProgressBar =(ProgressBar)findViewById(R.id.progressbar);
        // Tints the spinner; its visibility doubles as the busy flag of the yearly sleep load.
        mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF7612"), PorterDuff.Mode.SRC_ATOP);


        // Starts from the day chosen elsewhere in the app, or from now if none was chosen.
        curDate = CommonDataArea.selectedDate;
            if (curDate == null) {
            curDate = Calendar.getInstance();
        }
        String selDate =  curDate.get(Calendar.DAY_OF_MONTH)   + " " +
                Utility.getMonthName(curDate.get(Calendar.MONTH));
        dateDisp.setText(selDate);
        dbHealthData = new GfitDatabaseAdapter(GraphActivity.this);

        sleepYlist   = new ArrayList<>();

        // Next arrow. In step mode, day mode shifts one week, week mode shifts 49 days (seven
        // weeks, one full block of bars) and month mode shifts 365 days to reach the following
        // year. In sleep mode it loads the range that starts after endDate.
        nextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("Debug", "Next Day Selected");
                if (!mSleepMode) {
                    if (mGraphMode == MODE_DAY) {
                        // getDailyFitData recomputes curWeekBeginDate from curDate, so both
                        // week-begin calendars stay on the new week's Sunday.
                        curDate.add(Calendar.DAY_OF_MONTH, 7);
                        curWeekBeginDate.add(Calendar.DAY_OF_MONTH, 7);
                        getDailyFitData(curDate);
                        displayChart();
                    } else if (mGraphMode == MODE_WEEK) {
                        // getWeeklyFitData treats its argument as the newest of seven weeks, so
                        // adding 49 days gives the block that follows.
                        curWeekBeginDate.add(Calendar.DAY_OF_MONTH, 49);
                        getWeeklyFitData(curWeekBeginDate);
                        displayChart();
                    }
                    if ( mGraphMode == MODE_MONTH) {
                        // Only the year of this calendar matters to getMonthlyFitData.
                        curWeekBeginDateMon.add(Calendar.DAY_OF_MONTH,365);
                        getMonthlyFitData(curWeekBeginDateMon);
                        displayChart();
                    }
                }else{

                if (mGraphMode == MODE_DAY) {
                    // Stepping one day past endDate gives the first day after the
                    // shown range, and the loader rebuilds the week or week block around that day.
                    endDate = new Date(endDate.getTime()+ DateUtils.DAY_IN_MILLIS);
                    // toCalendarNxt returns a Calendar set to exactly endDate; the day step comes
                    // from the line above.
                    setDailySleepDataValue(toCalendarNxt(endDate));
                } else if (mGraphMode == MODE_WEEK) {
                    endDate = new Date(endDate.getTime()+ DateUtils.DAY_IN_MILLIS);
                    // The day after the last week begins the next block of weeks;
                    // getWeekSleepforDate finds that block from the day's week number.
                    getWeekSleepforDate(toCalendarNxt(endDate));
                }
                    if ( mGraphMode == MODE_MONTH) {
                        // endDate is the last day of the shown year, so 365 days later always
                        // falls inside the next year. In a leap year it lands one day short of the
                        // year end, and only the year is used.
                        Calendar calendar = (Calendar)toCalendar(endDate).clone();
                        calendar.add(Calendar.DAY_OF_MONTH,365);
                        getMonthSleepforDate(calendar);
                    }

                }
            }
        });
        prevDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("Debug", "Prev Day Selected");
                if (!mSleepMode) {
                    if (mGraphMode == MODE_DAY) {
                        curDate.add(Calendar.DAY_OF_MONTH, -7);
                        curWeekBeginDate.add(Calendar.DAY_OF_MONTH, -7);
                        getDailyFitData(curDate);
                        displayChart();
                    } else if (mGraphMode == MODE_WEEK) {
                        curWeekBeginDate.add(Calendar.DAY_OF_MONTH, -49);
                        getWeeklyFitData(curWeekBeginDate);
                        displayChart();
                    }
                    else if ( mGraphMode == MODE_MONTH) {
                        curWeekBeginDateMon.add(Calendar.DAY_OF_MONTH,-365);
                        getMonthlyFitData(curWeekBeginDateMon);
                        displayChart();
                    }
                } else {

                    if (mGraphMode == MODE_DAY) {
                        // One day before startDate is the last day before the shown range, and the
                        // loaders rebuild the week or week block that contains it.
                        startDate = new Date(startDate.getTime() - DateUtils.DAY_IN_MILLIS);
                        setDailySleepDataValue(toCalendarPrev(startDate));
                    } else if (mGraphMode == MODE_WEEK) {
                        startDate = new Date(startDate.getTime() - DateUtils.DAY_IN_MILLIS);
                        getWeekSleepforDate(toCalendarPrev(startDate));
                    }
                    if ( mGraphMode == MODE_MONTH){
                        // startDate is the first day of the shown year, so 365 days earlier falls
                        // inside the previous year (on its second day if that year is a leap
                        // year).
                        Calendar calendar = (Calendar)toCalendar(startDate).clone();
                        calendar.add(Calendar.DAY_OF_MONTH,-365);
                        getMonthSleepforDate(calendar);
                    }
                }

            }
        });

        // Day button. It restyles the three buttons, resets the chart setup and redraws for
        // curDate. In sleep mode initGraphControls, displayChart and the call below each load the
        // daily sleep week again.
        dayButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button of the current mode does nothing.
                if (mGraphMode != MODE_DAY) {
                    mCurGraphItem = 0;
                    mGraphMode = MODE_DAY;
                    dayButtonTv.setBackgroundResource(R.drawable.left_round_rect);
                    weekButtonTv.setBackgroundResource(R.drawable.center_rect_off);
                    monthButtonTv.setBackgroundResource(R.drawable.right_round_rect_off);
                    // Must run before loading and drawing, because it creates new entry lists and
                    // resets axes and limit lines.
                    initGraphControls();
                    if (!mSleepMode) {
                        getDailyFitData(curDate);
                    }
                    displayChart();
                    if (mSleepMode) {
                        setDailySleepDataValue(curDate);
                    }
                }

            }
        });
        weekButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGraphMode != MODE_WEEK) {
                    mGraphMode = MODE_WEEK;
                    mCurGraphItem = 0;
                    dayButtonTv.setBackgroundResource(R.drawable.left_round_rect_off);
                    weekButtonTv.setBackgroundResource(R.drawable.center_rect);
                    monthButtonTv.setBackgroundResource(R.drawable.right_round_rect_off);
                    initGraphControls();
                    if (!mSleepMode) {
                        // The newest week of the block is the Sunday of curDate's week, set
                        // earlier by getDailyFitData.
                        getWeeklyFitData(curWeekBeginDate);
                    }
                    displayChart();
                    if (mSleepMode) {
                        // displayChart just drew the daily sleep chart; this call replaces it with
                        // the weekly block that contains curDate.
                        getWeekSleepforDate(curDate);
                    }
                }
            }
        });

        monthButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGraphMode != MODE_MONTH) {
                    mGraphMode = MODE_MONTH;
                    mCurGraphItem = 0;
                    dayButtonTv.setBackgroundResource(R.drawable.left_round_rect_off);
                    weekButtonTv.setBackgroundResource(R.drawable.center_rect_off);
                    monthButtonTv.setBackgroundResource(R.drawable.right_round_rect);
                    initGraphControls();
                    if (!mSleepMode) {
                        // getMonthlyFitData reads only the year of this calendar, and
                        // checkInstallYear changes the calendar in place to January 31 of that
                        // year.
                        getMonthlyFitData(curWeekBeginDateMon);
                    }
                    displayChart();
                    if (mSleepMode) {
                        // Starts the background yearly load; the chart appears when handlerGraph
                        // runs.
                        getMonthSleepforDate(curDate);
                    }

                }
            }
        });

        // The fragment must be in the layout: initGraphControls and every loader call it.
        mDayTextFragment = (DayTextFragment) getFragmentManager()
                .findFragmentById(R.id.day_text_fragment);
        mLineChart = (LineChart) findViewById(R.id.line_chart);
        mBarChart = (BarChart) findViewById(R.id.bar_chart);
        // In sleep mode this already loads and draws the current week; the else branch below loads
        // it once more.
        initGraphControls();

        if (!mSleepMode) {
            getDailyFitData(curDate);
            displayLineChart();
        } else {
            setDailySleepDataValue(curDate);
        }
    }

    /**
     * The add on the current time is replaced by setTime, so the result holds exactly the given
     * date; callers move the date themselves.
     */
    public static Calendar toCalendarPrev(Date date) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH,-1);
        c.setTime(date);
        return c;
    }
    /**
     * As in toCalendarPrev, setTime replaces the shifted time, so the Calendar holds exactly the
     * given date.
     */
    public static Calendar toCalendarNxt(Date date) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH,1);
        c.setTime(date);
        return c;
    }
    /**
     * Returns the "lightSleep" column of the first sleep row that getSleepgraphData finds for the
     * day, or null when no row is found or an exception is caught. Each call opens its own adapter
     * and cursor, so one day costs three queries across the three getters.
     */
    public String getSleepGraphLightData(Calendar calendar){

        String result = null;
        try {
            GfitDatabaseAdapter dbAdapter = new GfitDatabaseAdapter(GraphActivity.this);
            if(dbAdapter==null)
                return result;

            Cursor cursor = null;
            cursor = dbAdapter.getSleepgraphData(calendar);
            // When the cursor is null, cursor.close() throws; the catch logs it and null is still
            // returned.
            if (cursor == null || cursor.getCount() == 0 || cursor.getCount() <= 0) {
                cursor.close();
                dbAdapter = null;
                return result;
            }
            cursor.moveToFirst();
            // The column is read as text; callers parse it with Integer.parseInt and treat null as
            // zero minutes.
            result = cursor.getString(cursor.getColumnIndex("lightSleep"));

            Log.w("getSleepArrayData", "");
            cursor.close();

        } catch (Exception e) {
            Utility.writeLogException("getHealthDataFromDb", e);
        }
        return result;

    }
    /**
     * Same lookup as getSleepGraphLightData, returning the "awakeTime" column or null.
     */
    public String getSleepGraphAwakeTime(Calendar calendar){

        String result = null;
        try {
            GfitDatabaseAdapter dbAdapter = new GfitDatabaseAdapter(GraphActivity.this);
            if(dbAdapter==null)
                return result;

            Cursor cursor = null;
            cursor = dbAdapter.getSleepgraphData(calendar);
            if (cursor == null || cursor.getCount() == 0 || cursor.getCount() <= 0) {
                cursor.close();
                dbAdapter = null;
                return result;
            }
            cursor.moveToFirst();
            result = cursor.getString(cursor.getColumnIndex("awakeTime"));

            Log.w("getSleepArrayData", "");
            cursor.close();

        } catch (Exception e) {
            Utility.writeLogException("getHealthDataFromDb", e);
        }
        return result;

    }
    /**
     * Same lookup as getSleepGraphLightData, returning the "deepSleep" column or null.
     */
    public String getSleepGraphDeepData(Calendar calendar){

        String result = null;
        try {
            GfitDatabaseAdapter dbAdapter = new GfitDatabaseAdapter(GraphActivity.this);
            if(dbAdapter==null)
                return result;

            Cursor cursor = null;
            cursor = dbAdapter.getSleepgraphData(calendar);
            if (cursor == null || cursor.getCount() == 0 || cursor.getCount() <= 0) {
                cursor.close();
                dbAdapter = null;
                return result;
            }
            cursor.moveToFirst();
            result = cursor.getString(cursor.getColumnIndex("deepSleep"));

            cursor.close();

        } catch (Exception e) {
            Utility.writeLogException("getHealthDataFromDb", e);
        }
        return result;
    }

    /**
     * Builds the Sunday-to-Saturday week that contains calendar and reads the three sleep values
     * for each day. It then draws the daily bar chart, picks today's bar (or the fourth bar) for
     * the fragment, and sets startDate, endDate and the header. Any exception, such as a
     * non-numeric value, is logged, and the later steps are skipped.
     */
    public void setDailySleepDataValue(Calendar calendar) {

        try {


            // Works on clones so that the caller's Calendar, often the shared curDate, is not
            // moved.
            Calendar cal1 = (Calendar) calendar.clone();
            Calendar cal2 = (Calendar) cal1.clone();

            Calendar cal = (Calendar) cal1.clone();
            // Midnight on the day, so stored dates and the comparison with today match by day
            // only.
            cal2.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH),
                    cal2.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            cal2.set(Calendar.MILLISECOND, 0);


            int week = cal.get(Calendar.WEEK_OF_YEAR);
            Date[] datesList = new Date[7];


            Calendar todayCal = Calendar.getInstance();
            todayCal.set(todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH),
                    todayCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            todayCal.set(Calendar.MILLISECOND, 0);
            Date today = todayCal.getTime();

            String[] arrayLists_SleepLigth = new String[7];

            String[] arrayLists_SleepDeep = new String[7];
            String[] arrayLists_SleepAwakeTime = new String[7];
            ActivityDetails[] avgdetail = new ActivityDetails[7];


            cal1.set(Calendar.WEEK_OF_YEAR, week);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this many days back reaches
            // Sunday; a Wednesday (4) goes back 3 days.
            int dlyDay = cal2.get(Calendar.DAY_OF_WEEK)-1;
            index = -1;
            cal2.add(Calendar.DAY_OF_MONTH, -dlyDay);
            for (int i = 0; i < 7; i++) {


                Date date = cal2.getTime();
                datesList[i] = date;
                // Both comparisons are at midnight, so this is true only for today's slot.
                if (date.compareTo(today) >= 0 && date.compareTo(today) <= 0) {
                    index = i;
                }

                String AwakeTime = null;

                String lightSleep = getSleepGraphLightData(cal2);
                String Sleepdeep = getSleepGraphDeepData(cal2);
                AwakeTime  = getSleepGraphAwakeTime(cal2);


                // A day with no light-sleep row keeps null in all three arrays, and the loop below
                // counts it as zero.
                if (lightSleep != null) {
                    arrayLists_SleepLigth[i] = lightSleep;
                    arrayLists_SleepDeep[i] = Sleepdeep;
                    if(AwakeTime != null){
                        arrayLists_SleepAwakeTime[i] = AwakeTime;
                    }else{
                        arrayLists_SleepAwakeTime[i] = null;
                    }


                }
                // Kept so that tapping a daily bar can show that day's date.
                mDateSleepList[i] = cal2.getTimeInMillis();
                cal2.add(Calendar.DAY_OF_MONTH, 1);

            }
            // Sunday and Saturday of the week; the arrows step from these and checkDates checks
            // them.
            startDate = datesList[0];
            endDate = datesList[datesList.length - 1];

            for (int i = 0; i < arrayLists_SleepLigth.length; i++) {
                String liSleep = arrayLists_SleepLigth[i];
                String waKetime = arrayLists_SleepAwakeTime[i];
                String deSleep = arrayLists_SleepDeep[i];

                int lighSleep = 0;
                int deepSleep = 0;
                int awakTime  = 0;

                ActivityDetails activityDetails = new ActivityDetails();

                // A day with no data becomes a zero bar instead of being skipped, so there are
                // always seven bars.
                if (liSleep == null) {
                    lighSleep =0;
                    deepSleep =0;
                    awakTime=0;

                }else {
                    lighSleep = Integer.parseInt(liSleep);
                    deepSleep = deSleep == null ? 0 : Integer.parseInt(deSleep);
                    awakTime = waKetime == null ? 0 : Integer.parseInt(waKetime);

                }
                activityDetails.ligthSeep = lighSleep;
                activityDetails.deepSleep = deepSleep;
                // Total sleep is light plus deep, with awake time left out; 300 light and 90 deep
                // give 390.
                activityDetails.totalSleep = activityDetails.ligthSeep + activityDetails.deepSleep;
                activityDetails.awakeTime = awakTime;

                avgdetail[i] = activityDetails;


            }

            // toCalendar makes new Calendars, so checkDates' midnight rounding does not change
            // startDate or endDate.
            checkDates(toCalendar(startDate),toCalendar(endDate));
            displayBarChartForDaily(avgdetail);

            // -1 means today is not in this week, so the fourth bar (Wednesday) is shown in the
            // fragment.
            if (index == -1) {
                index = 3;
            }
            this.avgdetail = avgdetail;
            ActivityDetails activityDetailslist = avgdetail[index];

            mDeepSleep = activityDetailslist.deepSleep;
            mLightSleep = activityDetailslist.ligthSeep;
            mTotSleep = activityDetailslist.ligthSeep + activityDetailslist.deepSleep ;

            mWakeSleep = activityDetailslist.awakeTime;


            // The first argument true tells the fragment these are sleep values.
            mDayTextFragment.setDynamicData(true, mTotSleep, mDeepSleep, mLightSleep, mWakeSleep);

            String startDate =  toCalendar(this.startDate).get(Calendar.DAY_OF_MONTH) +"/"
                    + MONTHS[toCalendar(this.startDate).get(Calendar.MONTH)] + " - "
                    + toCalendar(this.endDate).get(Calendar.DAY_OF_MONTH) + "/"
                    + MONTHS[toCalendar(this.endDate).get(Calendar.MONTH)];

            // The header shows the day held by cal1, which is the day that was passed in.
            String selDate =  cal1.get(Calendar.DAY_OF_MONTH)   + " " +
                    MONTHS[cal1.get(Calendar.MONTH)];

            dateDisp.setText(selDate);

        } catch (Exception e) {
            Log.w("exception ", e);
        }

    }


    /**
     * Loads the block of weeks (seven, or five at year end) that contains the week of calendar,
     * with each week read day by day from Sunday. It then sets startDate and endDate, checks the
     * arrows, and has calcuteWeeklySleepDetails average and draw the bars. Today's week is
     * selected if it is in the block, else the fourth week.
     */
    public void getWeekSleepforDate(Calendar calendar){
        Calendar cal = (Calendar) calendar.clone();

        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // The week number follows the default locale's week rules; the Sunday rewind below assumes
        // weeks start on Sunday.
        int week = cal.get(Calendar.WEEK_OF_YEAR);


        Calendar cal1 = Calendar.getInstance();
        // Only week numbers are compared, so a block from another year that has the same number
        // also selects that week.
        int currentWeek = cal1.get(Calendar.WEEK_OF_YEAR);

         // getWeekRange(23) gives weeks 22 to 28, so seven bars.
         Range weekRange = getWeekRange(week);
         index = -1;

        String[][] arrayLists_WeekSleepLigth = new String[weekRange.length()][];

        String[][] arrayLists_WeekSleepDeep = new String[weekRange.length()][];

        String[][] arrayLists_WeekSleepAwakeTime = new String[weekRange.length()][];

        String[] weekNmaes = new String[weekRange.length()];
        Date[][] weeksarray = new Date[weekRange.length()][];

        int weekNumber = weekRange.low;

        for (int v = 0; v < weekRange.length(); v++) {
            if (currentWeek == weekNumber) {
                index = v;
            }
            Date[] arrayWDate = new Date[7];
            String[] arrayLists_Sleep = new String[7];

            String[] arrayLists_SleepDeep = new String[7];
            String[] arrayLists_SleepAwakeTime = new String[7];
            // Moves cal to weekNumber within the same year; the next line rewinds it to that
            // week's Sunday.
            cal.set(Calendar.WEEK_OF_YEAR, weekNumber);


            int dowNum = cal.get(Calendar.DAY_OF_WEEK)-1;
            cal.add(Calendar.DAY_OF_MONTH, -dowNum);

            // At most seven weeks fit in a block, so the seven-slot list always has room.
            mWeekSleepList[v] = mDefDateFormat.format(cal.getTime()) + " - ";
            for (int i = 0; i < 7; i++) {

                arrayWDate[i] = cal.getTime();
                String AwakeTime = null;
                String lightSleep = getSleepGraphLightData(cal);
                String Sleepdeep = getSleepGraphDeepData(cal);
                AwakeTime  = getSleepGraphAwakeTime(cal);

                // A day is stored when either light or deep is present; the averaging still counts
                // it as zero if light is missing.
                if (lightSleep != null || Sleepdeep != null) {
                    arrayLists_Sleep[i] = lightSleep;
                    arrayLists_SleepDeep[i] = Sleepdeep;
                    if(AwakeTime != null){
                        arrayLists_SleepAwakeTime[i] = AwakeTime;
                    }else{
                        arrayLists_SleepAwakeTime[i] = null;
                    }
                }
                cal.add(Calendar.DAY_OF_MONTH, 1);

            }
            // cal has moved seven days, so the end of the range text is the Sunday after the week.
            mWeekSleepList[v] += mDefDateFormat.format(cal.getTime());
            weeksarray[v] = arrayWDate;

            arrayLists_WeekSleepLigth[v] = arrayLists_Sleep;

            arrayLists_WeekSleepDeep[v] = arrayLists_SleepDeep;
            arrayLists_WeekSleepAwakeTime[v] = arrayLists_SleepAwakeTime;
            weekNmaes[v] = "W" + weekNumber;
            weekNumber++;

        }
        // -1 means today's week is not in this block, so the fourth week is reported.
        if(index == -1){
            index = 3;
        }

        Date[] arrayWDate = weeksarray[0];
        Date[] lastweekArray = weeksarray[weeksarray.length - 1];
        startDate = arrayWDate[0];
        endDate = lastweekArray[lastweekArray.length - 1];
        checkDates(toCalendar(startDate),toCalendar(endDate));
        calcuteWeeklySleepDetails(arrayLists_WeekSleepLigth,arrayLists_WeekSleepDeep,arrayLists_WeekSleepAwakeTime, weekNmaes, index);

        String from = String.valueOf(toCalendar(startDate).get(Calendar.DAY_OF_MONTH));

        // Shows the selected week's range text, matching the fragment values.
        dateDisp.setText(mWeekSleepList[index]);

    }
    /**
     * Returns a new Calendar, so callers can round or shift it without touching the Date field it
     * came from.
     */
    public static Calendar toCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }
    /**
     * Sums each week's light, deep and awake minutes and divides by 7, so a day without data
     * lowers the average. For example, light 2100 and deep 630 give a total of 2730 and an average
     * of 390. It then draws the week bars, stores the averages for taps and pushes the bar at
     * selectIndex to the fragment.
     */
    private void calcuteWeeklySleepDetails(String[][] arrayLists_WeekSleepLigth,String[][] arrayLists_WeekSleepDeep,String[][] arrayLists_WeekSleepAwakeTime, String[] weekNmaes, int selectIndex){

        try{

            String[] linear_dailysleep;
            String[]  linear_dailysleepdeep;
            String[]  linear_dailysleepawaktime;
            ActivityDetails[] avgdetail = new ActivityDetails[arrayLists_WeekSleepLigth.length];
            for (int i = 0; i < arrayLists_WeekSleepLigth.length; i++) {
                linear_dailysleep = arrayLists_WeekSleepLigth[i];
                linear_dailysleepdeep = arrayLists_WeekSleepDeep[i];
                linear_dailysleepawaktime = arrayLists_WeekSleepAwakeTime[i];

                ActivityDetails cumulative = new ActivityDetails();
                ActivityDetails cumulativeSum = new ActivityDetails();
                int totSl = 0;
                int dpSl  = 0;
                int aSl   = 0;
                for (int j = 0; j < linear_dailysleep.length; j++) {
                    String week_sleep = linear_dailysleep[j];
                    String week_deep = linear_dailysleepdeep[j];
                    String week_awaktime = linear_dailysleepawaktime[j];
                    int lightSleep = 0;
                    int deepSleep  = 0;
                    int awakeTime  = 0;

                    if (week_sleep != null) {
                        lightSleep = Integer.parseInt(week_sleep);
                        deepSleep = week_deep == null ? 0 : Integer.parseInt(week_deep);
                        awakeTime = week_awaktime == null ? 0 : Integer.parseInt(week_awaktime);

                    }
                    totSl += lightSleep;
                    dpSl  += deepSleep;
                    aSl   += awakeTime;

                }
                // Total is light plus deep; awake minutes stay separate.
                cumulativeSum.totalSleep += totSl;
                cumulativeSum.totalSleep = cumulativeSum.totalSleep + dpSl;

                cumulativeSum.deepSleep += dpSl;
                cumulativeSum.ligthSeep +=  totSl;
                cumulativeSum.awakeTime += aSl;

                // Divides by the day count (7), not by the number of days with data.
                cumulative.totalSleep = cumulativeSum.totalSleep/linear_dailysleep.length;
                cumulative.deepSleep = cumulativeSum.deepSleep/linear_dailysleep.length;
                cumulative.ligthSeep = cumulativeSum.ligthSeep/linear_dailysleep.length;
                cumulative.awakeTime = cumulativeSum.awakeTime/linear_dailysleep.length;


                avgdetail[i] = cumulative;
            }
            displayBarChartForWeekly(avgdetail,weekNmaes);

            this.avgdetail = avgdetail;
            // selectIndex comes from the caller and is 3 when today's week is not in the block; a
            // five-week block still has a fourth bar.
            ActivityDetails activityDetailslist = avgdetail[selectIndex];

            mTotSleep = activityDetailslist.totalSleep;
            mDeepSleep = activityDetailslist.deepSleep;
            mLightSleep = activityDetailslist.ligthSeep;

            mWakeSleep = activityDetailslist.awakeTime;


            Log.w("Nwvwe", "");
            mDayTextFragment.setDynamicData(true, mTotSleep, mDeepSleep, mLightSleep,mWakeSleep);

        }catch(Exception e){
            Utility.writeWatchLog("Exception in Sleep Weekly", e.toString());
        }

    }

    /**
     * Splits the year into fixed seven-week blocks starting at week 1; the last block, 50 to 54,
     * has five bars. For example, week 15 maps to 15–21 and week 49 to 43–49.
     */
    public Range getWeekRange (int weekNumber){
        if ( weekNumber < 8){
            return new Range(1,7);
        } else if ( weekNumber < 15 ){
            return new Range(8,14);
        } else if ( weekNumber < 22 ){
            return new Range(15,21);
        }else if ( weekNumber < 29 ){
            return new Range(22,28);
        }else if ( weekNumber < 36  ){
            return new Range(29,35);
        }else if ( weekNumber < 43 ){
            return new Range(36,42);
        }else if ( weekNumber < 50 ){
            return new Range(43,49);
        }else{
            return new Range(50,54);
        }
    }
    /**
     * Inclusive week-number range; 50 to 54 has length 5.
     */
    public class Range {
        private int low;
        private int high;

        public Range(int low, int high) {
            this.low = low;
            this.high = high;
        }
        public boolean contains(int n){
            return n >= this.low && n <= this.high;
        }
        public int length(){
            return this.high - this.low + 1;
        }
    }



    /**
     * Shows one bar per month for the year of cal. The day and week buttons are disabled until
     * calcuteSleepDetailsMonthly re-enables them on the main thread. The month button needs no
     * guard, because its handler ignores clicks while already in month mode. An arrow tapped while
     * a load runs (the progress bar shown) starts no second one, which would write the same fields.
     */
    public void getMonthSleepforDate(final Calendar cal){
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        try {
            Calendar cal1 = (Calendar) cal.clone();
            Calendar cal2 = (Calendar) cal.clone();

            // checkInstallYear moves the Calendar it is given, so a copy is passed.
            checkInstallYear((Calendar) cal2.clone());

            // Day count of the passed month; it only sizes arrayLists_MonthName.
            final int numofDaysMonth = cal1.getActualMaximum(Calendar.DAY_OF_MONTH);


            Calendar calCur = Calendar.getInstance();
            // The bar to select is today's month, whatever year is being loaded.
            int curMonth = calCur.get(Calendar.MONTH);

            // start of the year: January 1st, midnight
            cal1.set(cal1.get(Calendar.YEAR),
                    Calendar.JANUARY, 1, 0, 0, 0);
            cal1.set(Calendar.MILLISECOND, 0);


            arrayLists_MonthName = new String[numofDaysMonth];
            // Set before the thread starts so that the guard above blocks a second load right
            // away; calcuteSleepDetailsMonthly hides it again.
            mProgressBar.setVisibility(View.VISIBLE);


            dayButtonTv.setClickable(false);
            weekButtonTv.setClickable(false);

            // Copies for capture by the Runnable.
            final int finalCurMonth = curMonth;
            final Calendar finalCal1 = cal1;


            // Reading a year costs three queries per day, each with a new adapter, so it runs off
            // the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    calcuteSleepValue(numofDaysMonth, finalCal1, finalCurMonth);
                }
            }).start();


        } catch (Exception e) {
            Utility.writeWatchLog("Exception in Sleep monthly-> getMonthSleepforDate() ", e.toString());
        }

    }
    /**
     * Runs on the worker thread. Starting from January 1 in cal1, it reads every day of the twelve
     * months into the shared month fields and sets startDate, endDate, index and displaySleepYear.
     * Last, it posts message 0 so that handlerGraph draws on the main thread. The fields must all
     * be written before that message is sent.
     */
    public void calcuteSleepValue(int numofDaysMonth,Calendar cal1, int currentMonth){
        int monthCom = 0;
        for (int m = 0; m < 12; m++) {

            // Read at the first day of each month, so February gives 28 or 29.
            int numOfDays = cal1.getActualMaximum(Calendar.DAY_OF_MONTH);
            arrayLists_MonthSleep = new String[numOfDays];
            arrayLists_MonthSleepDeep = new String[numOfDays];
            arrayLists_MonthSleepawakeTime = new String[numOfDays];
            Date[] arrayList_Date;
            arrayList_Date = new Date[numOfDays];

            // monthCom and m advance together, so index ends equal to currentMonth.
            if (currentMonth == monthCom) {
                index = m;
            }

            for (int i = 0; i < numOfDays; i++) {
                String lightSleep = getSleepGraphLightData(cal1);
                String deepSleep = getSleepGraphDeepData(cal1);
                String awakeTime = getSleepGraphAwakeTime(cal1);

                arrayList_Date[i] = cal1.getTime();


                // A day with no light-sleep row leaves all three values null and counts as zero
                // later.
                if (lightSleep == null) {
                    Log.w("Nwvwe", "");
                } else {

                    arrayLists_MonthSleep[i] = lightSleep;
                    arrayLists_MonthSleepDeep[i] = deepSleep;
                    arrayLists_MonthSleepawakeTime[i] = awakeTime;
                }

                // After a month's last day, cal1 stands on the first of the next month, ready for
                // the next pass.
                cal1.add(Calendar.DAY_OF_MONTH, 1);
            }
            datesArray[m] = arrayList_Date;

            arrayLists_MonthRangeSleep[m] = arrayLists_MonthSleep;
            arrayLists_MonthRangeSleepDeep[m] = arrayLists_MonthSleepDeep;
            arrayLists_MonthRangeSleepAwakeTime[m] = arrayLists_MonthSleepawakeTime;

            monthCom++;

        }
        // Year start and year end; the arrows step 365 days out from these.
        Date[] initDate = datesArray[0];
        Date[] finalDate = datesArray[datesArray.length - 1];

        startDate =  initDate[0];
        endDate =  finalDate[finalDate.length - 1];
        if(currentMonth == -1){
            index = 6;
        }

        String showFromdate = String.valueOf(toCalendar(startDate).get(Calendar.DAY_OF_MONTH));

        displaySleepYear = toCalendar(startDate).get(Calendar.YEAR);

        // handlerGraph was created on the main thread, so handling this message runs there and may
        // touch views.
        handlerGraph.sendEmptyMessage(0);
    }

    /**
     * Averages each month's daily values over its full day count, so January divides by 31; light
     * 9300 and deep 1550 give 300 and 50. It draws the twelve bars, pushes the selected month,
     * hides the spinner and re-enables the day and week buttons. It runs on the main thread from
     * handlerGraph.
     */
    private void calcuteSleepDetailsMonthly(String[][] arrayLists_MonthRangeSleep,String[][] arrayLists_MonthRangeSleepDeep,String[][] arrayLists_MonthRangeSleepAwakeTime, String[] arrayLists_MonthName,int selectedIndex){
        try{


            String[] linear_dailysleep;
            String[] linear_dailysleepdeep;
            String[] linear_daliysleepawakeTime;
            ActivityDetails[] avgdetail = new ActivityDetails[arrayLists_MonthRangeSleep.length];
            for (int i = 0; i < (arrayLists_MonthRangeSleep.length); i++) {
                linear_dailysleep = arrayLists_MonthRangeSleep[i];
                linear_dailysleepdeep = arrayLists_MonthRangeSleepDeep[i];
                linear_daliysleepawakeTime = arrayLists_MonthRangeSleepAwakeTime[i];
                ActivityDetails cumulative = new ActivityDetails();
                ActivityDetails cumulativeSum = new ActivityDetails();

                int totSl = 0;
                int dpSl  = 0;
                int aSl   = 0;
                for (int j = 0; j < linear_dailysleep.length; j++) {
                    String week_sleep = linear_dailysleep[j];
                    String week_deep = linear_dailysleepdeep[j];
                    String week_awaktime = linear_daliysleepawakeTime[j];
                    int lightSleep = 0;
                    int deepSleep  = 0;
                    int awakeTime  = 0;

                    if (week_sleep != null) {
                        lightSleep = Integer.parseInt(week_sleep);
                        deepSleep = week_deep == null ? 0 : Integer.parseInt(week_deep);
                        awakeTime = week_awaktime == null ? 0 : Integer.parseInt(week_awaktime);

                    }
                    totSl += lightSleep;
                    dpSl  += deepSleep;
                    aSl   += awakeTime;
                }
                // Total is light plus deep, as in the weekly version.
                cumulativeSum.totalSleep +=  totSl;
                cumulativeSum.totalSleep =  cumulativeSum.totalSleep + dpSl;

                cumulativeSum.deepSleep += dpSl;
                cumulativeSum.ligthSeep += totSl;
                cumulativeSum.awakeTime += aSl;

                cumulative.totalSleep = cumulativeSum.totalSleep/linear_dailysleep.length;
                cumulative.deepSleep = cumulativeSum.deepSleep/linear_dailysleep.length;
                cumulative.ligthSeep = cumulativeSum.ligthSeep/linear_dailysleep.length;
                cumulative.awakeTime = cumulativeSum.awakeTime/linear_dailysleep.length;

                avgdetail[i] = cumulative;
            }

            displayBarChartForMonthly(avgdetail,arrayLists_MonthName);
            this.avgdetail = avgdetail;
            ActivityDetails activityDetailslist = avgdetail[selectedIndex];

            mTotSleep = activityDetailslist.totalSleep;
            mDeepSleep = activityDetailslist.deepSleep;
            mLightSleep = activityDetailslist.ligthSeep;

            mWakeSleep = activityDetailslist.awakeTime;


            Log.w("Nwvwe", "");
            // Hiding the spinner clears the busy flag, so the arrows can start a new yearly load.
            mProgressBar.setVisibility(View.INVISIBLE);
            mDayTextFragment.setDynamicData(true, mTotSleep, mDeepSleep, mLightSleep,mWakeSleep);
            dayButtonTv.setClickable(true);
            weekButtonTv.setClickable(true);
        } catch (NullPointerException e) {
            Log.w("Exception ", e.toString());
        }

    }

    /**
     * Pushes the first bar's sleep values to the fragment.
     */
    public void selectIndex(ActivityDetails[] avgdetail){
        ActivityDetails activityDetailslist = avgdetail[0];

        mTotSleep = activityDetailslist.totalSleep;
        mDeepSleep = activityDetailslist.deepSleep;
        mLightSleep = activityDetailslist.ligthSeep;

        mWakeSleep = activityDetailslist.awakeTime;


        Log.w("Nwvwe", "");
        mDayTextFragment.setDynamicData(true, mTotSleep, mDeepSleep, mLightSleep,mWakeSleep);
    }

    /**
     * Reloads the step target in case it changed elsewhere; mCurSelectedItem is reset to 3.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mTargetSteps = CommonDataArea.target_Value;
        mCurSelectedItem = 3;
        GfitApplication.activityResumed();
    }

    /**
     * Shows both arrows, then hides Next when the range ends today or later, and Prev when it
     * starts on or before the stored first-use time. It rounds startDate, endDate and the shared
     * curDate to midnight in place. If the preference is missing, the default of 0 is used.
     */
    public void checkDates(Calendar startDate,Calendar endDate){
        nextDay.setVisibility(View.VISIBLE);
        prevDay.setVisibility(View.VISIBLE);

        startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH),
                startDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        startDate.set(Calendar.MILLISECOND, 0);

        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH),
                endDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        endDate.set(Calendar.MILLISECOND, 0);

        curDate.set(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH),
                curDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        curDate.set(Calendar.MILLISECOND, 0);

        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date today= cal.getTime();

        Date fromDate = startDate.getTime();
        Date toDate = endDate.getTime();
        Date currentD = curDate.getTime();
        long longatFirst = preferences.getLong("THE_DATE", 0);
        Date dateatFirst = new Date(longatFirst);

        // An end date of today or later means there is nothing newer to load.
        if(toDate.compareTo(today) == 0 ||toDate.compareTo(today) > 0){
            nextDay.setVisibility(View.INVISIBLE);
        }

        // The stored time is compared as is, without rounding to midnight.
        if(fromDate.compareTo(dateatFirst)==0 || fromDate.compareTo(dateatFirst) < 0){
            prevDay.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Compares years for the month views. Day 0 of February rolls back to January 31, so every
     * date becomes January 31, midnight, of its own year. Prev is hidden in the first-use year and
     * Next in the current year. The passed Calendar is changed in place.
     */
    public void checkInstallYear(Calendar cal){
        prevDay.setVisibility(View.VISIBLE);
        nextDay.setVisibility(View.VISIBLE);

        cal.set(cal.get(Calendar.YEAR), Calendar.FEBRUARY,
                0, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Calendar cal1 = Calendar.getInstance();
        cal1.set(cal1.get(Calendar.YEAR), Calendar.FEBRUARY,
                0, 0, 0, 0);
        cal1.set(Calendar.MILLISECOND, 0);


        Date thisYear= cal1.getTime();

        long install_date = preferences.getLong("THE_DATE", 0);
        final Date dateatFirst = new Date(install_date);
        Date curentDate = cal.getTime();

        Calendar cal12 = toCalendar(dateatFirst);
        cal12.set(cal12.get(Calendar.YEAR), Calendar.FEBRUARY, 0, 0, 0, 0);
        Date firstUseYear = cal12.getTime();
        if(firstUseYear.compareTo(curentDate)==0){
            prevDay.setVisibility(View.INVISIBLE);
        }

        if(thisYear.compareTo(curentDate)==0){
            nextDay.setVisibility(View.INVISIBLE);
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        GfitApplication.activityPaused();
    }

    /**
     * Resets the chart for the current data kind. Sleep mode hides the line chart, prepares the
     * bar chart and loads the daily sleep week. Step mode hides the bar chart, prepares the line
     * chart and shows the current mFit* slot.
     */
    void initGraphControls() {
        if (mSleepMode) {
            // Eight hours in minutes.
            mSleepTarget = 480;
            mLineChart.setVisibility(View.INVISIBLE);
            initBarChart();
            mCurGraphItem = 0;
            mDayTextFragment.setStaticData(mSleepMode);
            setDailySleepDataValue(curDate);
        } else {
            mTargetSteps = CommonDataArea.target_Value;
            mBarChart.setVisibility(View.INVISIBLE);
            initLineChart();
            mDayTextFragment.setStaticData(mSleepMode);
            // mCurGraphItem must be a valid slot of the current mFit* arrays; the mode buttons set
            // it to 0 first.
            mDayTextFragment.setDynamicData(false, mFitSteps[mCurGraphItem],
                    mFitCals[mCurGraphItem], mFitDist[mCurGraphItem],
                    mFitWalkTime[mCurGraphItem]);
        }
    }

    /**
     * Loads twelve monthly step totals for curDate's year from getMonthlyPedoData. Columns 0 to 3
     * are steps, walk time, calories and distance. A month without rows stays zero. It selects
     * today's month number, updates the header and pushes that month to the fragment. Any
     * exception is logged.
     */
    void getMonthlyFitData(Calendar curDate) {
        int i;
        Cursor cursor;
        try {
            GfitDatabaseAdapter dbAdapter = new GfitDatabaseAdapter(this);
            // This moves the passed Calendar, often curWeekBeginDateMon, to January 31 of its
            // year; the year is unchanged.
            checkInstallYear(curDate);

            mFitSteps = new int[12];
            mFitCals = new float[12];
            mFitDist = new float[12];
            mFitWalkTime = new int[12];

            initLineLabelsMonth();

            for (i = 0; i < 12; i++) {
                mFitSteps[i] = 0;
                mFitCals[i] = 0;
                mFitDist[i] = 0;
                mFitWalkTime[i] = 0;
            }
            year_fitData = curDate.get(Calendar.YEAR);
            Calendar calCur = Calendar.getInstance();
            int curMonth = calCur.get(Calendar.MONTH);


            for (i = 0; i < 12; i++) {
                cursor = dbAdapter.getMonthlyPedoData(i, year_fitData);
                if (cursor != null && cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    mFitSteps[i] = cursor.getInt(0);
                    mFitWalkTime[i] = cursor.getInt(1);
                    mFitCals[i] = cursor.getFloat(2);
                    if (CommonDataArea.distanceFormate
                            .equalsIgnoreCase("KM")) {
                        // Distance is multiplied by 1.6 when the setting is "KM"; 5.0 stored shows
                        // as 8.0.
                        mFitDist[i] = cursor.getFloat(3) * 1.6f;
                    } else {
                        mFitDist[i] = cursor.getFloat(3);
                    }
                } else {
                    mFitSteps[i] = 0;
                    mFitCals[i] = 0;
                    mFitDist[i] = 0;
                    mFitWalkTime[i] = 0;
                }

                if (cursor != null) {
                    cursor.close();
                }
                // Compares month numbers only, so in another year the same month is still
                // selected.
                if (curMonth == i) {
                    mCurGraphItem = i;
                }
            }

            dateDisp.setText(MONTHS[mCurGraphItem]  + " " + String.valueOf(year_fitData));
            displaySelectedDay(mCurGraphItem);
        } catch (Exception e) {
            Utility.writeLogException("getMonthlyFitData", e);
        }
    }
    /**
     * Sets the selected slot and pushes its step values; index must be inside the current mFit*
     * arrays.
     */
    public void displaySelectedDay(int index) {
        mCurGraphItem = index;
        mDayTextFragment.setDynamicData(false,
                mFitSteps[index], mFitCals[index], mFitDist[index],
                mFitWalkTime[index]);
    }




    /**
     * Loads seven weekly step totals, with the newest week starting at dateVal in slot 6 and the
     * older weeks going down to slot 0. Labels and range texts start 42 days earlier and step
     * forward, so label i and bucket i name the same week. The week that contains today is
     * selected. Ranges run from a start day to seven days later.
     */
    void getWeeklyFitData(Calendar dateVal) {
        Cursor cursor;
        int i, j;
        try {
            Calendar curDate = (Calendar) dateVal.clone();
            Calendar curWeekBegin = (Calendar) curDate.clone();
            Calendar fitDataDate = (Calendar) curDate.clone();
            Log.w("weekly Date..", String.valueOf(curDate.getTime()));
            // Six weeks back gives the start of the oldest of the seven weeks.
            fitDataDate.add(Calendar.DAY_OF_MONTH, -((7 * 6)));
            GfitDatabaseAdapter dbAdapter = new GfitDatabaseAdapter(this);
            mFitSteps = new int[7];
            mFitCals = new float[7];
            mFitDist = new float[7];
            mFitWalkTime = new int[7];
            Calendar fitCal = (Calendar) fitDataDate.clone();
            lineLables = new ArrayList<String>(7);
            for (i = 0; i < 7; i++) {
                lineLables.add(i,
                        ("W" + (fitCal.get(Calendar.WEEK_OF_YEAR))));

                // Text runs from the week's first day to the same weekday a week later, matching
                // the query's end.
                mWeekStepList[i] = mDefDateFormat.format(fitCal.getTime()) + " - ";
                fitCal.add(Calendar.DAY_OF_MONTH, 7);
                mWeekStepList[i] += mDefDateFormat.format(fitCal.getTime()) ;

            }
            Calendar selWeekBeginCal = (Calendar) curDate.clone();
            Calendar selWeekEndCal = (Calendar) curDate.clone();

            Calendar calCur = Calendar.getInstance();
            calCur.set(calCur.get(Calendar.YEAR), calCur.get(Calendar.MONTH),
                    calCur.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            calCur.set(Calendar.MILLISECOND, 0);
            Date cmpDate = calCur.getTime();
            // Stays 0 when today is in none of the weeks, so the header then shows the oldest
            // week.
            int selIndex = 0;
            // Buckets are filled from slot 6 downward while curDate steps back one week per pass.
            int weekCnt = 6;
            for (i = 0; i < 7; i++) {
                selWeekBeginCal = (Calendar) curDate.clone();
                selWeekEndCal = (Calendar) curDate.clone();
                // Query end is seven days after the begin day; whether that day is included
                // depends on getWeeksPedoData.
                selWeekEndCal.add(Calendar.DAY_OF_MONTH, 7);

                Calendar selectCal = (Calendar) selWeekBeginCal.clone();
                selectCal.set(selectCal.get(Calendar.YEAR),
                        selectCal.get(Calendar.MONTH),
                        selectCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                selectCal.set(Calendar.MILLISECOND, 0);
                Date selTime = selectCal.getTime();
                cursor = dbAdapter.getWeeksPedoData(selWeekBeginCal,
                        selWeekEndCal);
                if (cursor != null && cursor.getCount() != 0) {

                    cursor.moveToFirst();

                    mFitSteps[weekCnt] = cursor.getInt(0);
                    mFitWalkTime[weekCnt] = cursor.getInt(1);
                    mFitCals[weekCnt] = cursor.getFloat(2);

                    if (CommonDataArea.distanceFormate
                            .equalsIgnoreCase("KM")) {
                        mFitDist[weekCnt] = cursor.getFloat(3) * 1.6f;
                    } else {
                        mFitDist[weekCnt] = cursor.getFloat(3);
                    }

                } else {
                    mFitSteps[weekCnt] = 0;
                    mFitCals[weekCnt] = 0;
                    mFitDist[weekCnt] = 0;
                    mFitWalkTime[weekCnt] = 0;
                }
                weekCnt--;
                curDate.add(Calendar.DAY_OF_MONTH, -7);
                // Checks each of the week's seven midnights against today; after the decrement,
                // weekCnt + 1 is the bucket just filled.
                for (j = 0; j < 7; j++) {
                    if (selTime.compareTo(cmpDate) == 0) {
                        selIndex = weekCnt + 1;
                        displaySelectedDay(selIndex);
                    }
                    selectCal.add(Calendar.DAY_OF_MONTH, 1);
                    selTime = selectCal.getTime();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }


            // selWeekBeginCal comes from the last pass of the loop, which is the oldest of the
            // seven weeks; the range ends on the Saturday of the newest week.
            selWeekEndCal = (Calendar) curWeekBegin.clone();
            selWeekEndCal.add(Calendar.DAY_OF_MONTH, 6);
            // The arrows are judged from the oldest week's start to the newest week's Saturday.
            checkDates(selWeekBeginCal,selWeekEndCal);
            String dateRange = mDefDateFormat.format(fitDataDate.getTime()) + " - "
                    + mDefDateFormat.format(curWeekBegin.getTime());
            // Header for the selected week, or for slot 0 when today is not in the block.
            dateDisp.setText(mWeekStepList[selIndex]);
        } catch (Exception e) {
            Utility.writeLogException("getWeeklyFitData", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action-bar up arrow closes the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the Sunday-to-Saturday week around curDate from getPedoData. Each row goes into the
     * slot of its own weekday, and rows beyond seven are ignored. It also sets both week-begin
     * calendars, the header, the arrows and mDateStepList. With no rows, all slots stay zero and
     * mDateStepList keeps its old values.
     */
    void getDailyFitData(Calendar curDate) {
        try {
            Cursor cursor;
            int i, j, dowIndex, dataIndex;
            mFitSteps = new int[7];
            mFitCals = new float[7];
            mFitDist = new float[7];
            mFitWalkTime = new int[7];
            initLineLabels();
            // DAY_OF_WEEK is 1 (Sunday) to 7 (Saturday). For Thursday (5), first moves back 4 days
            // to Sunday and last moves forward 2 days to Saturday.
            dowIndex = curDate.get(Calendar.DAY_OF_WEEK);
            Calendar calAtFirstDow = (Calendar) curDate.clone();
            Calendar calAtLastDow = (Calendar) curDate.clone();
            GfitDatabaseAdapter dbAdapter = new GfitDatabaseAdapter(this);
            mGraphMax = 0;
            for (i = 0; i < 7; i++) {
                mFitSteps[i] = 0;
                mFitCals[i] = 0;
                mFitDist[i] = 0;
                mFitWalkTime[i] = 0;
            }

            calAtFirstDow.add(Calendar.DAY_OF_MONTH, -(dowIndex - 1));
            // Copied before the loop below advances calAtFirstDow.
            curWeekBeginDate = (Calendar) calAtFirstDow.clone();
            curWeekBeginDateMon = (Calendar) calAtFirstDow.clone();

            calAtLastDow.add(Calendar.DAY_OF_MONTH, 7 - dowIndex);


            String selDate =  curDate.get(Calendar.DAY_OF_MONTH)   + " " +
                    Utility.getMonthName(curDate.get(Calendar.MONTH));

            dateDisp.setText(selDate);

            cursor = dbAdapter.getPedoData(calAtFirstDow, calAtLastDow);

            // checkDates rounds calAtFirstDow to midnight here, so mDateStepList gets midnight
            // values.
            checkDates(calAtFirstDow,calAtLastDow);


            Calendar calCur = Calendar.getInstance();
            int curDow = calCur.get(Calendar.DAY_OF_WEEK);

            // With no rows the chart shows zeros, and no day is pushed to the fragment.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            cursor.moveToFirst();
            long pedoDay;
            dataIndex = 7;
            for (i = 0; i < dataIndex; i++) {
                pedoDay = cursor.getLong(cursor.getColumnIndex("PedoDate"));
                Calendar timeInstance = Calendar.getInstance();
                timeInstance.setTimeInMillis(pedoDay);
                // Maps Sunday to slot 0 and Saturday to slot 6, matching the Sun to Sat labels.
                int dow = timeInstance.get(Calendar.DAY_OF_WEEK);
                dow = dow - 1;
                mFitSteps[dow] = cursor.getInt(cursor.getColumnIndex("StepCount"));
                mFitCals[dow] = cursor.getFloat(cursor
                        .getColumnIndex("StepCalories"));
                mFitWalkTime[dow] = cursor.getInt(cursor.getColumnIndex("StepTime"));
                mFitDist[dow] = cursor
                        .getFloat(cursor.getColumnIndex("StepDistance"));
                if (CommonDataArea.distanceFormate
                        .equalsIgnoreCase("KM")) {
                    mFitDist[dow] = cursor.getFloat(cursor
                            .getColumnIndex("StepDistance")) * 1.6f;
                }
                // The i-th row's slot in mDateStepList gets the i-th day from Sunday, whatever the
                // row's own date is.
                mDateStepList[i] = calAtFirstDow.getTimeInMillis();
                calAtFirstDow.add(Calendar.DAY_OF_MONTH, 1);
                // Matches by weekday alone, so in a past week the bar with today's weekday is
                // selected.
                if (curDow - 1 == dow) {
                    displaySelectedDay(curDow - 1);
                }
                // When rows run out, the remaining days still get their dates so that any tapped
                // point shows one.
                if (!cursor.moveToNext()) {
                    for (j = i + 1; j < 7; j++) {
                        mDateStepList[j] = calAtFirstDow.getTimeInMillis();
                        calAtFirstDow.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    break;
                }
                Log.w("Date.....", String.valueOf(pedoDay));
            }
            cursor.close();
        } catch (Exception e) {
            Utility.writeLogException("getDailyFitData", e);
        }
    }

    /**
     * Sleep mode reloads the daily sleep week whatever the mode is; step mode draws twelve points
     * for month mode and seven otherwise.
     */
    private void displayChart() {
        if (mSleepMode) {
            setDailySleepDataValue(curDate);
        } else {
            if (mGraphMode == MODE_MONTH)
                displayLineChartYear();
            else
                displayLineChart();
        }

    }

    /**
     * Applies the fixed line chart look and listener. It clears the left axis limit lines, sets
     * the step axis formatter with a floor of 0, and creates a new lineEntries list, which both
     * line drawing methods need.
     */
    private void initLineChart() {
        mLineChart.setDrawGridBackground(false);
        mLineChart.setDescription("");
        mLineChart.setTouchEnabled(true);
        mLineChart.setDragEnabled(false);
        mLineChart.setScaleEnabled(false);
        mLineChart.setPinchZoom(true);
        mLineChart.setDescriptionColor(Color.WHITE);
        mLineChart.setOnChartValueSelectedListener(this);
        mLineChart.getLegend().setEnabled(false);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(10f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelsToSkip(0);

        LimitLine ll = new LimitLine(mTargetSteps, "Target");
        ll.setLineWidth(2f);
        ll.enableDashedLine(10f, 10f, 0f);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll.setTextSize(12f);


        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.setTextSize(10);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.removeAllLimitLines();
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());
        leftAxis.setAxisMinValue(0);

        mLineChart.getAxisLeft().setDrawGridLines(false);
        mLineChart.getXAxis().setDrawGridLines(false);

        lineEntries = new ArrayList<Entry>();


    }

    private void initLineLabels() {
        lineLables = new ArrayList<String>();
        lineLables.add("Sun");
        lineLables.add("Mon");
        lineLables.add("Tue");
        lineLables.add("Wed");
        lineLables.add("Thu");
        lineLables.add("Fri");
        lineLables.add("Sat");
    }

    private void initLineLabelsMonth() {
        lineLables = new ArrayList<String>();
        lineLables.add("Jan");
        lineLables.add("Feb");
        lineLables.add("Mar");
        lineLables.add("Apr");
        lineLables.add("May");
        lineLables.add("Jun");
        lineLables.add("Jul");
        lineLables.add("Aug");
        lineLables.add("Sep");
        lineLables.add("Oct");
        lineLables.add("Nov");
        lineLables.add("Dec");
    }

    /**
     * Draws mFitSteps[0..6] as a filled line and highlights mCurGraphItem. The axis top is the
     * largest bar plus 100, so a maximum of 8450 gives 8550. The target line is added only in day
     * mode.
     */
    private void displayLineChart() {
        int i;
        mGraphMax = 0;
        lineEntries.clear();

        LimitLine ll = new LimitLine(mTargetSteps, "Target");
        final YAxis leftAxis = mLineChart.getAxisLeft();

        for (i = 0; i < 7; i++) {
            lineEntries.add(new Entry(mFitSteps[i], i));

            if (mFitSteps[i] > mGraphMax) {
                mGraphMax = mFitSteps[i];
            }

        }

        if (mGraphMode == MODE_DAY) {
            leftAxis.addLimitLine(ll);
        } else {
            leftAxis.removeAllLimitLines();
        }

        leftAxis.setAxisMaxValue(mGraphMax + 100);
        LineDataSet lineDataSet = new LineDataSet(lineEntries, "");
        lineDataSet.setDrawFilled(true);
        lineDataSet.setValueFormatter(new LineValueFormatter());
        lineDataSet.setFillColor(Color.GRAY);
        lineDataSet.setValueTextSize(9f);
        lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
        lineDataSet.setDrawVerticalHighlightIndicator(true);

        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        LineData chartData = new LineData(lineLables, lineDataSet);
        chartData.setValueTextColor(Color.WHITE);
        chartData.setHighlightEnabled(true);

        mLineChart.setData(chartData);
        // Animation runs on the newly set data; invalidate below forces the redraw.
        mLineChart.animateY(1200);


        mLineChart.invalidate();


        Highlight[] highlights = new Highlight[1];
        highlights[0] = new Highlight(mCurGraphItem, 0);
        mLineChart.highlightValue(highlights[0]);


    }

    /**
     * Draws twelve monthly points. mGraphMax is not reset first, so it keeps the earlier value
     * unless a month is higher. A higher month sets it to that month plus 100, and the axis adds
     * another 100, so 250000 gives an axis top of 250200.
     */
    private void displayLineChartYear() {
        try {

            int i;
            lineEntries.clear();
            LimitLine ll = new LimitLine(mTargetSteps, "Target");
            final YAxis leftAxis = mLineChart.getAxisLeft();

            for (i = 0; i < 12; i++) {
                lineEntries.add(new Entry(mFitSteps[i], i));
                if (mFitSteps[i] > mGraphMax) {
                    mGraphMax = mFitSteps[i] + 100;
                }
            }

            if (mGraphMode == MODE_DAY) {
                leftAxis.addLimitLine(ll);
            } else {
                leftAxis.removeAllLimitLines();
            }

            leftAxis.setAxisMaxValue(mGraphMax + 100);
            LineDataSet lineDataSet = new LineDataSet(lineEntries, "");
            lineDataSet.setValueFormatter(new LineValueFormatter());
            lineDataSet.setDrawFilled(true);
            lineDataSet.setFillColor(Color.GRAY);
            lineDataSet.setValueTextSize(9f);
            lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
            lineDataSet.setDrawVerticalHighlightIndicator(true);
            lineDataSet.setDrawHorizontalHighlightIndicator(false);

            LineData chartData = new LineData(lineLables, lineDataSet);
            chartData.setValueTextColor(Color.WHITE);
            chartData.setHighlightEnabled(true);

            mLineChart.setData(chartData);
            mLineChart.animateY(1200);


            mLineChart.invalidate();


            Highlight[] highlights = new Highlight[1];
            highlights[0] = new Highlight(mCurGraphItem, 0);
            mLineChart.highlightValue(highlights[0]);

        }catch (Exception e){
            Utility.writeLogException("displayLineChartYear",e);
        }
    }

    /**
     * Applies the fixed bar chart look and listener, clears the left axis limit lines, hides the
     * right axis and creates the bar entry list that the bar drawing methods refill.
     */
    private void initBarChart(){

        mBarChart.setDrawGridBackground(false);
        mBarChart.setDescription("");
        mBarChart.setTouchEnabled(true);
        mBarChart.setDragEnabled(false);
        mBarChart.setScaleEnabled(false);
        mBarChart.setPinchZoom(true);
        mBarChart.setDescriptionColor(Color.WHITE);
        mBarChart.setOnChartValueSelectedListener(this);

        // Sets lineLables to weekday names; the bar charts take their labels from their own
        // arrays.
        initLineLabels();


        mBarChart.getLegend().setEnabled(false);

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(9f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelsToSkip(0);

        LimitLine ll = new LimitLine(mSleepTarget, "Target");
        ll.setLineWidth(2f);
        ll.enableDashedLine(10f, 10f, 0f);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll.setTextSize(9f);


        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setTextSize(9);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.removeAllLimitLines();

        YAxis rightAxis = mBarChart.getAxisRight();

        rightAxis.setEnabled(false);

        mBarEntries = new ArrayList<BarEntry>();



    }
    /**
     * Draws one stacked bar per day, with deep minutes at the bottom and light on top, under Sun
     * to Sat labels.
     */
    private void displayBarChartForDaily(ActivityDetails[] avgdetail) {
        int i;
        float deepSleep = 0;
        float lightSleep = 0;
        final YAxis leftAxis = mBarChart.getAxisLeft();

        mBarEntries.clear();
        for (i = 0; i < avgdetail.length; i++) {

            ActivityDetails activityDetails = avgdetail[i];
            deepSleep  = activityDetails.getDeepSleep();
            lightSleep = activityDetails.getLigthSeep();

            mBarEntries.add(new BarEntry(new float[]{ deepSleep, lightSleep }, i));

            // The extra 60 minutes leaves room above the bar; a 390-minute night adds 450.
            sleepYlist.add((int) (deepSleep + lightSleep) + 60);


        }


        // The maximum covers every height stored since creation, so a short week after a long one
        // keeps the taller axis.
        mGraphMax = Collections.max(sleepYlist);
        leftAxis.setAxisMaxValue(mGraphMax);
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());
        leftAxis.setAxisMinValue(0);

        BarDataSet set = new BarDataSet(mBarEntries, "");
        set.setColors(MY_COLORS_BAR);
        set.setStackLabels(
                new String[] {
                        "",""
                });
        set.setDrawValues(false);
        set.setBarSpacePercent(30f);
        set.setHighLightAlpha(200);
        set.setHighLightColor(Color.rgb(255,200,200));
        BarData data = new BarData(WEEKDAY, set);
        data.setHighlightEnabled(false);

        mBarChart.setData(data);
        mBarChart.animateY(1000);


        mBarChart.invalidate();
    }

    /**
     * Same drawing as the daily chart, with one bar per week of the block and "W<n>" labels.
     */
    private void displayBarChartForWeekly(ActivityDetails[] avgdetail, String[] week) {
        int i;
        float deepSleep = 0;
        float lightSleep = 0;
        mBarEntries.clear();

        final YAxis leftAxis = mBarChart.getAxisLeft();
        ActivityDetails activityDetails = null;
        for (i = 0; i < avgdetail.length; i++) {
            activityDetails = null;
            activityDetails = avgdetail[i];
            deepSleep =  0f;
            lightSleep = 0f;
            deepSleep += activityDetails.getDeepSleep();
            lightSleep += activityDetails.getLigthSeep();
            mBarEntries.add(new BarEntry(new float[]{ deepSleep, lightSleep }, i));
            sleepYlist.add((int) (deepSleep + lightSleep) + 60);
        }
        mGraphMax = Collections.max(sleepYlist);

        leftAxis.setAxisMaxValue(mGraphMax );
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());
        leftAxis.setAxisMinValue(0);

        BarDataSet set = new BarDataSet(mBarEntries, "");
        set.setColors(MY_COLORS_BAR);
        set.setStackLabels(
                new String[] {
                        "",""
                });
        set.setDrawValues(false);
        set.setBarSpacePercent(30f);
        set.setHighLightAlpha(200);
        set.setHighLightColor(Color.rgb(255,200,200));
        BarData data = new BarData(week, set);
        data.setHighlightEnabled(false);

        mBarChart.setData(data);
        mBarChart.animateY(1000);

        mBarChart.invalidate();

    }

    /**
     * Same drawing as the daily chart, with one bar per month and MONTHS labels.
     */
    private void displayBarChartForMonthly(ActivityDetails[] avgdetail, String[] month) {
        int i;
        float deepSleep = 0;
        float lightSleep = 0;
        mBarEntries.clear();


        ActivityDetails activityDetails = null;

        for (i = 0; i < avgdetail.length; i++) {

            activityDetails = null;
            activityDetails = avgdetail[i];
            deepSleep =  0f;
            lightSleep = 0f;
            deepSleep += activityDetails.deepSleep;
            lightSleep += activityDetails.ligthSeep;
            mBarEntries.add(new BarEntry(new float[]{ deepSleep, lightSleep }, i));
            sleepYlist.add((int) (deepSleep + lightSleep) + 60);
        }

        final YAxis leftAxis = mBarChart.getAxisLeft();
        mGraphMax = Collections.max(sleepYlist);

        leftAxis.setAxisMaxValue(mGraphMax);
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());
        leftAxis.setAxisMinValue(0);

        BarDataSet set = new BarDataSet(mBarEntries, "");
        set.setColors(MY_COLORS_BAR);
        set.setStackLabels(
                new String[] {
                        "",""
                });
        set.setDrawValues(false);
        set.setBarSpacePercent(30f);
        set.setHighLightAlpha(200);
        set.setHighLightColor(Color.rgb(255,200,200));
        BarData data = new BarData(MONTHS, set);
        data.setHighlightEnabled(false);

        mBarChart.setData(data);
        mBarChart.animateY(1000);

        mBarChart.invalidate();


    }

    /**
     * Draws an empty month-labeled bar set using the stored axis maximum.
     */
    private void displayBarChartForMonthly(){
        mBarEntries.clear();

        final YAxis leftAxis = mBarChart.getAxisLeft();
        mGraphMax = Collections.max(sleepYlist);
        leftAxis.setAxisMaxValue(mGraphMax );
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());
        leftAxis.setAxisMinValue(0);

        BarDataSet set = new BarDataSet(mBarEntries, "");
        set.setColors(MY_COLORS_BAR);
        set.setStackLabels(
                new String[] {
                        "",""
                });
        set.setDrawValues(false);
        set.setBarSpacePercent(30f);
        set.setHighLightAlpha(200);
        set.setHighLightColor(Color.rgb(255,200,200));
        BarData data = new BarData(MONTHS, set);
        data.setHighlightEnabled(false);

        mBarChart.setData(data);
        mBarChart.animateY(1000);

        mBarChart.invalidate();
    }

    /**
     * Uses the tapped x index for avgdetail in sleep mode and for the mFit* slots in step mode. It
     * updates the fragment and the header: month and year in month mode, the week range in week
     * mode, and the day's date in day mode.
     */
    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight h) {
        if (mSleepMode) {
            int highIndex = entry.getXIndex();
            ActivityDetails details = avgdetail[entry.getXIndex()];
            mDayTextFragment.setDynamicData(true, details.totalSleep,
                    details.deepSleep, details.ligthSeep,details.awakeTime);
            String curDateText;
            switch (mGraphMode) {
                case MODE_MONTH:
                     // displaySleepYear was set by the last yearly sleep load.
                     curDateText = MONTHS[highIndex] + " " + String.valueOf(this.displaySleepYear);
                    dateDisp.setText(curDateText);
                    break;
                case MODE_WEEK:
                     curDateText = mWeekSleepList[highIndex];
                    dateDisp.setText(curDateText);
                    break;

                default:
                    break;
            }

            if (mGraphMode == MODE_DAY) {
                // Daily sleep bars map to the midnights stored by setDailySleepDataValue.
                displayDateforMillis(mDateSleepList[highIndex]);

            }
        } else {
            // Remembered so that the next redraw highlights the same point.
            mCurGraphItem = entry.getXIndex();
            mDayTextFragment.setDynamicData(false,
                    mFitSteps[mCurGraphItem], mFitCals[mCurGraphItem], mFitDist[mCurGraphItem],
                    mFitWalkTime[mCurGraphItem]);
            String curDateText;
            switch (mGraphMode) {
                case MODE_MONTH:
                     curDateText = MONTHS[mCurGraphItem] + " " + String.valueOf(year_fitData);
                    dateDisp.setText(curDateText);
                    break;
                case MODE_WEEK:
                     curDateText = mWeekStepList[mCurGraphItem];
                    dateDisp.setText(curDateText);
                    break;

                default:
                    break;
            }
            if (mGraphMode == MODE_DAY) {
                displayDateforMillis(mDateStepList[mCurGraphItem]);

            }
        }

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Header as day number and month name, e.g. "7" followed by the name that Utility gives month
     * 2.
     */
    private void displayDateforMillis(long dateVal) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateVal);
        String selDate =  calendar.get(Calendar.DAY_OF_MONTH)   + " " +
                Utility.getMonthName(calendar.get(Calendar.MONTH));
        dateDisp.setText(selDate);
    }

    /**
     * Below 1000 the count is shown as is; from 1000 up it is whole thousands plus "k", so 1000
     * gives "1k" and 2750 gives "2k".
     */
    public String getYValuePedo(float value) {
        int walkcount = (int) value;
        String returned;
        if (walkcount < 1000) {
            returned = String.valueOf(walkcount);
        } else if (walkcount > 1000) {
            returned = String.valueOf(walkcount / 1000) + "k";
        } else {
            returned = String.valueOf(walkcount / 1000) + "k";
        }
        return returned;
    }

    /**
     * Treats the value as minutes: under 60 gives "45min", and 60 or more gives hours and minutes,
     * so 60 gives "1h0m" and 450 gives "7h30m".
     */
    public String getYValuesleep(float value) {
        String returned = null;
        int sleepVal = (int) value;
        if (sleepVal < 60) {
            returned = String.valueOf(sleepVal) + "min";
        } else if (sleepVal > 60) {
            int hours = sleepVal / 60;
            int minutes = sleepVal % 60;
            returned = String.valueOf(hours) + "h" + String.valueOf(minutes) + "m";
        } else {
            int hours = sleepVal / 60;
            int minutes = sleepVal % 60;
            returned = String.valueOf(hours) + "h" + String.valueOf(minutes) + "m";
        }
        return returned;
    }

    /**
     * Inner class that reads mSleepMode on each call, so one type serves both the step and sleep
     * axes.
     */
    public class MyYAxisValueFormatter implements YAxisValueFormatter {
        private DecimalFormat mFormat;

        public MyYAxisValueFormatter() {
            mFormat = new DecimalFormat("###.#");
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            String yValue;
            if (mSleepMode) {

                yValue = getYValuesleep(value);

            } else {
                yValue = getYValuePedo(value);
            }
            return yValue;
        }
    }

    /**
     * Created with the activity on the main thread, so it handles messages there. Message 0 from
     * calcuteSleepValue sets the header to the selected month and year, then averages and draws
     * the twelve month bars from the fields the worker filled.
     */
    public Handler handlerGraph = new Handler() {

        @Override

        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    dateDisp.setText(MONTHS[index] + " " + displaySleepYear);
                    calcuteSleepDetailsMonthly(arrayLists_MonthRangeSleep,
                            arrayLists_MonthRangeSleepDeep,
                            arrayLists_MonthRangeSleepAwakeTime,
                            arrayLists_MonthName, index);

                }
            } catch (Exception e) {
                Log.w("Error due to exception", e.toString());
            }
        }
    };

    /**
     * Rounds point labels to the nearest whole number; 1234.6 shows as "1235".
     */
    private class LineValueFormatter implements ValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return (Math.round(value)) + "";
        }
    }
}
