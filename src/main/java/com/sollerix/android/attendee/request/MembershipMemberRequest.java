/*
 * Loads one member of an organization's directory with a GET and hands the callback the reply's
 * "value" field as a string. create formats both ids into the path, and the request has no body.
 * The constructor also keeps the context in requestContext, which send uses to build and queue the
 * request through RequestManager.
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

public class MembershipMemberRequest extends BaseUrlRequest {
    private Context requestContext;

    public MembershipMemberRequest(Context context, ResponseCallback callback, String url) {
        super(context, callback, url);
        this.requestContext = context;
    }

    public static MembershipMemberRequest create(long organizationId, long id, Context context, ResponseCallback<String> callback) {
        // Organization 7 and member 15 give "/v1/organization/7/membershipDirectory/member/15".
        String url = String.format("/v1/organization/%s/membershipDirectory/member/%s", organizationId, id);
        return new MembershipMemberRequest(context, callback, url);
    }

    @Override
    protected JSONObject getJsonBody() {
        // A GET carries no body, so null is passed to JsonObjectRequest.
        return null;
    }

    public void send() {

        JsonObjectRequest request = new JsonObjectRequest(requestContext, callback, Request.Method.GET, url,
                this.getJsonBody(),  new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString turns a nested object into its JSON text, so the caller receives
                    // the member as a JSON string to parse itself. If "value" is missing, the
                    // exception is only logged and onSuccess is not called.
                    callback.onSuccess(response.getString("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        RequestManager.getInstance(requestContext).addToRequestQueue(request);
    }
}
