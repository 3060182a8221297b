/*
 * Shows the agenda by placing AgendaParentFragment in the shared base layout under the
 * event-agenda title; every choice of what to show comes from the intent extras it passes through.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.fragments.AgendaParentFragment;

/**
 * Hosts the agenda of one event. AgendaParentFragment and its children read "view_agenda_flag",
 * "event" and "viewpager_certain_page" from this activity's intent extras.
 */
public class AgendaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole extras bundle goes through unchanged, so the fragment sees the intent's own
        // keys.
        showFragment(AgendaParentFragment.newInstance(getIntent().getExtras()), getString(R.string.event_agenda));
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
