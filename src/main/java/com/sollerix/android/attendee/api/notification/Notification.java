/*
 * Copies one notification object field by field into public fields using org.json defaults. Absent
 * strings become "", flags false and the timestamp 0, except status, which stays null. getIconRes
 * and needsResponse depend only on type and unread.
 */
package com.sollerix.android.attendee.api.notification;

import com.sollerix.android.attendee.R;

import org.json.JSONObject;

/**
 * One entry of the user's notification list (NotificationRequest): a membership invitation to
 * answer, or a notice about a membership, a registration, a ticket or an event.
 */
public class Notification {

	public String notificationId;
	public String type;
	public boolean unread;
	public long timestamp;
	public String status;

	// Membership invitation (I_MEMBERSHIP): the answer goes to these ids
	public String memberId;
	public String organizationId;
	public String response;
	public Object acceptId;
	public Object declineId;

	public String firstName;
	public String lastName;
	public String company;
	public String name;
	public String attendeeName;
	public String ticketName;
	public String eventTitle;
	public String eventDate;

	public Notification(JSONObject json) {
		// Falls back to "id" when "notificationId" is absent; with neither key, the id is "".
		notificationId = json.optString("notificationId", json.optString("id"));
		type = json.optString("type");
		unread = json.optBoolean("unread");
		timestamp = json.optLong("timestamp");
		status = json.optString("status", null);
		memberId = json.optString("memberId");
		organizationId = json.optString("organizationId");
		response = json.optString("response");
		// Kept as raw values: opt returns whatever JSON type the server sent, JSONObject.NULL for
		// a JSON null, or null when the key is absent.
		acceptId = json.opt("acceptId");
		declineId = json.opt("declineId");
		firstName = json.optString("firstName");
		lastName = json.optString("lastName");
		company = json.optString("company");
		name = json.optString("name");
		attendeeName = json.optString("attendeeName");
		ticketName = json.optString("ticketName");
		eventTitle = json.optString("eventTitle");
		eventDate = json.optString("eventDate");
	}

	/**
	 * The organisation or event the notification comes from.
	 */
	public String getTitle() {
		return name;
	}

	public int getIconRes() {
		// The type match is exact and case-sensitive, so "i_membership" gets the info icon.
		return "I_MEMBERSHIP".equals(type) ? R.drawable.ic_invite : R.drawable.ic_info;
	}

	/**
	 * An invitation waits for Yes or No until it is read.
	 */
	public boolean needsResponse() {
		// For example, an I_MEMBERSHIP entry that has already been read returns false.
		return "I_MEMBERSHIP".equals(type) && unread;
	}
}
