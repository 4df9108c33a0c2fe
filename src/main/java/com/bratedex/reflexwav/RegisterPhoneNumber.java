/*
 * Runs phone-number registration as a sequence of fragments in R.id.fragment. The number fragment
 * reports through onOTPSuccess, which swaps in the OTP fragment on the back stack; OTP
 * verification reports through onOTPVerificationSuccess, which replaces it with the user-details
 * fragment; and onRegistrationSuccess saves the "appregister" flag in the "APPFIRST" preferences,
 * opens MainActivity and closes this screen. Back at any step cancels the whole flow.
 */
package com.bratedex.reflexwav;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.coveaccess.onboarding.model.UserByPhoneNumberRes;
import com.bratedex.reflexwav.utility.CommonDataArea;

public class RegisterPhoneNumber extends AppCompatActivity implements PhoneNumberReciveFragment.OnFragmentInteractionListener, OTPReciveFragment.OTPVerificationSuccess, UserDetailsActivity_Fragement.OnRegistrationFragmentInteractionListener {

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    TextView textViewLink;
    TextView txtUserManual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addno_otpfragement);
        setTitle("Register Number");

        pref = getSharedPreferences("APPFIRST", MODE_PRIVATE);
        editor = pref.edit();

        PhoneNumberReciveFragment phoneNumberReciveFragment = new PhoneNumberReciveFragment();
        // Added only here, and only on a fresh start: a recreated activity gets its step back.
        // Later steps replace whatever is in R.id.fragment.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment,phoneNumberReciveFragment).commit();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    @Override
    public void onOTPVerificationSuccess(UserByPhoneNumberRes userByPhoneNumberRes) {
        // The toast only reports which case the response describes; both cases go on to the same
        // details fragment with the number and the full response.
        if (userByPhoneNumberRes.isExistingUser())
            Toast.makeText(this, "Existing User", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, "New User", Toast.LENGTH_SHORT).show();

        getSupportFragmentManager().beginTransaction().
                replace(R.id.fragment,UserDetailsActivity_Fragement.newInstance(
                        userByPhoneNumberRes.getMobileNumber(), userByPhoneNumberRes)).commit();
    }

    @Override
    public void onOTPSuccess(String otpRes) {

        // Added to the back stack so the phone-number step can be restored, although onBackPressed
        // still finishes the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment,OTPReciveFragment.newInstance(otpRes)).
              addToBackStack(null).commit();
    }

    @Override
    public void onRegistrationSuccess() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // The flag is set in CommonDataArea and also committed synchronously to disk, so it is
        // saved before finish.
        CommonDataArea.isAppRegistred = true;
        editor.putBoolean("appregister", CommonDataArea.isAppRegistred);
        editor.commit();
        finish();
    }

    @Override
    public void onBackPressed() {
        // super may only pop a fragment step, but finish follows anyway, so any back press ends
        // registration.
        super.onBackPressed();
        Toast.makeText(this, "Registration cancelled", Toast.LENGTH_SHORT).show();
        finish();
    }

}
