/*
 * Shows a FavoriteFragment for the event and attendee held in AppConstants at creation time,
 * titled "favorite", inside the base activity layout.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.os.Bundle
import com.sollerix.android.attendee.AppConstants
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.membership.FavoriteFragment

class FavoriteActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showFragment(FavoriteFragment.newInstance(AppConstants.currentEvent, AppConstants.currentAttendee),getString(R.string.favorite))


    }

    override fun getLayoutResId() = R.layout.activity_base

    override fun getFragmentContainerId() = R.id.fragment_container

}
