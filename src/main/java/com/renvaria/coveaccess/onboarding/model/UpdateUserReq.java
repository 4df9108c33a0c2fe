/*
 * Carries the profile fields plus three device identifiers. A plain Gson writes each non-transient
 * field that is not null, so a partial update sends only what was set. Unlike the register
 * requests, it holds no mobile number.
 */
package com.renvaria.coveaccess.onboarding.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * Sent as the JSON part "updation" of PUT users/{userId}; the id is the one that registration
 * saved, the photo goes as its own file part.
 */
public final class UpdateUserReq {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("emailId")
    @Expose
    private String emailId;
    @SerializedName("birthDate")
    @Expose
    private String birthDate;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("bleId")
    @Expose
    private String bleId;
    /**
     * The Java name differs in case from the JSON key: setDeviceID fills the field, and it is sent
     * as deviceId.
     */
    @SerializedName("deviceId")
    @Expose
    private String deviceID;
    @SerializedName("cloveDeviceBleId")
    @Expose
    private String cloveDeviceBleId;
    /**
     * Kept out of the JSON; updateUser sends it as a photo part only when it is an existing
     * regular file.
     */
    private transient File dpFile;

    public void setName(String name) {
        this.name = name;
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

    public void setBleId(String bleId) {
        this.bleId = bleId;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setCloveDeviceBleId(String cloveDeviceBleId) {
        this.cloveDeviceBleId = cloveDeviceBleId;
    }

    public File getDpFile() {
        return dpFile;
    }

    public void setDpFile(File dpFile) {
        this.dpFile = dpFile;
    }
}
