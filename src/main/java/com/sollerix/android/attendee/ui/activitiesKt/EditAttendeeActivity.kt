/*
 * Shows EditAttendeeFragment in the base layout for the attendee and event held in AppConstants,
 * titled with the profile-edit string.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.os.Bundle
import android.view.View

import com.sollerix.android.attendee.AppConstants
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.Resources2
import com.sollerix.android.attendee.ui.membership.EditAttendeeFragment

class EditAttendeeActivity : ToolbarActivity() {


    override fun getLayoutResId(): Int = R.layout.activity_base

    override fun getFragmentContainerId(): Int = R.id.fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both values come from AppConstants as they stand when onCreate runs, not from the
        // intent, so they must already be set before this activity starts.
        val attendee = AppConstants.currentAttendee
        val event = AppConstants.currentEvent

        // hide top line
        (findViewById(Resources2.Id.line_activity_base_top) as View).visibility = View.GONE

        showFragment(EditAttendeeFragment.newInstance(event,attendee),getString(R.string.attendee_profile_edit))
    }

}
