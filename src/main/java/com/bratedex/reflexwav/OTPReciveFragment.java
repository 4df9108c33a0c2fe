/*
 * Second registration step. The OTP returned by the server arrives through newInstance's arguments
 * and is compared with the typed code. On a match, the phone number saved under "otp_phoneNo" in
 * "UserDetails" is looked up with CoveOnboarding. The resulting user goes to the host activity,
 * which must implement OTPVerificationSuccess or onAttach throws.
 */
package com.bratedex.reflexwav;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renvaria.coveaccess.CoveApiListener;
import com.renvaria.coveaccess.model.CoveApiErrorModel;
import com.renvaria.coveaccess.onboarding.CoveOnboarding;
import com.renvaria.coveaccess.onboarding.model.UserByPhoneNumberRes;
import com.bratedex.reflexwav.utility.Utility;

/**
 * Second registration step: compares the typed OTP with the one the server sent, then looks up
 * the number that PhoneNumberReciveFragment kept and hands the user (existing or new) to the host,
 * which must implement OTPVerificationSuccess.
 */
public class OTPReciveFragment extends Fragment {

    /**
     * Arguments key that newInstance writes and onCreate reads.
     */
    private static final String OTP_RES = "otpRes";
    private String mOtpRes;
    private OTPVerificationSuccess mListener;
    EditText mOtp;
    Button mVerify;

    public OTPReciveFragment() {
        // Required empty public constructor
    }

    public static OTPReciveFragment newInstance(String otpRes) {
        OTPReciveFragment fragment = new OTPReciveFragment();
        Bundle args = new Bundle();
        args.putString(OTP_RES, otpRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OTPVerificationSuccess) {
            mListener = (OTPVerificationSuccess) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OTPVerificationSuccess");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mOtpRes stays null. Every typed code then fails verifyOtp, since
        // equals(null) is false.
        if (getArguments() != null)
            mOtpRes = getArguments().getString(OTP_RES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_otp, container, false);
        mOtp = (EditText) v.findViewById(R.id.otp_edit);
        mVerify = (Button) v.findViewById(R.id.verify_otp_button);
        mVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOtp();
            }
        });
        return v;
    }

    private void verifyOtp() {
        String otp = mOtp.getText().toString().trim();
        // The check is an exact, case-sensitive match after trimming. For example, " 1234 " passes
        // against "1234", and an empty field always fails.
        if (otp.isEmpty() || !otp.equals(mOtpRes)) {
            Utility.displayToastMSG(getActivity(), getString(R.string.otp_mismatch));
            return;
        }

        // Falls back to "" when PhoneNumberReciveFragment never saved a number. The lookup is
        // still sent with that empty value.
        String number = getActivity().getSharedPreferences("UserDetails", Context.MODE_PRIVATE).getString("otp_phoneNo", "");
        // Disabled while the lookup runs, so one tap sends one request. Both callbacks enable it
        // again.
        mVerify.setEnabled(false);
        CoveOnboarding.getUserByPhoneNumber(number, new CoveApiListener<UserByPhoneNumberRes, CoveApiErrorModel>() {
            @Override
            public void onSuccess(UserByPhoneNumberRes userByPhoneNumberRes) {
                mVerify.setEnabled(true);
                // mListener is null after onDetach, so a reply that arrives after the fragment
                // left its host is dropped.
                if (mListener != null)
                    mListener.onOTPVerificationSuccess(userByPhoneNumberRes);
            }

            @Override
            public void onError(CoveApiErrorModel coveApiErrorModel) {
                mVerify.setEnabled(true);
                // Same guard: once detached, getActivity has no host to show the toast on.
                if (mListener != null)
                    Utility.displayToastMSG(getActivity(), coveApiErrorModel.getMessage());
            }
        });
    }

    /**
     * Implemented by the host activity; receives the user registered with the verified number.
     */
    public interface OTPVerificationSuccess {
        void onOTPVerificationSuccess(UserByPhoneNumberRes userByPhoneNumberRes);
    }
}
