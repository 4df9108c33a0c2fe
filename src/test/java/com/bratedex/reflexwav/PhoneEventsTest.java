/*
 * Robolectric tests that phone events reach the linked watch as text lines. SMS arrives as an
 * SMS_RECEIVED broadcast, calls as ShadowTelephonyManager state changes, app notifications as
 * direct calls to WavNotificationService, and calendar events as inserts into the CalendarProvider
 * stub. Before each test, link() reads the settings and clears silent mode. It then installs a
 * contacts provider holding Ann Lee at 5551234 and links the watch. Each test waits for the
 * expected line with watch.waitFor, and a null result means no matching line arrived in time.
 */
package com.bratedex.reflexwav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.bratedex.reflexwav.notification.WavNotificationService;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ReadSettingData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;

import stubs.AppConsole;
import stubs.CalendarProvider;
import stubs.ContactsProvider;

/** The phone's events (SMS, calls, app notifications, calendar) reach the linked watch. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEventsTest {

    Application app = RuntimeEnvironment.getApplication();
    LinkedWatch linked;

    @Before
    public void link() throws Exception {
        ReadSettingData.readSettingData(app); // as SplashActivity does: every switch ON
        // A static field that the call test sets through "81 1", so it is cleared before each
        // test.
        CommonDataArea.silentMode = false;
        // The contact lets the number 5551234 be resolved to a name in the SMS and call lines.
        ContactsProvider.install();
        ContentValues ann = new ContentValues();
        ann.put(ContactsContract.PhoneLookup.DISPLAY_NAME, "Ann Lee");
        ann.put(ContactsContract.PhoneLookup.NUMBER, "5551234");
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, ann);
        // The constructor returns only once the initial sync reached the watch, so no test sees
        // its lines as its own.
        linked = new LinkedWatch();
    }

    @Test
    public void smsShowsTheContactsNameOrElseTheNumber() throws Exception {
        sms("5551234", "Hello there");
        // A known number is followed by the contact's name.
        assertEquals("50 \"5551234\"=\"Ann Lee\"=\"Hello there\"", linked.watch.waitFor("50 ", 5000));
        sms("5559999", "Who is this");
        // An unknown number is sent in the name's place as well.
        assertEquals("50 \"5559999\"=\"5559999\"=\"Who is this\"", linked.watch.waitFor("50 ", 5000));
    }

    @Test
    public void callRingingAnsweredEndedRestoresTheRingerAndNothingWhenSilent() throws Exception {
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // The call line carries the name with a hyphen, while the SMS line keeps the space.
        assertEquals("33 \"Ann-Lee\"", linked.watch.waitFor("33", 5000));
        NotificationManager ringer = app.getSystemService(NotificationManager.class);
        linked.watch.send("02"); // the watch mutes the ringer
        // until gives up silently after 2 s, so the next assertEquals is what reports a failure.
        until(() -> ringer.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, ringer.getCurrentInterruptionFilter());
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        assertEquals("39", linked.watch.waitFor("39", 5000));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertEquals("12", linked.watch.waitFor("12", 5000));
        // Once the call ends, the ringer is back to INTERRUPTION_FILTER_ALL.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, ringer.getCurrentInterruptionFilter());

        linked.watch.send("81 1");
        until(() -> CommonDataArea.silentMode);
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // In silent mode no ringing line arrives within 1 s.
        assertNull(linked.watch.waitFor("33", 1000));
    }

    @Test
    public void aHiddenNumberRingsOnTheWatchBelowApi28() throws Exception {
        // SDK_INT is saved and restored in finally, so the lowered value cannot leak into other
        // tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27); // CallInfoReceiver's releases
        try {
            // The broadcast has no number extra, so the watch gets an empty quoted name.
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("33 \"\"", linked.watch.waitFor("33", 5000));
    }

    @Test
    public void whatsAppAndGmailReachTheWatchUnlessSwitchedOff() throws Exception {
        // The service is created but never bound by the system; notifications reach it only
        // through post().
        WavNotificationService listener = Robolectric.buildService(WavNotificationService.class).create().get();
        post(listener, "com.whatsapp", "WhatsApp", "Bob", "Hi from whatsapp");
        assertEquals("55 \"WhatsApp\"=\"Bob\"=\"Hi from whatsapp\"", linked.watch.waitFor("55", 5000));
        post(listener, "com.google.android.gm", "Gmail", "Carol", "Meeting notes");
        // The Gmail line has the form "title : text" without the app label, unlike the "55" line.
        assertEquals("51 \"Carol : Meeting notes\"", linked.watch.waitFor("51", 5000));

        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Settings were read with every switch on, so this tap turns WhatsApp forwarding off.
        screen.findViewById(R.id.btn_whatsup_enable).performClick();
        post(listener, "com.whatsapp", "WhatsApp", "Dan", "Still there?");
        // Waits 1.5 s so that a delayed send would still show up.
        assertNull(linked.watch.waitFor("55", 1500));
    }

    @Test
    public void notificationsWithin400msSendOnlyTheLast() throws Exception {
        WavNotificationService listener = Robolectric.buildService(WavNotificationService.class).create().get();
        post(listener, "com.whatsapp", "WhatsApp", "Bob", "First");
        post(listener, "com.whatsapp", "WhatsApp", "Dan", "Second");
        assertEquals("55 \"WhatsApp\"=\"Dan\"=\"Second\"", linked.watch.waitFor("55", 5000));
        // The received list as a whole has no trace of the first message.
        assertFalse(linked.watch.received().toString().contains("First"));
    }

    @Test
    public void aCalendarEventLaterTodayReachesTheWatch() throws Exception {
        CalendarProvider.install();
        // A minute from now, so the event is still ahead when the app reads the calendar.
        long start = System.currentTimeMillis() + 60000;
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.TITLE, "Dentist");
        v.put(CalendarContract.Events.DTSTART, start);
        v.put(CalendarContract.Events.DTEND, start);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
        // Formatted in the default time zone, like the time expected in the line.
        String time = new SimpleDateFormat("HH:mm").format(start);
        // trim drops any trailing whitespace at the end of the line.
        assertEquals("27 " + time + "=\"Dentist\"", linked.watch.waitFor("27 ", 5000).trim());

        // The same values are reused with the title removed and the times moved a minute later.
        v.remove(CalendarContract.Events.TITLE); // an event with no title, later on
        v.put(CalendarContract.Events.DTSTART, start + 60000);
        v.put(CalendarContract.Events.DTEND, start + 60000);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
        String untitled = new SimpleDateFormat("HH:mm").format(start + 60000);
        // The new "27" line lists both events in start order, with the untitled one given as "".
        assertEquals("27 " + time + "=\"Dentist\" " + untitled + "=\"\"", linked.watch.waitFor("27 ", 5000).trim());
    }

    /** Waits (up to 2 s) for what a watch line does on the service's receiving thread. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 100 passes of 20 ms each, idling the main looper on every pass.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    void sms(String from, String text) {
        // One PDU built by AppConsole for the sender and text, in 3gpp format.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {AppConsole.pdu(from, text)}).putExtra("format", "3gpp"));
    }

    /** The app (installed with its label) posts a notification that the listener sees. */
    void post(WavNotificationService listener, String pkg, String label, String title, String text) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Installing the package with its label is what lets the label appear in the "55" line.
        shadowOf(app.getPackageManager()).installPackage(info);
        Notification n = new Notification.Builder(app, "test").setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.sym_def_app_icon).build();
        // The notification is handed straight to the listener, with the package used as both
        // package and op package.
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n,
                android.os.Process.myUserHandle(), null, System.currentTimeMillis()));
    }
}
