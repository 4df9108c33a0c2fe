/*
 * Robolectric tests of BleStartedService's location and alarm handling against a LinkedWatch.
 * Fixes are injected through the shadow LocationManager, and time is moved on both the looper and
 * the service's mPrevTime by later(). The tests check that drive mode ("84" lines) follows speed,
 * that the weather line ("22 ") is sent after a fetch from WeatherServer, and that AlarmReceiver
 * broadcasts reconnect or restart the service under the right conditions. CommonDataArea statics
 * are shared across tests, so reset() clears the location and drive-mode state first.
 */
package com.bratedex.reflexwav.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.bratedex.reflexwav.LinkedWatch;
import com.bratedex.reflexwav.LocationProvider;
import com.bratedex.reflexwav.ble.BluetoothCommandService;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import stubs.Watch;
import stubs.WeatherServer;

/**
 * Fixes drive the watch's drive mode and weather; the 5-minute alarm watches the service.
 * In the service's package: the app times fixes by System.currentTimeMillis, which Robolectric
 * leaves on the real clock, so "five minutes later" also moves the service's mPrevTime back.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationWeatherTest {

    /**
     * Metres per degree of latitude, used to turn a northward offset into metres. A 1500 m move
     * over the 300 s that later() adds is 5 m/s.
     */
    static final double M_PER_DEG_LAT = 111250;
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void reset() {
        // Without fine-location permission no fixes would be delivered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // These statics live for the whole JVM, so values left by an earlier test would otherwise
        // leak into this one.
        CommonDataArea.curLocation = null;
        CommonDataArea.driveModeDetected = false;
    }

    @Test
    public void driveModeFollowsTheSpeedAndTheAlarmEndsItWithoutFixes() throws Exception {
        LinkedWatch linked = new LinkedWatch();
        running();
        fix(51.5, 0);
        later(linked);
        fix(51.5 + 1500 / M_PER_DEG_LAT, 0); // 5 m/s
        assertEquals("84 1", linked.watch.waitFor("84", 5000));
        later(linked);
        // This fix is 900 m past the previous one in 300 s, which is 3 m/s, so no drive-mode line
        // is expected.
        fix(51.5 + 2400 / M_PER_DEG_LAT, 0); // 3 m/s: between the two speeds
        assertNull(linked.watch.waitFor("84", 500));
        later(linked);
        // This fix is 300 m past the previous one in 300 s, which is 1 m/s.
        fix(51.5 + 2700 / M_PER_DEG_LAT, 0); // 1 m/s
        assertEquals("84 0", linked.watch.waitFor("84", 5000));

        later(linked);
        // This fix is 1500 m past the previous one in 300 s, which is 5 m/s again.
        fix(51.5 + 4200 / M_PER_DEG_LAT, 0);
        assertEquals("84 1", linked.watch.waitFor("84", 5000));
        alarm(); // a fix came since the last alarm
        assertNull(linked.watch.waitFor("84", 500));
        // No fix has come since the previous alarm, so drive mode ends.
        alarm();
        assertEquals("84 0", linked.watch.waitFor("84", 5000));
    }

    @Test
    public void weatherLineFromTheServerForThePlaceAndAfterAFarMove() throws Exception {
        Locale locale = Locale.getDefault();
        WeatherServer.start();
        try {
            LinkedWatch linked = new LinkedWatch(); // no fix yet: the weather is asked for again later
            fix(50.45, 0.86); // London is the nearest city
            later(linked);
            assertEquals("22 15 03 17 9", relinkOnceFetched(linked));
            later(linked);
            Locale.setDefault(Locale.GERMANY); // the phone writes decimal commas from here
            fix(49.95, 1.25); // 62 km away; Paris is nearer
            assertEquals("22 18 01 22 12", relinkOnceFetched(linked));
        } finally {
            Locale.setDefault(locale);
            WeatherServer.stop();
        }
    }

    @Test
    public void alarmReconnectsOnlyAfterTheLinkIsDownOver80s() throws Exception {
        LinkedWatch linked = new LinkedWatch();
        running();
        linked.watch.disconnect();
        // Idling delivers the disconnect to the service, so it records when the link went down.
        shadowOf(Looper.getMainLooper()).idle();
        alarm();
        assertFalse(reconnectIssued());
        // Moving the disconnect time 81 s into the past puts it beyond the 80 s threshold without
        // waiting.
        CommonDataArea.sppDisconnectedTime -= 81000;
        alarm();
        assertTrue(reconnectIssued());
    }

    @Test
    public void alarmRestartsAStoppedServiceUnlessTheUserStoppedIt() throws Exception {
        Watch watch = Watch.bond(app, LinkedWatch.NAME, LinkedWatch.ADDRESS);
        prefs.edit().putString(BleStartedService.DEV_NAME, LinkedWatch.NAME)
                .putString(BleStartedService.DEV_ADDRESS, LinkedWatch.ADDRESS)
                .putBoolean("com.phtl.reflexwav.service.SERVICE_KILLED", true).commit();
        CommonDataArea.serviceActivityCount = 0;
        alarm();
        // With the killed flag set in preferences, the alarm starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean("com.phtl.reflexwav.service.SERVICE_KILLED", false).commit();
        alarm();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(BleStartedService.class.getName(), restart.getComponent().getClassName());
        // The recorded restart intent is run by hand, as Robolectric only records startService.
        Robolectric.buildService(BleStartedService.class, restart).create().startCommand(0, 1);
        assertNotNull(watch.waitFor("31", 10000)); // linked again to the saved watch
    }

    @Test
    public void aFailedConnectionIsResolvedOnTheActivityOnlyWhenThereIsOne() throws Exception {
        // The result carries a PendingIntent as its resolution, so it has something to resolve.
        ConnectionResult failed = new ConnectionResult(2,
                PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        // With a null activity the call must not throw; nothing further is expected.
        new LocationProvider(app, null, l -> { }, 10000).onConnectionFailed(failed); // as the service builds it
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new LocationProvider(app, screen, l -> { }, 10000).onConnectionFailed(failed);
        // With an activity present, the resolution's IntentSender is started through it.
        assertNotNull(shadowOf(screen).getLastIntentSenderRequest());
    }

    /** The phone lists BleStartedService among its running services. */
    void running() {
        // Makes ActivityManager report BleStartedService among the running services.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, BleStartedService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }

    void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands the fix to the registered listeners; idling runs whatever they post to
        // the main looper.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Five minutes pass, on the looper's clock and on the one the service times fixes by. */
    void later(LinkedWatch linked) {
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        // The service measures time between fixes from mPrevTime on the real clock, so moving it
        // back 300000 ms makes the next fix see 300 s more.
        linked.service.get().mPrevTime -= 300000;
    }

    void alarm() {
        // An explicit intent to AlarmReceiver; idling then runs its onReceive.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean reconnectIssued() {
        // This scans every broadcast sent so far, so a connect request from an earlier alarm would
        // also count.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (BluetoothCommandService.NOTIFICATIONTOSERVICE.equals(i.getAction())
                    && i.getIntExtra(BluetoothCommandService.MSG_CMD_FROM_APP, 0) == BluetoothCommandService.MSG_CONNECT_TO_DEV)
                return true;
        }
        return false;
    }

    /** Once the server's answer is in, the watch goes out of range and back: the link sends it. */
    String relinkOnceFetched(LinkedWatch linked) throws InterruptedException {
        // Polls for up to 200 × 50 ms = 10 s for the fetch to finish, idling the looper so posted
        // work runs.
        for (int i = 0; i < 200 && !CommonDataArea.weatherDataValid; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The fresh link is what sends the weather, so dropping and restoring it makes the "22 "
        // line go out.
        linked.watch.disconnect();
        linked.watch.reconnect();
        return linked.watch.waitFor("22 ", 10000);
    }
}
