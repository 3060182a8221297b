/*
 * Shows a MembershipDirectoryContainerFragment for the organisation id, name and membership flag
 * passed in the intent, under the membership directory title.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.os.Bundle
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.membership.MembershipDirectoryContainerFragment

class MembershipDirectoryActivityKt: ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Absent extras give an id of 0L, a null name and isMember false, all passed on unchanged.
        val orgId = intent.getLongExtra("org_id", 0L)
        val orgName = intent.getStringExtra("org_name")
        val isMember = intent.getBooleanExtra("is_member", false)

        showFragment(MembershipDirectoryContainerFragment.newInstance(orgId, orgName, isMember), getString(R.string.membership_directory))

    }

    override fun getLayoutResId() = R.layout.activity_membership_directory

    override fun getFragmentContainerId() = R.id.fragment_container

}
