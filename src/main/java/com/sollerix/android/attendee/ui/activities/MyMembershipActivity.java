/*
 * Opens with MyMembershipFragment2 in fragment_container and can switch to a titled list of
 * inactive memberships.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.MyMembershipListObj;
import com.sollerix.android.attendee.ui.fragments.DisabledMembershipFragment;
import com.sollerix.android.attendee.ui.fragments.MyMembershipFragment2;

import java.util.ArrayList;

public class MyMembershipActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(MyMembershipFragment2.newInstance(), null);
    }

    /**
     * Public entry that shows DisabledMembershipFragment for the given list through
     * showFragmentWithTitle, using the inactive-memberships string as the title.
     */
    public void showMemberships(final ArrayList<MyMembershipListObj> obsMemberships) {
        showFragmentWithTitle(DisabledMembershipFragment.newInstance(obsMemberships), getResources().getString(R.string.inactive_memberships));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_memberships;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }
}
