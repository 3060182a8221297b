/*
 * Shows a MySubscribeFragment under the subscriptions title in the base activity layout, taking no
 * arguments from the intent.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.os.Bundle
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.membership.MySubscribeFragment

class MySubscribeActivityKt : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showFragment(MySubscribeFragment.newInstance(), getString(R.string.me_subscriptions))
    }


    override fun getLayoutResId() = R.layout.activity_base

    override fun getFragmentContainerId() = R.id.fragment_container
}
