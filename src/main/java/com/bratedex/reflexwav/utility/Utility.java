package com.bratedex.reflexwav.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Logs, toasts, alerts and small text helpers shared by the app. Every log goes to logcat; while
 * logging is switched on (CommonDataArea.logEnabled, the Log button of Gesture & Misc) it is also
 * appended to a text file in the app's files directory, one file per kind of log. The watch's own
 * log text (code 15) is always written, to BandLog.txt.
 */
public class Utility {

    /**
     * Default preferences key of the set of app names chosen for forwarding.
     */
    private static final String SELECTED_APPS = "SelectedApps";
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * The apps chosen for forwarding, as last read by UpdateHashset. Null until the first read.
     */
    public static HashSet<String> hashSetApps = null;
    private static Utility instance = null;

    public static Utility getInstance() {
        if (instance == null) {
            instance = new Utility();
        }
        return instance;
    }

    public static void writeLog(String tag, String msg) {
        logLine("AppLog.txt", tag, msg, false);
    }

    public static void writeLog2(String tag, String msg) {
        logLine("AppLog2.txt", tag, msg, false);
    }

    public static void writeLogConnect(String tag, String msg) {
        logLine("ConnectLog.txt", tag, msg, false);
    }

    public static void writeLogMonitors(String tag, String msg) {
        logLine("MonitorLog.txt", tag, msg, false);
    }

    public static void writeLogSpp(String tag, String msg) {
        logLine("SppLog.txt", tag, msg, false);
    }

    public static void writeLogPPT(String tag, String msg) {
        logLine("PPTLog.txt", tag, msg, false);
    }

    public static void writeSleepLog(String tag, String msg) {
        logLine("SleepLog.txt", tag, msg, false);
    }

    public static void writeFirmwareLog(String tag, String msg) {
        logLine("FirmwareLog.txt", tag, msg, false);
    }

    public static void writeWatchLog(String tag, String msg) {
        logLine("WatchLog.txt", tag, msg, false);
    }

    public static void writeLogService(String tag, String msg) {
        logLine("ServiceLog.txt", tag, msg, false);
    }

    public static void writeLogException(String tag, Exception e) {
        logLine("ExceptionLog.txt", tag, Log.getStackTraceString(e), false);
    }

    /**
     * Keeps the log text that the watch sends with code 15.
     */
    public static void WriteBandLogString(String logText) {
        logLine("BandLog.txt", "BandLog", logText, true);
    }

    /**
     * Logs to logcat and, when logging is on (or always), appends one line, "time tag: msg", to
     * the named file. No file is written before the application has handed its context to
     * CommonDataArea.
     */
    private static synchronized void logLine(String fileName, String tag, String msg, boolean always) {
        Log.d(tag, "" + msg);
        if (!always && !CommonDataArea.logEnabled)
            return;
        Context context = CommonDataArea.getInstance().context;
        if (context == null)
            return;
        FileWriter writer = null;
        try {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
            writer = new FileWriter(new File(context.getFilesDir(), fileName), true);
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (Exception e) {
            Log.w("Utility", "Log file not written: " + e);
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (Exception e) {
            }
        }
    }

    public static void displayToastMSG(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void displayAlert(Context context, String title, String msg) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Short English month name for a Calendar.MONTH value, 0 = "Jan".
     */
    public static String getMonthName(int month) {
        if (month < 0 || month > 11)
            return "";
        return MONTHS[month];
    }

    /**
     * The phone's local date and time for the "21" set-time command, in the form
     * "dd/MM/yyyy HH:mm:ss" (24 hour clock), the same form CalendarEvent uses.
     */
    public static String getCurrentTime() {
        return CalendarEvent.getDate(System.currentTimeMillis());
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Leaves only what the watch can show: printable ASCII, plus CR and LF that end a command.
     * Tabs become spaces; emoji, accented and other non-ASCII characters are dropped.
     */
    public String removeJunkValues(String text) {
        StringBuilder clean = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\t')
                clean.append(' ');
            else if ((c >= 0x20 && c < 0x7f) || c == '\r' || c == '\n')
                clean.append(c);
        }
        return clean.toString();
    }

    /**
     * Reads the apps chosen for forwarding from the default preferences into hashSetApps and
     * returns it. Never null: an empty set means no app was chosen.
     */
    public static HashSet<String> UpdateHashset(Context context, String caller) {
        Set<String> saved = PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(SELECTED_APPS, new HashSet<String>());
        hashSetApps = new HashSet<String>(saved);
        Log.d("Utility", "Selected apps read for " + caller + ": " + hashSetApps);
        return hashSetApps;
    }
}
