/*
 * Shows one attendee's profile, using the attendee and event that the launching screen left in the
 * AppConstants globals. The is_my_profile extra, false by default, sets the fragment's mode, and
 * the base layout's top line is hidden.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.os.Bundle
import android.view.View
import com.sollerix.android.attendee.AppConstants
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.membership.AttendeeProfileFragment
import kotlinx.android.synthetic.main.activity_base.*

class AttendeeProfileActivity : ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val attendee = AppConstants.currentAttendee
        val event = AppConstants.currentEvent
        val isMyProfile = intent.getBooleanExtra("is_my_profile", false)
        val topLine = line_activity_base_top

        topLine.visibility = View.GONE

        // With no attendee in the globals, nothing is shown below the toolbar; event is passed as
        // is and may be null.
        if (attendee != null) {
            val fragment = AttendeeProfileFragment.FACTORY.newInstance(event, attendee, isMyProfile)
            showFragment(fragment, "")

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the handoff globals that the launcher set, unless the activity is being recreated.
        if (!isChangingConfigurations) {
            AppConstants.currentAttendee = null
            AppConstants.currentEvent = null
        }
    }

    override fun getFragmentContainerId(): Int
        = R.id.fragment_container

    override fun getLayoutResId(): Int
        = R.layout.activity_base
}
