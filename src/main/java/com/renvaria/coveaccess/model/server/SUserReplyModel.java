package com.renvaria.coveaccess.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Common shape of the user replies: the status code (also in the body) and the user.
 */
public abstract class SUserReplyModel {
    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("data")
    @Expose
    private SUserModel data;

    public int getCode() {
        return code;
    }

    public SUserModel getData() {
        return data;
    }
}
