/*
 * Sends a DELETE for one user-agenda path of an event and passes the raw JSON response to the
 * callback unchanged.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;

import org.json.JSONObject;

public class UserAgendaRequest3 extends BaseUrlRequest {
    /**
     * projection only shapes the URL that create builds; the constructor does not store it.
     */
    public UserAgendaRequest3(String projection, Context c, ResponseCallback<JSONObject> callback, String url) {
        super(c, callback, url);
    }

    public static UserAgendaRequest3 create(String projection, long eventId, Context c, ResponseCallback<JSONObject> callback){
        // For example, event 8 with projection "abc" gives /v1/event/8/userAgenda/abc.
        String url = String.format("/v1/event/%s/userAgenda/%s", eventId, projection);
        return new UserAgendaRequest3(projection, c, callback, url);
    }

    @Override
    protected JSONObject getJsonBody() {
        return null;
    }
    public void send(){
        JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.DELETE, url, getJsonBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response object is handed over as received, with no parsing or error
                        // handling.
                        callback.onSuccess(response);
                    }
                });

        RequestManager.getInstance(context).addToRequestQueue(request);
    }
}
