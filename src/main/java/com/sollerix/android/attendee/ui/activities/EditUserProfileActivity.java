/*
 * Hosts a UserProfileFragment for the User passed in the "user" extra. It keeps a reference to
 * that fragment so activity results can be forwarded to it.
 */
package com.sollerix.android.attendee.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.User;
import com.sollerix.android.attendee.ui.fragments.UserProfileFragment;

public class EditUserProfileActivity extends BaseActivity {

    @Override
    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_profile;
    }

    private UserProfileFragment profileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();

        Intent intent = getIntent();
        User user = intent.getParcelableExtra("user");

        // Kept in a field so onActivityResult can reach the same fragment.
        profileFragment = UserProfileFragment.newInstance(user);
        addFragment(profileFragment, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded unfiltered to the profile fragment. onCreate always assigns
        // profileFragment, and results arrive after onCreate.
        profileFragment.onActivityResult(requestCode, resultCode, data);
    }
}
