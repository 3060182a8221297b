/*
 * Loads the user's memberships in one organization with a GET request and maps the nested JSON
 * reply to Membership models. create() formats the URL, enqueue() queues the request through
 * RequestManager, and the response listener runs parseMemberships() before passing the list to
 * callback.onSuccess. The parser reads only the first entry of value.data. The organization name
 * and logo found there are copied onto every membership, and each membership's type, company,
 * renewal, primary member and member list come from its own JSON object.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembershipListRequest extends BaseUrlRequest {

  /**
   * An orgId of 12 yields "/v1/myMembershipList/organization/12".
   */
  public static MembershipListRequest create(long orgId, Context context,
      ResponseCallback<List<Membership>> callback) {
    String url = String
        .format("/v1/myMembershipList/organization/%s", orgId);
    return new MembershipListRequest(url, context, callback);
  }

  private MembershipListRequest(String url, Context context,
      ResponseCallback<List<Membership>> callback) {
    super(context, callback, url);
  }

  /**
   * Success is reported only after parseMemberships finishes. The callback receives a list that
   * may be empty.
   */
  public void enqueue() {
    JsonObjectRequest request = new JsonObjectRequest(context, callback,
        Request.Method.GET, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        List<Membership> memberships = parseMemberships(response);
        callback.onSuccess(memberships);
      }
    });
    RequestManager.getInstance(context).addToRequestQueue(request);
  }

  /**
   * Returns an empty list when the "memberships" array is missing or empty. Otherwise it returns
   * one Membership per array element, in the server's order.
   */
  private List<Membership> parseMemberships(JSONObject jsonObject) {
    List<Membership> memberships = new ArrayList<>(0);
    // The path is value → data → element 0 → memberships. Any further elements in "data" are
    // ignored.
    JSONArray jsonArray = jsonObject.optJSONObject("value").
        optJSONArray("data").optJSONObject(0).optJSONArray("memberships");
    // The name is read once, outside the loop, and shared by every membership built below.
    String orgName = jsonObject.optJSONObject("value").
        optJSONArray("data").optJSONObject(0).optString("name");
    if (jsonArray != null && jsonArray.length() > 0) {
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject obj = jsonArray.optJSONObject(i);
        Membership membership = new Membership();
        // The dates are taken as raw longs, and optLong gives 0 when a field is absent.
        membership.id = obj.optLong("id");
        membership.status = obj.optString("status");
        membership.startDate = obj.optLong("startDate");
        membership.endDate = obj.optLong("endDate");
        membership.createdDate = obj.optLong("createdOn");
        membership.duration = obj.optInt("duration");
        membership.type = obj.optString("type");
        membership.orgName = orgName;
        membership.showInDirectory = obj.optBoolean("showInDirectory");
        // The logo is read from the same data[0] object on every iteration, so all memberships get
        // the same URL. When there is no logo, the URL is "" rather than null.
        JSONObject orgObj = jsonObject.optJSONObject("value").optJSONArray("data")
            .optJSONObject(0).optJSONObject("logo");
        if (orgObj != null) {
          membership.orgLogoUrl = orgObj.optString("uri");
        } else {
          membership.orgLogoUrl = "";
        }

        membership.purchaserEmail = obj.optString("purchaserEmail");
        membership.purchaserPhone = obj.optString("purchaserPhone");
        membership.purchaserGivenName = obj.optString("purchaserGivenName");
        membership.purchaserFamilyName = obj.optString("purchaserFamilyName");
        membership.purchaserPositionTitle = obj.optString("purchaserPositionTitle");

        // When "membershipType" is absent, membership.membershipType is not assigned here.
        JSONObject membershipTypeObj = obj.optJSONObject("membershipType");

        if (membershipTypeObj != null) {
          MembershipType membershipType = new MembershipType();
          membershipType.title = membershipTypeObj.optString("title");

          membershipType.approvalRequired = membershipTypeObj.optBoolean("approvalRequired");
          membershipType.free = membershipTypeObj.optBoolean("free");
          membershipType.description = membershipTypeObj.optString("description");
          membershipType.memberLimit = membershipTypeObj.optInt("memberLimit");
          membershipType.id = membershipTypeObj.optInt("id");

          JSONArray pricesArray = membershipTypeObj.optJSONArray("prices");
          // priceList is created only when at least one price exists. An empty or missing "prices"
          // array leaves it unassigned.
          if (pricesArray != null && pricesArray.length() > 0) {
            membershipType.priceList = new ArrayList<>(0);
            for (int j = 0; j < pricesArray.length(); j++) {
              JSONObject price = pricesArray.optJSONObject(j);
              MembershipPrice membershipPrice = new MembershipPrice();
              // optDouble yields NaN when "price" is missing.
              membershipPrice.price = price.optDouble("price");
              membershipPrice.currency = price.optString("currency");
              membershipType.priceList.add(membershipPrice);
            }
          }
          membership.membershipType = membershipType;
        }

        JSONObject companyObj = obj.optJSONObject("company");
        if (companyObj != null) {
          MembershipCompany company = new MembershipCompany();
          company.id = companyObj.optInt("id");
          company.phone = companyObj.optString("phone");
          company.industryCode = companyObj.optString("industryCode");
          company.name = companyObj.optString("name");
          company.email = companyObj.optString("email");
          company.websiteAddress = companyObj.optString("websiteAddress");
          company.showInDirectory = companyObj.optBoolean("showInDirectory");
          membership.company = company;
        }
        //renewal object
        JSONObject renewObj = obj.optJSONObject("renewal");
        // The renewal keeps only its id and status, plus a type that carries just the
        // approvalRequired and free flags. The title, prices and the other type fields are not
        // copied.
        if (renewObj != null) {
          MembershipRenew membershipRenew = new MembershipRenew();
          membershipRenew.id = renewObj.optLong("id");
          membershipRenew.status = renewObj.optString("status");
          JSONObject membershipTypeRenewObj = renewObj.optJSONObject("membershipType");
          if (membershipTypeRenewObj != null) {
            MembershipType membershipType = new MembershipType();
            membershipType.approvalRequired = membershipTypeRenewObj.optBoolean("approvalRequired");
            membershipType.free = membershipTypeRenewObj.optBoolean("free");
            membershipRenew.membershipType = membershipType;
          }
          membership.renew = membershipRenew;
        }
        JSONObject primaryMemberObj = obj.optJSONObject("primaryMember");
        // The primary member is mapped from fewer fields than entries in "members": createdDate,
        // isPrimary and showInDirectory are not set here.
        if (primaryMemberObj != null) {
          MembershipMember primaryMember = new MembershipMember();
          primaryMember.id = primaryMemberObj.optLong("id");
          primaryMember.userId = primaryMemberObj.optLong("userId");
          primaryMember.firstName = primaryMemberObj.optString("givenName");
          primaryMember.lastName = primaryMemberObj.optString("familyName");
          primaryMember.phone = primaryMemberObj.optString("phone");
          primaryMember.companyName = primaryMemberObj.optString("companyName");
          primaryMember.email = primaryMemberObj.optString("email");
          primaryMember.status = primaryMemberObj.optString("status");
          primaryMember.position = primaryMemberObj.optString("positionTitle");
          membership.primaryMember = primaryMember;
        }
        JSONArray membersArray = obj.optJSONArray("members");
        // memberList is assigned only when "members" has at least one element, like priceList
        // above.
        if (membersArray != null && membersArray.length() > 0) {
          membership.memberList = new ArrayList<>(0);
          for (int j = 0; j < membersArray.length(); j++) {
            JSONObject memberObj = membersArray.optJSONObject(j);
            MembershipMember member = new MembershipMember();
            member.id = memberObj.optLong("id");
            member.userId = memberObj.optLong("userId");
            member.firstName = memberObj.optString("givenName");
            member.lastName = memberObj.optString("familyName");
            member.phone = memberObj.optString("phone");
            member.companyName = memberObj.optString("companyName");
            member.email = memberObj.optString("email");
            member.status = memberObj.optString("status");
            member.position = memberObj.optString("positionTitle");
            member.createdDate = memberObj.optLong("createdOn");
            // Each member's "primary" flag is kept, so the primary member can also appear in this
            // list alongside the separate primaryMember field.
            member.isPrimary = memberObj.optBoolean("primary");
            member.showInDirectory = memberObj.optBoolean("showInDirectory");
            membership.memberList.add(member);
          }
        }
        memberships.add(membership);
      }
    }
    return memberships;
  }

  /**
   * Returns null, so the GET carries no JSON body.
   */
  @Override
  protected JSONObject getJsonBody() {
    return null;
  }
}
