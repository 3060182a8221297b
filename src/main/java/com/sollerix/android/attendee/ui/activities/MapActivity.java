/*
 * Shows the map fragment for the Event parcelable passed under the "event" extra, placed in the
 * shared base layout's fragment container.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Event;
import com.sollerix.android.attendee.ui.fragments.MapFragment;

public class MapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the bundle that EventActivity.openMap builds, casting the "event" entry back to
        // Event.
        showFragment(MapFragment.newInstance((Event)getIntent().getExtras().getParcelable("event")), null);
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
