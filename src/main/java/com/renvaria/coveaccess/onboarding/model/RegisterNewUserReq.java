/*
 * Collects a new user's profile through setters. A plain Gson writes each non-transient field
 * under its annotated key and omits any left null, so unset fields are simply absent from the
 * JSON.
 */
package com.renvaria.coveaccess.onboarding.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * Sent as the JSON part "registration" of POST users; the photo goes as its own file part.
 */
public final class RegisterNewUserReq {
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
     * transient keeps the file out of the JSON; registerNewUser sends it as a photo part only when
     * it is an existing regular file.
     */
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

    public File getDpFile() {
        return dpFile;
    }

    public void setDpFile(File dpFile) {
        this.dpFile = dpFile;
    }
}
