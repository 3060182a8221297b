/*
 * Shows a RegionFragments instance inside the container of the shared base layout, handing
 * replaceFragment the select_region string with it.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.os.Bundle
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.fragments.RegionFragments

class SelectPhoneCodeActivity : BaseFragmentActivity() {
    override fun getLayoutId(): Int = R.layout.activity_base

    override fun getFragmentContainerId(): Int = R.id.fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val regionFragments = RegionFragments.newInstance()
        // There is no savedInstanceState check, so each creation, recreation included, builds and
        // inserts a new fragment.
        replaceFragment(regionFragments, getString(R.string.select_region))
    }
}
