/*
 * Adapts Volley's JSON request to the app's ResponseCallback: the caller's success listener
 * receives the parsed JSON, while failures become a message and a status for onError.
 * MultipartRequest reuses its static helpers, so both request types send the same header and
 * report errors the same way.
 */
package com.sollerix.android.attendee.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollerix.android.attendee.MyApplication;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON request to the API. It tells the callback that it starts, sends the saved session token,
 * hands the parsed response to the listener and errors to the callback's onError.
 */
public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {

    public JsonObjectRequest(Context context, ResponseCallback<?> callback, int method, String url,
                             JSONObject jsonBody, Response.Listener<JSONObject> listener) {
        // errorListener is static, so it can be built inside the super call, which must come
        // first.
        super(method, url, jsonBody, listener, errorListener(callback));
        // onStart fires when the request is built, before it is queued, so a request that is built
        // but never queued still reports a start.
        callback.onStart();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return sessionHeaders();
    }

    /**
     * The token that sign-in saved, as "Authorization: Bearer <token>".
     */
    static Map<String, String> sessionHeaders() {
        Map<String, String> headers = new HashMap<>();
        // A new map is built on each call, so the request carries the token that is current when
        // Volley asks for headers.
        headers.put("Authorization", "Bearer " + MyApplication.getInstance().getServices().authStore.getToken());
        return headers;
    }

    /**
     * Passes the "message" of the server's error body and the HTTP status to onError. Without any
     * response (no connection) the status is 404, which the screens show as "no network".
     */
    static Response.ErrorListener errorListener(final ResponseCallback<?> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    callback.onError(String.valueOf(error), HttpURLConnection.HTTP_NOT_FOUND);
                    return;
                }
                String message = new String(response.data, StandardCharsets.UTF_8);
                try {
                    // Example: status 403 with body {"message":"Denied"} gives onError("Denied",
                    // 403). Valid JSON without a message key falls back to the raw body text.
                    message = new JSONObject(message).optString("message", message);
                } catch (JSONException e) {
                    // not JSON: the body text is the message
                }
                callback.onError(message, response.statusCode);
            }
        };
    }
}
