package com.renvaria.coveaccess.utils;

import com.renvaria.coveaccess.model.CoveApiErrorModel;

import java.io.IOException;

public final class CoveUtil {

    /**
     * Message for a non-2xx HTTP status.
     */
    public static String getErrorMessage(int statusCode) {
        switch (statusCode) {
            case 400:
                return "Invalid request";
            case 401:
                return "Session expired";
            case 404:
                return "Not found";
            case 409:
                return "Already registered";
            case 500:
                return "Server error";
            default:
                return "Something went wrong (" + statusCode + ")";
        }
    }

    /**
     * For calls that got no reply (no network, refused connection, unreadable body); the status
     * code is 0.
     */
    public static CoveApiErrorModel buildErrorObject(Throwable t) {
        String message = t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
        if (t instanceof IOException)
            message = "Network error: " + message;
        return new CoveApiErrorModel(message, 0);
    }
}
