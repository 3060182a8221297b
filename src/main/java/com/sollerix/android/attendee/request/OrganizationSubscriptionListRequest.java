/*
 * Lists the organizations the user is subscribed to, from a fixed endpoint, and maps each to an
 * Organization with its id, name, logo and member flag. enqueue() queues a GET through
 * RequestManager, and the listener passes the parsed list to callback.onSuccess.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.Organization;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationSubscriptionListRequest extends BaseUrlRequest {

  public static OrganizationSubscriptionListRequest create(Context context,
      ResponseCallback<List<Organization>> callback) {
    return new OrganizationSubscriptionListRequest(context, callback);
  }

  /**
   * The path takes no parameters, so every instance targets the same endpoint.
   */
  private OrganizationSubscriptionListRequest(Context context,
      ResponseCallback callback) {
    super(context, callback, "/v1/connect/organizationSubscriptionList");
  }

  /**
   * Builds {"projection":[]}, an empty projection, and enqueue() passes it along with the GET.
   */
  @Override
  protected JSONObject getJsonBody() {
    JSONObject jsonObject = new JSONObject();
    try {
      final JSONArray jsonArray = new JSONArray();
      jsonObject.put("projection", jsonArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  public void enqueue() {
    JsonObjectRequest request = new JsonObjectRequest(context, callback,
        Request.Method.GET, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        List<Organization> organizations = parseOrganizations(response);
        callback.onSuccess(organizations);
      }
    });
    RequestManager.getInstance(context).addToRequestQueue(request);
  }

  /**
   * Returns one Organization per element of "value", in order.
   */
  private List<Organization> parseOrganizations(JSONObject jsonObject) {
    List<Organization> organizations = new ArrayList<>(0);
    final JSONArray organizationArray = jsonObject.optJSONArray("value");
    for (int i = 0; i < organizationArray.length(); i++) {
      Organization organization = new Organization();
      JSONObject organizationJsonObject = organizationArray.optJSONObject(i);
      organization.id = (organizationJsonObject.optLong("id"));
      organization.name = (organizationJsonObject.optString("name"));
      JSONObject logoObj = organizationJsonObject.optJSONObject("logo");
      // logoUrl is assigned only when a "logo" object exists.
      if (logoObj != null) {
        organization.logoUrl = (logoObj.optString("uri"));
      }
      // The server's "member" flag becomes isMember, and is false when absent.
      organization.isMember = (organizationJsonObject.optBoolean("member"));
      organizations.add(organization);
    }
    return organizations;
  }
}
