/*
 * Opens the TagNewsFragment from TagNewsFragment.newInstance() inside the fragment_container of
 * activity_base, passing "News Tag" as the second argument to showFragment.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.os.Bundle
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.membership.TagNewsFragment

class TestActivityKt : ToolbarActivity() {
    override fun getFragmentContainerId(): Int = R.id.fragment_container
    override fun getLayoutResId(): Int = R.layout.activity_base

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showFragment(TagNewsFragment.newInstance(),"News Tag");

    }
}
