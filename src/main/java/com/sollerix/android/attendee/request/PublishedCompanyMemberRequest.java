/*
 * Sends a PUT that sets whether a company membership appears in the directory, and passes the
 * reply's "value" object to the callback. Call create, then send. The body holds only the
 * showInDirectory flag.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishedCompanyMemberRequest extends BaseUrlRequest {
  private boolean showInDirectory;
  private Context requestContext;

  public PublishedCompanyMemberRequest(String url, Context context, boolean showInDirectory, ResponseCallback<JSONObject> callback) {
    super(context, callback, url);
    this.requestContext = context;
    this.showInDirectory = showInDirectory;
  }

  public static PublishedCompanyMemberRequest create(long id, boolean showInDirectory, Context context, ResponseCallback<JSONObject> callback) {
    // With id 7 the path is "/v1/publishedMembership/companyMember/7".
    String url = String.format("/v1/publishedMembership/companyMember/%s", id);
    return new PublishedCompanyMemberRequest(url, context, showInDirectory, callback);
  }

  @Override
  protected JSONObject getJsonBody() {
    JSONObject body = new JSONObject();
    try
    {
      body.put("showInDirectory", showInDirectory);
    }catch (JSONException e) {
      // A JSONException is only printed, and the empty body is still sent.
      e.printStackTrace();
    }
    return body;
  }

  public void send() {
    final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestContext, callback, Method.PUT, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        // optJSONObject yields null when "value" is missing or is not an object, so onSuccess can
        // receive null.
        callback.onSuccess(response.optJSONObject("value"));
      }
    });
    RequestManager.getInstance(requestContext).addToRequestQueue(jsonObjectRequest);
  }
}
