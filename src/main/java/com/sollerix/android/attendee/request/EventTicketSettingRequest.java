/*
 * Asks the server whether e-ticketing is turned on for one event, and passes the answer to the
 * callback as a Boolean. create builds the event path. fetch posts the body from getJsonBody and
 * queues it on the shared RequestManager. When the response arrives, parseETicketEnabled reads the
 * flag from the response's "value" object and hands it to callback.onSuccess.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTicketSettingRequest extends BaseUrlRequest {
    public static EventTicketSettingRequest create(long eventId, Context context, ResponseCallback<Boolean> callback) {
        // A long formatted with %s gives its decimal digits, so eventId 42 yields "/v1/event/42".
        String url = String.format("/v1/event/%s", eventId);
        return new EventTicketSettingRequest(url, context, callback);
    }

    private EventTicketSettingRequest(String url, Context context, ResponseCallback callback) {
        super(context, callback, url);
    }

    @Override
    protected JSONObject getJsonBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The projection names the two fields requested for the event: its id and the e-ticket
            // flag.
            JSONArray projectionArray = new JSONArray();
            projectionArray.put("id");
            projectionArray.put("isETicketEnabled");
            jsonObject.put("projection", projectionArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void fetch() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
            context,
            callback,
            Request.Method.POST,
            url,
            getJsonBody(),
            new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Boolean eTicketEnabled = parseETicketEnabled(response);
                    callback.onSuccess(eTicketEnabled);
                }
            }
        );
        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    private Boolean parseETicketEnabled(JSONObject jsonObject) {
        // Starts at false. If "value" or "isETicketEnabled" is missing or has the wrong type,
        // getJSONObject or getBoolean throws JSONException and this default is returned.
        Boolean eTicketEnabled = false;
        try {
            eTicketEnabled = jsonObject.getJSONObject("value").getBoolean("isETicketEnabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eTicketEnabled;
    }
}
