package com.renvaria.coveaccess.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of GET phoneNoVerification/{n}. The server texts the OTP to the number and also returns
 * it here, so the app checks the typed OTP itself.
 */
public final class SPhoneNumberVerificationModel {
    @SerializedName("otp")
    @Expose
    private String otp;

    public String getOtp() {
        return otp;
    }
}
