/*
 * Invites a person to a membership application by POSTing their name and email, then turns the
 * server's reply into a MembershipMember. create builds the application-specific path, and the
 * constructor keeps the three strings. getJsonBody builds the body, and send queues the POST
 * through RequestManager. Its listener runs parseMember on the reply and passes the result to the
 * callback.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.MembershipMember;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitedMemberRequest extends BaseUrlRequest {
    private String givenName;
    private String familyName;
    private String email;

    private InvitedMemberRequest(String url, String firstName, String lastName, String email, Context context,
                                 ResponseCallback<MembershipMember> callback) {
        super(context, callback, url);
        this.givenName = firstName;
        this.familyName = lastName;
        this.email = email;
    }

    public static InvitedMemberRequest create(long applicationId, String firstName, String lastName, String email,
                                              Context context, ResponseCallback<MembershipMember> callback) {
        // applicationId 42 yields "/v1/publishedMembership/application/42/invitedMemberList".
        String url = String.format("/v1/publishedMembership/application/%s/invitedMemberList", applicationId);
        return new InvitedMemberRequest(url, firstName, lastName, email, context, callback);
    }

    @Override
    protected JSONObject getJsonBody() {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject emailAddress = new JSONObject();
            // The email is nested, giving {"familyName": ..., "givenName": ..., "emailAddress":
            // {"value": email}}. With org.json, putting a null value leaves that key out rather
            // than sending null.
            emailAddress.put("value", email);
            jsonObject.put("familyName", familyName);
            jsonObject.put("givenName", givenName);
            jsonObject.put("emailAddress", emailAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public void send() {
        JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.POST, url, getJsonBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MembershipMember member = parseMember(response);
                        callback.onSuccess(member);
                    }
                });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Reads the member from the reply's "value" object. If that object is absent, the method still
     * returns a new MembershipMember with default fields, so the callback never receives null.
     */
    private MembershipMember parseMember(JSONObject jsonObject) {
        MembershipMember member = new MembershipMember();

        JSONObject valueJson = jsonObject.optJSONObject("value");
        if (valueJson != null) {
            // The opt getters fall back to 0, "" or false for missing keys, so a sparse reply
            // fills defaults instead of throwing.
            member.id = valueJson.optLong("id");
            member.firstName = valueJson.optString("givenName");
            member.lastName = valueJson.optString("familyName");
            // The reply's email is read from a flat "email" key, while the request sends it nested
            // under emailAddress.value.
            member.email = valueJson.optString("email");
            member.status = valueJson.optString("status");
            member.createdDate = valueJson.optLong("createdOn");
            member.isPrimary = valueJson.optBoolean("primary");
            // Position is not read from the reply; it is set to an empty string.
            member.position = "";
        }
        return member;
    }
}
