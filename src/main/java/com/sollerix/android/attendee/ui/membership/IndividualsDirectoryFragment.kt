/*
 * Shows an organisation's individual directory as an alphabetical list with sticky letter headers
 * and a quick index bar. On a connected device initData first requests the organisation's
 * application forms. Those forms, combined with the directory setting, fix which fields the list
 * may show, and only then are directories loaded. A cached JSON copy from AppPreferences is shown
 * at once when present, while a network request runs in every case to refresh the cache; the
 * network result reaches the screen only when there was no cache. Rows open a profile screen and
 * the search button opens a search screen, both with the same organisation arguments.
 */
package com.sollerix.android.attendee.ui.membership

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.bean.MembershipDirectory
import com.sollerix.android.attendee.models.ApplicationForm
import com.sollerix.android.attendee.models.MembershipDirectorySetting
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.ApplicationFormListRequest
import com.sollerix.android.attendee.request.MembershipDirectoryRequest
import com.sollerix.android.attendee.ui.activities.MembershipProfileActivity
import com.sollerix.android.attendee.ui.activities.SearchDirectoryActivity
import com.sollerix.android.attendee.ui.adapters.MembershipDirectoryAdapter2
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration
import com.sollerix.android.attendee.utils.CommonUtils
import com.sollerix.android.attendee.utils.QuickIndexBar
import com.sollerix.android.attendee.utils.AppPreferences
import com.google.gson.Gson
import java.util.Collections
import kotlinx.android.synthetic.main.fragment_membership_directory.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements both the row click and view click callbacks itself, so the adapter, the search button
 * and the no-network view's button all route back here.
 */
class IndividualsDirectoryFragment : BaseFragment(), View.OnClickListener, MembershipDirectoryAdapter2.DirectoryClickListener {

    /**
     * The field flags are only ever switched on by updateFieldVisibility and are handed to the
     * adapter when it is built, so they must be set before showDirectoryList runs.
     */
    private var showHeadPhoto = false
    private var showGivenName = false
    private var showFamilyName = false
    private var showPositionTitle = false
    private var showCompany = false
    /**
     * True when a cached list was shown; the later network result then only updates the cache and
     * leaves the screen as it is.
     */
    private var hasCachedData = false

    private var layoutManager: LinearLayoutManager? = null
    private var adapter: MembershipDirectoryAdapter2? = null
    /**
     * Assigned only in showDirectoryList, which must run before anything else touches it.
     */
    private lateinit var stickyDecoration: StickyHeaderDecoration

    private var directorySetting: MembershipDirectorySetting? = null
    /**
     * Mutated in place by showDirectoryList (index letters and order) and given to the adapter, so
     * the adapter and the index bar search the same list.
     */
    private var directories: ArrayList<MembershipDirectory> = ArrayList()
    /**
     * Nullable because the value is read through arguments?, which yields null when no arguments
     * were set.
     */
    private var orgId: Long? = 0
    private var orgName: String? = ""
    private var isMember: Boolean? = false
    private var applicationForms: List<ApplicationForm> = ArrayList()

    companion object Factory {
        private const val TAG = "IndividualsDirectoryFragmentKt"
        // The bundle keys here must match the keys read back in onCreate.
        fun newInstance(orgId: Long, orgName: String, isMember: Boolean, directorySetting: MembershipDirectorySetting): IndividualsDirectoryFragment {
            val bundle = Bundle().apply {
                putLong("org_id", orgId)
                putString("org_name", orgName)
                putBoolean("is_member", isMember)
                putParcelable("membership_directory_setting", directorySetting)
            }
            return IndividualsDirectoryFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_membership_directory
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orgId = arguments?.getLong("org_id",0)
        directorySetting = arguments?.getParcelable<MembershipDirectorySetting>("membership_directory_setting")
        orgName = arguments?.getString("org_name")
        isMember = arguments?.getBoolean("is_member",false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initViews() {
        btn_search_membership_directory.text = getString(R.string.search_individual_hint)
        btn_search_membership_directory.setOnClickListener(this)
    }

    /**
     * Offline with an empty list shows the no-network view with this fragment as listener, and its
     * button comes back here through onClick; offline with a list already loaded does nothing.
     */
    override fun initData() {
        if (CommonUtils.isNetworkConnected(hostActivity)){
            fetchApplicationForms()
        } else if(directories.size == 0 ) {
            showNoNetwork(this)
        }
    }

    private fun loadCachedDirectories() {
        val preferences = AppPreferences.getInstance(hostActivity)
        // The cache is keyed by organisation id and holds the Gson JSON written by
        // fetchDirectories.
        val directoryJson = preferences.getIndividual(orgId!!)
        //首先去preference中取数据
        if (directoryJson.isNullOrEmpty()) {
            hasCachedData = false
            fetchDirectories()
        } else {
            hasCachedData = true
            // The token subclass keeps the generic ArrayList element type, which a plain class
            // literal would lose for Gson.
            val type = MembershipDirectoryListToken().type

            val gson = Gson()
            directories = gson.fromJson(directoryJson, type)
            showDirectoryList()
            // The refresh still runs so the cache is updated for the next visit, even though the
            // list shown here stays.
            fetchDirectories()
        }
    }

    private fun fetchDirectories() {

        // Filters stay an empty array unless member visibility is "PM", in which case only entries
        // whose primary projection equals true are requested.
        val filters = JSONArray()
        val primaryFilter = if (directorySetting?.visibility?.member == "PM") {
            JSONObject().apply {
                put("projection", "primary")
                put("operator", "eq")
                put("values", JSONArray().put(true))
            }
        } else {
            null
        }
        primaryFilter?.let {
            filters.put(it)
        }

        MembershipDirectoryRequest.create(orgId!!, 0, 0, filters, null, hostActivity, object : ResponseCallback<ArrayList<MembershipDirectory>>() {
            override fun onStart() {
            }

            override fun onSuccess(result: ArrayList<MembershipDirectory>) {

                // An empty response never overwrites the cache, so a previously stored list
                // remains available.
                if (result.isNotEmpty()) {
                    AppPreferences.getInstance(hostActivity).setIndividual(orgId!!, Gson().toJson(result))
                }

                if(!hasCachedData){
                    directories = result
                    showDirectoryList()
                }

            }

            // Failure only leaves the loading state; whatever list is already shown stays.
            override fun onError(errorMsg: String, errorCode: Int) {
                showContent()
            }
        }).send()

    }

    /**
     * Only the photo and company flags travel to the profile screen; the name and position flags
     * stay here.
     */
    override fun onDirectoryClick(directory: MembershipDirectory) {
        val intent = Intent(hostActivity,MembershipProfileActivity::class.java)
        intent.putExtra("org_id",orgId)
        intent.putExtra("org_name",orgName)
        intent.putExtra("membership_directory",directory as Parcelable)
        intent.putExtra("membership_directory_setting",directorySetting as Parcelable?)
        intent.putExtra("is_member",isMember)
        intent.putExtra("is_show_head",showHeadPhoto)
        intent.putExtra("is_show_company",showCompany)
        startActivity(intent)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_search_membership_directory -> {
                val intent = Intent(
                    hostActivity,
                    SearchDirectoryActivity::class.java
                )
                intent.putExtra("is_corporate_search", false)
                intent.putExtra("is_member", false)
                intent.putExtra("org_id", orgId)
                intent.putExtra("org_name", orgName)
                intent.putExtra("is_member", isMember)
                intent.putExtra("membership_directory_setting", directorySetting)
                startActivity(intent)
            }
            // stButton belongs to the no-network view set up in initData, so this acts as a retry.
            R.id.stButton -> initData()
        }
    }

    private fun showDirectoryList() {
        // Guarded because this runs from asynchronous request callbacks, when the fragment may
        // already be detached and its views unavailable.
        if (isAdded) {
            if (directories.size > 0) {

                layoutManager =
                    LinearLayoutManager(hostActivity)
                recyclerview_directory.layoutManager =
                    layoutManager
                recyclerview_directory.itemAnimator =
                    DefaultItemAnimator()
                recyclerview_directory
                    .addItemDecoration(
                        DividerItemDecoration(
                            hostActivity,
                            LinearLayoutManager.VERTICAL
                        )
                    )
                adapter = MembershipDirectoryAdapter2(
                    hostActivity,
                    directories,
                    showHeadPhoto,
                    showGivenName,
                    showFamilyName,
                    showPositionTitle,
                    showCompany
                )
                recyclerview_directory.adapter =
                    adapter
                adapter?.setOnItemClickListener(this)
                // The adapter doubles as the header source, so headers follow each entry's
                // indexLetter.
                stickyDecoration = StickyHeaderDecoration(adapter as StickyHeaderAdapter<*>?)
                recyclerview_directory.addItemDecoration(
                    stickyDecoration, 1
                )
                md_index_bar.setOnLetterChangeListener(object :
                    QuickIndexBar.OnLetterChangeListener {
                    override fun onLetterChanged(letter: String) {
                        for (i in directories.indices) {
                            val membershipDirectory = directories[i]
                            // Finds the first entry whose index letter starts with the tapped
                            // letter, asks the adapter for that letter's position and scrolls it
                            // to the top; with no match nothing scrolls, but the letter still
                            // flashes.
                            if (letter == "" + membershipDirectory.indexLetter[0]) {
                                val position = adapter!!.getPositionForLetter(membershipDirectory.indexLetter[0])
                                if (position != -1) {
                                    layoutManager!!.scrollToPositionWithOffset(position, 0)
                                }
                                break
                            }
                        }
                        txt_corporate_letter_index.text = letter
                        txt_corporate_letter_index.visibility = View.VISIBLE
                        // Hides the letter overlay after 700 ms; view? keeps this from acting on a
                        // view that is gone.
                        Handler().postDelayed(Runnable { view?.findViewById<View>(R.id.txt_corporate_letter_index)?.visibility = View.GONE }, 700)
                    }

                    override fun onLetterReleased() {}
                })

                // Sticky headers are detached while the list is reordered and reattached
                // afterwards at index 1, behind the divider added above.
                recyclerview_directory.removeItemDecoration(
                    stickyDecoration
                )
                // Featured entries go first, entries whose pinyin does not start with A-Z go last under "#"
                val featuredList = ArrayList<MembershipDirectory>()
                val lowerEnglishList = ArrayList<MembershipDirectory>()
                for (directory in directories) {
                    if (directory.featured) {
                        featuredList.add(directory)
                        continue
                    }
                    // Example: pinyin "ZHANG" keeps its own index letter, while "zhang" or "1abc"
                    // gets "#" and moves to the tail group.
                    val pinyin = directory.pinyin
                    val c = pinyin.toCharArray()
                    if (c[0] !in 'A'..'Z') {
                        directory.indexLetter = "#"
                        lowerEnglishList.add(directory)
                    }
                }

                // Example: [featured Li, Chen, wang] ends as [Li, Chen, wang]: featured entries
                // sorted first, letter entries sorted by natural order in the middle, "#" entries
                // last in their original order.
                directories.removeAll(featuredList)
                directories.removeAll(lowerEnglishList)
                Collections.sort(directories)
                Collections.sort(featuredList)
                directories.addAll(0, featuredList)
                directories.addAll(lowerEnglishList)

                recyclerview_directory.addItemDecoration(stickyDecoration, 1)
                // Pushes the reordered list into the already-attached adapter so rows and headers
                // match the new order.
                adapter?.setDirectories(directories)

                showContent()

            }
            else {
                // Reached when the loaded list is empty, whether it came from the cache or the
                // network.
                val title = getString(R.string.no_membership_directory)
                val message = getString(R.string.access_all_directory_information)
                showError(R.drawable.ic_no_directory, title, message)
            }
        }

    }

    private fun updateFieldVisibility() {

        // For each field setting, "Public" turns its flag on and "Member" does so only for
        // members; flags are never turned off, so a later call can only add fields.
        if (!directorySetting?.individualFieldsVisibility!!.isEmpty()) {
            for (fields in directorySetting?.individualFieldsVisibility!!)
            {
                // Photo, position and company also need an application form with a matching key,
                // and the keys differ: form "position" pairs with field "positionTitle" and
                // "company" with "companyName". Example: positionTitle "Public" but no "position"
                // form leaves showPositionTitle false.
                if(applicationForms.isNotEmpty()){
                    for(form in applicationForms){
                        if(form.key == "image"){
                            if (fields.key == "image" && fields.visibility == "Public") {
                                showHeadPhoto = true
                            } else if (fields.key == "image" && fields.visibility == "Member") {
                                if (isMember!!) {
                                    showHeadPhoto = true
                                }
                            }

                        }
                        if(form.key == "position"){
                            if (fields.key == "positionTitle" && fields.visibility == "Public") {
                                showPositionTitle = true
                            } else if (fields.key == "positionTitle" && fields.visibility == "Member") {
                                if (isMember!!) {
                                    showPositionTitle = true
                                }
                            }
                        }
                        if(form.key == "company"){
                            if (fields.key == "companyName" && fields.visibility == "Public") {
                                showCompany = true
                            } else if (fields.key == "companyName" && fields.visibility == "Member") {
                                if (isMember!!) {
                                    showCompany = true
                                }
                            }
                        }
                    }
                }

                // The name fields do not depend on application forms.
                if (fields.key == "givenName" && fields.visibility == "Public") {
                    showGivenName = true
                } else if (fields.key == "givenName" && fields.visibility == "Member") {
                    if (isMember!!) {
                        showGivenName = true
                    }
                }

                if (fields.key == "familyName" && fields.visibility == "Public") {
                    showFamilyName = true
                } else if (fields.key == "familyName" && fields.visibility == "Member") {
                    if (isMember!!) {
                        showFamilyName = true
                    }
                }
            }
        }


    }

    private fun fetchApplicationForms() {
        // The loading state starts here and ends in showContent or showError from the later steps.
        ApplicationFormListRequest.FACTORY.create(orgId!!, hostActivity!!, object : ResponseCallback<List<ApplicationForm>>() {
            override fun onStart() {
                showLoading()
            }

            override fun onSuccess(applicationForm: List<ApplicationForm>?) {
                applicationForms = applicationForm!!
                // Visibility must be worked out before loading directories, because
                // showDirectoryList hands the flags to a new adapter.
                updateFieldVisibility()
                loadCachedDirectories()
            }

            override fun onError(errorMsg: String?, errorCode: Int) {
                showContent()
            }
        }).send()
    }
}
