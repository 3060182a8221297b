/*
 * Shows the event detail fragment inside the shared base layout's fragment container, for the
 * event id passed under the "evnet_id" extra.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.fragments.EventDetailFragment;

public class EventDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "evnet_id" extra gives the fragment an id of 0.
        showFragment(EventDetailFragment.newInstance(getIntent().getLongExtra("evnet_id", 0)), null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }
}
