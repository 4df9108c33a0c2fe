/*
 * Drives PresentationActivity under Robolectric against a PcCompanion that is started before each
 * test and stopped after it. Each test types an address, taps Connect, and then checks the lines
 * the companion receives, the screen's status label and what the linked watch is sent. The sending
 * happens off the test thread and posts back to the main looper, so pcGets and the other waits
 * pump that looper while polling. The tests cover a full remote session ended by Back, a stop and
 * resume cycle, a failing address and the band being lost.
 */
package com.bratedex.reflexwav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratedex.reflexwav.ble.BluetoothCommandService;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.TCPMessageSender;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import stubs.PcCompanion;

/** The presentation remote against the stand-in PC companion. */
@RunWith(RobolectricTestRunner.class)
public class PresentationTest {

    /**
     * Runs before every test, and stopPc runs after it, so each test talks to its own run of the
     * companion.
     */
    @Before
    public void startPc() throws Exception {
        PcCompanion.start();
    }

    @After
    public void stopPc() {
        PcCompanion.stop();
    }

    /**
     * Performs the full create, start and resume setup, then fills the address field and clicks
     * Connect. The connection completes asynchronously, so callers must wait with pcGets or looper
     * idling before they check any result.
     */
    ActivityController<PresentationActivity> open(String address) {
        ActivityController<PresentationActivity> screen = Robolectric.buildActivity(PresentationActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.ip_editTxt)).setText(address);
        screen.get().findViewById(R.id.connect_button).performClick();
        return screen;
    }

    /**
     * Reads the status label, which the tests compare with Computer Connected and Connection
     * Error.
     */
    String status(ActivityController<PresentationActivity> screen) {
        return ((TextView) screen.get().findViewById(R.id.tcpstatusTXT)).getText().toString();
    }

    /** Runs the main looper until the companion has received count lines. */
    void pcGets(int count) throws InterruptedException {
        // Stops after 5 s of wall-clock time, so a missing line fails the assertion below with the
        // real count instead of hanging. Each turn idles the main looper so posted work runs, and
        // the 20 ms sleep gives the sending thread time to deliver. For example, pcGets(3) with
        // two lines received loops until a third line arrives or the deadline passes.
        for (long end = System.currentTimeMillis() + 5000; PcCompanion.getLines().size() < count && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, PcCompanion.getLines().size());
    }

    void touch(View pad, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is dispatched, with no UP. Each touch in the tests is still followed
        // by pcGets expecting exactly one more line.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void remoteDrivesThePcAndClosingEndsIt() throws Exception {
        // Created before the screen opens, so the lines the screen sends while connecting can be
        // awaited.
        LinkedWatch linked = new LinkedWatch();
        ActivityController<PresentationActivity> screen = open("127.0.0.1");
        // Waits up to 10 s for the first watch line starting with 83 and requires it to be exactly
        // 83 1.
        assertEquals("83 1", linked.watch.waitFor("83 ", 10000));
        pcGets(1); // the keep-alive, nothing having been sent yet
        // Advances the paused looper by one simulated second so the status update posted after
        // connecting runs before the label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Computer Connected", status(screen));

        View pad = screen.get().findViewById(R.id.mousepad);
        touch(pad, pad.getWidth() * 3 / 4f, pad.getHeight() / 2f);
        pcGets(2);
        touch(pad, pad.getWidth() / 2f, pad.getHeight() / 4f);
        pcGets(3);
        int[] buttons = {R.id.next_button, R.id.next_button, R.id.prev_button};
        for (int i = 0; i < buttons.length; i++) {
            screen.get().findViewById(buttons[i]).performClick();
            pcGets(4 + i);
        }
        // A line sent by the watch is relayed to the PC as the seventh line, and it arrives as 18
        // 125, the same as a Next click.
        linked.watch.send("18 125");
        pcGets(7);

        List<String> lines = PcCompanion.getLines();
        assertEquals(Arrays.asList("30", "18 125", "18 125", "18 124", "18 125"),
                Arrays.asList(lines.get(0), lines.get(3), lines.get(4), lines.get(5), lines.get(6)));
        assertTrue(lines.get(1), lines.get(1).matches("19 2(49|50) -?[01]"));
        assertTrue(lines.get(2), lines.get(2).matches("19 -?[01] -2(49|50)"));
        assertEquals(3, PcCompanion.getSlide());

        // Back must both send 83 0 to the watch and drop the TCP link. The loop polls IsConnected
        // for up to 5 s because the close happens off the test thread.
        screen.get().onBackPressed();
        assertEquals("83 0", linked.watch.waitFor("83 0", 10000));
        for (long end = System.currentTimeMillis() + 5000; TCPMessageSender.IsConnected() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(!TCPMessageSender.IsConnected());
    }

    @Test
    public void stopAndResumeKeepOneTimerAndTheSender() throws Exception {
        // With sppConnected true, the band counts as present, so the band check exercised by the
        // last test does not close the screen.
        CommonDataArea.sppConnected = true;
        ActivityController<PresentationActivity> screen = open("127.0.0.1");
        pcGets(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The paused queue's size counts the pending main-thread messages, including the screen's
        // timer. An equal count after stop and resume shows that resuming posted no second timer.
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        int pending = queue.internalGetSize();
        screen.pause().stop();
        Thread.sleep(500);                          // the sender loop ends
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pending, queue.internalGetSize());

        View pad = screen.get().findViewById(R.id.mousepad);
        touch(pad, pad.getWidth() / 2f, pad.getHeight() / 2f);
        pcGets(2);
        assertTrue(PcCompanion.getLines().get(1), PcCompanion.getLines().get(1).matches("19 -?[01] -?[01]"));
    }

    @Test
    public void wrongAddressShowsConnectionError() {
        CommonDataArea.sppConnected = true;
        ActivityController<PresentationActivity> screen = open("127.0.0.2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Connection Error", status(screen));
    }

    @Test
    public void losingTheBandClosesTheScreenOnceAndStopsTheTimer() {
        CommonDataArea.sppConnected = true;
        ActivityController<PresentationActivity> screen = Robolectric.buildActivity(PresentationActivity.class).setup();
        // The flag is cleared only after setup, so the screen opens normally and then sees the
        // loss during the 5 simulated seconds of idling.
        CommonDataArea.sppConnected = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen.get().isFinishing());
        // Counts broadcasts whose SPP extra is 83 0 with CRLF. Exactly one shows the screen sent
        // it once, rather than again on every later tick.
        int off = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("83 0\r\n".equals(sent.getStringExtra(BluetoothCommandService.MSG_SPP))) off++;
        }
        assertEquals(1, off);
    }
}
