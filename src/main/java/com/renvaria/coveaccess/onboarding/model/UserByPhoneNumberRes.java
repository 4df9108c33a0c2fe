package com.renvaria.coveaccess.onboarding.model;

import java.io.Serializable;

/**
 * The user registered with a phone number, or, when isExistingUser() is false, only the number
 * (id 0, other fields null). Serializable so screens can pass it in fragment arguments.
 */
public final class UserByPhoneNumberRes implements Serializable {

    private boolean existingUser;
    private int id;
    private String name;
    private String mobileNumber;
    private String emailId;
    private String birthDate;
    private String gender;
    private String dpUrl;

    public UserByPhoneNumberRes(boolean existingUser, int id, String name, String mobileNumber,
                                String emailId, String birthDate, String gender, String dpUrl) {
        this.existingUser = existingUser;
        this.id = id;
        this.name = name;
        this.mobileNumber = mobileNumber;
        this.emailId = emailId;
        this.birthDate = birthDate;
        this.gender = gender;
        this.dpUrl = dpUrl;
    }

    public boolean isExistingUser() {
        return existingUser;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getGender() {
        return gender;
    }

    public String getDpUrl() {
        return dpUrl;
    }
}
