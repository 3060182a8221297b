/*
 * Fetches one corporate membership of an organization with a GET and passes the response's "value"
 * field to the callback as a string. create formats both ids into the path, and the body is null
 * because the request carries none.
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

public class CorporateMembershipRequest extends BaseUrlRequest {

    private Context requestContext;

    public static CorporateMembershipRequest create(long orgId,long membershipId, Context context, ResponseCallback<String> callback){
        // Both ids are formatted with %s; for example, org 12 and membership 7 give
        // /v1/organization/12/membershipDirectory/corporate/7.
        String url = String.format("/v1/organization/%s/membershipDirectory/corporate/%s", orgId, membershipId);
        return new CorporateMembershipRequest(context, callback, url);
    }

    public CorporateMembershipRequest(Context context, ResponseCallback callback, String url) {
        super(context, callback, url);
        requestContext = context;
    }

    @Override
    protected JSONObject getJsonBody() {
        return null;
    }

    public void send(){
        JsonObjectRequest request = new JsonObjectRequest(requestContext, callback, Request.Method.GET, url, getJsonBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // getString coerces a non-string value to its text form, so an object
                            // comes back as JSON text. When "value" is absent, the exception is
                            // printed and the callback is never called.
                            callback.onSuccess(response.getString("value"));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });

        RequestManager.getInstance(requestContext).addToRequestQueue(request);
    }
}
