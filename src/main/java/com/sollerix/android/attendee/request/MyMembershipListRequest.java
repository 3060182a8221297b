/*
 * Loads the signed-in user's memberships, grouped by organization, and builds an Organization tree
 * from the reply. send issues a bodiless GET to a fixed path through RequestManager and passes the
 * result of parseOrganizations to the callback. Parsing walks the organizations under value.data,
 * then each organization's memberships. Where the JSON has them, it fills in the membership type
 * with prices, the company, the renewal, the primary member and the member list. A missing or
 * empty array is treated like an absent section, leaving that field untouched.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.Membership;
import com.sollerix.android.attendee.models.MembershipCompany;
import com.sollerix.android.attendee.models.MembershipMember;
import com.sollerix.android.attendee.models.MembershipPrice;
import com.sollerix.android.attendee.models.MembershipRenew;
import com.sollerix.android.attendee.models.MembershipType;
import com.sollerix.android.attendee.models.Organization;
import com.sollerix.android.attendee.utils.ImageUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMembershipListRequest extends BaseUrlRequest {

    /**
     * The path has no parameters, so the factory takes only the context and callback.
     */
    public static MyMembershipListRequest create(Context context, ResponseCallback<List<Organization>> callback) {
        return new MyMembershipListRequest(context, callback);
    }

    private MyMembershipListRequest(Context context, ResponseCallback<List<Organization>> callback) {
        super(context, callback, "/v1/myMembershipList");
    }

    public void send() {
        JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.GET, url,
                getJsonBody(),  new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<Organization> result = parseOrganizations(response);
                callback.onSuccess(result);
            }
        });

        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    @Override
    protected JSONObject getJsonBody() {
        // The GET sends no body.
        return null;
    }

    /**
     * Each element of value.data becomes one Organization. A missing or empty "data" array yields
     * an empty list.
     */
    private List<Organization> parseOrganizations(JSONObject jsonObject) {
        List<Organization> result = new ArrayList<>();

        JSONObject jo = jsonObject.optJSONObject("value");
        Organization org;
        JSONArray orgs = jo.optJSONArray("data");

        if (orgs != null && orgs.length() > 0) {
            for (int i = 0; i < orgs.length(); i++) {
                org = new Organization();
                // The organization is added to the result before its fields are filled, just as
                // each membership is added to memberList before it is filled.
                result.add(org);
                JSONObject orgJson = orgs.optJSONObject(i);
                org.id = orgJson.optLong("organizationId");
                org.name = orgJson.optString("name");
                try {
                    // getJSONObject throws when "logo" is absent. The catch therefore handles the
                    // routine no-logo case by logging and setting the placeholder URL, and then
                    // parsing continues.
                    JSONObject logo = orgJson.getJSONObject("logo");
                    org.logoUrl = ImageUrls.getSizedImageUrl(context, logo.optString("uri"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    org.logoUrl = "aaa";
                }

                JSONArray memberships = orgJson.optJSONArray("memberships");
                // membershipList is assigned only when the array has at least one entry. Otherwise
                // the field keeps whatever default Organization gives it.
                if (memberships != null && memberships.length() > 0) {
                    List<Membership> memberList = new ArrayList<>();
                    org.membershipList = memberList;
                    for (int j = 0; j < memberships.length(); j++) {
                        JSONObject membJson = memberships.optJSONObject(j);
                        Membership memb = new Membership();
                        memberList.add(memb);
                        // The scalar fields use opt getters, so missing numbers become 0, strings
                        // "" and booleans false. For example, a membership without "endDate" gets
                        // endDate 0.
                        memb.id = membJson.optLong("id");
                        memb.status = membJson.optString("status");
                        memb.startDate = membJson.optLong("startDate");
                        memb.endDate = membJson.optLong("endDate");
                        memb.createdDate = membJson.optLong("createdOn");
                        memb.duration = membJson.optInt("duration");
                        memb.type = membJson.optString("type");
                        memb.showInDirectory = membJson.optBoolean("showInDirectory");

                        JSONObject membershipTypeJson = membJson.optJSONObject("membershipType");
                        if (membershipTypeJson != null) {
                            MembershipType mt = new MembershipType();
                            mt.title = membershipTypeJson.optString("title");
                            mt.approvalRequired = membershipTypeJson.optBoolean("approvalRequired");
                            mt.free = membershipTypeJson.optBoolean("free");
                            mt.description = membershipTypeJson.optString("description");
                            mt.memberLimit = membershipTypeJson.optInt("memberLimit");
                            JSONArray prices = membershipTypeJson.optJSONArray("prices");
                            if (prices != null && prices.length() > 0) {
                                // priceList is created only when "prices" is non-empty, so a type
                                // with no prices keeps its default list field.
                                mt.priceList = new ArrayList<>();
                                for (int k = 0; k < prices.length(); k++) {
                                    JSONObject membershipTypePrice = prices.optJSONObject(k);
                                    MembershipPrice mp = new MembershipPrice();
                                    // optDouble returns NaN when "price" is missing, not 0.
                                    mp.price = membershipTypePrice.optDouble("price");
                                    mp.currency = membershipTypePrice.optString("currency");
                                    mt.priceList.add(mp);
                                }
                            }
                            memb.membershipType = mt;
                        }

                        JSONObject company = membJson.optJSONObject("company");
                        if (company != null) {
                            MembershipCompany comp = new MembershipCompany();
                            comp.phone = company.optString("phone");
                            comp.industryCode = company.optString("industryCode");
                            comp.name = company.optString("name");
                            comp.email = company.optString("email");
                            comp.websiteAddress = company.optString("websiteAddress");
                            memb.company = comp;
                        }

                        JSONObject renew = membJson.optJSONObject("renewal");
                        if (renew != null) {
                            MembershipRenew reNewal = new MembershipRenew();
                            reNewal.id = renew.optLong("id");
                            reNewal.status = renew.optString("status");
                            // The renewal's membership type copies only approvalRequired and free.
                            // Title, description, memberLimit and prices stay at their defaults
                            // there, unlike the main membershipType above.
                            JSONObject joType = renew.optJSONObject("membershipType");
                            if (joType != null) {
                                MembershipType type = new MembershipType();
                                type.approvalRequired = joType.optBoolean("approvalRequired");
                                type.free = joType.optBoolean("free");
                                reNewal.membershipType = type;
                            }
                            memb.renew = reNewal;
                        }

                        JSONObject primaryMemberJson = membJson.optJSONObject("primaryMember");
                        if (primaryMemberJson != null) {
                            // The primary member fills the same fields as list members except
                            // createdDate and isPrimary, which are read only for entries in
                            // "members".
                            MembershipMember primaryMember = new MembershipMember();
                            primaryMember.id = primaryMemberJson.optLong("id");
                            primaryMember.userId = primaryMemberJson.optLong("userId");
                            primaryMember.firstName = primaryMemberJson.optString("givenName");
                            primaryMember.lastName = primaryMemberJson.optString("familyName");
                            primaryMember.phone = primaryMemberJson.optString("phone");
                            primaryMember.companyName = primaryMemberJson.optString("companyName");
                            primaryMember.email = primaryMemberJson.optString("email");
                            primaryMember.status = primaryMemberJson.optString("status");
                            primaryMember.position = primaryMemberJson.optString("positionTitle");
                            memb.primaryMember = primaryMember;
                        }

                        JSONArray memberArray = membJson.optJSONArray("members");

                        if (memberArray != null && memberArray.length() > 0) {
                            // memberList is created only for a non-empty "members" array. The
                            // primary member is parsed separately and is not added to this list by
                            // this code.
                            memb.memberList = new ArrayList<>();
                            for (int k = 0; k < memberArray.length(); k++) {
                                JSONObject membInfo = memberArray.optJSONObject(k);
                                MembershipMember member = new MembershipMember();
                                member.id = membInfo.optLong("id");
                                member.userId = membInfo.optLong("userId");
                                member.firstName = membInfo.optString("givenName");
                                member.lastName = membInfo.optString("familyName");
                                member.phone = membInfo.optString("phone");
                                member.companyName = membInfo.optString("companyName");
                                member.email = membInfo.optString("email");
                                member.status = membInfo.optString("status");
                                member.position = membInfo.optString("positionTitle");
                                member.createdDate = membInfo.optLong("createdOn");
                                // isPrimary comes from each member's "primary" flag, so the list
                                // can mark which entry is the primary member.
                                member.isPrimary = membInfo.optBoolean("primary");
                                memb.memberList.add(member);
                            }
                        }

                    }
                }
            }
        }
        return result;
    }
}
