/*
 * Fixes each request's absolute URL at construction and leaves the HTTP work to subclasses, which
 * read context, callback and url from the protected fields. The host lives in the static
 * SharedState.sharedValue, so every request built after the first reuses that value instead of
 * reading preferences again.
 */
package com.sollerix.android.attendee.network;

import android.content.Context;

import com.sollerix.android.attendee.api.SharedState;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.CommonUtils;

import org.json.JSONObject;

/**
 * Base of the Volley requests in request/. Holds the context, the callback and the full URL: the
 * API scheme, the saved server host and the relative path the subclass gives, e.g.
 * "http://127.0.0.1:8080/v1/countries/cn". Each subclass queues its own JsonObjectRequest or
 * MultipartRequest in a dispatch method; send() and request() are the two that Kotlin subclasses
 * override.
 */
public abstract class BaseUrlRequest<T> {

    protected Context context;
    protected ResponseCallback<T> callback;
    protected String url;

    public BaseUrlRequest(Context context, ResponseCallback<T> callback, String url) {
        this.context = context;
        this.callback = callback;
        // The host the region picker saved, read back once per process.
        if (SharedState.sharedValue == null) {
            SharedState.sharedValue = AppPreferences.getInstance(context).getUserLoginSavedServer();
        }
        // The path is appended with no separator, so it must supply its own leading slash.
        this.url = CommonUtils.getApiScheme() + "://" + SharedState.sharedValue + url;
    }

    /**
     * The JSON body to send, or null for none.
     */
    protected abstract JSONObject getJsonBody();

    /**
     * These are empty defaults: a subclass that overrides neither queues nothing.
     */
    public void send() {
    }

    public void request() {
    }
}
