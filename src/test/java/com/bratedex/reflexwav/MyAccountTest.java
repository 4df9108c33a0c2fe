/*
 * Robolectric tests of the dashboard's My Account screen against the AccountServer from stubs.
 * Before each test, setUp starts the server and verifies a phone number through the CoveOnboarding
 * SDK. It then registers a user with the SDK and saves the form into the "UserDetails"
 * preferences. Last, it opens the dashboard and taps the account button. The SDK's replies arrive
 * on the main looper, so waitFor keeps idling it until a condition holds. The tests then read the
 * user, the requests and the fitness configs the server recorded. The server is stopped after each
 * test.
 */
package com.bratedex.reflexwav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renvaria.coveaccess.CoveApiListener;
import com.renvaria.coveaccess.model.CoveApiErrorModel;
import com.renvaria.coveaccess.onboarding.CoveOnboarding;
import com.renvaria.coveaccess.onboarding.model.RegisterNewUserReq;
import com.renvaria.coveaccess.onboarding.model.RegisterNewUserRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.AccountServer;

/** My Account on the dashboard updates the registered user on the account server. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    Application app = RuntimeEnvironment.getApplication();
    AccountServer server;
    FitnessMainActivity dashboard;

    /** A registered user, as registration leaves the app: the user id on the SDK's side, the form in "UserDetails". */
    @Before
    public void registered() throws Exception {
        server = new AccountServer().start();
        // One-element arrays let the anonymous listeners hand their results back to this method.
        final String[] otp = new String[1];
        CoveOnboarding.verifyPhoneNumber("+4915112345678", new Listener<String>() {
            public void onSuccess(String s) {
                otp[0] = s;
            }
        });
        // Only a non-null value is required; its content is not checked.
        waitFor(() -> otp[0] != null);
        RegisterNewUserReq req = new RegisterNewUserReq();
        req.setName("Anna Berg");
        req.setMobileNumber("+4915112345678");
        req.setEmailId("anna.berg@example.org");
        req.setGender("FEMALE");
        final int[] code = new int[1];
        CoveOnboarding.registerNewUser(req, new Listener<RegisterNewUserRes>() {
            public void onSuccess(RegisterNewUserRes res) {
                code[0] = res.getCode();
            }
        });
        // Any code other than 200 keeps the loop waiting until waitFor times out.
        waitFor(() -> code[0] == 200);
        // The stored gender and weight carry a trailing space, while the server later gets
        // "FEMALE" without one and the screen shows "70.0 kg " with one.
        app.getSharedPreferences("UserDetails", 0).edit().putString("username", "Anna Berg")
                .putString("Email_id", "anna.berg@example.org").putString("dateofbirth", "1990-05-17")
                .putString("user_phoneNo", "+4915112345678").putString("user_Gender", "FEMALE ")
                .putString("height_txt", "5.7 ft").putString("weight_txt", "55.0 kg ").putInt("height_CM", 170).commit();
        dashboard = Robolectric.buildActivity(FitnessMainActivity.class).setup().get();
        dashboard.findViewById(R.id.account_button).performClick();
        // Lets the account fragment show and fill its fields from the preferences.
        idle();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void updateChangesTheUserOnTheServerAndTheScreenKeepsIt() throws Exception {
        assertEquals("Anna Berg", text(R.id.nickname__edttxt));
        assertEquals("5.7 ft", text(R.id.height_button));
        ((EditText) dashboard.findViewById(R.id.nickname__edttxt)).setText("Anna Lind");
        ((EditText) dashboard.findViewById(R.id.email_id)).setText("anna.lind@example.org");
        // Opens the weight picker dialog; 70 is set on its number picker and confirmed.
        dashboard.findViewById(R.id.layout_weight).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberpickerTarget)).setValue(70);
        picker.findViewById(R.id.btn_datepicker_confirm).performClick();
        dashboard.findViewById(R.id.register).performClick();

        // The fitness config reply is awaited as the last step of the update.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("fitness config set height and weight successfully"));
        AccountServer.User user = server.getUser(1);
        assertEquals("Anna Lind", user.name);
        assertEquals("anna.lind@example.org", user.emailId);
        assertEquals("FEMALE", user.gender);
        // Index 3 is the fourth request the server saw, counting the requests made in setUp.
        assertEquals("PUT /users/1", server.getRequests().get(3));
        assertEquals("70", server.getFitnessConfigs().get(0).get("weight").getAsString());
        // The height comes unchanged from height_CM, since only the weight was picked.
        assertEquals("170", server.getFitnessConfigs().get(0).get("height").getAsString());

        // Leaving and reopening the screen makes it read the saved values again.
        dashboard.getSupportFragmentManager().popBackStackImmediate();
        dashboard.findViewById(R.id.account_button).performClick();
        idle();
        assertEquals("Anna Lind", text(R.id.nickname__edttxt));
        assertEquals("anna.lind@example.org", text(R.id.email_id));
        assertEquals("70.0 kg ", text(R.id.weight_button));
    }

    @Test
    public void invalidEmailIsNotSentAndAnEmptyNameIsRefused() throws Exception {
        ((EditText) dashboard.findViewById(R.id.nickname__edttxt)).setText("");
        dashboard.findViewById(R.id.register).performClick();
        assertEquals("Please enter mandatory fields", ShadowToast.getTextOfLatestToast());
        // The refused update leaves the register button enabled for another try.
        assertTrue(dashboard.findViewById(R.id.register).isEnabled());

        ((EditText) dashboard.findViewById(R.id.nickname__edttxt)).setText("Anna Lind");
        ((EditText) dashboard.findViewById(R.id.email_id)).setText("anna.lind@");
        dashboard.findViewById(R.id.register).performClick();
        assertEquals("Invalid Email Address.", ShadowToast.getTextOfLatestToast());
        // A fitness config is still sent once, and the name change reaches the server while the
        // old email stays.
        waitFor(() -> server.getFitnessConfigs().size() == 1);
        assertEquals("Anna Lind", server.getUser(1).name);
        assertEquals("anna.berg@example.org", server.getUser(1).emailId);
    }

    /** Back while the update is out: the replies reach a detached fragment. */
    @Test
    public void backBeforeTheUpdateRepliesKeepsTheForm() throws Exception {
        ((EditText) dashboard.findViewById(R.id.nickname__edttxt)).setText("Anna Lind");
        dashboard.findViewById(R.id.register).performClick();
        // Popped straight after the tap, before any reply, so the replies reach a detached
        // fragment.
        dashboard.getSupportFragmentManager().popBackStackImmediate();
        // String.valueOf turns a missing toast (null) into "null", so startsWith cannot throw
        // while nothing has been shown.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("fitness config set height and weight successfully"));
        assertEquals("Anna Lind", server.getUser(1).name);
        // The saved preference is updated even though the fragment was gone.
        assertEquals("Anna Lind", app.getSharedPreferences("UserDetails", 0).getString("username", null));
    }

    String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (where the server's replies arrive) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s and fails with "timed out" when time runs out.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
        // A last idle runs anything the final reply posted.
        idle();
    }

    /**
     * Listeners in these tests only give onSuccess; any SDK error fails the test with the SDK's
     * message.
     */
    abstract static class Listener<S> implements CoveApiListener<S, CoveApiErrorModel> {
        public void onError(CoveApiErrorModel e) {
            throw new AssertionError(e.getMessage());
        }
    }
}
