/*
 * Loads the current user's pending membership invitations with a GET request and groups them by
 * organization for the callback. The URL is fixed, so create only forwards the context and
 * callback to the private constructor. enqueue posts the request through the shared queue, and the
 * listener passes the whole response to parseOrganizations, which reads "value"."data" and builds
 * one Organization per entry with its logo URL and invitation list.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.MembershipInvitation;
import com.sollerix.android.attendee.models.Organization;
import com.sollerix.android.attendee.utils.ImageUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipInvitationRequest extends BaseUrlRequest<List<Organization>> {

    public static MembershipInvitationRequest create(Context context, ResponseCallback<List<Organization>> callback) {
        return new MembershipInvitationRequest(context, callback);
    }

    /**
     * The constructor is private, so instances are made only through create.
     */
    private MembershipInvitationRequest(Context context, ResponseCallback<List<Organization>> callback) {
        super(context, callback, "/v1/myMembershipInvitations");
    }

    public void enqueue() {
        JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.GET, url, getJsonBody(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                List<Organization> organizations = parseOrganizations(response);
                callback.onSuccess(organizations);
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    private List<Organization> parseOrganizations(final JSONObject response) {
        List<Organization> organizations = new ArrayList<>();

        // Expects the array at value.data; when "data" is absent or empty the result is an empty
        // list.
        JSONArray jsonArray = response.optJSONObject("value").optJSONArray("data");
        if (jsonArray != null && jsonArray.length() > 0) {

            for (int i = 0; i < jsonArray.length(); i++) {
                Organization organization = new Organization();
                // The organization is added before its fields are set, which is fine because the
                // list holds the same object that is filled below.
                organizations.add(organization);
                JSONObject obj = jsonArray.optJSONObject(i);
                organization.id = obj.optLong("organizationId");
                organization.name = obj.optString("name");
                // getJSONObject throws when "logo" is missing or not an object, so the catch is
                // the path for organizations without a logo.
                try {
                    JSONObject logoUrl = obj.getJSONObject("logo");
                    String url = logoUrl.optString("uri");
                    // The raw logo uri is turned into a sized image URL before it is stored.
                    organization.logoUrl = ImageUrls.getSizedImageUrl(context, url);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Placeholder value when the organization has no logo
                    organization.logoUrl = "aaa";
                }

                JSONArray membershipInvitations = obj.optJSONArray("membershipInvitations");
                // The invitation list is attached only when invitations exist; otherwise the
                // organization keeps its default value for membershipInvitationList.
                if (membershipInvitations != null && membershipInvitations.length() > 0) {
                    List<MembershipInvitation> membershipInvitationList = new ArrayList<MembershipInvitation>();
                    organization.membershipInvitationList = membershipInvitationList;
                    for (int j = 0; j < membershipInvitations.length(); j++) {

                        JSONObject mInvitationObj = membershipInvitations.optJSONObject(j);
                        MembershipInvitation membershipInvitation = new MembershipInvitation();
                        membershipInvitationList.add(membershipInvitation);
                        // optLong and optInt give 0 for a missing id or membershipId, and
                        // optString gives "" for a missing code.
                        membershipInvitation.id = mInvitationObj.optLong("id");
                        membershipInvitation.membershipId = mInvitationObj.optInt("membershipId");
                        membershipInvitation.verificationCode = mInvitationObj.optString("verificationCode");
                    }

                }

            }
        }
        return organizations;
    }

    @Override
    protected JSONObject getJsonBody() {
        return null;
    }
}
