/*
 * Process-wide store of settings, command strings, connection flags and shared object references,
 * kept as public static fields that other classes read and write directly, with no accessors or
 * locking. CalendarEvent, for instance, reads and updates meetingDate and meetingCount to decide
 * whether the calendar changed, and AutoBoot_Receiver matches bonded device names against
 * HOTWATCH_NAME_PREFIX. Most string fields start as "" so they can be concatenated or compared
 * without a null check. A few, such as NotifString, prevCityName, weatherImage and activeScreen,
 * start null. getInstance adds a lazily created single object whose only instance field is a
 * Context.
 */
package com.bratedex.reflexwav.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.fitness.service.FitnessSensorServiceRequest;
import com.bratedex.reflexwav.FitnessMainActivity;
import com.bratedex.reflexwav.MainActivity;
import com.bratedex.reflexwav.service.MusicHandler;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;

public class CommonDataArea {
    public static final String SERVICE_KILLED = "com.phtl.reflexwav.service.SERVICE_KILLED";
    public static final String TIMER_NOTIF = "BtTimerNotif2";
    /**
     * Evaluates to 5 * 60 * 60 = 18000.
     */
    public static final long NOTIF_EXPIRE_TIME = 5 * 60 * 60;
    /**
     * AutoBoot_Receiver looks for this text anywhere in a bonded device's name, not only at its
     * start.
     */
    public static final String HOTWATCH_NAME_PREFIX = "FT-WAV";
    public static final String HOTWATCH_NAME_PREFIX_OLD = "FT-Ges";
    /**
     * Unlike the constants around them, these two keys are not final, so any class can reassign
     * them at run time.
     */
    public static String TIMEZONE_CITY = "FT_TimeZoneCity";
    public static String TIMEZONE_CODE = "FT_TimeZoneCode";


    /**
     * 16 * 250 = 4000, and the stop threshold 8 * 250 = 2000 is exactly half of it.
     */
    public static final int DRIVE_SPEED = 16 * 250;
    public static final int DRIVE_SPEED_STOP = 8 * 250;
    public static File mDirectory;
    public static Calendar selectedDate;
    public static Calendar selectedDateSleep;
    public static String weatherImage;
    public static int age_Value;
    public static String Gender = "";
    public static String Height = "";
    public static String Weight = "";
    public static String HeightCmd = "";
    public static String WeigthCmd = "";
    public static String SleepTarget = "";
    public static String targetGoalCmd = "";
    public static String weather_Value;
    public static String city_Value;
    public static int target_Value;
    public static int target_Value_sleep = 0;
    public static String bringToseeCmd = "";
    public static String sleepEnableCmd = "";
    public static String sleepGoalCmd = "";
    public static String citytime_Command = "";
    public static String weatherUnitCmd = "";
    /**
     * A plain comma inside a value does not match this five-character separator, so such values
     * can be joined and split apart again.
     */
    public static String strSeparator = "__,__";


    public static String citytime_Value = "";

    public static String BT_CONN_FAIL_STR = "BT_CONN_FAIL";
    public static int wetherUpdCounter = 0, timUpdCounter = 0, meetingUpdCounter = 0;
    /**
     * Only the day of the month (1 to 31) and the uncapped event count from CalendarEvent's last
     * read are stored. Because 0 never equals a real day, resetting meetingDate to 0 after a
     * failed read makes the next check read again. The same day number in another month with the
     * same count still counts as unchanged.
     */
    public static int meetingDate, meetingCount;

    public static String dateFormate = "";
    public static String timeFormate = "";
    public static String distanceFormate = "";
    public static String weatherFormate = "";
    public static String HAndModeCmd = "";

    public static String DateFormateCmd = "";
    public static String timeFormateCmd = "";
    public static String DistanceFormateCmd = "";

    public static String hidEnableCMD = "", musicEnableCMD = "";
    public static String phone_HID_TXT = "", phone_MUSIC_GESTURE = "";
    public static double locationUpdatedLat = 0, locationUpdatedLong = 0;
    public static Location prevLocation = null, curLocation = null;
    public static int speedFromLoc = 0;

    public static String GoogelButtonTxt = "";

    public static String TodayalarmTimehr = "";
    public static String TodayalarmTimemin = "";
    public static String weekalarmTimehr = "";
    public static String weekalarmTimemin = "";
    public static String weekendsalarmTimehr = "";
    public static String weekendsalarmTimemin = "";
    public static String prevCityName;

    public static String alarmCmdToday = "";
    public static String alarmCmdWeek = "";
    public static String alarmCmdWeekEnds = "";
    public static String TodayalarmbtnTxT = "";
    public static String weekalarmbtnTXT = "";
    public static String weekEndsalarmbtnTXT = "";
    /**
     * Starts null, unlike the neighbouring strings, so comparisons on it need a null test first.
     */
    public static String NotifString = null;

    public static String logEnabled_txt = "";
    public static boolean logEnabled = false;
    public static boolean connected = false, ping = true, binSpeed = false;
    public static boolean ALEXA_MODE = false;

    /**
     * These references to live activities, the progress dialog, the TCP sender and the music
     * handler start null, and readers see null until other code assigns them.
     */
    public static MainActivity mainActivity = null;
    public static ProgressDialog progressDlg = null;
    public static FitnessMainActivity fitnessMainActivity = null;
    public static boolean notifEnabled = true;
    public static boolean notifListnerConnected = true;

    public static double mDistTravelled = 0.0;
    public static int serviceActivityCount = 0;

    public static TCPMessageSender tcpClient = null;
    public static boolean isAppbackGround = false;

    public static boolean isSessionExpired = false;

    public static MusicHandler musicHandler = null;
    public static boolean mMusicPlaying = false;
    public static boolean mHeadsetConnected = false;
    public static long lastTimeRecvd = 0;
    public static int ringerMode = 0;
    public static boolean silentMode = false;
    public static boolean callProgress = false;
    public static int ringerModeChanged;
    public static boolean pairedDeviceFound = false;
    public static boolean bandSelected = false;
    public static boolean btEnableDisplayedOnce = false;
    public static boolean runningInstance = false;
    public static boolean factoryReset = false;

    public static boolean isAppRegistred = false;
    public static boolean skipPressed = false;
    public static String other_ButtonText = "";
    public static String sms_ButtonText = "";
    public static String email_ButtonText = "";
    public static String phone_ButtonText = "";
    public static String fb_ButtonText = "";
    public static String whatsAPP_ButtonText = "";
    public static String twitter_ButtonText = "";
    public static String sedatoryReminder_status = "";
    public static String Wear_Info = "";
    public static String Wrist_Gesture = "";
    public static String Bring_To_See = "";
    public static String Wrist_GestureButtonText = "";
    public static String Bring_To_SeeButtonText = "";

    public static boolean binaryMode = false;
    public static boolean quitCalled = false;
    public static boolean quickReplySMS = false;
    public static boolean stopLaunchFitnessMain = false;
    public static String gestureCmd = "", notificationCmd = "", phonelostCmd = "";

    public static int lensFacing = 0;

    public static boolean sleepDataupdate = false;
    public static boolean callerIdNotAvailable = false;
    public static boolean callRinging = false;

    public static String QiuckReplyTXT = "";
    public static String Begining_Time = "";
    public static String End_time = "";
    public static String todayawaketime = "";
    public static String weekawaketime = "";
    public static String weekendsawaketime = "";
    public static String minWithoutAcitivity = "";
    public static String minWithoutActivityCmd = "";
    public static String mouseServerIP = "";
    public static boolean freshConnection = false;
    public static int lastPingMinute = -1;
    public static boolean beepingModeOn = false, cameraOnFlag = false, weatherUpdatedOnce = false, presActivityRunning = false;
    public static boolean isCameraback = false;
    public static int frequentConnectionCounter = 0;
    public static boolean isNetConnected = false;
    public static boolean weatherDataValid = false, weatherForcastValid = false;
    public static boolean FWUPDATEMode = false, CAmeraMode = false, cameraEnd = false, FW_VersionCheck = false;
    public static int pingCounter = 0;
    public static boolean locationCalled = false, locationUpdatedOnce = false;
    public static long lastTCPSendTime = 0;
    public static long sppDisconnectedTime = 0;
    public static long sppConnectTime = 0;
    public static int sppDisconnectedAlarmCount = 0;
    public static boolean sppDisonnect = false;
    public static boolean sppConnected = false;

    public static boolean driveModeDetected = false;

    public static int btConnectFailCount = 0;
    public static String SE_Begining_TimeCmd = "";
    public static String SE_END_TimeCmd = "";
    public static boolean sedatoryReminder_statusFlag = true;
    public static String SE_Begining_Time = "";
    public static String SE_End_time = "";
    public static boolean sleep_update_send = false;
    public static String sleepenable_ButtonText = "";

    public static boolean isFirstRun = false;
    /**
     * Holds a Google Fit sensor service request, and is null until one is stored.
     */
    public static FitnessSensorServiceRequest registeredRequest = null;
    public static int googleFitStepCount = 0;
    public static int googleFitCalories = 0;
    public static boolean googleFitEnabled = true;
    public static boolean googleFitReqInProgress = false;
    public static boolean googleFitConnected = false;
    public static boolean fitnessPermited = true;
    public static boolean serviceKilled = false;
    public static boolean midnightResetComplete = false;
    public static boolean firstServiceConCall = true;
    public static String activeScreen;
    /**
     * Both Timer objects are created when the class is first loaded and are shared by every
     * caller. Each Timer runs its scheduled tasks one after another on its own single background
     * thread.
     */
    public static Timer postMultipleEvents = new Timer();
    public static Timer postPhoneDelay = new Timer();
    public static boolean cameraFromNotif = false;
    public static boolean sleepDataProgress = false;

    /**
     * With no initializer these three flags start as false.
     */
    public static boolean	SMARTALARM_TODAY, SMARTALARM_WEEKDAYS, SMARTALARM_WEEKENDS;
    /**
     * The only non-static field. It belongs to the single object from getInstance, starts null and
     * is set by callers.
     */
    public Context context;
    private static CommonDataArea instance = null;

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static CommonDataArea getInstance() throws NullPointerException {
        if (instance == null) {
            instance = new CommonDataArea();
        }

        return instance;
    }

    /**
     * The constants are named after the two activity classes, while the activeScreen field is a
     * String rather than this enum type.
     */
    public enum ActiveScreen {
        MainActivity, FitnessMainActivity
    }
}
