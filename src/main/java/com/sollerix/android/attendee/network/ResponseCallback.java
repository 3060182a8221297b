/*
 * Every hook has a default except onSuccess, so callers override only the outcomes they care
 * about.
 */
package com.sollerix.android.attendee.network;

/**
 * Receives the outcome of a request on the main thread: onStart when it is queued, then either
 * onSuccess with the parsed result or onError with the server's message and the HTTP status.
 */
public abstract class ResponseCallback<T> {

    public void onStart() {
    }

    public abstract void onSuccess(T result);

    /**
     * Callers that override onFailure instead receive the error there.
     */
    public void onError(String message, int code) {
        onFailure(message, code);
    }

    /**
     * Does nothing by default, so an error reaches no one unless onError or onFailure is
     * overridden.
     */
    public void onFailure(String error, int statusCode) {
    }
}
