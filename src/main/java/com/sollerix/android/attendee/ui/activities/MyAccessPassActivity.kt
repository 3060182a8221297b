/*
 * Screen that shows an AccessPassFragment, created with argument 0, in the toolbar activity's
 * fragment container on the settings layout. The fragment is shown once during onCreate, with an
 * empty tag.
 */
package com.sollerix.android.attendee.ui.activities

import android.os.Bundle
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.activitiesKt.ToolbarActivity
import com.sollerix.android.attendee.ui.fragments.AccessPassFragment

class MyAccessPassActivity : ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = AccessPassFragment.newInstance(0)

        showFragment(fragment, "")
    }

    override fun getFragmentContainerId(): Int
        = R.id.fragment_container

    override fun getLayoutResId(): Int
        = R.layout.activity_setting
}
