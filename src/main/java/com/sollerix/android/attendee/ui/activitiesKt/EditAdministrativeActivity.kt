/*
 * Shows EditAdministrativeFragment in the base layout's fragment container for the membership id
 * that the launching intent carries.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.os.Bundle

import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.membership.EditAdministrativeFragment

class EditAdministrativeActivity : ToolbarActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_base

    override fun getFragmentContainerId(): Int = R.id.fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "membership_id" extra yields 0, which is passed on to the fragment unchanged.
        val membershipId = intent.getLongExtra("membership_id",0)
        showFragment(EditAdministrativeFragment.newInstance(membershipId),getString(R.string.edit_administrative_contact))
    }
}
