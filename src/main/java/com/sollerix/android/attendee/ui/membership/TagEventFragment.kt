/*
 * Loads and shows two event lists for the user's subscribed orgs: registered events with their
 * transactions, and a two-column "discover" grid split into date sections. Loading runs as a chain
 * of callbacks, each step starting the next only on success: fetchSubscribedOrgs, fetchRegEvents,
 * fetchTransactions (skipped when there are no registered events), fetchDiscoverEvents (skipped
 * when there are no orgs), loadRegAttendees, loadDiscoverAttendees, and finally refreshContent.
 * Any error stops the chain, ends the refresh and load-more indicators and shows the content view.
 * All steps share the mutable lists and pageOffset held in fields, and pull-to-refresh restarts
 * the chain from offset 0. Views are read through a lazy id cache that is cleared when the view is
 * destroyed.
 */
package com.sollerix.android.attendee.ui.membership

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.TextView

import com.sollerix.android.attendee.AppConstants
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.Resources2
import com.sollerix.android.attendee.Resources2.Id
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.models.SubscribedOrg
import com.sollerix.android.attendee.models.Transaction
import com.sollerix.android.attendee.models.eventbus.DiscoverEventListObj
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.EventDirectoryRequest
import com.sollerix.android.attendee.request.EventListRequest2
import com.sollerix.android.attendee.request.EventListRequest3
import com.sollerix.android.attendee.request.EventTransactionsRequest
import com.sollerix.android.attendee.request.RegistrationEventListRequest
import com.sollerix.android.attendee.request.SubscribedOrgListRequest
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity
import com.sollerix.android.attendee.ui.activities.EventActivity
import com.sollerix.android.attendee.ui.activities.MapActivity
import com.sollerix.android.attendee.ui.adapter.DiscoverEventAdapter
import com.sollerix.android.attendee.ui.adapter.EventListAdapter2
import com.sollerix.android.attendee.ui.widget.EventDirectoryNavigator
import com.sollerix.android.attendee.utils.CommonUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.joda.time.DateTime
import org.joda.time.Days

/**
 * The fragment is its own listener for the retry button, for both adapters' event clicks, and for
 * location and attendee clicks in the registered list.
 */
class TagEventFragment : BaseFragment(), View.OnClickListener, DiscoverEventAdapter.OnEventClickListener
    , EventListAdapter2.OnAttendeeClickListener, EventListAdapter2.OnEventClickListener, EventListAdapter2.OnLocationClickListener {

    companion object {
        fun newInstance() = TagEventFragment()
    }

    // Offset for the next discover page: 0 on initial load and refresh, 20 after the first page,
    // then 20 more per non-empty load-more page (0, 20, 40, 60...). An empty page leaves it
    // unchanged.
    private var pageOffset = 0
    // Maps view id to view, filled lazily by findViewById and emptied in onDestroyView so views
    // from a destroyed hierarchy are not handed out.
    private var viewCache: HashMap<Int, View?>? = null
    private var regLayoutManager: LinearLayoutManager? = null
    private var discoverLayoutManager: GridLayoutManager? = null
    private var regAdapter: EventListAdapter2? = null
    private var discoverAdapter: DiscoverEventAdapter? = null

    // Replaced by fetchRegEvents, then filled in place with attendee data by loadRegAttendees.
    private var regEvents: MutableList<Event> = mutableListOf()
    private var transactions: MutableList<Transaction> = mutableListOf()
    private var subscribedOrgs = mutableListOf<SubscribedOrg>()
    // Holds the first discover page after the chain runs; load-more appends to it, and
    // groupDiscoverEvents rebuilds discoverItems from it.
    private var discoverEvents: MutableList<Event> = mutableListOf()
    // Flat adapter list of header items (objectType 0) and event items (objectType 1); the span
    // lookup indexes it by adapter position, so it has to match what the discover adapter shows.
    private var discoverItems: MutableList<DiscoverEventListObj> = mutableListOf()

    override fun initViews() {
        regLayoutManager = LinearLayoutManager(hostActivity)
        discoverLayoutManager = GridLayoutManager(hostActivity, 2)
        // In the two-column grid a header takes both spans, so each section starts on its own full
        // row while events sit two per row.
        discoverLayoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // headers (type 0) span the whole row
                return if (discoverItems[position].objectType == 0) 2 else 1
            }
        }

        findViewById(Id.recycler_view_reg_event).apply {
            (this as RecyclerView?)?.isNestedScrollingEnabled = false
        }
        findViewById(Id.recycler_view_reg_event).apply {
            (this as RecyclerView?)?.layoutManager = regLayoutManager
        }
        findViewById(Id.recycler_view_discover_event).apply {
            (this as RecyclerView?)?.isNestedScrollingEnabled = false
        }
        findViewById(Id.recycler_view_discover_event).apply {
            (this as RecyclerView?)?.layoutManager = discoverLayoutManager
        }
        // Pull-to-refresh resets paging and reruns the whole load chain from the org list.
        findViewById(Id.tag_event_refresh_layout).apply {
            (this as SmartRefreshLayout).setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener {
                pageOffset = 0
                fetchSubscribedOrgs()
            })
        }
        findViewById(Id.tag_event_refresh_layout).apply {
            (this as SmartRefreshLayout).setOnLoadmoreListener(com.scwang.smartrefresh.layout.listener.OnLoadmoreListener {
                // Load-more is only requested when either list has laid-out children; with both
                // lists empty the indicator is closed at once.
                if (regLayoutManager!!.childCount + discoverLayoutManager!!.childCount > 0) {
                    loadMoreDiscoverEvents()
                } else {
                    (this as SmartRefreshLayout).finishLoadmore()
                }
            })
        }
    }

    // With no network the no-network state is shown with this fragment as listener, and its
    // stButton calls initData again through onClick.
    override fun initData() {
        showContent()
        if (CommonUtils.isNetworkConnected(hostActivity)) {
            Log.e("Robin--------", "fetchSubscribedOrg")
            pageOffset = 0
            fetchSubscribedOrgs()
        } else {
            showNoNetwork(this)
        }
    }

    private fun fetchSubscribedOrgs() {
        SubscribedOrgListRequest
            .create(hostActivity, object : ResponseCallback<List<SubscribedOrg>>() {
                // The full loading view is shown only when the load was not started by
                // pull-to-refresh, so the refresh header is not covered.
                override fun onStart() {
                    val layout = findViewById(Resources2.Id.tag_event_refresh_layout) as SmartRefreshLayout
                    if (!layout.isRefreshing()) {
                        showLoading()
                    }
                }

                override fun onSuccess(list: List<SubscribedOrg>) {
                    // The org list is replaced, not merged, then the chain continues with the
                    // registered events for these orgs.
                    subscribedOrgs = list.toMutableList()
                    fetchRegEvents()
                }

                override fun onError(errorMsg: String, errorCode: Int) {
                    showContent()
                    (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishRefresh()
                    (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishLoadmore()
                }
            }).fetch()
    }

    private fun fetchRegEvents() {
        EventListRequest3.forOrgs(subscribedOrgs, hostActivity, object : ResponseCallback<List<Event>>() {
            override fun onStart() {}

            override fun onSuccess(result: List<Event>) {
                regEvents = result.toMutableList()
                // Transactions are only fetched for a non-empty registered list; otherwise the
                // chain jumps straight to the discover events.
                if (!regEvents.isEmpty()) {
                    fetchTransactions()
                } else {
                    fetchDiscoverEvents()
                }
            }

            override fun onError(errorMsg: String, errorCode: Int) {
                (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishRefresh()
                (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishLoadmore()
                showContent()
            }
        }).load()
    }

    private fun fetchTransactions() {
        EventTransactionsRequest.create(regEvents, hostActivity
            , object : ResponseCallback<List<Transaction>>() {
                override fun onStart() {}

                override fun onSuccess(result: List<Transaction>) {
                    transactions = result.toMutableList()
                    fetchDiscoverEvents()
                }

                override fun onError(errorMsg: String, errorCode: Int) {
                    (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishRefresh()
                    (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishLoadmore()
                    showContent()
                }
            }).fetch()
    }

    private fun fetchDiscoverEvents() {
        // With no subscribed orgs the discover request is skipped and attendee loading goes on
        // with the current discoverEvents.
        if (subscribedOrgs.size > 0) {
            EventListRequest2.create(pageOffset, subscribedOrgs, hostActivity
                , object : ResponseCallback<List<Event>>() {

                    override fun onStart() {}

                    override fun onSuccess(list: List<Event>) {
                        discoverEvents = list.toMutableList()
                        // The next load-more asks for offset 20, the page after the first one.
                        pageOffset = 20
                        loadRegAttendees()
                    }

                    override fun onError(errorMsg: String, errorCode: Int) {
                        if (findViewById(Id.tag_event_refresh_layout) != null) {
                            (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishRefresh()
                            (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishLoadmore()
                        }
                        showContent()
                    }
                }).send()
        } else {
            loadRegAttendees()
        }
    }

    private fun loadRegAttendees() {
        // Sends the ids of all registered events so their attendee data can be merged in
        // onSuccess.
        RegistrationEventListRequest.FACTORY.create(regEvents.map { it.id } as MutableList<Long>, hostActivity as Context
            , object : ResponseCallback<List<Event>>() {

                override fun onStart() {}

                override fun onSuccess(result: List<Event>) {
                    // Each registered event takes attendeeList and totalAttendeeCount from every
                    // result with the same id, so if ids repeat the last match wins. Events
                    // missing from the result keep their current values.
                    regEvents.forEach { ev ->
                        result.filter { it.id == ev.id }.forEach {
                            ev.attendeeList = it.attendeeList
                            ev.totalAttendeeCount = it.totalAttendeeCount
                        }
                    }

                    loadDiscoverAttendees()
                }

                override fun onError(errorMsg: String?, errorCode: Int) {
                    if (findViewById(Id.tag_event_refresh_layout) != null) {
                        (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishRefresh()
                        (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishLoadmore()
                    }
                    showContent()
                }
            }).send()
    }

    private fun loadDiscoverAttendees() {
        EventDirectoryRequest.FACTORY.create(discoverEvents.map { it.id } as MutableList<Long>, hostActivity as Context
            , object : ResponseCallback<List<Event>>() {

                override fun onStart() {}

                override fun onSuccess(result: List<Event>) {
                    // Same merge as for registered events, applied to discoverEvents before the
                    // screen is rebuilt.
                    discoverEvents.forEach { ev ->
                        result.filter { it.id == ev.id }.forEach {
                            ev.attendeeList = it.attendeeList
                            ev.totalAttendeeCount = it.totalAttendeeCount
                        }
                    }

                    refreshContent()
                }

                override fun onError(errorMsg: String?, errorCode: Int) {
                    if (findViewById(Id.tag_event_refresh_layout) != null) {
                        (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishRefresh()
                        (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishLoadmore()
                    }
                    showContent()
                }
            }).send()
    }

    // Requests the page at the current pageOffset. A non-empty page is appended, regrouped and
    // shown, and showDiscoverEvents closes the indicators. An empty page only closes them, so the
    // next load-more asks for the same offset again.
    private fun loadMoreDiscoverEvents() {
        EventListRequest2.create(pageOffset, subscribedOrgs, hostActivity
            , object : ResponseCallback<List<Event>>() {

                override fun onSuccess(list: List<Event>) {
                    if (list.isNotEmpty()) {
                        pageOffset += 20
                        discoverEvents.addAll(list)
                        groupDiscoverEvents()
                        showDiscoverEvents()
                    } else {
                        if (findViewById(Id.tag_event_refresh_layout) != null) {
                            (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishRefresh()
                            (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishLoadmore()
                        }
                    }
                }

                override fun onStart() {}

                override fun onError(errorMsg: String, errorCode: Int) {
                    if (findViewById(Id.tag_event_refresh_layout) != null) {
                        (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishRefresh()
                        (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishLoadmore()
                    }
                    showContent()
                }
            }).send()
    }

    // Appends one header item, then one event item per event in list order, to the current
    // discoverItems.
    private fun addDiscoverSection(list: List<Event>, header: String) {
        discoverItems.add(DiscoverEventListObj(0).apply {
            this.header = header
        })

        list.forEach {
            discoverItems.add(DiscoverEventListObj(1)
                .apply {
                    this.discoverEvent = it
                })
        }
    }

    private fun refreshContent() {
        // Callbacks can arrive after the fragment is detached, and getString below needs an
        // attached fragment, so nothing is updated then.
        if (isAdded) {
            (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishRefresh()
            (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishLoadmore()

            // The empty state is used only when both registered and discover events are empty;
            // either list alone is enough to show content.
            var isEmpty = true
            showRegEvents()
            if (regEvents.isNotEmpty()) {
                isEmpty = false
            }
            groupDiscoverEvents()
            showDiscoverEvents()
            if (discoverEvents.isNotEmpty()) {
                isEmpty = false
            }
            if (isEmpty) {
                showEmpty(
                    R.drawable.ic_empty_state_tag_events,
                    getString(R.string.tag_event_empty_title),
                    getString(R.string.tag_event_empty_msg)
                )
            } else {
                showContent()
            }
        }
    }

    // Sorts discoverEvents into four date buckets and rebuilds discoverItems as sections in the
    // fixed order today, 7 days, 30 days, further. A bucket with no events gets no header.
    private fun groupDiscoverEvents() {
        if (isAdded) {
            val todayEvents: MutableList<Event> = mutableListOf()
            val within7Days: MutableList<Event> = mutableListOf()
            val within30Days: MutableList<Event> = mutableListOf()
            val furtherEvents: MutableList<Event> = mutableListOf()

            // Both DateTime values use the default time zone.
            val today = DateTime()
            discoverEvents.forEach {
                // Counts whole days from now to the midnight after the event's start day. At 10:00
                // on day D, an event at 15:00 on D gives 14 hours, so 0 (today). An event at 09:00
                // on D+1 gives 38 hours, so 1 (7 days). An event on D+8 gives 8 (30 days).
                val days = Days.daysBetween(
                    today,
                    DateTime(it.startTime).plusDays(1).withTimeAtStartOfDay()
                ).days
                when {
                    days == 0 -> todayEvents.add(it)
                    // Negative day counts also satisfy this branch and land in the 7-day bucket.
                    days <= 7 -> within7Days.add(it)
                    days <= 30 -> within30Days.add(it)
                    else -> furtherEvents.add(it)
                }
            }
            // A new list is assigned, not cleared in place, so the existing discover adapter only
            // sees it through updateEvents in showDiscoverEvents. The span lookup reads this field
            // directly.
            discoverItems = mutableListOf()
            if (todayEvents.size > 0) {
                addDiscoverSection(todayEvents, getString(R.string.discover_event_header_today))
            }
            if (within7Days.size > 0) {

                addDiscoverSection(
                    within7Days,
                    getString(R.string.discover_event_header_7_days)
                )
            }
            if (within30Days.size > 0) {
                addDiscoverSection(
                    within30Days,
                    getString(R.string.discover_event_header_30_days)
                )
            }
            if (furtherEvents.size > 0) {
                addDiscoverSection(
                    furtherEvents,
                    getString(R.string.discover_event_header_further)
                )
            }
        }
    }

    // Builds a new registered-events adapter on every call, with the header shown only when there
    // are registered events.
    private fun showRegEvents() {
        if (regEvents.isNotEmpty()) {
            (findViewById(Id.txt_header_reg_event) as TextView).visibility = View.VISIBLE
        } else {
            (findViewById(Id.txt_header_reg_event) as TextView).visibility = View.GONE
        }
        if (transactions.size > 1) {
            // Orders transactions by createdOn ascending in place before they are handed to the
            // adapter.
            transactions.sortWith(TransactionCreatedComparator())
        }
        regAdapter = EventListAdapter2(hostActivity as Context, regEvents, transactions)
        regAdapter?.setEventClickListener(this)
        regAdapter?.setLocationClickListener(this)
        regAdapter?.setAttendeeClickListener(this)
        findViewById(Id.recycler_view_reg_event).apply {
            (this as RecyclerView?)?.adapter = regAdapter
        }
    }

    private fun showDiscoverEvents() {
        // The discover header is shown only when there are both discover items and registered
        // events.
        if (discoverItems.isEmpty() || regEvents.isEmpty()) {
            (findViewById(Id.txt_header_discover_event) as TextView).visibility = View.GONE
        } else {
            if (discoverItems.isNotEmpty()) {
                (findViewById(Id.txt_header_discover_event) as TextView).visibility = View.VISIBLE
            }
        }
        // The discover adapter is created once and then reused, getting each rebuilt discoverItems
        // list and a full data-set change.
        if (discoverAdapter == null) {
            discoverAdapter = DiscoverEventAdapter(hostActivity as Context, discoverItems)
            discoverAdapter?.setOnEventClickListener(this)
            findViewById(Id.recycler_view_discover_event).apply {
                (this as RecyclerView?)?.adapter = discoverAdapter
            }
        } else {
            discoverAdapter?.updateEvents(discoverItems)
            discoverAdapter?.notifyDataSetChanged()
        }
        (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishRefresh()
        (findViewById(Id.tag_event_refresh_layout) as SmartRefreshLayout).finishLoadmore()
    }

    // Registered-list click: opens EventActivity only when a transaction exists for the event,
    // otherwise nothing happens. The transaction's event is replaced with the clicked one, which
    // carries the merged attendee data, before it is put in the bundle.
    override fun onEventClick(event: Event) {
        val transaction = transactions.firstOrNull { it.event.id == event.id }
        if (transaction != null) {
            transaction.event = event
            val bundle = Bundle()
            bundle.putParcelable(AppConstants.TRANSACTION_EXTRA_KEY, transaction)
            val intent = Intent(hostActivity, EventActivity::class.java)
            intent.putExtras(bundle)
            hostActivity?.startActivity(intent)
        }
    }

    // Discover-list click opens the event's page, not its registration page.
    override fun onEventClick(eventId: Long, orgId: Long) {
        openEventWebPage(eventId, orgId, false)
    }

    // The event is passed to MapActivity as a parcelable under the key "event".
    override fun onLocationClick(event: Event) {
        val bundle = Bundle()
        bundle.putParcelable("event", event)
        val intent = Intent(hostActivity, MapActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun onAttendeeClick(event: Event) {
        // The non-null assertion throws if the fragment has no host activity when clicked.
        EventDirectoryNavigator(hostActivity!!, event).loadEventDirectorySetting()
    }

    // Builds the web view redirect path from the event id. For eventId 42 it is "/event/42", or
    // "/event/42/register/" when register is true. The org id and a has_token flag go along in the
    // same bundle.
    fun openEventWebPage(eventId: Long, orgId: Long, register: Boolean) {
        val eventPath = "/event/$eventId"
        val redirectUrl = if (register) {
            "/event/$eventId/register/"
        } else {
            eventPath
        }
        val bundle = Bundle()
        bundle.putBoolean("has_token", true)
        bundle.putLong("org_id", orgId)
        bundle.putString("redirect_url", redirectUrl)
        val intent = Intent(hostActivity, EBWebviewActivity::class.java)
        intent.putExtras(bundle)
        hostActivity?.startActivity(intent)
    }

    // Only the retry button of the no-network state is handled, and it restarts loading.
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.stButton -> {
                initData()
            }
        }
    }

    override fun clearCachedViews() {
        viewCache?.clear()
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_tag_event
    }

    // Returns null without touching the cache when the fragment has no view. A null lookup result
    // is stored, but because a null entry triggers another lookup, it is retried on the next call.
    override fun findViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is emptied after the view is destroyed, so a recreated view is looked up
        // fresh.
        clearCachedViews()
    }
}
