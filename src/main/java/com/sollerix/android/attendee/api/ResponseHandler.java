/*
 * Bridges JsonResponseHandler's callbacks to ApiResult.Callback. A parsed body goes through the
 * request's parseResponse, and every failure path ends in an ApiResult whose code is either the
 * server's or -1.
 */
package com.sollerix.android.attendee.api;

import com.sollerix.android.attendee.network.http.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attaches itself to a request and hands the callback, on the main thread, the request's parsed
 * result or, on failure, an ApiResult with the error's code and message.
 */
public class ResponseHandler extends JsonResponseHandler {

    private final ParamsRequest request;
    private final ApiResult.Callback callback;

    public ResponseHandler(ParamsRequest request, ApiResult.Callback callback) {
        this.request = request;
        this.callback = callback;
        // RequestDispatcher.send uses this back-link to reach the handler from its worker thread.
        request.responseHandler = this;
    }

    @Override
    public void onResultObject(JSONObject response) {
        ApiResult result;
        try {
            result = request.parseResponse(response);
        } catch (JSONException e) {
            // A reply the subclass parser cannot read becomes code -1, with the exception text as
            // the message.
            result = new ApiResult(-1, e.toString());
        }
        callback.onResult(result);
    }

    /**
     * An error body {"code": ..., "message": ...}. A body without a code still counts as a failure.
     */
    @Override
    public void onFailureObject(Throwable e, JSONObject errorResponse) {
        if (errorResponse == null) {
            onFailureText(e, null);
        } else {
            // Missing fields fall back: the code to -1 and the message to the throwable's text,
            // which is "null" if e is null.
            callback.onResult(new ApiResult(errorResponse.optInt("code", -1), errorResponse.optString("message", String.valueOf(e))));
        }
    }

    @Override
    public void onFailureText(Throwable e, String responseBody) {
        callback.onResult(new ApiResult(-1, String.valueOf(e)));
    }
}
