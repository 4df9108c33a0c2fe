package com.renvaria.coveaccess.model;

/**
 * What onError receives: a readable message and the HTTP status, or 0 when no reply came back.
 */
public class CoveApiErrorModel {

    private String message;
    private int statusCode;

    public CoveApiErrorModel(String message, int statusCode) {
        this.message = message;
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
