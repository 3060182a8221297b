/*
 * Loads an organization's subscription subjects with a GET request and turns each JSON entry into
 * a SubscribeSetting. Entries flagged member-only are dropped unless the caller asked for them.
 * create() builds the URL and stores the include flag on the instance, and enqueue() queues the
 * request through RequestManager. parseSettings() filters the reply before it passes the list to
 * callback.onSuccess.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.bean.SubscribeSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectSubscriptionListRequest extends BaseUrlRequest {

  /**
   * Per instance, so each request keeps its own value. create() sets it, and parseSettings reads it
   * when the response arrives.
   */
  private boolean includeMemberOnly;

  private SubjectSubscriptionListRequest(String url, Context context,
      ResponseCallback callback) {
    super(context, callback, url);

  }

  /**
   * The organizationName parameter is not used. The flag is set after construction, so enqueue()
   * should be called on the instance that create() returns.
   */
  public static SubjectSubscriptionListRequest create(long orgId, String organizationName,
      boolean includeMember, Context context, ResponseCallback<List<SubscribeSetting>> callback) {
    String url = String
        .format("/v1/connect/subjectSubscriptionList/organization/%s", orgId);
    SubjectSubscriptionListRequest request =
        new SubjectSubscriptionListRequest(url, context, callback);
    request.includeMemberOnly = includeMember;
    return request;

  }

  public void enqueue() {
    JsonObjectRequest request = new JsonObjectRequest(context, callback,
        Request.Method.GET, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        List<SubscribeSetting> settings = parseSettings(response);
        callback.onSuccess(settings);

      }
    });

    RequestManager.getInstance(context).addToRequestQueue(request);

  }

  /**
   * The list keeps the server's order minus any skipped entries.
   */
  private List<SubscribeSetting> parseSettings(JSONObject jsonObject) {
    List<SubscribeSetting> settings = new ArrayList<>(0);
    JSONArray jsonArray = jsonObject.optJSONArray("value");
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject obj = jsonArray.optJSONObject(i);
      // SubscribeSetting reads its own fields, memberOnly among them, from the JSON object.
      SubscribeSetting setting = new SubscribeSetting(obj);
      // With includeMemberOnly false, member-only settings are dropped. For example, three entries
      // with one member-only give two. With it true, all three are kept.
      if (!includeMemberOnly && setting.memberOnly) {
        continue;
      }
      settings.add(setting);
    }

    return settings;
  }


  /**
   * Returns null, so the GET is sent with no body.
   */
  @Override
  protected JSONObject getJsonBody() {
    return null;
  }
}
