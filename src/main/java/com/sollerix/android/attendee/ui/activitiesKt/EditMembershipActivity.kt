/*
 * Opens a membership profile editor in one of two forms, picked by the "isEditCompany" extra: a
 * MembershipFragment for a company profile or a MembershipDetailFragment for an individual one.
 * Both get the same membership id, organisation id and logo from the launching intent. Activity
 * results are passed on to whichever fragment was created.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.membership.MembershipDetailFragment
import com.sollerix.android.attendee.ui.membership.MembershipFragment

class EditMembershipActivity: ToolbarActivity() {

    private var companyFragment: MembershipFragment? = null
    private var individualFragment: MembershipDetailFragment? = null

    /**
     * Set once in onCreate and read again in onActivityResult, so it decides both which fragment
     * is built and which one receives results.
     */
    private var isEditCompany :Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra gives 0L for either id, which is handed to the fragment unchanged.
        val memberId = intent.getLongExtra("membership_id", 0L)
        val orgId = intent.getLongExtra("org_id", 0L)
        val orgLogo = intent.getStringExtra("org_logo")
        isEditCompany = intent.getBooleanExtra("isEditCompany", false)

        findViewById<View>(R.id.line_activity_base_top).visibility = View.GONE
        if(isEditCompany) {
            companyFragment = MembershipFragment.newInstance(memberId, orgId, orgLogo)
            showFragment(companyFragment!!, getString(R.string.title_edit_company_profile))
        }else {
            individualFragment = MembershipDetailFragment.newInstance(memberId, orgId, orgLogo)
            showFragment(individualFragment!!, getString(R.string.title_edit_individual_profile))
        }


    }

    override fun getLayoutResId() = R.layout.activity_edit_member_profile

    override fun getFragmentContainerId() = R.id.fragment_container

    /**
     * Branches on the same flag as onCreate, so results reach the fragment that was shown, the
     * only one of the two that is non-null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(isEditCompany) {
            companyFragment!!.onActivityResult(requestCode, resultCode, data)
        }else {
            individualFragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }
}
