/*
 * Opens the profile screen by putting UserProfileFragment2 into the fragment container of the
 * activity_profile layout.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.fragments.UserProfileFragment2;

/**
 * The signed-in user's profile (UserProfileFragment2), from the Me tab.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_profile;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null title leaves the screen untitled, and on a fresh start the empty container keeps
        // this fragment off the back stack.
        showFragment(UserProfileFragment2.newInstance(), null);
    }
}
