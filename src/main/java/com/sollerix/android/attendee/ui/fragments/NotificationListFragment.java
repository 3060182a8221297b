/*
 * Lists notifications fetched through the request dispatcher and falls back to a no-content view
 * when the fetch fails or returns none. initViews binds an adapter to an empty list and setupData
 * starts the fetch. The result callback hands the returned list to that same adapter. A failure
 * whose message contains "-1007" also opens the login-again dialog.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.api.ApiResult;
import com.sollerix.android.attendee.api.NotificationRequest;
import com.sollerix.android.attendee.api.RequestDispatcher;
import com.sollerix.android.attendee.api.ResponseHandler;
import com.sollerix.android.attendee.ui.widget.LoginAgainDialogs;

import java.util.ArrayList;

public class NotificationListFragment extends BaseFragment {

    /**
     * Replaced by the response's list on success; the adapter receives each new list through
     * setNotifications().
     */
    private ArrayList<com.sollerix.android.attendee.api.notification.Notification> notifications;

    private com.sollerix.android.attendee.ui.adapters.NotificationAdapter notificationAdapter;

    private ListView listView;

    private LinearLayout noContentContainer;

    private ImageView noContentImage;

    private TextView emptyTitle, emptyMessage;

    @Override
    protected void initViews(View view) {
        // The adapter is created once here over an empty list, so the view has a bound adapter
        // before the first response arrives.
        notifications = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.custom_listview);
        notificationAdapter = new com.sollerix.android.attendee.ui.adapters.NotificationAdapter(this, notifications);
        listView.setAdapter(notificationAdapter);
        noContentContainer = (LinearLayout) view.findViewById(R.id.container_no_content);
        noContentImage = (ImageView) view.findViewById(R.id.img_no_content);
        emptyTitle = (TextView) view.findViewById(R.id.txt_no_content_line_1);
        emptyMessage = (TextView) view.findViewById(R.id.txt_no_content_line_2);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_notification_list;
    }

    @Override
    protected void setupData() {
        loadNotifications();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setToolbarTitle(getString(R.string.notification));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes back, and the result of super is still returned.
        if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    public void loadNotifications() {
        showProgress();
        NotificationRequest request = new NotificationRequest(activity, false);
        new ResponseHandler(request, new ApiResult.Callback() {
            @Override
            public void onResult(ApiResult result) {

                hideProgress();
                // Only a statusCode of 0 counts as success, and the result is then cast to
                // NotificationResponse. An empty list shows the no-content view and is still
                // passed to the adapter, which clears any earlier rows.
                if (result.statusCode == 0) {
                    notifications = ((NotificationRequest.NotificationResponse) result).notifications;
                    if (notifications.size() > 0) {
                        notificationAdapter.setNotifications(notifications);
                        notificationAdapter.notifyDataSetChanged();
                    } else {
                        showNoContent();
                        notificationAdapter.setNotifications(notifications);
                        notificationAdapter.notifyDataSetChanged();
                    }
                } else {
                    showNoContent();
                    if (result.message.contains("-1007")) {
                        LoginAgainDialogs.showLoginAgainDialog(activity);

                    }
                }
                hideProgress();
            }
        });
        RequestDispatcher.send(request);
    }

    private void showNoContent() {
        noContentContainer.setVisibility(View.VISIBLE);
        noContentImage.setImageResource(R.drawable.ic_no_notification);
        // The texts are set only when isAdded() returns true. The image and visibility change
        // regardless.
        if(isAdded()){
            emptyTitle.setText(getString(R.string.tag_notification_empty_title));
            emptyMessage.setText(getString(R.string.tag_notification_empty_msg));
        }
    }
}
