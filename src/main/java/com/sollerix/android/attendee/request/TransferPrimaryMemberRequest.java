/*
 * Asks the server to make a given member the primary member of a membership application. create
 * puts the application id in the path, and getJsonBody puts the member id in the body as {"id":
 * memberId}. send queues a PUT through RequestManager and reports success to the callback with an
 * empty string, without reading the reply.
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

public class TransferPrimaryMemberRequest extends BaseUrlRequest {
    private long memberId;

    private TransferPrimaryMemberRequest(String url, long memberId, Context context, ResponseCallback<String> callback) {
        super(context, callback, url);
        this.memberId = memberId;
    }

    public static TransferPrimaryMemberRequest create(long applicationId, long memberId, Context context,
                                                      ResponseCallback<String> callback) {
        // applicationId 42 gives "/v1/publishedMembership/application/42/transferPrimaryMember".
        String url = String.format("/v1/publishedMembership/application/%s/transferPrimaryMember",
                applicationId);
        return new TransferPrimaryMemberRequest(url, memberId, context, callback);
    }

    @Override
    protected JSONObject getJsonBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", memberId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void send() {
        // This request uses PUT, while the neighbouring application member requests use POST with
        // the same {"id": ...} body shape.
        JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.PUT, url, getJsonBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply body is not read, so callers should refetch if they need the
                        // updated primary member.
                        callback.onSuccess("");
                    }
                });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

}
