/*
 * Shows a static about screen: it inflates the fragment_about_eb_app layout, needs no view setup
 * or data loading, and sets the action bar title to the about_eb_app string.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.view.View;

import com.sollerix.android.attendee.R;

public class AboutEbAppFragment extends BaseFragment {

    @Override
    protected void initViews(View vg) {

    }

    @Override
    protected void setupData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_about_eb_app;
    }

    @Override
    public void updateTitle() {
        super.updateTitle();
        activity.getSupportActionBar().setTitle(R.string.about_eb_app);
    }

}
