/*
 * Sends an agenda item id for an event to the user agenda endpoint with a POST and passes the raw
 * JSON reply straight to the callback, without parsing it. create() builds the URL from the event
 * id, getJsonBody() wraps the item id, and enqueue() queues the request through RequestManager
 * using the context stored by the constructor.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgendaRequest2 extends BaseUrlRequest {
  /**
   * The agenda item id that getJsonBody() puts in the request body.
   */
  private String eventAgendaItemId;
  // Set by the constructor and used by enqueue().
  private Context requestContext;

  /**
   * The constructor is public, so callers may supply their own URL instead of going through
   * create().
   */
  public UserAgendaRequest2(String eventAgendaItemId, Context context,
      ResponseCallback<JSONObject> callback, String url) {
    super(context, callback, url);
    this.eventAgendaItemId = eventAgendaItemId;
    this.requestContext = context;
  }

  /**
   * id is the event id. An id of 5 yields "/v1/event/5/userAgenda".
   */
  public static UserAgendaRequest2 create(String eventAgendaItemId, long id,
      Context context, ResponseCallback<JSONObject> callback) {
    String url = String
        .format("/v1/event/%s/userAgenda", id);
    return new UserAgendaRequest2(eventAgendaItemId, context, callback, url);
  }

  /**
   * Builds {"eventAgendaItemId": id}. With org.json, putting a null value removes the key, so a
   * null id gives an empty object.
   */
  @Override
  protected JSONObject getJsonBody() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("eventAgendaItemId", eventAgendaItemId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  public void enqueue() {
    JsonObjectRequest request = new JsonObjectRequest(requestContext, callback,
        Request.Method.POST, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        // The callback gets the response object as it arrived, and reading it is left to the
        // caller.
        callback.onSuccess(response);
      }
    });

    RequestManager.getInstance(requestContext).addToRequestQueue(request);
  }
}
