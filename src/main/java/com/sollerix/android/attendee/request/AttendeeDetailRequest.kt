/*
 * Fetches one attendee of one event with a GET that has no body and gives the parsed attendee to
 * the callback. The companion's create puts both ids into the path. send builds the request and
 * queues it through RequestManager. The listener takes the response's "value" object and passes it
 * to AttendeeParser.
 */
package com.sollerix.android.attendee.request

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.sollerix.android.attendee.models.Attendee
import com.sollerix.android.attendee.network.BaseUrlRequest
import com.sollerix.android.attendee.network.JsonObjectRequest
import com.sollerix.android.attendee.network.RequestManager
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.utils.AttendeeParser
import org.json.JSONObject

class AttendeeDetailRequest private constructor(context: Context, callback: ResponseCallback<Attendee>, url: String) : BaseUrlRequest<Attendee>(context, callback, url) {
    override fun getJsonBody(): JSONObject? = null

    override fun send() {
        val request = JsonObjectRequest(context, callback, Request.Method.GET, url, getJsonBody(),
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        // optJSONObject returns null instead of throwing when "value" is missing
                        // or is not an object, and that null goes straight to the parser.
                        val attendeeJson = response.optJSONObject("value")
                        val attendee = AttendeeParser.parseAttendee(context, attendeeJson)
                        callback.onSuccess(attendee)
                    }
                })
        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    companion object FACTORY {
        private val PATH = "/v1/event/%s/eventDirectory/attendee/%s"

        /**
         * The ids fill the two %s slots in order, so event 12 and attendee 34 give
         * "/v1/event/12/eventDirectory/attendee/34".
         */
        fun create(eventId: Long, attendeeId: Long, context: Context, callback: ResponseCallback<Attendee>): AttendeeDetailRequest {
            return AttendeeDetailRequest(context, callback, String.format(PATH, eventId, attendeeId))
        }
    }
}
