package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' Status (play-services-base): a status code and, when the user
 * can fix the problem, the PendingIntent of the screen that fixes it. The real library needs the
 * Play services app, a host these machines lack.
 */
public final class Status {
    private final int mStatusCode;
    private final String mStatusMessage;
    private final PendingIntent mPendingIntent;

    public Status(int statusCode) {
        this(statusCode, null, null);
    }

    public Status(int statusCode, String statusMessage, PendingIntent pendingIntent) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
        mPendingIntent = pendingIntent;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public boolean hasResolution() {
        return mPendingIntent != null;
    }

    // The outcome reaches the activity's onActivityResult with requestCode.
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(mPendingIntent.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + ", message=" + mStatusMessage + ", resolution=" + mPendingIntent + "}";
    }
}
