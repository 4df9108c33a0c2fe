/*
 * Robolectric tests that drive the dashboard's firmware button against the linked watch from
 * LinkedWatch. Each test builds FitnessMainActivity, prepares or removes firmware.bin in the app's
 * files directory, and starts the update. It then reads the outcome from firmware_text by running
 * the main looper through result(). The tests also check the lines the watch received and that the
 * shared static CommonDataArea.binaryMode is false again afterwards. The cancel test holds each
 * transfer at the watch's "70 size" step with startAndHoldAtFileReady before the watch or the app
 * cancels it.
 */
package com.bratedex.reflexwav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bratedex.reflexwav.utility.CommonDataArea;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dashboard's firmware update over the watch link (app commands 110/114/112, watch 70-73). */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    /**
     * Set by each test before result() or startAndHoldAtFileReady reads views from it.
     */
    FitnessMainActivity dashboard;

    byte[] firmwareFile(int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size makes the bytes repeatable, and the returned array is what the
        // watch's received image is compared with.
        new Random(size).nextBytes(data);
        // The file the update reads: deleting it is what makes missingFileFailsWithoutBinaryMode
        // fail.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "firmware.bin"))) {
            out.write(data);
        }
        return data;
    }

    /** Runs the main looper until firmware_text starts with prefix. */
    String result(String prefix) throws Exception {
        TextView text = dashboard.findViewById(R.id.firmware_text);
        // Status text changes arrive through the main looper, which only runs when idled, so this
        // polls every 10 ms for up to 30 s.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (text.getText().toString().startsWith(prefix)) return text.getText().toString();
        }
        // On timeout it returns the last text, so the caller's assertEquals reports what was
        // actually shown.
        return text.getText().toString();
    }

    /** Taps the update and waits, without running the main looper, until the watch got "70 size". */
    void startAndHoldAtFileReady(LinkedWatch linked, int size) throws Exception {
        // Lines already received before this tap are skipped, so only a "70 size" caused by this
        // tap ends the wait.
        int from = linked.watch.received().size();
        dashboard.findViewById(R.id.firmware_button).performClick();
        // the band switches to binary speed and the link comes back
        assertTrue(linked.watch.waitFor("31", 10000) != null);
        // lastIndexOf gives -1 while the line is absent, which is below any from; the main looper
        // is not idled here.
        for (long end = System.currentTimeMillis() + 20000; linked.watch.received().lastIndexOf("70 " + size) < from; Thread.sleep(5)) {
            // Fails after 20 s, listing everything the watch received.
            assertTrue("no 70: " + linked.watch.received(), System.currentTimeMillis() < end);
        }
    }

    @Test
    public void fileIsSentToTheWatch() throws Exception {
        LinkedWatch linked = new LinkedWatch();
        dashboard = Robolectric.buildActivity(FitnessMainActivity.class).setup().get();
        byte[] data = firmwareFile(3000);

        dashboard.findViewById(R.id.firmware_button).performClick();

        assertEquals("Firmware: 1 100% Firmware sent to band", result("Firmware: 1 "));
        assertArrayEquals(data, linked.watch.firmware());
        // Only the first 8 characters of the first "71 " line are compared, so any fields after
        // them are not checked.
        assertEquals("71 6 512", linked.watch.received().stream().filter(l -> l.startsWith("71 ")).findFirst().get().substring(0, 8));
        assertFalse(CommonDataArea.binaryMode);
    }

    @Test
    public void missingFileFailsWithoutBinaryMode() throws Exception {
        // Kept only for the bond and the started service that its constructor sets up.
        new LinkedWatch();
        dashboard = Robolectric.buildActivity(FitnessMainActivity.class).setup().get();
        // The result of delete is ignored; what matters is that no file remains.
        new File(dashboard.getFilesDir(), "firmware.bin").delete();

        dashboard.findViewById(R.id.firmware_button).performClick();

        // The expected text ends in a space with no message after "2% ".
        assertEquals("Firmware: 0 2% ", result("Firmware: 0 "));
        assertFalse(CommonDataArea.binaryMode);
    }

    @Test
    public void watchAndAppCancelStopTheTransfer() throws Exception {
        LinkedWatch linked = new LinkedWatch();
        dashboard = Robolectric.buildActivity(FitnessMainActivity.class).setup().get();
        firmwareFile(4000);

        // the band stops it (73 0): the app does not send 73 back
        startAndHoldAtFileReady(linked, 4000);
        linked.watch.cancelFirmware(false);
        assertEquals("Firmware: 10 0% Download Canceled by Band", result("Firmware: 10 "));
        // contains matches a whole received line "73", not lines that merely start with it.
        assertFalse(linked.watch.received().contains("73"));
        assertFalse(CommonDataArea.binaryMode);

        // the user cancels in the app (112): the band is told to leave file mode
        assertTrue(linked.watch.waitFor("31", 10000) != null);
        startAndHoldAtFileReady(linked, 4000);
        // Sent as a broadcast with the command extra rather than a tap, as the service receives
        // commands from the app.
        dashboard.sendBroadcast(new Intent("com.phtl.reflexwav.service.WatchBleServiceCmd").putExtra("MSG_CMD_FROM_APP", 112));
        assertEquals("Firmware: 34 0% FIRMWAREDOWNLOAD CANCELLED BY USER", result("Firmware: 34 "));
        assertEquals("73", linked.watch.waitFor("73", 5000));
        // After the app-side cancel, the watch holds no firmware image.
        assertNull(linked.watch.firmware());
        assertFalse(CommonDataArea.binaryMode);
    }
}
