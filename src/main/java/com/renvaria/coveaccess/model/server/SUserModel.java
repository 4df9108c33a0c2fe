/*
 * Gson fills this from the data object of each user reply, matching each field to the JSON key in
 * its annotation. Nothing sets the fields afterwards, so a key missing from the reply reads back
 * as null, or 0 for id.
 */
package com.renvaria.coveaccess.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user as the server sends it back. dpUrl is null when the user has no photo.
 */
public final class SUserModel {
    /**
     * registerNewUser saves this number, turned into a string, as the user id that updateUser
     * later puts in its path.
     */
    @SerializedName("id")
    @Expose
    private int id;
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
    @SerializedName("dpUrl")
    @Expose
    private String dpUrl;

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
