/*
 * Builds a GET request for an event's speaker list. When the reply arrives, it maps each entry of
 * the reply's "value" array to an AgendaSpeaker and passes the resulting list to the callback's
 * onSuccess. Callers obtain an instance from create and then call fetch, because nothing goes out
 * until fetch hands the request to RequestManager's queue.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.sollerix.android.attendee.models.AgendaSpeaker;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches an event's speakers. The language segment of the path comes from
 * CommonUtils.getLanguage.
 */
public class AgendaSpeakersRequest extends BaseUrlRequest {
  public static AgendaSpeakersRequest create(long eventId, Context context, ResponseCallback<List<AgendaSpeaker>> callback) {
    // The long is printed in decimal by %s. With eventId 42 the path begins
    // "/v1/event/42/speakers/" and ends with the language segment.
    String url = String.format("/v1/event/%s/speakers/%s", eventId, CommonUtils.getLanguage(context));
    return new AgendaSpeakersRequest(url, context, callback);
  }

  private AgendaSpeakersRequest(String url, Context context, ResponseCallback<List<AgendaSpeaker>> callback) {
    super(context, callback, url);
  }

  public void fetch() {
    // getJsonBody returns null here, so the GET is built with no request body.
    final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(context, callback, Method.GET, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        List<AgendaSpeaker> agendaSpeakers = parseSpeakers(response);
        callback.onSuccess(agendaSpeakers);
      }
    });
    RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
  }

  @Override
  protected JSONObject getJsonBody() {
    return null;
  }

  /**
   * Keys absent from a speaker object come back as empty strings, and a missing "order" comes back
   * as 0, because optString and optInt fall back to those values. Speakers keep the server's array
   * order, since nothing is sorted here.
   */
  private List<AgendaSpeaker> parseSpeakers(JSONObject jsonObject) {
    List<AgendaSpeaker> agendaSpeakers = new ArrayList<>();
    JSONArray speakers = jsonObject.optJSONArray("value");
    for (int i = 0; i < speakers.length(); i++) {
      AgendaSpeaker agendaSpeaker = new AgendaSpeaker();
      JSONObject speaker = speakers.optJSONObject(i);
      agendaSpeaker.firstName = speaker.optString("givenName");
      agendaSpeaker.lastName = speaker.optString("familyName");
      agendaSpeaker.position = speaker.optString("positionTitle");
      agendaSpeaker.orgName = speaker.optString("companyName");
      agendaSpeaker.summary = speaker.optString("summary");
      agendaSpeaker.order = speaker.optInt("order");

      // iconUrl is set only when an "image" object is present; otherwise it keeps whatever default
      // AgendaSpeaker gives it.
      JSONObject icon = speaker.optJSONObject("image");
      if (icon != null) {
        agendaSpeaker.iconUrl = icon.optString("uri");
      }

      agendaSpeakers.add(agendaSpeaker);
    }
    return agendaSpeakers;
  }
}
