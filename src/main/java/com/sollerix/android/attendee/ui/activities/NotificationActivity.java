/*
 * Hosts a new NotificationListFragment in fragment_container after calling applyToolbarColors,
 * which this class does not override.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.fragments.NotificationListFragment;

public class NotificationActivity extends BaseActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyToolbarColors();

        showFragment(new NotificationListFragment(), null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }
}
