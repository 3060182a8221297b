/*
 * Fragment for the about screen: each time it starts, it sets the activity title and writes a
 * version label into its view. Its view-setup and data hooks are empty.
 */
package com.sollerix.android.attendee.ui.membership

import android.view.View
import android.widget.TextView

import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.Resources2
import com.sollerix.android.attendee.ui.fragments.BaseFragment

class AboutFragment : BaseFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_about
    }

    override fun onStart() {
        super.onStart()

        // Running in onStart rather than once at creation resets the title each time the fragment
        // becomes visible again.
        mActivity.setTitle(R.string.about_sollerix)

        //version name
        val versionNameView: TextView = view!!.findViewById(Resources2.Id.txt_version_number)
        // The version is fixed text here and is not read from the installed package.
        versionNameView.text = "2.1.2"
    }

    override fun initViews(view: View) {
    }

    override fun setupData() {
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
