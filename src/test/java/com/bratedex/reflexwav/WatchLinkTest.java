/*
 * Robolectric tests of how BleStartedService links to a bonded Watch and what it writes to it,
 * checked as the text lines the Watch reports receiving. Each test starts the service, either by
 * hand from the intent MainActivity records, by an intent-less restart, or through LinkedWatch. It
 * then waits on the Watch for line prefixes or reads the status TextView. The looper's clock is
 * advanced explicitly to pass timers, while the service's own threads are awaited with real
 * sleeps. CommonDataArea statics are set directly to put the service into a state such as "the
 * minute has changed".
 */
package com.bratedex.reflexwav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.bratedex.reflexwav.service.BleStartedService;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ReadSettingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

import stubs.Watch;

/** The watch link, the initial sync on each new link, the ping, and the reconnect. */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

    Application app = RuntimeEnvironment.getApplication();

    /** The time in the zone as the watch's commands give it, to the minute, now and a minute ago. */
    static List<String> times(String zone) {
        // Gives the current minute and the previous one, so a line formatted just before a minute
        // boundary still matches. If the service writes at 10:59:59 and the check runs at
        // 11:00:00, the "10:59" entry matches.
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return List.of(f.format(new Date()), f.format(new Date(System.currentTimeMillis() - 60000)));
    }

    static String status(MainActivity main) {
        // Idling the main looper first lets status updates posted by the service reach the
        // TextView before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) main.findViewById(R.id.status_text)).getText().toString();
    }

    @Test
    public void mainActivityLinksTheWatchAndSyncsIt() throws Exception {
        ReadSettingData.saveGestureText(app, "OFF");
        Watch watch = Watch.bond(app, "FT-WAV 02", "AA:BB:CC:DD:EE:02");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records startService, so the test builds the service itself from the
        // recorded intent and runs onStartCommand.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BleStartedService.class, service).create().startCommand(0, 1);

        assertNotNull(watch.waitFor("31", 10000));
        String time = watch.waitFor("21 ", 10000);
        // The line must be "21 " plus one of the two minutes plus ":", so the seconds that follow
        // are not checked.
        assertTrue(time, times(TimeZone.getDefault().getID()).stream().anyMatch(t -> time.startsWith("21 " + t + ":")));
        assertNotNull(watch.waitFor("28 01 0", 10000));
        assertEquals("27 00:00=\"NIL\"", watch.waitFor("27 ", 10000));
        // the default second city, sent from a thread of its own
        Predicate<String> cityTime = l -> l.endsWith(" \"NewYork\"")
                && times("America/New_York").stream().anyMatch(t -> l.startsWith("29 " + t + ":"));
        // The second-city line comes from another thread, so this polls for up to 5 s. Each
        // status() call also idles the main looper, which lets the status reach SyncCompleted.
        long end = System.currentTimeMillis() + 5000;
        while (!(status(main).equals("SyncCompleted") && watch.received().stream().anyMatch(cityTime))
                && System.currentTimeMillis() < end) Thread.sleep(5);
        assertEquals("SyncCompleted", status(main));
        assertTrue(watch.received().stream().anyMatch(cityTime));
    }

    @Test
    public void pingIsAnsweredAndTheTimeSentAgainOnALaterMinute() throws Exception {
        LinkedWatch linked = new LinkedWatch();
        CommonDataArea.sleep_update_send = false;
        assertNotNull(linked.ask("30", "30"));
        assertNotNull("the first ping sends the time", linked.watch.waitFor("21 ", 5000));
        while (CommonDataArea.lastPingMinute == -1) Thread.sleep(5);

        CommonDataArea.lastPingMinute = -2; // the minute has changed twice since
        CommonDataArea.timUpdCounter = 1;
        assertNotNull(linked.ask("30", "30"));
        assertNotNull(linked.watch.waitFor("21 ", 5000));
    }

    @Test
    public void restartWithoutAnIntentLinksTheSavedWatch() throws Exception {
        Watch watch = Watch.bond(app, "FT-WAV 03", "AA:BB:CC:DD:EE:03");
        // commit() stores the address synchronously, so it is already there when the restart below
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(BleStartedService.DEV_ADDRESS, "AA:BB:CC:DD:EE:03").commit();
        // A null intent, as a restarted sticky service gets, forces the service to take the watch
        // address from the default preferences.
        Robolectric.buildService(BleStartedService.class).create().get().onStartCommand(null, 0, 1);
        assertNotNull(watch.waitFor("31", 10000));
    }

    @Test
    public void dropShowsDisconnectedAndTheServiceConnectsAgain() throws Exception {
        LinkedWatch linked = new LinkedWatch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The last entry is the most recently opened BluetoothGatt for the device, which is the
        // service's current link.
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LinkedWatch.ADDRESS)).getBluetoothGatts();
        ShadowBluetoothGatt gatt = shadowOf(gatts.get(gatts.size() - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the forced connect's 30 s are over

        linked.watch.disconnect();
        assertEquals("Disconnected", status(main));
        assertFalse(gatt.isConnected());
        // Four seconds of looper time pass the service's reconnect delay, so by then it has called
        // connect again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue("the service asks to connect again", gatt.isConnected());
        linked.watch.reconnect();
        assertNotNull(linked.watch.waitFor("31", 10000));
        assertNotNull(linked.watch.waitFor("21 ", 10000));
    }

    @Test
    public void writesThatTheBusyLinkRefusesAreNotReportedAsSent() throws Exception {
        LinkedWatch linked = new LinkedWatch();
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LinkedWatch.ADDRESS)).getBluetoothGatts();
        ShadowBluetoothGatt gatt = shadowOf(gatts.get(gatts.size() - 1));
        BluetoothGattCallback relay = gatt.getGattCallback();
        // The replacement relays each write callback to the service first, so the service still
        // sees the write complete. It then makes every later write on the link return busy.
        gatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                relay.onCharacteristicWrite(g, c, status);
                gatt.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY); // busy after each write
            }
        });
        BleStartedService service = linked.service.get();
        // The message is longer than one write, so the second chunk is refused and Send must
        // return false.
        assertFalse("a line in two chunks", service.Send("50 \"5551234567\"=\"Anna\"=\"Hello\"", false));
        // A result of 0 lets the block's header write go through; its callback turns on busy
        // again, so the packs are refused.
        gatt.setWriteCharacteristicResult(0);
        assertFalse("a firmware block: the header goes, its packs do not", service.SendBinaryBlock(new byte[512], false));
    }
}
