/*
 * Hosts OrgListFragment in fragment_container of the activity_setting layout, shown on creation
 * with an empty title string.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.fragments.OrgListFragment;

public class MyOrganizationActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showFragment(OrgListFragment.newInstance(), "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }
}
