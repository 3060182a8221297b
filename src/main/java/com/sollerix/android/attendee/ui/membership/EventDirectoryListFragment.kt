/*
 * Base list screen for event directory entries, with fetching left to subclasses. initViews gives
 * the RecyclerView a vertical linear layout, a divider and the default animator, and initData
 * calls loadEvents, which does nothing here. A subclass's loadEvents assigns events and then calls
 * either showEvents or showEmptyState. showEvents builds a fresh adapter over the current list,
 * and tapping an event opens it through EventDirectoryNavigator. onResume sets the activity title
 * each time the screen comes back.
 */
package com.sollerix.android.attendee.ui.membership

import android.content.Context
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.ui.adapter.EventListAdapter
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration
import com.sollerix.android.attendee.ui.widget.EventDirectoryNavigator
import kotlinx.android.synthetic.main.fragment_event_directory_list.*

open class EventDirectoryListFragment :
    BaseFragment(),
    EventListAdapter.EventClickListener {

    private var layoutManager: LinearLayoutManager? = null
    private var adapter: EventListAdapter? = null
    // Subclasses replace this whole list before calling showEvents, because the adapter is built
    // from whatever list is here at that moment.
    var events: List<Event> = ArrayList()

    override fun getLayoutId2(): Int {
        return R.layout.fragment_event_directory_list
    }

    override fun initViews() {
        layoutManager = LinearLayoutManager(hostActivity)
        recycler_view?.layoutManager = layoutManager
        recycler_view?.addItemDecoration(DividerItemDecoration(hostActivity, LinearLayoutManager.VERTICAL, R.drawable.bg_recyclerview_divider_8_dp))
        recycler_view?.itemAnimator = DefaultItemAnimator()
    }

    override fun onResume() {
        super.onResume()
        hostActivity?.title = this@EventDirectoryListFragment.hostActivity?.getString(R.string.ed_event_communities)
    }

    override fun initData() {
        loadEvents()
    }

    open fun loadEvents() {}

    fun showEvents() {
        // A new adapter on each call, so a newly assigned events list is picked up without any
        // change notification.
        adapter = EventListAdapter(hostActivity as Context, events)
        adapter?.setOnEventClickListener(this@EventDirectoryListFragment)
        recycler_view?.adapter = adapter
    }

    fun showEmptyState() {
        // getString throws when the fragment is not attached, and network callbacks can arrive
        // after it has been removed.
        if (isAdded) {
            statefulLayout?.showError(
                R.drawable.ic_no_content_communities,
                getString(R.string.community_no_event_communities),
                ""
            )
        }
    }

    override fun onEventClicked(event: Event) {
        EventDirectoryNavigator(hostActivity!!, event).loadEventDirectorySetting()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
