/*
 * GETs the organization subscription list and returns one SubscribedOrg per entry of the reply's
 * "value" array, each carrying only the organization id. The callback is a raw ResponseCallback,
 * so the list is passed to onSuccess without generic type checking. Call create, then fetch.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.sollerix.android.attendee.models.SubscribedOrg;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscribedOrgListRequest extends BaseUrlRequest {


  public static SubscribedOrgListRequest create(Context context, ResponseCallback callback) {
    return new SubscribedOrgListRequest(context, callback);
  }

  private SubscribedOrgListRequest(Context context, ResponseCallback callback) {
    super(context, callback, "/v1/connect/organizationSubscriptionList");
  }

  public void fetch() {
    // getJsonBody returns null, so the GET has no body.
    final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(context, callback, Method.GET, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        List<SubscribedOrg> subscribedOrgs = parseSubscribedOrgs(response);
        callback.onSuccess(subscribedOrgs);
      }
    });
    RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
  }

  @Override
  protected JSONObject getJsonBody() {
    return null;
  }

  /**
   * The list keeps the server's array order, and an empty "value" array yields an empty list.
   */
  private List<SubscribedOrg> parseSubscribedOrgs(JSONObject jsonObject) {
    List<SubscribedOrg> subscribedOrgs = new ArrayList<>();
    JSONArray array = jsonObject.optJSONArray("value");
    for (int i = 0; i < array.length(); i++) {
      JSONObject object = array.optJSONObject(i);
      // The id is read with optInt, so an entry without an id produces an orgId of 0.
      int orgId = object.optInt("id");

      SubscribedOrg subscribedOrg = new SubscribedOrg();
      subscribedOrg.orgId = orgId;
      subscribedOrgs.add(subscribedOrg);
    }
    return subscribedOrgs;
  }
}
