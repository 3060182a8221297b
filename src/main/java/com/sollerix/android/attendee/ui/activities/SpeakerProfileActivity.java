/*
 * Unwraps the speaker from the intent once and passes it to SpeakerProfileFragment in the base
 * layout's container.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.models.AgendaSpeaker;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.fragments.SpeakerProfileFragment;

/** Shows the profile of the speaker passed under "event_speaker". */
public class SpeakerProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment receives whatever this yields, which is null when the extra is absent.
        AgendaSpeaker speaker = getIntent().getParcelableExtra("event_speaker");
        showFragment(SpeakerProfileFragment.newInstance(speaker), null);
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
