/*
 * Reads the calendar events left in the current day from the platform calendar provider and turns
 * up to five of them into short "HH:mm="title" " strings. readCalendarEvent queries events between
 * now and midnight and compares the day and count with those stored in CommonDataArea, returning
 * null when nothing changed. It refills a single list kept per instance, so every call on one
 * object returns the same ArrayList.
 */
package com.bratedex.reflexwav.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CalendarEvent {
    private static final String TAG = "BLETestAppMeeting";

    /**
     * Minutes in a day, 1440, used to measure how much of today is left.
     */
    private final long MINS_PERDAY = 24 * 60;

    private ArrayList<String> nameOfEvent = new ArrayList<String>();

    public CalendarEvent() {

    }

    public ArrayList<String> readCalendarEvent(Context context, boolean checkForChange) {
        String eventText = "";
        Calendar calNow = null;
        long startTime, endTime;
        Cursor cursor = null;
        String[] startend = new String[2];
        int i = 0;
        int date = 0;
        int count = 0;
        String calDate = "";
        try {
            calNow = Calendar.getInstance();
            startTime = calNow.getTimeInMillis();
            // Minutes since midnight, counted from the hour and minute only. At 14:30 this is 870,
            // which leaves 570 minutes, or 34,200,000 ms, to add to the current time.
            long curTime = calNow.get(Calendar.HOUR_OF_DAY) * 60 + calNow.get(Calendar.MINUTE);
            long minsTo24Hours = MINS_PERDAY - curTime;
            long ms24Hours = minsTo24Hours * 60 * 1000;
            endTime = startTime + ms24Hours;
            date = calNow.get(Calendar.DATE);
            startend[0] = Long.toString(startTime);
            startend[1] = Long.toString(endTime);
            // Only events that start at or after now and end by the limit match. An event already
            // under way, or one running past the limit, is not returned, and results are sorted by
            // start time.
            cursor = context.getContentResolver().query(Uri.parse("content://com.android.calendar/events"),
                    new String[]{"calendar_id", "title", "description",
                            "dtstart", "dtend", "eventLocation"}, "(dtstart>=? AND dtend<=?)",
                    startend, "dtstart ASC");
            cursor.moveToFirst();
            count = cursor.getCount();
            // Null means the day of the month and the event count equal the stored pair. Any
            // change, or checkForChange false, stores the new pair and rebuilds the list.
            if (checkForChange && CommonDataArea.meetingDate == date && CommonDataArea.meetingCount == count) {
                cursor.close();
                return null;
            } else {
                CommonDataArea.meetingDate = date;
                CommonDataArea.meetingCount = count;
            }
            // Only the first five events by start time are formatted, while meetingCount keeps the
            // uncapped number.
            if (count > 5) {
                count = 5;
            }

            nameOfEvent.clear();

            Utility.writeLog(TAG, "Number of Calendar events found for 24hour=" + count);
            for (i = 0; i < count; i++) {
                calDate = getDate(Long.parseLong(cursor.getString(3)));
                // getDate yields "dd/MM/yyyy HH:mm:ss". Its second space-separated part is
                // "HH:mm:ss", and the first five characters, such as "09:15", become the time
                // label.
                calDate = (calDate.split(" "))[1].substring(0, 5);
                eventText = cursor.isNull(1) ? "" : cursor.getString(1).trim();
                if (eventText.length() > 16)
                    eventText = eventText.substring(0, 16);
                eventText = calDate + "=\"" + eventText + "\" ";
                Utility.writeLog(TAG, "Calendar event =" + eventText);
                nameOfEvent.add(eventText);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Utility.writeLogException(TAG, e);
            // Not read after all, so the next check reads again.
            CommonDataArea.meetingDate = 0;
            if (cursor != null) cursor.close();
        }
        // After an exception the list holds whatever was added before it failed, or the previous
        // contents if the failure came before clear.
        return nameOfEvent;
    }

    public static String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
}
