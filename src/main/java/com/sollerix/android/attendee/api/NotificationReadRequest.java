/*
 * Marks one notification read or unread: the constructor stores the id and flag, and createEntity,
 * reached through buildEntity, turns them into a two-key JSON body sent to /v1/notifications.
 */
package com.sollerix.android.attendee.api;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a notification id together with its read flag to the server.
 */

public class NotificationReadRequest extends ParamsRequest{

	@Override
	protected HttpEntity buildEntity() {
		return createEntity();
	}

    private String notificationId;

    // Whether the notification is read
    private boolean read;

	public NotificationReadRequest(String notificationId, boolean read) {
		super("/v1/notifications");
        this.notificationId = notificationId;
        this.read = read;
	}

	protected ByteArrayEntity createEntity() {
		JSONObject obj = new JSONObject();

		try {
			// build json entity
			obj.put("id", notificationId);
			// put with a boolean always writes the key, so read appears as true or false.
			obj.put("read", read);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Null when UTF-8 encoding fails; the exception is printed and not rethrown.
		ByteArrayEntity requestEntity = null;
		try {
			requestEntity = new ByteArrayEntity(obj.toString()
					.getBytes("UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return requestEntity;
	}

	@Override
	protected int getMethodCode(){
		return 3;
	}
}
