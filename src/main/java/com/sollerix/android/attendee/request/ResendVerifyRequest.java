/*
 * Posts an email address to the resend-verification endpoint and reports completion to the
 * callback as an empty string, without reading the reply. Call create, then send.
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

public class ResendVerifyRequest extends BaseUrlRequest {
  private String email;

  public static ResendVerifyRequest create(String email, Context context, ResponseCallback<String> responseCallback) {
    // The URL is a fixed path that takes no parameters; only the email varies between requests.
    return new ResendVerifyRequest(email, context, responseCallback, "/v1/user/verify/resend");
  }

  private ResendVerifyRequest(String email, Context context, ResponseCallback<String> responseCallback, String url) {
    super(context, responseCallback, url);
    this.email = email;
  }

  @Override
  protected JSONObject getJsonBody() {
    JSONObject body = new JSONObject();
    try {
      // The body is {"value": <email>}. A JSONException is only printed, and the empty body is
      // sent.
      body.put("value", email);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return body;
  }

  public void send() {
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(context, callback, Method.POST, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        // The reply's content is ignored, and the empty string only signals success to the caller.
        callback.onSuccess("");
      }
    });

    RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
  }
}
