/*
 * Opens a SettingFragment inside the fragment_container of the activity_setting layout, with an
 * empty string as the second argument to showFragment.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.os.Bundle
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.membership.SettingFragment

class SettingActivityKt : ToolbarActivity() {
    override fun getFragmentContainerId(): Int = R.id.fragment_container
    override fun getLayoutResId(): Int = R.layout.activity_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showFragment(SettingFragment(),"");

    }
}
