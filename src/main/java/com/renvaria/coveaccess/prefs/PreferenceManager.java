package com.renvaria.coveaccess.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvaria.coveaccess.ApiException;

/**
 * Keeps the session (auth token and session id from app/remote/config) and the registered user's
 * id in the app's "CovePrefs" preferences, so they survive restarts.
 */
public final class PreferenceManager {

    private static final String AUTH_TOKEN = "auth_token";
    private static final String SESSION_ID = "session_id";
    private static final String USER_ID = "user_id";

    private static PreferenceManager instance;
    private final SharedPreferences prefs;

    private PreferenceManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("CovePrefs", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new PreferenceManager(context);
    }

    public static PreferenceManager getInstance() {
        if (instance == null)
            throw new ApiException("CoveApi.initCoveApi was not called!");
        return instance;
    }

    /**
     * Empty, never null, before the first session: Retrofit refuses null header values.
     */
    public String getAuthToken() {
        return prefs.getString(AUTH_TOKEN, "");
    }

    public String getSessionId() {
        return prefs.getString(SESSION_ID, "");
    }

    public void setSession(String authToken, String sessionId) {
        prefs.edit().putString(AUTH_TOKEN, authToken).putString(SESSION_ID, sessionId).commit();
    }

    /**
     * Null until a registration has succeeded.
     */
    public String getUserId() {
        return prefs.getString(USER_ID, null);
    }

    public void setUserId(String userId) {
        prefs.edit().putString(USER_ID, userId).commit();
    }
}
