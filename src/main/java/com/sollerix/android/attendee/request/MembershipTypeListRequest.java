/*
 * Loads the published membership types of an organization with a GET request and converts the
 * "value" array into MembershipType objects with their prices for the callback. create builds a
 * URL that asks for one page of up to 1000 types starting at offset 0, enqueue sends it with no
 * body through the shared queue, and parseMembershipTypes builds the list in server order.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.MembershipPrice;
import com.sollerix.android.attendee.models.MembershipType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembershipTypeListRequest extends BaseUrlRequest<List<MembershipType>> {

    private Context mContext;

    public MembershipTypeListRequest(Context context, ResponseCallback<List<MembershipType>> callback, String url) {
        super(context, callback, url);
        this.mContext = context;
    }

    public static MembershipTypeListRequest create(long organizationId, Context context, ResponseCallback<List<MembershipType>> callback) {
        // Only the first page is requested, so an organization with more than 1000 published types
        // gets just the first 1000.
        String url = String.format("/v1/organization/%s/publishedMembershipTypeList?pageSize=1000&offset=0", organizationId);
        return new MembershipTypeListRequest(context, callback, url);
    }

    public void enqueue() {
        Response.Listener<JSONObject> loadEventListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Here "value" is an array, not an object; when it is missing the parser receives
                // null and returns an empty list.
                JSONArray jsonArray = response.optJSONArray("value");
                callback.onSuccess(parseMembershipTypes(jsonArray));


            }


        };

        JsonObjectRequest request = new JsonObjectRequest(mContext, callback, Request.Method.GET, this.url, getJsonBody(), loadEventListener);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
    }

    private List<MembershipType> parseMembershipTypes(JSONArray jsonArray) {
        List<MembershipType> membershipTypeList = new ArrayList<MembershipType>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                MembershipType membershipType = new MembershipType();
                // Missing keys fall back to the org.json defaults: "" for strings, 0 for ints and
                // false for booleans.
                membershipType.title = object.optString("title");
                membershipType.status = object.optString("status");
                membershipType.orgId = object.optInt("organizationId");
                membershipType.approvalRequired = object.optBoolean("approvalRequired");
                membershipType.free = object.optBoolean("free");
                membershipType.duration = object.optInt("duration");
                membershipType.type = object.optString("type");
                membershipType.id = object.optInt("id");
                membershipType.memberLimit = object.optInt("memberLimit");
                membershipType.description = object.optString("description");
                // Every type starts with its description hidden, whatever the server sends.
                membershipType.isShowDescription = false;
                JSONArray prices = object.optJSONArray("prices");
                // priceList is assigned only when prices exist, so a type without prices keeps its
                // default value for that field.
                if (prices != null && prices.length() > 0) {
                    List<MembershipPrice> priceList = new ArrayList<MembershipPrice>();
                    for (int j = 0; j < prices.length(); j++) {
                        JSONObject priceObj = prices.optJSONObject(j);
                        MembershipPrice price = new MembershipPrice();
                        price.id = priceObj.optInt("id");
                        // optDouble yields NaN when "price" is missing or not numeric.
                        price.price = priceObj.optDouble("price");
                        price.currency = priceObj.optString("currency");
                        priceList.add(price);
                    }
                    membershipType.priceList = priceList;
                }
                membershipTypeList.add(membershipType);
            }

        }
        return membershipTypeList;
    }

    @Override
    protected JSONObject getJsonBody() {
        return null;
    }
}
