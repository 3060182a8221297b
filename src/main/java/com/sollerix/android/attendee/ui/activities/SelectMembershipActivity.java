/*
 * Shows MyMembershipFragment in the layout's fragment container as soon as the activity is
 * created.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.fragments.MyMembershipFragment;

/**
 * Lists the user's memberships (MyMembershipFragment); a tap opens that membership's profile in
 * EditMembershipActivity.
 */
public class SelectMembershipActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        // Reuses the my-memberships layout, whose R.id.fragment_container receives the list.
        return R.layout.activity_my_memberships;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(MyMembershipFragment.newInstance(), null);
    }
}
