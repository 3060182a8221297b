/*
 * Shows a horizontal list of communities whose directory visibility is "All", above a vertical
 * list of events, and reloads both on pull-to-refresh or from the retry button. Loading starts in
 * initData, which fetches communities. A successful community fetch sends one settings request per
 * community and one event request for upcoming and ongoing events. If that event request returns
 * nothing, it is sent again for past events. Callbacks share the communities, events, loadedCount
 * and directoryType fields, and directoryType decides which directory the view-all button opens.
 */
package com.sollerix.android.attendee.ui.membership

import android.content.Context
import android.content.Intent
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.enums.EventStatus
import com.sollerix.android.attendee.models.Community
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.models.MembershipDirectorySetting
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.CommunityListRequest
import com.sollerix.android.attendee.request.EventDirectoryRequest2
import com.sollerix.android.attendee.request.MembershipDirectorySettingRequest
import com.sollerix.android.attendee.ui.activitiesKt.EventDirectoryActivity
import com.sollerix.android.attendee.ui.adapter.EventListAdapter
import com.sollerix.android.attendee.ui.adapters.CommunityAdapter
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration
import com.sollerix.android.attendee.ui.widget.EventDirectoryNavigator
import kotlinx.android.synthetic.main.fragment_community.*

import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.Collections

/**
 * Acts as the click listener for the stateful layout's retry button and for event rows.
 */
class CommunityFragment: BaseFragment(), View.OnClickListener, EventListAdapter.EventClickListener {
    companion object Factory {
        fun newInstance() = CommunityFragment()
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_community
    }

    private var layoutManager: LinearLayoutManager? = null

    private var adapter: EventListAdapter? = null
    private var membershipAdapter: CommunityAdapter? = null
    /**
     * Counts successful setting responses in the current batch and is compared with the community
     * count to tell when the batch is complete.
     */
    private var loadedCount: Int = 0

    private var communities: List<Community> = ArrayList()
    private var events: List<Event> = ArrayList()
    /**
     * Stays TYPE_UPCOMING unless only past events were found; the view-all intent passes it on.
     */
    private var directoryType = EventDirectoryActivity.TYPE_UPCOMING

    override fun initViews() {

        // Each RecyclerView gets its own LayoutManager instance. This local one is horizontal for
        // communities, and the field holds the vertical one for events.
        val layoutManager = LinearLayoutManager(hostActivity)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_memebership?.setNestedScrollingEnabled(false)
        rv_memebership?.layoutManager = layoutManager
        this.layoutManager = LinearLayoutManager(hostActivity)
        recycler_view_event_directory?.setNestedScrollingEnabled(false)
        recycler_view_event_directory?.layoutManager = this.layoutManager
        recycler_view_event_directory?.addItemDecoration(DividerItemDecoration(hostActivity, LinearLayoutManager.VERTICAL, R.drawable.bg_recyclerview_divider_8_dp))
        recycler_view_event_directory?.itemAnimator = DefaultItemAnimator()

        btn_view_all.setOnClickListener {
            var intent = Intent(hostActivity, EventDirectoryActivity::class.java)
            intent.putExtra(EventDirectoryActivity.EXTRA_DIRECTORY_TYPE, directoryType)
            hostActivity?.startActivity(intent)
        }

        // Load-more is turned off, so the only gesture is pull-to-refresh, which reruns the whole
        // community, settings and events chain.
        refresh_layout.setEnableLoadmore(false)
        refresh_layout.setOnRefreshListener(object: com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout?) {
                initData()
            }
        })
    }

    override fun initData() {
        loadCommunities()
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.setOnEventClickListener(this)
    }


    private fun loadCommunities() {
        CommunityListRequest.create(hostActivity, object : ResponseCallback<List<Community>>() {
            override fun onStart() {
                // The full-screen loader appears only when the pull-to-refresh indicator is not
                // already showing.
                if (!refresh_layout.isRefreshing()) statefulLayout?.showLoading()
            }

            override fun onSuccess(result: List<Community>) {
                // An empty result keeps any previously loaded communities and sends no settings
                // requests, but events are still loaded.
                if (!result.isEmpty()) {
                    communities = result.toList()
                    loadMembershipSettings(communities)
                }
                loadEvents(listOf(EventStatus.Upcoming, EventStatus.Ongoing))
            }

            override fun onError(errorMsg: String, statusCode: Int) {
                // A 404 shows the no-network state only when no communities were loaded before.
                // Any other error just hides the stateful layout, and in both cases no event
                // request is sent.
                if (statusCode == HttpURLConnection.HTTP_NOT_FOUND && communities.size == 0) {
                    showNoNetwork(this@CommunityFragment)
                    refresh_layout.finishRefresh()

                } else {
                    statefulLayout?.hide()
                    refresh_layout.finishRefresh()
                }
            }
        }).sendRequest()
    }

    private fun loadEvents(statuses: List<EventStatus>) {
        EventDirectoryRequest2.create(statuses, hostActivity as Context, object : ResponseCallback<List<Event>>() {
            override fun onStart() {
            }

            override fun onSuccess(result: List<Event>) {

                // The first status tells the original query apart from the fallback. For example,
                // the [Upcoming, Ongoing] query returns 0 events, so loadEvents is called with
                // [Past]. That call takes the else branch even if it is empty, so the recursion
                // stops after one retry.
                if (statuses[0] != EventStatus.Past) {
                    if (result.isNotEmpty()) {

                        events = result
                        statefulLayout?.hide()
                        showEventSection()
                        directoryType = EventDirectoryActivity.TYPE_UPCOMING
                    } else {
                        // No upcoming or ongoing events, fall back to past ones
                        loadEvents(listOf(EventStatus.Past))
                    }
                } else {
                    events = result
                    // Past results are relabelled Past so showEventSection does not default them
                    // to Ongoing.
                    events.forEach { it.status = EventStatus.Past.name }
                    statefulLayout?.hide()
                    showEventSection()
                    directoryType = EventDirectoryActivity.TYPE_PAST
                }
                // The synthetic view reference is checked because the callback can arrive after
                // the view is gone.
                if (refresh_layout != null) {
                    refresh_layout.finishRefresh()
                }
            }

            override fun onError(errorMsg: String?, statusCode: Int) {
               statefulLayout?.hide()
                if (refresh_layout != null) {
                    refresh_layout.finishRefresh()
                }
            }
        }).request()
    }


    private fun showEventSection() {
        // Returns early if the fragment is detached, because the string lookups and view updates
        // below need it attached.
        if (!isAdded) return

        if (events.isNotEmpty()){
            txt_ed_title.visibility = View.VISIBLE
            btn_view_all.visibility = View.VISIBLE
            for (aEvent in events) {
                // Events with no status are treated as Ongoing.
                if (aEvent.status.isNullOrEmpty()) aEvent.status = EventStatus.Ongoing.name
            }
            setupEventAdapter()
        } else{
            txt_ed_title.visibility = View.GONE
            btn_view_all.visibility = View.GONE
        }
        // The empty-content message needs both lists empty, so communities kept from an earlier
        // load suppress it.
        if (communities.isEmpty() && events.isEmpty()) {
            statefulLayout?.showError(R.drawable.ic_no_content_communities, getString(R.string.tag_community_empty_title),getString(R.string.tag_community_empty_msg))
        }
    }

    private fun setupEventAdapter() {
        // A new adapter is built on each load instead of updating the existing one.
        adapter = EventListAdapter(hostActivity as Context, events)
        adapter?.setOnEventClickListener(this)
        recycler_view_event_directory?.adapter = adapter
    }

    override fun onEventClicked(event: Event) {
        // hostActivity is force-unwrapped, so a click must arrive while the fragment is attached.
        EventDirectoryNavigator(hostActivity!!, event).loadEventDirectorySetting()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.stButton -> {
                initData()
            }
        }
    }

    private fun loadMembershipSettings(communities: List<Community>) {
        // The counter resets for every batch, and visibleSettings is local to this batch.
        loadedCount = 0
        val visibleSettings = ArrayList<Community>()
        for (item in communities) {
            MembershipDirectorySettingRequest.create(item.id, hostActivity, object : ResponseCallback<MembershipDirectorySetting>() {
                override fun onStart() {}

                override fun onSuccess(result: MembershipDirectorySetting) {
                    loadedCount++
                    if (result.visibility?.directory.equals("All")) {
                        visibleSettings.add(item)
                    }
                    // Show the list once every community's setting has been received
                    if (loadedCount == communities.size) {
                        // This sort relies on Community's natural ordering.
                        Collections.sort(visibleSettings)
                        membershipAdapter = CommunityAdapter(hostActivity, visibleSettings)
                        rv_memebership?.setAdapter(membershipAdapter)
                    }
                }

                override fun onError(errorMsg: String, statusCode: Int) {
                    // A failed setting request only ends the refresh indicator.
                    refresh_layout.finishRefresh()
                }
            }).enqueue()
        }
    }
}
