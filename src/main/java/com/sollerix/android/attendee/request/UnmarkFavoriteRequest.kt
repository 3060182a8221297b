/*
 * Removes an attendee from an event's favorites with a GET that has no body, sent to a path built
 * from both ids. send queues it through RequestManager, and the listener reports true to the
 * callback without reading the body. The flow is the same as in MarkFavoriteRequest except for the
 * path.
 */
package com.sollerix.android.attendee.request

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.sollerix.android.attendee.network.BaseUrlRequest
import com.sollerix.android.attendee.network.JsonObjectRequest
import com.sollerix.android.attendee.network.RequestManager
import com.sollerix.android.attendee.network.ResponseCallback
import org.json.JSONObject

class UnmarkFavoriteRequest private constructor(context: Context, callback: ResponseCallback<Boolean>, url: String) : BaseUrlRequest<Boolean>(context, callback, url) {
    override fun getJsonBody(): JSONObject? = null

    override fun send() {
        val request = JsonObjectRequest(context, callback, Request.Method.GET, url, getJsonBody(),
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        // Nothing in the response is checked, so true only means that a response
                        // reached the listener.
                        callback.onSuccess(true)
                    }
                })
        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    companion object FACTORY {
        private val PATH = "/v1/event/%s/eventDirectory/unmarkFavorite/attendee/%s"

        /**
         * Event 12 and attendee 34 give "/v1/event/12/eventDirectory/unmarkFavorite/attendee/34".
         */
        fun create(eventId: Long, attendeeId: Long, context: Context, callback: ResponseCallback<Boolean>): UnmarkFavoriteRequest {
            return UnmarkFavoriteRequest(context, callback, String.format(PATH, eventId, attendeeId))
        }
    }
}
