/*
 * Event directory list of past events. It requests events with the Past status and marks each
 * returned event as Past. The base class then displays them. While the request runs the stateful
 * layout shows its loading state. An empty result shows the base empty state, and an error just
 * hides the layout without any message.
 */
package com.sollerix.android.attendee.ui.membership

import android.content.Context
import com.sollerix.android.attendee.enums.EventStatus
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.EventDirectoryRequest2 as EventDirectoryRequest

class PastEventsFragment : EventDirectoryListFragment() {


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): PastEventsFragment {
            return PastEventsFragment()
        }
    }

    override fun loadEvents() {
        val statuses = listOf(EventStatus.Past)

        EventDirectoryRequest.Factory.create(statuses, hostActivity as Context, object : ResponseCallback<List<Event>>() {
            override fun onStart() {
                statefulLayout?.showLoading()
            }

            override fun onSuccess(result: List<Event>) {
                events = result
                if (events.isNotEmpty()) {
                    // Overwrites each status with the enum's name string, so every listed event
                    // reads as Past whatever the response held.
                    events.forEach { it.status = EventStatus.Past.name }
                    showEvents()
                    statefulLayout?.hide()
                } else {
                    showEmptyState()
                }
            }

            override fun onError(message: String?, code: Int) {
                statefulLayout?.hide()
            }
        }).request()
    }
}
