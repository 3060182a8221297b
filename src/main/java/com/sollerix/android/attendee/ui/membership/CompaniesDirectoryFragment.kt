/*
 * Shows an organization's company directory as an alphabetical list with sticky letter headers and
 * a quick-index bar. Loading runs in a fixed order: the company application forms are fetched
 * first, and they decide, together with the directory setting, whether logos, names and industries
 * are shown. Then cached directories are shown if present, and a fresh server list is fetched. The
 * fields isDataLoaded, directories and the three show flags carry state between these callbacks
 * and renderList. Tapping an entry or the search button opens another activity with the
 * organization's arguments.
 */
package com.sollerix.android.attendee.ui.membership

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.Resources2
import com.sollerix.android.attendee.bean.MembershipDirectory
import com.sollerix.android.attendee.models.ApplicationForm
import com.sollerix.android.attendee.models.MembershipDirectorySetting
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.CompanyApplicationFormRequest
import com.sollerix.android.attendee.request.MembershipDirectoryRequest2
import com.sollerix.android.attendee.ui.activities.MembershipProfileActivity
import com.sollerix.android.attendee.ui.activities.SearchDirectoryActivity
import com.sollerix.android.attendee.ui.adapters.MembershipDirectoryAdapter
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration
import com.sollerix.android.attendee.utils.AppPreferences
import com.sollerix.android.attendee.utils.CommonUtils
import com.sollerix.android.attendee.utils.QuickIndexBar
import com.sollerix.android.attendee.utils.QuickIndexBarWithStar
import com.google.gson.Gson
import java.util.ArrayList
import java.util.Collections

class CompaniesDirectoryFragment : BaseFragment(), View.OnClickListener, MembershipDirectoryAdapter.DirectoryClickListener {
    /**
     * True once the cached list has been rendered, so that the server response only updates the
     * cache and does not re-render the list.
     */
    private var isDataLoaded = false
    /**
     * Set only by applyVisibilitySettings, and only ever to true. They are read when the adapter
     * is built, so they must be final before renderList runs.
     */
    private var isShowHead = false
    private var isShowCompany = false
    private var isShowIndustry = false
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: MembershipDirectoryAdapter? = null
    private lateinit var stickyDecoration: StickyHeaderDecoration
    private var directorySetting: MembershipDirectorySetting? = null
    /**
     * Replaced wholesale by the cached or server list, then reordered in place by renderList.
     */
    private var directories = ArrayList<MembershipDirectory>()
    private var orgId: Long? = 0
    private var orgName: String? = ""
    private var isMember: Boolean? = false
    private var applicationForms: List<ApplicationForm> = ArrayList<ApplicationForm>()

    override fun getLayoutId2() = R.layout.fragment_membership_directory

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Keys match those written by newInstance. A missing boolean falls back to false and a
        // missing id to 0, but orgId becomes null when there are no arguments at all.
        orgId = getArguments()?.getLong("org_id", 0)
        directorySetting = getArguments()?.getParcelable("membership_directory_setting")
        orgName = getArguments()?.getString("org_name")
        isMember = getArguments()?.getBoolean("is_member", false)
    }

    override fun initViews() {
        getView()!!.findViewById<TextView>(Resources2.Id.btn_search_membership_directory)
                .text = getString(R.string.search_corporate_hint)

        getView()!!.findViewById<TextView>(Resources2.Id.btn_search_membership_directory)
                .setOnClickListener(this)
    }

    /**
     * Online, the full load chain starts. Offline with no list yet, the no-network view shows with
     * this fragment as its click listener. Offline with a list already shown, nothing happens.
     */
    override fun initData() {
        when {
            CommonUtils.isNetworkConnected(hostActivity) -> loadApplicationForms()
            directories.size == 0 -> showNoNetwork(this)
        }
    }

    // Shows the cached directories first (if any), then refreshes them from the server
    private fun loadCachedDirectories() {
        // The cache is a JSON string stored per organization id. Null or empty means there is
        // nothing to show yet, so the view waits for the network.
        val personalString = AppPreferences.getInstance(hostActivity).getCorporate(orgId!!)
        when {
            personalString.isNullOrEmpty() -> {
                isDataLoaded = false
                requestDirectories()
            }
            else -> {
                isDataLoaded = true
                val listType = MembershipDirectoryListToken().type
                // The token object supplies the generic ArrayList type, which Gson cannot recover
                // from a class literal.
                directories = Gson().fromJson<ArrayList<MembershipDirectory>>(personalString, listType)
                renderList()
                requestDirectories()
            }
        }
    }

    /**
     * Fetches the directory for orgId, passing 0, 0 and two nulls as the other request arguments.
     */
    private fun requestDirectories() = MembershipDirectoryRequest2.create(orgId!!, 0, 0, null, null, hostActivity, object : ResponseCallback<ArrayList<MembershipDirectory>>() {
        override fun onStart() {

        }

        override fun onSuccess(result: ArrayList<MembershipDirectory>) {
            // An empty response is not cached, so an earlier non-empty cache stays in place.
            if (!result.isEmpty()) {
                AppPreferences.getInstance(hostActivity).setCorporate(orgId!!, Gson().toJson(result))
            }

            // When the cache was already rendered, the fresh result is stored only. The list on
            // screen stays the cached one until the next load.
            if (!isDataLoaded) {
                directories = result
                renderList()
            }
        }

        // Ends the loading state without rendering anything new, so any cached list stays visible.
        override fun onError(errorMsg: String, errorCode: Int) {
            showContent()
        }
    }).send()

    /**
     * Forwards the organization context and two of the computed visibility flags to the profile
     * screen.
     */
    override fun onDirectoryClick(directory: MembershipDirectory?) {
        val intent = Intent(hostActivity, MembershipProfileActivity::class.java)
        intent.putExtra("org_id", orgId)
        intent.putExtra("org_name", orgName)
        intent.putExtra("membership_directory", directory)
        intent.putExtra("membership_directory_setting", directorySetting)
        intent.putExtra("is_member", isMember)
        intent.putExtra("is_show_head", isShowHead)
        intent.putExtra("is_show_company", isShowCompany)

        startActivity(intent)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // This is the retry button of the no-network view, which initData attaches this
            // listener to.
            R.id.stButton -> initData()
            R.id.btn_search_membership_directory -> {
                val intent = Intent(hostActivity, SearchDirectoryActivity::class.java)
                intent.putExtra("is_corporate_search", true)
                intent.putExtra("is_member", false)
                intent.putExtra("org_id", orgId)
                intent.putExtra("org_name", orgName)
                intent.putExtra("is_member", isMember)
                intent.putExtra("membership_directory_setting", directorySetting)
                startActivity(intent)
            }
            else -> {
            }
        }
    }

    /**
     * Returns early when the fragment is detached, because callbacks can arrive after it leaves
     * its activity and getView() would then be null.
     */
    private fun renderList() {
        if (!isAdded()) {
            return
        }

        when {
            directories.size > 0 -> {
                layoutManager = LinearLayoutManager(hostActivity)
                getView()!!.findViewById<RecyclerView>(Resources2.Id.recyclerview_directory).layoutManager = layoutManager
                getView()!!.findViewById<RecyclerView>(Resources2.Id.recyclerview_directory).itemAnimator = DefaultItemAnimator()
                getView()!!.findViewById<RecyclerView>(Resources2.Id.recyclerview_directory).addItemDecoration(DividerItemDecoration(hostActivity, LinearLayoutManager.VERTICAL))
                // The adapter takes the visibility flags at construction, which is why
                // applyVisibilitySettings must run before this.
                adapter = MembershipDirectoryAdapter(hostActivity, directories, isShowHead, isShowCompany, isShowIndustry)
                getView()!!.findViewById<RecyclerView>(Resources2.Id.recyclerview_directory).adapter = adapter
                adapter?.setClickListener(this)

                stickyDecoration = StickyHeaderDecoration(adapter)
                getView()!!.findViewById<RecyclerView>(Resources2.Id.recyclerview_directory).addItemDecoration(stickyDecoration, 1)

                getView()!!.findViewById<QuickIndexBarWithStar>(Resources2.Id.md_index_bar).setOnLetterChangeListener(object : QuickIndexBar.OnLetterChangeListener {
                    override fun onLetterReleased() {

                    }

                    // Finds the first entry whose index letter starts with the tapped letter, asks
                    // the adapter for the position of that letter, and scrolls it to the top. For
                    // example, tapping "C" with entries Apple and Cisco scrolls to the position
                    // the adapter reports for 'C'. The letter preview still shows when nothing
                    // matches.
                    override fun onLetterChanged(letter: String) {
                        for (i in directories.indices) {
                            val directory = directories[i]
                            if (letter == directory.indexLetter[0].toString()) {
                                val position = adapter!!.findPositionByLetter(directory.indexLetter[0])
                                if (position != -1) {
                                    layoutManager!!.scrollToPositionWithOffset(position, 0)
                                }
                                break
                            }
                        }
                        getView()!!.findViewById<TextView>(Resources2.Id.txt_corporate_letter_index).text = letter
                        getView()!!.findViewById<TextView>(Resources2.Id.txt_corporate_letter_index).visibility = View.VISIBLE
                        // Hides the preview after 700 ms. The safe calls tolerate the fragment's
                        // view being gone by then.
                        Handler().postDelayed({ getView()?.findViewById<TextView>(Resources2.Id.txt_corporate_letter_index)?.visibility = View.GONE }, 700)
                    }
                })

                // The sticky decoration is removed while the list is reordered and added back
                // afterwards at index 1, after the divider decoration.
                getView()!!.findViewById<RecyclerView>(Resources2.Id.recyclerview_directory)?.removeItemDecoration(stickyDecoration)

                // Featured entries go first; entries whose pinyin does not start with A-Z go last under "#"
                val organizationsFeatured = ArrayList<MembershipDirectory>()
                val organizationsNormal = ArrayList<MembershipDirectory>()
                for (directory in directories) {
                    if (directory.featured) {
                        organizationsFeatured.add(directory)
                        continue
                    }

                    // The check is case-sensitive on the first pinyin character. For example, "3M"
                    // or a lowercase start is relabelled "#" and moved to the tail group.
                    val upperCase = directory.pinyin.toCharArray()
                    val startLetter = upperCase[0]
                    if (startLetter in 'A'..'Z') {
                        continue
                    }

                    directory.indexLetter = "#"
                    organizationsNormal.add(directory)
                }

                // The final order is: featured entries sorted, then A to Z entries sorted by their
                // natural ordering, then "#" entries in their original order.
                directories.removeAll(organizationsFeatured)
                directories.removeAll(organizationsNormal)
                Collections.sort(directories)
                Collections.sort(organizationsFeatured)
                directories.addAll(0, organizationsFeatured)
                directories.addAll(organizationsNormal)

                getView()!!.findViewById<RecyclerView>(Resources2.Id.recyclerview_directory)?.addItemDecoration(stickyDecoration, 1)
                // The adapter receives the reordered list so that its positions and header letters
                // match the new order.
                adapter?.setDirectories(directories)

                showContent()
            }
            else -> {
                // An empty list, whether from the cache or the server, shows the empty-directory
                // message.
                showError(R.drawable.ic_no_directory, getString(R.string.no_membership_directory), getString(R.string.access_all_directory_information))
            }
        }
    }

    private fun applyVisibilitySettings() {
        // A missing setting or visibility list throws here, before the empty check.
        val listCorporate = directorySetting?.corporateFieldsVisibilityList!!

        if (listCorporate.isEmpty()) {
            return
        }

        // Every visibility field is checked against every form key. A flag turns on when the
        // matching field is "Public", or "Member" with the viewer being a member. For example,
        // form key "logo" with field "image"/"Member" sets isShowHead only when isMember is true.
        for (visibilityFields in listCorporate) {
            if (applicationForms.isNotEmpty()) {
                for (applicationForm in applicationForms) {
                    // Form keys and visibility keys use different names for the same field: "logo"
                    // pairs with "image", and "industry" pairs with "industryCode".
                    when (applicationForm.key) {
                        "logo" -> {
                            if (visibilityFields.key == "image" && visibilityFields.visibility == "Public") {
                                isShowHead = true
                            }

                            if (visibilityFields.key == "image" && visibilityFields.visibility == "Member" && isMember!!) {
                                isShowHead = true
                            }
                        }
                        "name" -> {
                            if (visibilityFields.key == "name" && visibilityFields.visibility == "Public") {
                                isShowCompany = true
                            }

                            if (visibilityFields.key == "name" && visibilityFields.visibility == "Member" && isMember!!) {
                                isShowCompany = true
                            }
                        }
                        "industry" -> {
                            if (visibilityFields.key == "industryCode" && visibilityFields.visibility == "Public") {
                                isShowIndustry = true
                            }

                            if (visibilityFields.key == "industryCode" && visibilityFields.visibility == "Member" && isMember!!) {
                                isShowIndustry = true
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the loading view at the start, then on success sets the flags before loading the
     * directories.
     */
    private fun loadApplicationForms() = CompanyApplicationFormRequest.create(orgId!!, hostActivity!!, object : ResponseCallback<List<ApplicationForm>>() {
        override fun onStart() {
            showLoading()
        }

        override fun onSuccess(result: List<ApplicationForm>?) {
            applicationForms = result!!
            // This order matters: the flags must be set before loadCachedDirectories builds the
            // adapter.
            applyVisibilitySettings()
            loadCachedDirectories()
        }

        // On failure the directories are never requested, so the loading view just gives way to
        // whatever content is already present.
        override fun onError(errorMsg: String?, errorCode: Int) {
            showContent()
        }
    }).request()

    companion object {
        private const val TAG = "CompaniesDirectoryFragmentKt"

        // Every argument is read back in onCreate() under the same key.
        fun newInstance(orgId: Long, orgName: String, isMember: Boolean, directorySetting: MembershipDirectorySetting): CompaniesDirectoryFragment {
            val args = Bundle()
            args.putLong("org_id", orgId)
            args.putString("org_name", orgName)
            args.putBoolean("is_member", isMember)
            args.putParcelable("membership_directory_setting", directorySetting)

            val fragment = CompaniesDirectoryFragment()
            fragment.setArguments(args)

            return fragment
        }
    }
}
