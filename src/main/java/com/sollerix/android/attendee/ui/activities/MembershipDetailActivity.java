/*
 * Shows the membership detail fragment in the shared base layout, built from the membership id,
 * organization id and organization logo in the launching intent.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.fragments.MembershipDetailFragment;

public class MembershipDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments go in the order membership id, org id, logo. Missing ids become 0.
        showFragment(MembershipDetailFragment.newInstance(getIntent().getLongExtra("membership_id", 0),
                getIntent().getLongExtra("org_id", 0),
                getIntent().getStringExtra("org_logo")), null);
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
