/*
 * Looks up a country by its code with a GET request and passes the string in the response's
 * "value" field to the callback.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryRequest extends BaseUrlRequest {
    private Context requestContext;

    public static CountryRequest create(String countryCode, Context context, ResponseCallback<String> callback) {
        // For example, the code "FR" gives "/v1/countries/FR"; the code is inserted exactly as
        // given.
        String url = String.format("/v1/countries/%s", countryCode);
        return new CountryRequest(context, callback, url);
    }

    public CountryRequest(Context context, ResponseCallback callback, String url) {
        super(context, callback, url);
        this.requestContext = context;
    }

    public void sendRequest() {
        JsonObjectRequest objectRequest = new JsonObjectRequest(requestContext, callback, Request.Method.GET,
                url, getJsonBody(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws when "value" is missing. The exception is only printed, and
                    // callback.onSuccess is then never called for this request.
                    String country = response.getString("value");
                    callback.onSuccess(country);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        RequestManager.getInstance(requestContext).addToRequestQueue(objectRequest);
    }

    @Override
    protected JSONObject getJsonBody() {
        return null;
    }
}
