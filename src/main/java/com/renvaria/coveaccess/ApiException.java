package com.renvaria.coveaccess;

/**
 * Thrown synchronously for bad arguments or a missing initCoveApi call; never for server errors,
 * which reach the listener's onError instead.
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
