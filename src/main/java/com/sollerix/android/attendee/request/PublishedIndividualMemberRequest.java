/*
 * Sends a PUT that sets an individual membership's directory visibility together with an email
 * address, and passes the reply's "value" object to the callback. Call create, then send.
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

public class PublishedIndividualMemberRequest extends BaseUrlRequest {
  private boolean showInDirectory;
  private Context requestContext;
  private String email;

  public PublishedIndividualMemberRequest(String url, Context context, boolean showInDirectory, String email, ResponseCallback<JSONObject> callback) {
    super(context, callback, url);
    this.requestContext = context;
    this.showInDirectory = showInDirectory;
    this.email = email;
  }

  public static PublishedIndividualMemberRequest create(long id, boolean showInDirectory, String email, Context context, ResponseCallback<JSONObject> callback) {
    // With id 7 the path is "/v1/publishedMembership/individualMember/7".
    String url = String.format("/v1/publishedMembership/individualMember/%s", id);
    return new PublishedIndividualMemberRequest(url, context, showInDirectory, email, callback);
  }

  @Override
  protected JSONObject getJsonBody() {
    JSONObject body = new JSONObject();
    try
    {
      body.put("showInDirectory", showInDirectory);
      // The email is nested inside an object, so the body has the form {"showInDirectory": true,
      // "emailAddress": {"value": <email>}}.
      JSONObject emailObject = new JSONObject();
      emailObject.put("value", email);
      body.put("emailAddress", emailObject);
    }catch (JSONException e) {
      // A JSONException is printed, and whatever keys were already put are still sent.
      e.printStackTrace();
    }
    return body;
  }

  public void send() {
    final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestContext, callback, Method.PUT, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        // The callback receives null when the reply has no "value" object.
        callback.onSuccess(response.optJSONObject("value"));
      }
    });
    RequestManager.getInstance(requestContext).addToRequestQueue(jsonObjectRequest);
  }
}
