/*
 * Opens SearchAttendeeFragment in fragment_container and passes it the current event, the current
 * attendee and the intent's "map" extra.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.os.Bundle
import com.sollerix.android.attendee.AppConstants
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.membership.SearchAttendeeFragment

class SearchAttendeeActivity : ToolbarActivity() {
    override fun getFragmentContainerId(): Int = R.id.fragment_container
    override fun getLayoutResId(): Int = R.layout.activity_search_attendee

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val attendeeMe = AppConstants.currentAttendee
        val event = AppConstants.currentEvent
        // The caller must put a HashMap<String, Boolean> under "map", because the cast below
        // requires a non-null value of that type.
        val map = intent.getSerializableExtra("map")
        showFragment(SearchAttendeeFragment.newInstance(event,attendeeMe,map as HashMap<String,Boolean>), null)
    }



}
