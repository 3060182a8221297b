/*
 * Shows the change-password layout with no fragment of its own: the container id is 0, and
 * onCreate only defers to BaseActivity.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.R;

public class ChangePasswordActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
