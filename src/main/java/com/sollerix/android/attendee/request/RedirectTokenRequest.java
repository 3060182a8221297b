/*
 * Asks the server for a redirect URL tied to a broker. create builds a GET path whose query
 * carries a broker name, a timestamp and the target URL. fetch queues the GET with no body,
 * because getJsonBody returns null. When the response arrives, parseRedirectUrl reads the
 * "redirect" string from "value" and passes it to callback.onSuccess.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;

import org.json.JSONObject;

public class RedirectTokenRequest extends BaseUrlRequest {
    public static RedirectTokenRequest create(long brokerId, String redirectUrl, Context context, ResponseCallback<String> callback) {
        // The timestamp is the current time in milliseconds, divided by 1000 to give whole
        // seconds, with the literal "000" written after it. For example, 12345678 ms becomes 12345
        // and is sent as "12345000", so the sub-second part is always zeros. redirectUrl is
        // inserted into the query exactly as passed in.
        String url = String.format(
            "/v1/user/redirect/token?new_broker=%s&timestamp=%s000&redirect_url=%s",
            getBrokerName(brokerId),
            System.currentTimeMillis() / 1000,
            redirectUrl
        );
        return new RedirectTokenRequest(context, callback, url);
    }

    /**
     * Takes a path that is already built. create is the route that fills in the query string.
     */
    public RedirectTokenRequest(Context context, ResponseCallback callback, String url) {
        super(context, callback, url);
    }

    public void fetch() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
            context,
            callback,
            Request.Method.GET,
            url,
            getJsonBody(),
            new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String redirectUrl = parseRedirectUrl(response);
                    callback.onSuccess(redirectUrl);
                }
            }
        );
        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    private String parseRedirectUrl(JSONObject jsonObject) {
        // The result is optString's value, so a missing "redirect" field gives "".
        JSONObject valueObject = jsonObject.optJSONObject("value");
        String redirectUrl = valueObject.optString("redirect");
        return redirectUrl;
    }

    // Maps a broker id to the broker name expected by the server; unknown ids use "php".
    private static String getBrokerName(long brokerId) {
        String newBrokerName;
        if (brokerId == 755) {
            newBrokerName = "php_amcham";
        } else if (brokerId == 1280) {
            newBrokerName = "php_ischam";
        } else if (brokerId == 1289) {
            newBrokerName = "php_cancham";
        } else if (brokerId == 1381) {
            newBrokerName = "php_mexcham";
        } else if (brokerId == 18) {
            newBrokerName = "php_kpmg";
        } else if (brokerId == 23) {
            newBrokerName = "php_marcum";
        } else if (brokerId == 1046) {
            newBrokerName = "php_amcham_sc";
        } else if (brokerId == 297) {
            newBrokerName = "php_aama_sv";
        } else {
            newBrokerName = "php";
        }
        return newBrokerName;
    }

    @Override
    protected JSONObject getJsonBody() {
        // A GET carries no body, so fetch passes null to JsonObjectRequest.
        return null;
    }
}
