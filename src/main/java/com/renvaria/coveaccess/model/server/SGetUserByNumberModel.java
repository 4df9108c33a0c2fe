package com.renvaria.coveaccess.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of GET userbymobile/{n}. For a number nobody registered, existingUser is false and data
 * holds only the number.
 */
public final class SGetUserByNumberModel extends SUserReplyModel {
    @SerializedName("existingUser")
    @Expose
    private boolean existingUser;

    public boolean isExistingUser() {
        return existingUser;
    }
}
