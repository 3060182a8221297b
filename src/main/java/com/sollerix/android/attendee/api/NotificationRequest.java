/*
 * Fetches the user's notification list with a GET and parses each entry of the reply's "value"
 * array into a Notification. The unreadOnly flag given at construction is applied on the client
 * while parsing. NotificationResponse is an inner class, so it reads the flag of the request that
 * created it.
 */
package com.sollerix.android.attendee.api;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import com.sollerix.android.attendee.api.notification.Notification;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the signed-in user's notifications, newest first.
 */
public class NotificationRequest extends ParamsRequest {

	@Override
	protected HttpEntity buildEntity() {
		return createEntity();
	}

	// Whether read notifications are left out of the result
	private boolean unreadOnly;

	public NotificationRequest(Context context, boolean unreadOnly) {
		super("/v1/notifications");
		this.unreadOnly = unreadOnly;
	}

	/**
	 * The body is always "{}". GET does not carry it, but buildSignatureHeader still signs it, so
	 * the signature is the MD5 hex of "/v1/notifications{}".
	 */
	protected ByteArrayEntity createEntity() {
		ByteArrayEntity requestEntity = null;
		try {
			requestEntity = new ByteArrayEntity(new JSONObject().toString()
					.getBytes("UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return requestEntity;
	}

	@Override
	protected ApiResult parseResponse(JSONObject response) throws JSONException {
		return new NotificationResponse(response);
	}

	@Override
	protected int getMethodCode() {
		return 1;
	}

	public class NotificationResponse extends ApiResult {
		public ArrayList<Notification> notifications = new ArrayList<Notification>();

		public NotificationResponse(JSONObject response) throws JSONException {
			super(response);

			// A missing or non-array "value" gives an empty list. An entry that is not an object
			// makes getJSONObject throw, and ResponseHandler turns that into a -1 result.
			JSONArray items = response.optJSONArray("value");
			for (int i = 0; items != null && i < items.length(); i++) {
				Notification notification = new Notification(items.getJSONObject(i));
				if (!unreadOnly || notification.unread) {
					notifications.add(notification);
				}
			}
		}
	}
}
