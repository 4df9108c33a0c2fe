package com.renvaria.coveaccess;

/**
 * Receives the result of one server call, on the main thread. Exactly one of the two methods runs.
 */
public interface CoveApiListener<S, E> {

    void onSuccess(S response);

    void onError(E error);
}
