package com.bratedex.reflexwav;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.bratedex.reflexwav.utility.Utility;

/**
 * First registration step: takes the phone number, asks the account server to send an OTP to it
 * and hands the OTP that the server returns to the host, which must implement
 * OnFragmentInteractionListener. The number is kept as "otp_phoneNo" in the "UserDetails"
 * preferences, where OTPReciveFragment reads it.
 */
public class PhoneNumberReciveFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    EditText mPhoneNumber;
    Button mSendOtp;

    public PhoneNumberReciveFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_phone_number, container, false);
        mPhoneNumber = (EditText) v.findViewById(R.id.phone_number_edit);
        mSendOtp = (Button) v.findViewById(R.id.send_otp_button);

        // The number to reset comes as argument "mobilenumber" (UserDetailsActivity_Fragement) or
        // as the same extra of the activity's intent (MyAccount_Fragment starts the activity).
        String number = null;
        if (getArguments() != null)
            number = getArguments().getString("mobilenumber");
        if (number == null)
            number = getActivity().getIntent().getStringExtra("mobilenumber");
        if (number != null)
            mPhoneNumber.setText(number);

        mSendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOtp();
            }
        });
        return v;
    }

    private void sendOtp() {
        final String number = mPhoneNumber.getText().toString().trim();
        if (number.isEmpty()) {
            Utility.displayToastMSG(getActivity(), getString(R.string.phone_number_empty));
            return;
        }

        // Disabled while the request is out, so one tap sends one OTP.
        mSendOtp.setEnabled(false);
        CoveOnboarding.verifyPhoneNumber(number, new CoveApiListener<String, CoveApiErrorModel>() {
            @Override
            public void onSuccess(String otpRes) {
                mSendOtp.setEnabled(true);
                if (mListener == null)
                    return;
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit();
                editor.putString("otp_phoneNo", number);
                editor.commit();
                mListener.onOTPSuccess(otpRes);
            }

            @Override
            public void onError(CoveApiErrorModel coveApiErrorModel) {
                mSendOtp.setEnabled(true);
                if (mListener != null)
                    Utility.displayToastMSG(getActivity(), coveApiErrorModel.getMessage());
            }
        });
    }

    /**
     * Implemented by the host activity; receives the OTP sent to the number.
     */
    public interface OnFragmentInteractionListener {
        void onOTPSuccess(String otpRes);
    }
}
