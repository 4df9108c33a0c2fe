package com.renvaria.coveaccess.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of GET app/remote/config: the session that later calls send as x-clove-auth-token and
 * x-clove-session-id.
 */
public final class SRemoteConfigRes {
    @SerializedName("authToken")
    @Expose
    private String authToken;
    @SerializedName("sessionId")
    @Expose
    private String sessionId;

    public String getAuthToken() {
        return authToken;
    }

    public String getSessionId() {
        return sessionId;
    }
}
