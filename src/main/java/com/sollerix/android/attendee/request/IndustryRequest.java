/*
 * Fetches a single industry by id with a GET request and hands the string found under "value" in
 * the response to the callback. create builds the URL, and enqueue sends it without a body through
 * the shared request queue.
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

public class IndustryRequest extends BaseUrlRequest<String> {

    private Context mContext;


    public IndustryRequest(Context context, ResponseCallback<String> callback, String url) {
        super(context, callback, url);
        this.mContext = context;
    }

    /**
     * The id is inserted as given, so "7" yields "/v1/industries/7".
     */
    public static IndustryRequest create(String id, Context context, ResponseCallback<String> callback) {
        String url = String.format("/v1/industries/%s", id);
        return new IndustryRequest(context, callback, url);
    }

    public void enqueue() {
        Response.Listener<JSONObject> loadIndustryListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // getString throws when "value" is missing; the exception is only printed, so in
                // that case the success callback is never called.
                try {
                    callback.onSuccess(response.getString("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        };

        JsonObjectRequest request = new JsonObjectRequest(mContext, callback, Request.Method.GET, this.url, getJsonBody(), loadIndustryListener);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
    }

    @Override
    protected JSONObject getJsonBody() {
        return null;
    }
}
