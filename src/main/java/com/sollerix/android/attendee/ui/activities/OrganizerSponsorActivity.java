/*
 * Chooses between two organizer fragments from the intent extras. If a Collaborator parcelable is
 * present, it opens OrganizerProfileFragment with the IS_ORGANIZER flag. Otherwise it builds
 * OrganizerSponsorFragment from event and organization ids that default to 0.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Collaborator;
import com.sollerix.android.attendee.ui.fragments.OrganizerProfileFragment;
import com.sollerix.android.attendee.ui.fragments.OrganizerSponsorFragment;

public class OrganizerSponsorActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getIntent().getExtras();
        final boolean isOrganizer = bundle.getBoolean("IS_ORGANIZER", false);
        final Collaborator collaborator = bundle.getParcelable("collaborator");
        if (collaborator != null) {
            showFragment(OrganizerProfileFragment.newInstance(collaborator, isOrganizer), null);
        } else {
            // The event id is read under the key "evnet_id" exactly as written; a sender using any
            // other key leaves it at 0.
            showFragment(OrganizerSponsorFragment.newInstance(bundle.getLong("evnet_id", 0),
                    bundle.getLong("org_id", 0), isOrganizer), null);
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
