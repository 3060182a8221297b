/*
 * Shows an organization's membership directory as a pager holding a companies page, an individuals
 * page, both, or an empty state. initViews reads the organization id, name and membership flag
 * from the host activity's intent. initData then checks the network and fetches the directory
 * setting. The response sets the two visibility flags, and showDirectory builds the pages from
 * them, passing the setting into each child fragment.
 */
package com.sollerix.android.attendee.ui.membership

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.View
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.MembershipDirectorySettingRequest
import com.sollerix.android.attendee.models.MembershipDirectorySetting
import com.sollerix.android.attendee.ui.adapter.EventFragmentPagerAdapter
import com.sollerix.android.attendee.utils.CommonUtils
import kotlinx.android.synthetic.main.fragment_membership_directory_container.*

class MembershipDirectoryContainerFragment : BaseFragment(), View.OnClickListener {

    companion object {

        private const val TAG = "MDContainerFragmentKt"

        /**
         * Packs the three values into the fragment arguments under the keys org_id, org_name and
         * is_member, the same keys initViews reads from the host activity's intent.
         */
        fun newInstance(orgId: Long, orgName: String, isMember: Boolean): MembershipDirectoryContainerFragment {
            val bundle = Bundle()
            bundle.putLong("org_id", orgId)
            bundle.putString("org_name", orgName)
            bundle.putBoolean("is_member", isMember)

            val fragment = MembershipDirectoryContainerFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    private var orgId: Long = 0

    private var orgName: String = ""

    private var pagerAdapter: EventFragmentPagerAdapter? = null

    private var isCompanyVisible = false

    private var isMemberVisible = false

    private var isMember = false

    // The two directory buttons get this listener only once both pages are shown. A stButton click
    // reruns initData, so a retry checks the network again and refetches.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_companies_directory -> selectTab(0)
            R.id.btn_individuals_directory -> selectTab(1)
            R.id.stButton -> {
                initData()
            }
        }
    }

    // Keeps exactly one button selected and moves the pager to match. Index 0 is the companies
    // page and any other index is the individuals page, which sits at page 1 only when both pages
    // exist.
    private fun selectTab(index: Int) {
        if (index == 0) {
            btn_companies_directory.isSelected = true
            btn_individuals_directory.isSelected = false
        } else {
            btn_companies_directory.isSelected = false
            btn_individuals_directory.isSelected = true
        }

        vp_md_directory_container.currentItem = index
    }

    override fun getLayoutId2(): Int = R.layout.fragment_membership_directory_container

    override fun initViews() {
        orgId = hostActivity!!.intent.getLongExtra("org_id", 0)
        orgName = hostActivity!!.intent.getStringExtra("org_name")
        isMember = hostActivity!!.intent.getBooleanExtra("is_member", false)
    }

    override fun initData() {
        // Without a connection no request is made, and the no-network view is shown with this
        // fragment passed as its click listener.
        if (CommonUtils.isNetworkConnected(hostActivity)) {
            fetchSettings()
        } else {
            showNoNetwork(this)
        }
    }

    // Does nothing when the fragment is detached, since it touches views and childFragmentManager.
    // For example, a visible company directory with a hidden member directory gives one companies
    // page, and the button row is left as the layout set it.
    private fun showDirectory(setting: MembershipDirectorySetting) {
        if (isAdded) {
            val fragments = mutableListOf<Fragment>()
            when {
                (isCompanyVisible && isMemberVisible) -> {
                    fragments.add(CompaniesDirectoryFragment.newInstance(orgId, orgName, isMember, setting))
                    fragments.add(IndividualsDirectoryFragment.newInstance(orgId, orgName, isMember, setting))
                    pagerAdapter = EventFragmentPagerAdapter(fragments, childFragmentManager)
                    vp_md_directory_container.adapter = pagerAdapter

                    row_buttons.visibility = View.VISIBLE
                    btn_companies_directory.setOnClickListener(this)
                    btn_individuals_directory.setOnClickListener(this)
                    // Paging is turned off so pages change only through selectTab, which keeps the
                    // pager and the selected button in step.
                    vp_md_directory_container.setPagingEnabled(false)
                    selectTab(0)
                }
                (isCompanyVisible && !isMemberVisible) -> {
                    vp_md_directory_container.setPagingEnabled(false)
                    fragments.add(CompaniesDirectoryFragment.newInstance(orgId, orgName, isMember, setting))
                    pagerAdapter = EventFragmentPagerAdapter(fragments, childFragmentManager)
                    vp_md_directory_container.adapter = pagerAdapter
                }
                (isMemberVisible && !isCompanyVisible) -> {
                    vp_md_directory_container.currentItem = 0
                    vp_md_directory_container.setPagingEnabled(false)
                    fragments.add(IndividualsDirectoryFragment.newInstance(orgId, orgName, isMember, setting))
                    pagerAdapter = EventFragmentPagerAdapter(fragments, childFragmentManager)
                    vp_md_directory_container.adapter = pagerAdapter
                }
                else -> {
                    // When neither directory is visible, the tab row is hidden and the empty state
                    // is shown; no adapter is set.
                    row_buttons.visibility = View.GONE
                    showNoResult()
                }
            }
        }
    }

    private fun showNoResult() {
        row_no_result.visibility = View.VISIBLE
        // The join prompt is offered only to non-members.
        if (!isMember) {
            tv_interested_in_membership.visibility = View.VISIBLE
            btn_join_membership.visibility = View.VISIBLE
        }
    }

    private fun fetchSettings() {
        MembershipDirectorySettingRequest.create(orgId, hostActivity, object : ResponseCallback<MembershipDirectorySetting>() {
            override fun onStart() {
                showLoading()
            }

            override fun onSuccess(result: MembershipDirectorySetting) {
                // A null visibility object or field also counts as shown, because null differs
                // from "Hide".
                if (result.visibility?.member != "Hide")
                    isMemberVisible = true

                if (result.visibility?.company != "Hide")
                    isCompanyVisible = true

                // This dialog appears on top of the empty state that showDirectory then displays.
                if (!isMemberVisible && !isCompanyVisible && isAdded) {
                    showNotAvailableDialog()
                }

                showDirectory(result)

                showContent()
            }

            // A failure removes the loading view without showing any message.
            override fun onError(errorMsg: String, errorCode: Int) {
                showContent()
            }

        }).enqueue()
    }

    private fun showNotAvailableDialog() {
        val builder = AlertDialog.Builder(hostActivity as Context)
        builder.setMessage(getString(R.string.md_not_available))
        builder.setPositiveButton(android.R.string.ok) { di, _ -> di.dismiss() }
        builder.create().show()
    }
}
