/*
 * Collects a returning user's profile through setters. CoveOnboarding writes it with a plain Gson,
 * which puts each non-transient field under its annotated key and omits fields left null. Only the
 * two transient fields have getters, because the sender reads just those.
 */
package com.renvaria.coveaccess.onboarding.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * Sent as the JSON part "updation" of POST user/{userId}/register/returning; the photo goes as its own
 * file part and the user id in the path.
 */
public final class RegisterExistingUserReq {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("emailId")
    @Expose
    private String emailId;
    @SerializedName("birthDate")
    @Expose
    private String birthDate;
    @SerializedName("gender")
    @Expose
    private String gender;
    /**
     * Required by registerExistingUser, which puts it in the request path and saves it as the user
     * id once the body code is 200.
     */
    private transient String userId;
    private transient File dpFile;

    public void setName(String name) {
        this.name = name;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public File getDpFile() {
        return dpFile;
    }

    public void setDpFile(File dpFile) {
        this.dpFile = dpFile;
    }
}
