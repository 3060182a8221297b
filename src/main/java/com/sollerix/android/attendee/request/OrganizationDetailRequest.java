/*
 * Fetches one organization's details with a POST whose body holds a "projection" list of extra
 * fields, then maps the reply to an Organization with its address, contact values and social media
 * accounts. create() formats the URL from the id, enqueue() queues the request through
 * RequestManager, and the listener passes the parsed result to callback.onSuccess.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.Country;
import com.sollerix.android.attendee.models.Location;
import com.sollerix.android.attendee.models.Organization;
import com.sollerix.android.attendee.models.SocialMediaAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationDetailRequest extends BaseUrlRequest {

  public static OrganizationDetailRequest create(long organizationId, Context context,
      ResponseCallback<Organization> callback) {
    String url = String
        .format("/v1/organization/%s", organizationId);
    return new OrganizationDetailRequest(context, callback, url);
  }

  private OrganizationDetailRequest(Context context,
      ResponseCallback<Organization> callback, String url) {
    super(context, callback, url);
  }

  /**
   * Asks the server to include "socialMediaAccounts" and "membershipEnabled", which
   * parseOrganization reads below. The body is
   * {"projection":["socialMediaAccounts","membershipEnabled"]}.
   */
  @Override
  protected JSONObject getJsonBody() {
    JSONObject jsonObject = new JSONObject();
    try {
      final JSONArray jsonArray = new JSONArray();
      jsonArray.put("socialMediaAccounts");
      jsonArray.put("membershipEnabled");
      jsonObject.put("projection", jsonArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  /**
   * Uses POST so that the projection body is sent.
   */
  public void enqueue() {
    JsonObjectRequest request = new JsonObjectRequest(context, callback,
        Request.Method.POST, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        Organization organization = parseOrganization(response);
        callback.onSuccess(organization);
      }
    });
    RequestManager.getInstance(context).addToRequestQueue(request);
  }

  /**
   * Reads everything from the "value" object. String fields that are absent become "" through
   * optString, and membershipEnabled becomes false when absent.
   */
  private Organization parseOrganization(JSONObject jsonObject) {
    Organization orgObj = new Organization();
    JSONObject organizationObj = jsonObject.optJSONObject("value");
    orgObj.id = organizationObj.optLong("id");
    orgObj.name = organizationObj.optString("name");
    JSONObject logoObj = organizationObj.optJSONObject("logo");
    if (logoObj != null) {
      orgObj.logoUrl = logoObj.optString("uri");
    }
    orgObj.about = organizationObj.optString("about");
    // The email and phone are each wrapped in an object, and the text sits under its "value" key.
    JSONObject emailObj = organizationObj.optJSONObject("emailAddress");
    if (emailObj != null) {
      orgObj.email = emailObj.optString("value");
    }
    JSONObject phoneObj = organizationObj.optJSONObject("phoneNumber");
    if (phoneObj != null) {
      orgObj.phone = phoneObj.optString("value");
    }
    orgObj.webAddress = organizationObj.optString("websiteAddress");
    orgObj.membershipEnabled = organizationObj.optBoolean("membershipEnabled");

    // The Location and Country objects are created and attached before the address is checked. A
    // reply with no "address" still gives non-null location and country with empty fields.
    Location location = new Location();
    orgObj.location = location;
    Country country = new Country();
    location.country = country;
    JSONObject addressObj = organizationObj.optJSONObject("address");
    if (addressObj != null) {
      location.streetAddress = addressObj.optString("streetAddress");
      location.cityName = addressObj.optString("cityName");
      location.province = addressObj.optString("province");
      location.zipCode = addressObj.optString("zipCode");
      JSONObject countryObj = addressObj.optJSONObject("country");
      if (countryObj != null) {
        country.code = countryObj.optString("code");
        country.name = countryObj.optString("name");
      }
    }

    // The list is stored on the organization right away, so it is empty rather than null when
    // "socialMediaAccounts" is absent.
    List<SocialMediaAccount> socialMediaAccounts = orgObj.socialMediaAccountList = new ArrayList<>();
    final JSONArray socialMediaArray = organizationObj.optJSONArray("socialMediaAccounts");
    if (socialMediaArray != null) {
      for (int i = 0; i < socialMediaArray.length(); i++) {
        SocialMediaAccount account = new SocialMediaAccount();
        JSONObject jsonObj = socialMediaArray.optJSONObject(i);
        account.id = jsonObj.optLong("id");
        account.identifier = jsonObj.optString("identifier");
        // The platform is stored as the "code" string of the nested "platform" object.
        account.platform = jsonObj.optJSONObject("platform").optString("code");
        socialMediaAccounts.add(account);
      }
    }
    return orgObj;
  }
}
