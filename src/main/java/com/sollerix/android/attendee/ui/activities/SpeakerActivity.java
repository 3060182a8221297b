/*
 * Chooses between the two SpeakerListFragment factories by what the intent carries. A passed list
 * takes priority; only its absence makes the fragment load by event id.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.models.AgendaSpeaker;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.fragments.SpeakerListFragment;

import java.util.List;

/**
 * Lists the speakers of an event ("evnet_id"), or the speakers handed in under "speaker_list".
 */
public class SpeakerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null list, even an empty one, wins, and the event id is then ignored.
        List<AgendaSpeaker> speakers = getIntent().getParcelableArrayListExtra("speaker_list");
        if (speakers != null) {
            showFragment(SpeakerListFragment.newInstance(speakers), null);
        } else {
            // Callers must put the id under this exact key; without it 0 is passed.
            showFragment(SpeakerListFragment.newInstance(getIntent().getLongExtra("evnet_id", 0)), null);
        }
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
