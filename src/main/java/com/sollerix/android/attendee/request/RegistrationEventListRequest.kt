/*
 * Reuses EventListRequest's id-filtered event query and its parsing unchanged, pointed at the
 * connect registration-list path. The constructor is private, so create is the only way to build
 * one.
 */
package com.sollerix.android.attendee.request

import android.content.Context
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.network.ResponseCallback

class RegistrationEventListRequest private constructor(eventIdList: List<Long>, context: Context, callback: ResponseCallback<List<Event>>, relativeUrl: String)
    : EventListRequest(eventIdList, context, callback, relativeUrl) {
    companion object FACTORY {
        private val PATH = "/v1/connect/eventRegistrationList/eventDirectory"

        fun create(eventIdList: List<Long>, context: Context, callback: ResponseCallback<List<Event>>): RegistrationEventListRequest {
            return RegistrationEventListRequest(eventIdList, context, callback, PATH)
        }
    }

}
