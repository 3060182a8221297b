/*
 * Fetches only an organization's logo by POSTing a projection of the logo's id and URI to the same
 * organization path that the detail request uses. The reply's "value.logo" becomes an Image, which
 * enqueue() passes to callback.onSuccess after RequestManager runs the queued request.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.Image;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationLogoRequest extends BaseUrlRequest {

  public static OrganizationLogoRequest create(long organizationId, Context context,
      ResponseCallback<Image> callback) {
    String url = String
        .format("/v1/organization/%s", organizationId);
    return new OrganizationLogoRequest(url, context, callback);
  }

  private OrganizationLogoRequest(String url, Context context,
      ResponseCallback<Image> callback) {
    super(context, callback, url);
  }

  /**
   * The projection limits the reply to two fields. The body is
   * {"projection":["logo.id","logo.uri"]}.
   */
  @Override
  protected JSONObject getJsonBody() {
    JSONObject jsonObject = new JSONObject();
    try {
      final JSONArray jsonArray = new JSONArray();
      jsonArray.put("logo.id");
      jsonArray.put("logo.uri");
      jsonObject.put("projection", jsonArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  public void enqueue() {
    JsonObjectRequest request = new JsonObjectRequest(context, callback,
        Request.Method.POST, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        Image logo = parseLogo(response);
        callback.onSuccess(logo);
      }
    });
    RequestManager.getInstance(context).addToRequestQueue(request);
  }

  /**
   * Always returns an Image. When "logo" is missing, its id and uri are left unset, and callers
   * must handle those fields being unset.
   */
  private Image parseLogo(JSONObject jsonObject) {
    Image image = new Image();
    final JSONObject obj = jsonObject.optJSONObject("value");
    JSONObject logoObj = obj.optJSONObject("logo");
    if (logoObj != null) {
      image.id = logoObj.optString("id");
      image.uri = logoObj.optString("uri");
    }
    return image;
  }
}
