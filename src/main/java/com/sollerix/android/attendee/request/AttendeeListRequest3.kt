/*
 * Looks up a single attendee for an event. The factory puts the event id into a relative query
 * URL. request() queues a GET with no body through RequestManager, and the listener passes the
 * parsed first element of the response's "value" array to the callback.
 */
package com.sollerix.android.attendee.request

import android.content.Context
import com.android.volley.Response
import com.sollerix.android.attendee.network.BaseUrlRequest
import com.sollerix.android.attendee.network.JsonObjectRequest
import com.sollerix.android.attendee.network.RequestManager
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.models.Attendee
import com.sollerix.android.attendee.utils.AttendeeParser
import org.json.JSONObject

class AttendeeListRequest3 private constructor(context: Context, callback: ResponseCallback<Attendee>, url: String) : BaseUrlRequest<Attendee>(context, callback, url) {

  companion object factory {
    private val urlTemplate = "/v1/connect/attendee/list?eventId=%s"

    fun create(
      eventId: Long,
      context: Context,
      callback: ResponseCallback<Attendee>
    ): AttendeeListRequest3 {
      // For example, eventId 42 gives "/v1/connect/attendee/list?eventId=42".
      val url = String.format(urlTemplate, eventId)
      return AttendeeListRequest3(context, callback, url)
    }
  }

  override fun request() {
    val request = JsonObjectRequest(context, callback,
      com.android.volley.Request.Method.GET,
      url, jsonBody,
      Response.Listener<JSONObject> { response ->
        val output = parseAttendee(response)
        // The callback can receive null here when "value" is missing or empty, or when its first
        // element is not an object.
        callback.onSuccess(output)
      })
    RequestManager.getInstance(context).addToRequestQueue(request)
  }

      fun parseAttendee(response: JSONObject): Attendee? {
        var output: Attendee? = null
        // Only index 0 is read, so any further attendees in the array are ignored.
        if (response.optJSONArray("value")?.optJSONObject(0) != null) {
          val attendeeObject = response.optJSONArray("value").optJSONObject(0)
          output = AttendeeParser.parseAttendee(context, attendeeObject)
        }
        return output
      }

      /**
       * Returning null makes the GET go out without a JSON body.
       */
      override fun getJsonBody(): JSONObject? {
        return null
      }

}
