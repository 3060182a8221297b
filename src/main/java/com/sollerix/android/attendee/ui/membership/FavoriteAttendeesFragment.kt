/*
 * Shows only the favorite attendees taken from the host activity's attendee list, rebuilding that
 * list whenever an UpdateAttendeeListEvent arrives. Pull-to-refresh and load-more are switched
 * off, so the event is the only thing that updates the list. Views are looked up through a
 * per-fragment cache that is emptied when the view is destroyed.
 */
package com.sollerix.android.attendee.ui.membership

import android.support.annotation.IdRes
import android.view.View
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.Resources2
import com.sollerix.android.attendee.models.eventbus.UpdateAttendeeListEvent
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import java.util.HashMap

class FavoriteAttendeesFragment : AttendeeListFragment() {

    companion object {
        fun newInstance() = FavoriteAttendeesFragment()
    }

    override fun initData() {
        (findViewById(Resources2.Id.refresh_layout) as SmartRefreshLayout).setEnableLoadmore(false)
        (findViewById(Resources2.Id.refresh_layout) as SmartRefreshLayout).setEnableRefresh(false)
    }

    @Subscribe
    override fun updateAttendeeList(event: UpdateAttendeeListEvent) {
        // Keeps only attendees whose isFavorite is set; the !! throws if activityRef or its
        // attendees is null.
        val attendees = activityRef?.attendees?.filter {
            it.isFavorite
        }!!.toMutableList()

        if (attendees.isNotEmpty()) {

            showAttendees(attendees)
            statefulLayout?.hide()
        } else {
            // With no favorites, the stateful layout shows an empty-state image and message
            // instead of the list.
            statefulLayout?.showError(drawableId = R.drawable.ic_favorite_empty,
                    title = getString(R.string.favorite_empty_title),
                    message = getString(R.string.favorite_empty_content))
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //  Maintain findViewById cache
    private var viewCache: HashMap<Int, View?>? = null

    override fun clearCachedViews() {
        viewCache?.clear()
    }

    override fun findViewById(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        // A null entry is looked up again on each call, so ids not found in the view are never
        // remembered as missing.
        if (viewCache!![id] == null) {
            // Before the view exists or after it is gone, nothing is cached and null is returned.
            view ?: return null
            viewCache!![id] = view!!.findViewById(id)
        }
        return viewCache!![id]
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared so a recreated view never gets views from the old hierarchy.
        clearCachedViews()
    }

}
