/*
 * Sends a single id to the renewal confirmation-list endpoint and reports success with an empty
 * string. Unlike the application-scoped requests, the path is fixed and the id goes only in the
 * body as {"id": ...}. create's applicationId argument is stored in membershipTypeId. send queues
 * a POST through RequestManager and ignores the reply body.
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

public class RenewalConfirmationListRequest extends BaseUrlRequest {
    private long membershipTypeId;

    private RenewalConfirmationListRequest(long applicationId, Context context, ResponseCallback callback) {
        super(context, callback, "/v1/publishedMembershipType/confirmationRenewalList");
        // The value passed as applicationId is stored in membershipTypeId and sent under the body
        // key "id".
        this.membershipTypeId = applicationId;
    }

    public static RenewalConfirmationListRequest create(long applicationId, Context context, ResponseCallback<String> callback) {
        return new RenewalConfirmationListRequest(applicationId, context, callback);
    }

    @Override
    protected JSONObject getJsonBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // This is the only data in the request, since the path carries no id.
            jsonObject.put("id", membershipTypeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void send() {
        JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.POST, url,
                getJsonBody(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply content is discarded; the callback only learns the request succeeded.
                callback.onSuccess("");
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }
}
