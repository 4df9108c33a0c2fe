/*
 * Checks the three ways the app starts: a fresh install sends SplashActivity to
 * RegisterPhoneNumber, and a registered install goes to MainActivity. MainActivity starts
 * BleStartedService with the bonded watch's address, and once the service runs and the watch
 * receives 31, the dashboard opens. The boot broadcast opens the splash.
 */
package com.bratedex.reflexwav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bratedex.reflexwav.service.BleStartedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Watch;

/** The three ways the app starts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartOpensRegistration() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(RegisterPhoneNumber.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeredStartLinksTheWatchAndOpensTheDashboard() throws Exception {
        // Sets the same flag a completed registration writes, which sends the splash to
        // MainActivity.
        app.getSharedPreferences("APPFIRST", 0).edit().putBoolean("appregister", true).commit();
        // Bonds a watch so MainActivity has a device address to hand to the service.
        Watch watch = Watch.bond(app, "FT-WAV 07", "AA:BB:CC:DD:EE:07");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BleStartedService.class.getName(), service.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:07", service.getStringExtra(BleStartedService.BLE_DEVID));

        // Robolectric records startService calls instead of running the service, so the service is
        // built from the recorded intent. The watch receiving 31 shows the link is up.
        Robolectric.buildService(BleStartedService.class, service).create().startCommand(0, 1);
        assertNotNull(watch.waitFor("31", 10000));
        // Idling lets the work posted to the main thread reach MainActivity, which then opens
        // FitnessMainActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dashboard = shadowOf(activity).getNextStartedActivity();
        assertEquals(FitnessMainActivity.class.getName(), dashboard.getComponent().getClassName());
    }

    @Test
    public void bootOpensSplash() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the boot broadcast, and the receiver's start of SplashActivity is then
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
