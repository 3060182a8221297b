/*
 * Hosts OrgMembershipTypeFragment for the org_id extra, which defaults to 0, in fragment_container
 * of activity_base; when there is no intent, no fragment is shown.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.fragments.OrgMembershipTypeFragment;

public class MembershipTypeActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            final long orgId = getIntent().getLongExtra("org_id", 0);
            showFragment(OrgMembershipTypeFragment.newInstance(orgId), null);
        }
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
