/*
 * Sends command lines from a linked watch and checks what the app does in response. The tests
 * cover find-phone beeping and the alarm volume, media keys and music volume, call muting with an
 * SMS reply, and the silent, log, version and alive messages. The lines are handled on another
 * thread that posts back to the main looper, so until pumps that looper and polls a condition for
 * up to 10 s. Several checks count entries in the app's log files, which only appear while
 * CommonDataArea.logEnabled is set.
 */
package com.bratedex.reflexwav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bratedex.reflexwav.ble.BluetoothCommandService;
import com.bratedex.reflexwav.service.BleStartedService;
import com.bratedex.reflexwav.utility.CommonDataArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.AlarmTone;

/** What the service does with the commands the watch sends. */
@RunWith(RobolectricTestRunner.class)
public class WatchCommandsTest {

    Application app = RuntimeEnvironment.getApplication();
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /** Runs the main looper until the service's receive thread has done its part. */
    static void until(Callable<Boolean> done) throws Exception {
        // Throws rather than returning, so a condition that never comes true fails the test with a
        // clear message. The 5 ms sleep gives the other thread time to run between idles.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not done in 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    String serviceNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the text of the service's notification, which alternates between the beeping and
        // connected texts below.
        return shadowOf(nm).getNotification(BleStartedService.NOTIFICATION_ID).extras.getCharSequence("android.text").toString();
    }

    @Test
    public void findPhoneBeepsAtFullVolumeUntilStopped() throws Exception {
        AlarmTone.install(app);
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Collects every MediaPlayer created, so beeping can ask whether any of them is playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Callable<Boolean> beeping = () -> players.stream().anyMatch(MediaPlayer::isPlaying);
        // Volume 2 is the value each stop of the beeping must restore.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        LinkedWatch linked = new LinkedWatch();
        CommonDataArea.logEnabled = true;
        File log = new File(app.getFilesDir(), "AppLog2.txt");
        // Counts find entries by splitting with limit -1, so an entry at the very end of the log
        // still counts.
        Callable<Integer> finds = () -> log.exists()
                ? new String(Files.readAllBytes(log.toPath())).split("Find phone command recvd", -1).length - 1 : 0;

        linked.watch.send("06 0"); // a stop before any find: nothing to stop, no volume saved to restore
        // A stop with nothing to stop gets no 06 00 reply within 1 s, and the volume stays at 2.
        assertNull(linked.watch.waitFor("06 00", 1000));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        linked.watch.send("06 1");
        until(beeping);
        linked.watch.send("06 1"); // found again: the volume to restore stays the one before the first
        // Waits for three find entries in the log before the volume is checked.
        until(() -> finds.call() == 3);
        Thread.sleep(100); // the rest of the find
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // While beeping, the alarm stream is at its maximum.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals("<< Beeping >> Touch to Stop", serviceNotification());
        // This stop must get the 06 00 reply that the earlier stop did not.
        assertNotNull("stopped by the watch", linked.ask("06 0", "06 00"));
        assertFalse(beeping.call());
        // The volume returns to 2, the value before the first find, not the maximum set by the
        // first find and present when the second find arrived.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals("Band is connected", serviceNotification());

        // Robolectric has no remote ringtone player, so the stopped ringtone that the app keeps
        // does not sound again: from here the end of the beeping mode is what is seen.
        linked.watch.send("06 1");
        until(() -> audio.getStreamVolume(AudioManager.STREAM_ALARM) == max);
        Thread.sleep(100); // the 6 s timer is set just after
        // Six simulated seconds fire the timer that ends beeping mode without any stop command.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse("stopped after 6 s", CommonDataArea.beepingModeOn);
        assertEquals("Band is connected", serviceNotification());

        linked.watch.send("06 1");
        until(() -> CommonDataArea.beepingModeOn);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 0 holds the intent a touch would open. Starting MainActivity
        // with the last saved intent acts as that touch.
        Intent[] touched = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntents();
        Robolectric.buildActivity(MainActivity.class, touched[touched.length - 1]).setup();
        // Opening MainActivity this way ends beeping mode and restores the alarm volume to 2.
        until(() -> !CommonDataArea.beepingModeOn);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void musicCommandsReachTheMediaPlayerAndTheVolume() throws Exception {
        LinkedWatch linked = new LinkedWatch();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        for (String n : new String[] {"1", "2", "5", "6"}) {
            int sent = shadowOf(audio).getDispatchedMediaKeyEvents().size();
            linked.watch.send("07 " + n);
            // Each code must dispatch a down event and an up event, hence two more events per
            // code.
            until(() -> shadowOf(audio).getDispatchedMediaKeyEvents().size() == sent + 2);
        }
        linked.watch.send("07 3");
        // 07 3 raises the music volume one step from 5, and 07 4 lowers it back.
        until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 6);
        linked.watch.send("07 4");
        until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 5);
        // Only down events are kept, one per code, so the expected list pairs 1, 2, 5 and 6 with
        // play, pause, next and previous.
        List<Integer> keys = new ArrayList<>();
        for (KeyEvent e : shadowOf(audio).getDispatchedMediaKeyEvents()) {
            if (e.getAction() == KeyEvent.ACTION_DOWN) keys.add(e.getKeyCode());
        }
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS), keys);
    }

    @Test
    public void muteThenEndCallRestoresTheRingerAndTextsTheCaller() throws Exception {
        QuickReplyActivity reply = Robolectric.buildActivity(QuickReplyActivity.class).setup().get();
        // Turns quick reply on. The message is typed afterwards, and the SMS still carries it.
        reply.findViewById(R.id.callReply_button).performClick();
        ((TextView) reply.findViewById(R.id.call_reject_reply_Text)).setText("Driving, call you soon");
        LinkedWatch linked = new LinkedWatch();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The priority filter is the state the end of the call must restore. The ringing call
        // makes a 33 line reach the watch.
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "+15551234567");
        assertNotNull(linked.watch.waitFor("33 ", 5000));

        CommonDataArea.logEnabled = true;
        File log = new File(app.getFilesDir(), "AppLog.txt");
        linked.watch.send("02");
        // The first 02 mutes by setting the interruption filter to none.
        until(() -> nm.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_NONE);
        linked.watch.send("02"); // pressed again: the filter to restore stays the one before the first
        // Splitting into three pieces means two mute entries, one for each 02.
        until(() -> new String(Files.readAllBytes(log.toPath())).split("Starting New call mute").length == 3);
        // 12 must text the caller the quick reply and put the priority filter back.
        linked.watch.send("12");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        until(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("+15551234567", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Driving, call you soon", sms.getLastSentTextMessageParams().getText());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, nm.getCurrentInterruptionFilter());
        until(() -> !CommonDataArea.callRinging); // set on the service's thread after the SMS thread starts
        assertFalse(CommonDataArea.callRinging);
    }

    @Test
    public void watchStateLogVersionPingAndUnknownCodes() throws Exception {
        LinkedWatch linked = new LinkedWatch();
        FitnessMainActivity dashboard = Robolectric.buildActivity(FitnessMainActivity.class).setup().get();
        linked.watch.send("81 1");
        // 81 1 sets silentMode and 81 0 clears it.
        until(() -> CommonDataArea.silentMode);
        linked.watch.send("81 0");
        until(() -> !CommonDataArea.silentMode);
        linked.watch.send("15 battery low at 10:42");
        File log = new File(app.getFilesDir(), "BandLog.txt");
        // The text after 15 must appear in BandLog.txt.
        until(() -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("battery low at 10:42"));
        linked.watch.send("35 2.07");
        // 35 stores the version that follows it under FW_version in the Commands preferences.
        until(() -> "2.07".equals(app.getSharedPreferences("Commands", 0).getString("FW_version", null)));
        linked.watch.send("31");
        TextView alive = dashboard.findViewById(R.id.watch_text);
        // 31 makes the dashboard show Watch alive.
        until(() -> alive.getText().toString().equals("Watch alive"));
        linked.watch.send("44 7");
        // 44 7 must still be broadcast as SPP data, with the line unchanged at its start.
        until(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                i.getIntExtra(BluetoothCommandService.BLE_EVENT_TYPE, 0) == BluetoothCommandService.BLEEVENT_SPP_DATA
                        && i.getStringExtra(BluetoothCommandService.BLE_SPP_DATA).startsWith("44 7")));
    }
}
