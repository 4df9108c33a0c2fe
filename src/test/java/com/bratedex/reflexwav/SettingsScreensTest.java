/*
 * Checks that the notification, gesture, app list and quick reply screens store each tap in the
 * Setting_Detail preferences, send the matching line to the linked watch, and show the stored
 * state when built again. restart empties the CommonDataArea fields that hold the shown texts and
 * then runs SplashActivity, which reloads them from preferences. The second build of each screen
 * therefore shows only saved state. Watch lines are awaited through LinkedWatch's waitFor with a
 * line prefix.
 */
package com.bratedex.reflexwav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import com.bratedex.reflexwav.utility.CommonDataArea;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each settings screen saves and sends what is tapped, and shows it again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    Application app = RuntimeEnvironment.getApplication();

    SharedPreferences saved() {
        return app.getSharedPreferences("Setting_Detail", 0);
    }

    /** A new process: the fields start empty and the launcher loads them from what was saved. */
    void restart() {
        // Resets these fields and logEnabled, so any value seen after the splash runs must have
        // come from what it loaded.
        CommonDataArea.email_ButtonText = CommonDataArea.fb_ButtonText = CommonDataArea.twitter_ButtonText = "";
        CommonDataArea.sms_ButtonText = CommonDataArea.whatsAPP_ButtonText = CommonDataArea.other_ButtonText = "";
        CommonDataArea.Wrist_GestureButtonText = CommonDataArea.Bring_To_SeeButtonText = "";
        CommonDataArea.phone_ButtonText = CommonDataArea.phone_MUSIC_GESTURE = CommonDataArea.logEnabled_txt = "";
        CommonDataArea.QiuckReplyTXT = "";
        CommonDataArea.logEnabled = false;
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    @Test
    public void notificationsSendTheSixFlagsAndAreResentOnReconnect() throws Exception {
        LinkedWatch linked = new LinkedWatch();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        screen.findViewById(R.id.btn_email_enable).performClick();
        // Each tap sends the whole 28 06 line with six flag digits. The Twitter tap changes only
        // the third digit, turning 011111 into 010111.
        assertEquals("28 06 011111", linked.watch.waitFor("28 06", 10000));
        screen.findViewById(R.id.btn_twitter_enable).performClick();
        assertEquals("28 06 010111", linked.watch.waitFor("28 06", 10000));
        assertEquals("Successfully Updated", ShadowToast.getTextOfLatestToast());
        // The toast and the OFF saved under NotifTW show the Twitter tap was stored as well as
        // sent.
        assertEquals("OFF", saved().getString("NotifTW", null));

        restart();
        screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        Button email = screen.findViewById(R.id.btn_email_enable), fb = screen.findViewById(R.id.btn_fb_enable);
        // After the restart, email shows OFF in grey, and Facebook, which was never tapped, still
        // shows ON.
        assertEquals("OFF", email.getText().toString());
        assertEquals(Color.GRAY, email.getCurrentTextColor());
        assertEquals("ON", fb.getText().toString());

        // Dropping and restoring the link must resend the saved flags without any tap. The wait
        // allows 20 s for the reconnect.
        linked.watch.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        linked.watch.reconnect();
        assertEquals("28 06 010111", linked.watch.waitFor("28 06", 20000));
    }

    @Test
    public void gestureRowsSaveAndSend() throws Exception {
        LinkedWatch linked = new LinkedWatch();
        GestureAndMiscActivity screen = Robolectric.buildActivity(GestureAndMiscActivity.class).setup().get();
        // Each row is tapped once. The first four must each send a line made of its own code and
        // 0, and the log row only sets LogStatus.
        int[] rows = {R.id.wrist_gesture_layout, R.id.layout_bring_to_see, R.id.layout_phone_lost, R.id.layout_music, R.id.layout_log};
        for (int row : rows) {
            screen.findViewById(row).performClick();
        }
        for (String line : new String[] {"28 01 0", "28 02 0", "28 03 0", "28 04 0"}) {
            // Each line is awaited by its first five characters, such as 28 01.
            assertEquals(line, linked.watch.waitFor(line.substring(0, 5), 10000));
        }
        assertEquals("OFF", saved().getString("MusicGesture", null));
        assertEquals(true, saved().getBoolean("LogStatus", false));

        restart();
        screen = Robolectric.buildActivity(GestureAndMiscActivity.class).setup().get();
        int[] buttons = {R.id.wristgesture_button, R.id.bringtosee_button, R.id.phone_lost_button, R.id.music_button, R.id.log_button};
        String[] shown = {"OFF", "OFF", "OFF", "OFF", "ON"};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(shown[i], ((Button) screen.findViewById(buttons[i])).getText().toString());
        }
        // restart cleared logEnabled, so true here comes from the splash reloading LogStatus.
        assertEquals(true, CommonDataArea.logEnabled);
    }

    @Test
    public void appListShowsTheSavedAppsOn() {
        // Email is in SelectedApps and Twitter is not, so the two rows must show ON and then OFF.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("SelectedApps", new HashSet<>(Arrays.asList("Email", "WhatsApp"))).commit();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationAppList list = new NotificationAppList(screen, new String[] {"Email", "Twitter"});
        String[] shown = {"ON", "OFF"};
        for (int i = 0; i < shown.length; i++) {
            // Each row's toggle uses the btn_email_enable id, whichever app the row is for.
            Button button = list.getView(i, null, null).findViewById(R.id.btn_email_enable);
            assertEquals(shown[i], button.getText().toString());
        }
    }

    @Test
    public void quickReplyStoresTheTypedOrTheDefaultMessageWithoutTheBand() {
        // With the band disconnected, the tap still saves the setting, and the toast reports the
        // missing band.
        CommonDataArea.sppConnected = false;
        restart();
        QuickReplyActivity screen = Robolectric.buildActivity(QuickReplyActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.call_reject_reply_Text)).setText("Driving, call you soon ");
        screen.findViewById(R.id.callReply_button).performClick();
        assertEquals("Band not connected", ShadowToast.getTextOfLatestToast());
        assertEquals("On", saved().getString("QuickReply", null));
        // The typed message is stored without its trailing space.
        assertEquals("Driving, call you soon", saved().getString("messagetocaller", null));

        restart();
        // The splash sets quickReplySMS from the saved On.
        assertEquals(true, CommonDataArea.quickReplySMS);
        screen = Robolectric.buildActivity(QuickReplyActivity.class).setup().get();
        Button button = screen.findViewById(R.id.callReply_button);
        assertEquals("On", button.getText().toString());
        assertEquals("Driving, call you soon", ((EditText) screen.findViewById(R.id.call_reject_reply_Text)).getText().toString());
        // Tapping again turns the reply off and replaces the stored message with the default text.
        button.performClick();
        assertEquals("Off", saved().getString("QuickReply", null));
        assertEquals("I am busy. Will call later", saved().getString("messagetocaller", null));
    }
}
