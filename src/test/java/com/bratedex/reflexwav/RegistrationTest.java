/*
 * Walks RegisterPhoneNumber through its number, OTP and profile steps against an AccountServer
 * that is started before each test and stopped after it. The tests drive the views directly and
 * read the server's records of users, fitness configs and requests. verify runs the first two
 * steps using the OTP the server holds for the number. pick, type and text act on whatever the
 * activity field currently holds, and tests reassign that field when they build a new screen.
 * Replies arrive on other threads, so every wait goes through MyAccountTest's waitFor and idle
 * helpers.
 */
package com.bratedex.reflexwav;

import static com.bratedex.reflexwav.MyAccountTest.idle;
import static com.bratedex.reflexwav.MyAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renvaria.coveaccess.onboarding.model.UserByPhoneNumberRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AccountServer;

/** Registration through RegisterPhoneNumber's three steps against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * verify looks up the server's OTP by this exact string, so the typed number and the lookup
     * key must match.
     */
    static final String NUMBER = "+4915112345678";
    Application app = RuntimeEnvironment.getApplication();
    AccountServer server;
    RegisterPhoneNumber activity;
    /**
     * Kept so tests can recreate or tear down the screen built in start. activity is reassigned
     * whenever a fresh screen replaces it.
     */
    ActivityController<RegisterPhoneNumber> controller;

    @Before
    public void start() {
        // start returns the server itself, so it can be started and assigned in one step before
        // the screen is built.
        server = new AccountServer().start();
        controller = Robolectric.buildActivity(RegisterPhoneNumber.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void newUserRegistersAndMainActivityOpens() throws Exception {
        verify(NUMBER);
        // A number the server does not know gives the Register label. A known number gives Update,
        // as the next test checks.
        assertEquals("Register", text(R.id.register));
        type(R.id.nickname__edttxt, "Anna Berg");
        type(R.id.email_id, "anna.berg@example.org");
        activity.findViewById(R.id.dob_id_edtxt).performClick();
        // The date field opens a popup window. Confirming without scrolling keeps its initial
        // date, which the server later records as 2000-01-01.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        pick(R.id.layout_gander, R.id.dialog_female);
        // Reopening the gender dialog after picking female must show that button in #FF7612.
        activity.findViewById(R.id.layout_gander).performClick();
        assertEquals(Color.parseColor("#FF7612"), ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_female)).getCurrentTextColor());
        // The height picker is confirmed unchanged, and the server later receives 170 for it.
        pick(R.id.layout_height, R.id.btn_datepicker_confirm);
        activity.findViewById(R.id.layout_weight).performClick();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberpickerTarget)).setValue(62);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_datepicker_confirm).performClick();
        activity.findViewById(R.id.register).performClick();

        // Waits until exactly one fitness config has arrived. The user record and config are then
        // read from the server.
        waitFor(() -> server.getFitnessConfigs().size() == 1);
        AccountServer.User user = server.getUser(1);
        assertEquals("Anna Berg", user.name);
        assertEquals(NUMBER, user.mobileNumber);
        assertEquals("anna.berg@example.org", user.emailId);
        assertEquals("2000-01-01", user.birthDate);
        assertEquals("FEMALE", user.gender);
        // The user must have a photo even though the test never picks one.
        assertNotNull(user.photo);
        assertEquals("170", server.getFitnessConfigs().get(0).get("height").getAsString());
        assertEquals("62", server.getFitnessConfigs().get(0).get("weight").getAsString());
        // Success is stored as appregister in APPFIRST, the same flag StartTest sets to send
        // Splash to MainActivity.
        assertTrue(app.getSharedPreferences("APPFIRST", 0).getBoolean("appregister", false));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returningUserFindsTheFormFilledAndRegistersAgain() throws Exception {
        verify(NUMBER);
        type(R.id.nickname__edttxt, "Anna Berg");
        activity.findViewById(R.id.register).performClick();
        waitFor(() -> server.getFitnessConfigs().size() == 1);

        // A new screen on the same number finds the user created by the first run, so the form
        // opens as Update with the saved name filled in.
        activity = Robolectric.buildActivity(RegisterPhoneNumber.class).setup().get();
        verify(NUMBER);
        assertEquals("Update", text(R.id.register));
        assertEquals("Anna Berg", text(R.id.nickname__edttxt));
        type(R.id.nickname__edttxt, "Anna Lind");
        activity.findViewById(R.id.register).performClick();
        waitFor(() -> server.getFitnessConfigs().size() == 2);
        // The second registration counts as a returning one and renames the existing user rather
        // than adding a second user.
        assertEquals(1, server.getUser(1).returningRegistrations);
        assertEquals("Anna Lind", server.getUser(1).name);
        assertEquals(1, server.getUsers().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyNumberAndWrongOtpAreRefused() throws Exception {
        // With the number still empty, the click only shows a toast. The request count of 2 below
        // shows it sent nothing.
        activity.findViewById(R.id.send_otp_button).performClick();
        assertEquals(app.getString(R.string.phone_number_empty), ShadowToast.getTextOfLatestToast());
        type(R.id.phone_number_edit, NUMBER);
        activity.findViewById(R.id.send_otp_button).performClick();
        waitFor(() -> activity.findViewById(R.id.otp_edit) != null);
        // Types whichever of 0000 and 1111 is not the real OTP, so the code is wrong whatever the
        // server generated.
        type(R.id.otp_edit, server.getOtp(NUMBER).equals("0000") ? "1111" : "0000");
        activity.findViewById(R.id.verify_otp_button).performClick();
        idle();
        assertEquals(app.getString(R.string.otp_mismatch), ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.getRequests().size()); // session and OTP: the user is not looked up
        assertNotNull(activity.findViewById(R.id.otp_edit));
    }

    @Test
    public void emptyNameIsRefusedAndAServerErrorReachesOnError() throws Exception {
        // Enters the profile step directly with a response whose first argument is false, so no
        // server request has been made when Register is tried with an empty name.
        activity.onOTPVerificationSuccess(new UserByPhoneNumberRes(false, 0, null, NUMBER, null, null, null, null));
        idle();
        activity.findViewById(R.id.register).performClick();
        assertEquals("Please enter mandatory fields", ShadowToast.getTextOfLatestToast());
        assertTrue(server.getRequests().isEmpty());

        type(R.id.nickname__edttxt, "Anna Berg");
        // failNext(500) makes the next server call fail with that status. The screen must then
        // show Error, save nothing and stay open.
        server.failNext(500);
        activity.findViewById(R.id.register).performClick();
        // Register becoming enabled again marks the end of the failed request.
        waitFor(() -> activity.findViewById(R.id.register).isEnabled());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertTrue(server.getUsers().isEmpty());
        assertFalse(app.getSharedPreferences("APPFIRST", 0).getBoolean("appregister", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsItsStep() throws Exception {
        type(R.id.phone_number_edit, NUMBER);
        activity.findViewById(R.id.send_otp_button).performClick();
        waitFor(() -> activity.findViewById(R.id.otp_edit) != null);
        // recreate runs the full destroy and create cycle. The OTP field present and the number
        // field gone show that the rebuilt screen is back on the OTP step.
        activity = controller.recreate().get();
        assertNotNull(activity.findViewById(R.id.otp_edit));
        assertNull(activity.findViewById(R.id.phone_number_edit));
    }

    /** The user leaves (Back) before the server's replies and the photo download arrive. */
    @Test
    public void leavingBeforeTheRepliesArriveKeepsTheAppUp() throws Exception {
        verify(NUMBER);
        type(R.id.nickname__edttxt, "Anna Berg");
        activity.findViewById(R.id.register).performClick();
        // Back and full teardown follow the click at once, while the register request is still in
        // flight. The later toast shows the reply handling still ran to its end.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("fitness config set height and weight successfully"));
        assertNotNull(server.getUser(1).photo);
        // Leaving before the reply leaves appregister false, unlike the completed registration in
        // the first test.
        assertFalse(app.getSharedPreferences("APPFIRST", 0).getBoolean("appregister", false));

        controller = Robolectric.buildActivity(RegisterPhoneNumber.class).setup();
        // A returning user whose photo address points at the server's photo URL. The screen is
        // destroyed at once, and the saved image path shows the download still finished.
        controller.get().onOTPVerificationSuccess(new UserByPhoneNumberRes(true, 1, "Anna Berg", NUMBER, null, null, null,
                "http://127.0.0.1:" + AccountServer.DEFAULT_PORT + "/users/1/photo"));
        // Runs the pending fragment transaction now, so the profile step is in place before the
        // teardown.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        controller.pause().stop().destroy();
        waitFor(() -> app.getSharedPreferences("UserDetails", 0).getString("dpimagepath", "").endsWith("profileImage_.jpg"));
    }

    /** The number step and the OTP step, with the OTP the server texted. */
    void verify(String number) throws Exception {
        type(R.id.phone_number_edit, number);
        activity.findViewById(R.id.send_otp_button).performClick();
        // Each wait is for a view of the next step, because the screen swaps its fields as the
        // replies arrive.
        waitFor(() -> activity.findViewById(R.id.otp_edit) != null);
        type(R.id.otp_edit, server.getOtp(number));
        activity.findViewById(R.id.verify_otp_button).performClick();
        waitFor(() -> activity.findViewById(R.id.nickname__edttxt) != null);
    }

    /** Opens a row's dialog and taps a button in it. */
    void pick(int row, int button) {
        activity.findViewById(row).performClick();
        // The latest dialog is the one the row click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
    }

    void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
