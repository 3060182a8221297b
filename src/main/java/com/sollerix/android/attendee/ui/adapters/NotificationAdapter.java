/*
 * Feeds a ListView from the notification list of a NotificationListFragment. getView inflates each
 * row, fills in the title, icon and relative time, and builds the detail text in buildDetailText,
 * which picks a template by notification type and colors the variable parts. The "yes" button
 * sends an invitation response through sendInvitationResponse, which on success marks the
 * notification read. The "no" button only marks it read through acknowledgeNotification. A
 * successful read makes the fragment reload its notifications. On either request, a failure whose
 * message contains "-1007" opens the login-again dialog.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.api.ApiResult;
import com.sollerix.android.attendee.api.InviteMemberRequest;
import com.sollerix.android.attendee.api.NotificationReadRequest;
import com.sollerix.android.attendee.api.RequestDispatcher;
import com.sollerix.android.attendee.api.ResponseHandler;
import com.sollerix.android.attendee.api.notification.Notification;
import com.sollerix.android.attendee.ui.activities.BaseActivity;
import com.sollerix.android.attendee.ui.fragments.NotificationListFragment;
import com.sollerix.android.attendee.ui.widget.LoginAgainDialogs;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
	LayoutInflater inflater;
	private BaseActivity activity;
	ArrayList<Notification> notifications;
	private NotificationListFragment fragment;
	Context context;
	private Resources resources;
	/**
	 * Holds one timestamp per row position. It is sized from the list count at construction and is
	 * not resized by setNotifications.
	 */
	private long[] timestamps;

	public NotificationAdapter(NotificationListFragment fragment,
			ArrayList<Notification> notifications) {
		// The fragment must be attached when the adapter is built: its activity supplies the
		// context and resources and is cast to BaseActivity.
		context = fragment.getActivity();
		activity = (BaseActivity) fragment.getActivity();
		this.fragment = fragment;
		this.notifications = notifications;
		resources = context.getResources();
		inflater = LayoutInflater.from(context);
		// getCount is called only after notifications has been assigned, because it reads that
		// list's size.
		timestamps = new long[getCount()];
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return notifications.get(position);
	}

	/**
	 * Swaps the list reference and asks the ListView to redraw. The timestamps array keeps its
	 * original length.
	 */
	public void setNotifications(final ArrayList<Notification> res) {
		notifications = res;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id refers to a slot in the list and not to a
		// particular notification.
		return position;
	}

	@Override
	public View getView(int position, View vi, ViewGroup parent) {
		final Notification notification = notifications.get(position);

		// The passed-in view is not reused. A new row is inflated on every call, so nothing
		// carries over from another notification.
		vi = inflater.inflate(R.layout.notification_fragment_list_item, null);
		TextView title = (TextView) vi
				.findViewById(R.id.notification_fragment_list_item_title);
		TextView detail = (TextView) vi
				.findViewById(R.id.notification_fragment_list_item_detail);
		ImageView icon = (ImageView) vi
				.findViewById(R.id.notification_fragment_list_item_icon);
		TextView time = (TextView) vi
				.findViewById(R.id.notification_fragment_list_item_time);

		View rsvpChoices = vi
				.findViewById(R.id.notification_fragment_list_item_response);
		// "Yes" sends the notification's own member id, organization id and response value.
		vi.findViewById(R.id.notification_fragment_list_item_yes)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendInvitationResponse(notification.notificationId,
								notification.memberId,
								notification.organizationId, notification.response);
					}

				});

		// "No" sends no invitation response; it only marks the notification read.
		vi.findViewById(R.id.notification_fragment_list_item_no)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						acknowledgeNotification(notification.notificationId);
					}

				});

		boolean unread = notification.unread;

		detail.setText(buildDetailText(notification));
		title.setText(notification.getTitle());
		icon.setImageDrawable(resources.getDrawable(notification.getIconRes()));

		final long when = notification.timestamp;
		// The time is relative to now and resolved to whole minutes.
		time.setText(DateUtils.getRelativeTimeSpanString(when,
				System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
				.toString());

		// The guard keeps writes inside the array sized at construction. Positions beyond that
		// length are not recorded.
		if (position < timestamps.length) {
			timestamps[position] = when;
		}
		// setTag with an int key needs a resource id, so string resource ids are used as the keys.
		vi.setTag(R.string.org_invitation_decline, notification.declineId);
		vi.setTag(R.string.org_invitation_accept, notification.acceptId);
		vi.setTag(R.string.notification_id, notification.notificationId);

		// The buttons are hidden when the status equals the name of the Accepted constant, or when
		// the notification needs no response. A null status counts as not accepted. No else branch
		// is needed because each row is freshly inflated with the layout's default visibility.
		if ((notification.status != null && notification.status.equals(InvitationStatus.Accepted
				.toString())) || !notification.needsResponse()) {
			rsvpChoices.setVisibility(View.GONE);
		}
		return vi;
	}

	/**
	 * The constants are compared through toString(), which for an enum gives the constant's name,
	 * such as "Accepted".
	 */
	public enum InvitationStatus {
		Accepted, Pending, Refused,
	}

	/**
	 * Picks a template by the exact type string and returns an empty builder for any type not
	 * listed. Every colored part gets its own ForegroundColorSpan instance, because one span
	 * object can mark only one range in a Spannable.
	 */
	private Spannable buildDetailText(Notification notification) {
		SpannableStringBuilder builder = new SpannableStringBuilder();

		// The result reads text1 + " <first> <last>" + text2 + " <company>" + text3. Both inserted
		// parts get a leading space; the resource strings supply the rest.
		if (notification.type.equals("I_MEMBERSHIP")) {
			String part1 = notification.firstName + " " + notification.lastName;
			String part2 = notification.company;
			String text1, text2, text3;
			text1 = resources.getString(R.string.notification_detail_i_membership1);
			text2 = resources.getString(R.string.notification_detail_i_membership2);
			text3 = resources.getString(R.string.notification_detail_i_membership3);
			part1 = " " + part1;
			part2 = " " + part2;
			SpannableStringBuilder spanPart1 = new SpannableStringBuilder(part1);
			SpannableStringBuilder spanPart2 = new SpannableStringBuilder(part2);
			ForegroundColorSpan greenColorSpan1 = new ForegroundColorSpan(
					resources.getColor(R.color.eb_col_14));
			ForegroundColorSpan greenColorSpan2 = new ForegroundColorSpan(
					resources.getColor(R.color.eb_col_14));
			spanPart1.setSpan(greenColorSpan1, 0, spanPart1.length(), 0);
			spanPart2.setSpan(greenColorSpan2, 0, spanPart2.length(), 0);
			builder.append(text1);
			builder.append(spanPart1);
			builder.append(text2);
			builder.append(spanPart2);
			builder.append(text3);
		}

		else if (notification.type.equals("R_CFM")) {
			builder.append(resources
					.getString(R.string.notification_detail_r_confirm));
		}

		else if (notification.type.equals("T_CFM")) {
			ForegroundColorSpan greenColorSpan = new ForegroundColorSpan(
					resources.getColor(R.color.eb_col_14));
			SpannableStringBuilder spanPart1 = new SpannableStringBuilder(
					notification.name);
			spanPart1.setSpan(greenColorSpan, 0, spanPart1.length(), 0);
			builder.append(resources
					.getString(R.string.notification_detail_t_confirm1));
			builder.append(spanPart1);
			builder.append(resources
					.getString(R.string.notification_detail_t_confirm2));
		}

		else if (notification.type.equals("A_MEMBERSHIP")) {
			ForegroundColorSpan greenColorSpan = new ForegroundColorSpan(
					resources.getColor(R.color.eb_col_14));
			SpannableStringBuilder spanPart1 = new SpannableStringBuilder(
					notification.company);
			spanPart1.setSpan(greenColorSpan, 0, spanPart1.length(), 0);
			builder.append(spanPart1);
			builder.append(resources
					.getString(R.string.notification_detail_a_membership));
		}

		else if (notification.type.equals("E_MEMBERSHIP")) {
			String part1 = notification.firstName + " " + notification.lastName;
			String part2 = notification.company;
			String text1, text2, text3;
			text1 = resources.getString(R.string.notification_detail_e_membership1);
			text2 = resources.getString(R.string.notification_detail_e_membership2);
			text3 = resources.getString(R.string.notification_detail_e_membership3);
			part1 = " " + part1;
			part2 = " " + part2;

			SpannableStringBuilder spanPart1 = new SpannableStringBuilder(part1);
			SpannableStringBuilder spanPart2 = new SpannableStringBuilder(part2);
			ForegroundColorSpan greenColorSpan1 = new ForegroundColorSpan(
					resources.getColor(R.color.eb_col_14));
			ForegroundColorSpan greenColorSpan2 = new ForegroundColorSpan(
					resources.getColor(R.color.eb_col_14));
			spanPart1.setSpan(greenColorSpan1, 0, spanPart1.length(), 0);
			spanPart2.setSpan(greenColorSpan2, 0, spanPart2.length(), 0);

			builder.append(text1);
			builder.append(spanPart2);
			builder.append(text2);
			builder.append(spanPart1);
			builder.append(text3);
		}

		else if (notification.type.equals("U_PAIDATDOOR_EVT")) {
			String part1 = notification.name;
			String part2 = notification.attendeeName;
			String part3 = notification.ticketName;
			String text1, text2;
			text1 = resources.getString(R.string.notification_detail_atdoor1);
			text2 = resources.getString(R.string.notification_detail_atdoor2);
			SpannableStringBuilder spanPart1 = new SpannableStringBuilder(part1);
			SpannableStringBuilder spanPart2 = new SpannableStringBuilder(part2);
			SpannableStringBuilder spanPart3 = new SpannableStringBuilder(" "
					+ part3);

			ForegroundColorSpan greenColorSpan1 = new ForegroundColorSpan(
					resources.getColor(R.color.eb_col_14));
			ForegroundColorSpan greenColorSpan2 = new ForegroundColorSpan(
					resources.getColor(R.color.eb_col_14));
			ForegroundColorSpan greenColorSpan3 = new ForegroundColorSpan(
					resources.getColor(R.color.eb_col_14));
			spanPart1.setSpan(greenColorSpan1, 0, spanPart1.length(), 0);
			spanPart2.setSpan(greenColorSpan2, 0, spanPart2.length(), 0);
			spanPart3.setSpan(greenColorSpan3, 0, spanPart3.length(), 0);

			builder.append(spanPart1);
			builder.append(text1);
			builder.append(spanPart2);
			builder.append(spanPart3);
			builder.append(text2);
		}

		else if (notification.type.equals("U_EVT")) {
			String part1 = notification.name;
			String part2 = notification.eventTitle;
			String part3 = notification.eventDate;
			String text1, text2;
			text1 = resources
					.getString(R.string.notification_detail_upcoming_event1);
			text2 = resources
					.getString(R.string.notification_detail_upcoming_event2);

			part3 = ", " + part3;

			SpannableStringBuilder spanPart1 = new SpannableStringBuilder(part1);
			SpannableStringBuilder spanPart2 = new SpannableStringBuilder(part2);
			SpannableStringBuilder spanPart3 = new SpannableStringBuilder(part3);

			ForegroundColorSpan greenColorSpan1 = new ForegroundColorSpan(
					resources.getColor(R.color.eb_col_14));
			ForegroundColorSpan greenColorSpan2 = new ForegroundColorSpan(
					resources.getColor(R.color.eb_col_14));
			ForegroundColorSpan greenColorSpan3 = new ForegroundColorSpan(
					resources.getColor(R.color.eb_col_14));

			spanPart1.setSpan(greenColorSpan1, 0, spanPart1.length(), 0);
			spanPart2.setSpan(greenColorSpan2, 0, spanPart2.length(), 0);
			spanPart3.setSpan(greenColorSpan3, 0, spanPart3.length(), 0);

			builder.append(spanPart1);
			builder.append(text1);
			builder.append(spanPart2);
			builder.append(spanPart3);
			builder.append(text2);
		}
		return builder;
	}

	/**
	 * The callback is attached through ResponseHandler before RequestDispatcher.send is called. A
	 * status code of 0 goes on to mark the notification read, which then reloads the list.
	 */
	private void sendInvitationResponse(final String notificationId,
			String memberId, String orgId, String response) {
		InviteMemberRequest request = new InviteMemberRequest(context, memberId,
				orgId, response);
		new ResponseHandler(request, new ApiResult.Callback() {
			@Override
			public void onResult(ApiResult result) {
				int statusCode = result.statusCode;
				if ((statusCode == 0)) {
					acknowledgeNotification(notificationId);
				} else if (result.message.contains("-1007")) {
					LoginAgainDialogs.showLoginAgainDialog(activity);
				}
			}
		});
		RequestDispatcher.send(request);
	}

	/**
	 * Sends a read request with the flag true. On status 0 the fragment reloads, and that reload
	 * is what the buttons' effect relies on to update the list.
	 */
	private void acknowledgeNotification(final String notificationId) {
		NotificationReadRequest getMemberRequest = new NotificationReadRequest(
				notificationId, true);
		new ResponseHandler(getMemberRequest, new ApiResult.Callback() {
			@Override
			public void onResult(ApiResult result) {
				int statusCode = result.statusCode;
				if ((statusCode == 0)) {
					fragment.loadNotifications();
				} else if (result.message.contains("-1007")) {
					LoginAgainDialogs.showLoginAgainDialog(activity);
				}
			}
		});
		RequestDispatcher.send(getMemberRequest);
	}

}
