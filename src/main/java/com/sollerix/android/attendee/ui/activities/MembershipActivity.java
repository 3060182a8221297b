/*
 * Shows the membership-with-card fragment in this activity's own membership layout. The
 * organization id, organization logo, membership id and a directory-visibility flag are all taken
 * from the launching intent.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.fragments.MembershipWithCardFragment;

public class MembershipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Absent id extras default to 0, and the directory flag defaults to false.
        long orgId = getIntent().getLongExtra("org_id", 0);
        String orgLogo = getIntent().getStringExtra("org_logo");
        long membershipId = getIntent().getLongExtra("membership_id", 0);
        boolean showMembershipDirectory = getIntent().getBooleanExtra("showMembershipDirectory", false);
        showFragment(MembershipWithCardFragment.newInstance(orgId, orgLogo, showMembershipDirectory, membershipId), null);
    }

    @Override
    protected int getLayoutId() {
        // Uses its own layout instead of activity_base, but it must still contain the
        // fragment_container id returned below.
        return R.layout.activity_membership;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }
}
