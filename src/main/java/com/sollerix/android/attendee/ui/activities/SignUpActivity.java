/*
 * Hosts the account-creation form in the shared base layout, titled with the create-account
 * string.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.fragments.SignUpFragment;

/**
 * Hosts SignUpFragment, which opens SignInActivity once the account is created.
 */
public class SignUpActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so a new one is shown
        // only on first creation.
        if (savedInstanceState == null) {
            showFragment(new SignUpFragment(), getString(R.string.create_account_title));
        }
    }
}
