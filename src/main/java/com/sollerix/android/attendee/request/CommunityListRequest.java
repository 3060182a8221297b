/*
 * Fetches the membership-directory list of communities with a GET request and hands the parsed
 * list to the callback. sendRequest builds a JsonObjectRequest with no body and adds it to the
 * shared RequestManager queue. On a response it runs parseCommunities over the whole JSON object
 * and passes the result to callback.onSuccess.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.bean.MembershipDirectory;
import com.sollerix.android.attendee.models.Community;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityListRequest extends BaseUrlRequest {
    public CommunityListRequest(Context context, ResponseCallback<List<Community>> callback, String url) {
        super(context, callback, url);
    }

    /**
     * The path is fixed and takes no parameters.
     */
    public static CommunityListRequest create(Context context, ResponseCallback<List<Community>> callback) {
        String url = "/v1/connect/organizationSubscriptionList/membershipDirectory";
        return new CommunityListRequest(context, callback, url);
    }

    public void sendRequest() {
        JsonObjectRequest request = new JsonObjectRequest(context,
                callback,
                Request.Method.GET,
                url,
                getJsonBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<Community> communities = parseCommunities(response);
                        callback.onSuccess(communities);
                    }
                });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Reads the "value" array. A null body, a missing array and an empty array all give an empty
     * list, never null.
     */
    private List<Community> parseCommunities(JSONObject body) {
        List<Community> communities = new ArrayList<>();

        if (body != null) {
            JSONArray communitiesArray = body.optJSONArray("value");
            if (communitiesArray != null && communitiesArray.length() > 0) {
                for (int i = 0; i < communitiesArray.length(); i++) {
                    Community community = new Community();
                    JSONObject communityObj = communitiesArray.optJSONObject(i);
                    // order records the community's position in the response array, counting from
                    // 0.
                    community.order = i;
                    community.member = communityObj.optBoolean("member");
                    community.id = communityObj.optLong("id");
                    JSONObject logoObj = communityObj.optJSONObject("logo");
                    if (logoObj != null) {
                        // logoUrl stays unset when the "logo" object is absent.
                        community.logoUrl = logoObj.optString("uri");
                    }
                    community.websiteAddress = communityObj.optString("websiteAddress");
                    community.shortName = communityObj.optString("shortName");
                    community.name = communityObj.optString("name");
                    JSONArray memberArray = communityObj.optJSONArray("individualMembers");
                    List<MembershipDirectory> membershipDirectoryList = new ArrayList<>();
                    // The list is attached before it is filled, so a community without
                    // "individualMembers" still gets an empty list.
                    community.membershipDirectoryList = membershipDirectoryList;
                    if (memberArray != null && memberArray.length() > 0) {
                        for (int j = 0; j < memberArray.length(); j++) {
                            JSONObject memberObj = memberArray.optJSONObject(j);
                            MembershipDirectory directory = new MembershipDirectory();
                            membershipDirectoryList.add(directory);
                            directory.familyName = memberObj.optString("familyName");
                            directory.givenName = memberObj.optString("givenName");
                            JSONObject avatarObj = memberObj.optJSONObject("image");
                            if (avatarObj != null) {
                                directory.headUrl = avatarObj.optString("uri");
                            }
                            // The check runs after the member has been added, so indices 0 through
                            // 7 are kept. At j = 7 the eighth member is added, and then 7 > 6 ends
                            // the loop, which caps each community at eight members.
                            if (j > 6) break;
                        }
                    }
                    communities.add(community);
                }
            }
        }
        return communities;
    }

    @Override
    protected JSONObject getJsonBody() {
        return null;
    }
}
