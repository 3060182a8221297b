/*
 * Holds a server reply's code and message; ResponseHandler builds one from a parsed body or from a
 * failure.
 */
package com.sollerix.android.attendee.api;

import org.json.JSONObject;

/**
 * The outcome of a ParamsRequest: statusCode 0 on success, else the error code, with the server's
 * message (which names the code, e.g. "-1007 ..."). Requests that read data subclass it.
 */
public class ApiResult {

    public int statusCode;
    public String message;

    public ApiResult(JSONObject response) {
        // An absent code reads as 0, the success value, and an absent message reads as "".
        this(response.optInt("code"), response.optString("message"));
    }

    ApiResult(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public String getMsg() {
        return message;
    }

    public interface Callback {
        void onResult(ApiResult result);
    }
}
