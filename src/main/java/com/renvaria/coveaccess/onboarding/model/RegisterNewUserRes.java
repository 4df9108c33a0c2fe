package com.renvaria.coveaccess.onboarding.model;

/**
 * The server's status code for the call; 200 when it was done.
 */
public final class RegisterNewUserRes {

    private int code;

    public RegisterNewUserRes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
