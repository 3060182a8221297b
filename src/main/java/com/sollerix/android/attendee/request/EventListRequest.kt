/*
 * Posts a query for the events whose ids are in a given list and turns the response into Event
 * objects, each with a short attendee list. getJsonBody builds the filter from eventIdList, and
 * send posts it and queues it through RequestManager. The listener runs parseEvents before it
 * calls the callback. The class is open and takes the relative path as a constructor argument, so
 * a subclass reuses it by supplying only a path.
 */
package com.sollerix.android.attendee.request

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.sollerix.android.attendee.models.Attendee
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.models.Image
import com.sollerix.android.attendee.network.BaseUrlRequest
import com.sollerix.android.attendee.network.JsonObjectRequest
import com.sollerix.android.attendee.network.RequestManager
import com.sollerix.android.attendee.network.ResponseCallback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class EventListRequest(private val eventIdList: List<Long>, context: Context, callback: ResponseCallback<List<Event>>, relativeUrl: String) : BaseUrlRequest<List<Event>>(context, callback, relativeUrl) {


    /**
     * For ids [5, 7] the body has projection ["id"], an order on hasImage and createdOn (both
     * descending), and a one-item filter array holding {projection: "id", operator: "in", values:
     * [5, 7]}. A JSONException is printed and the partial body is still returned.
     */
    override fun getJsonBody(): JSONObject? {
        val body = JSONObject()
        try {
            val projection = JSONArray()
            projection.put("id")

            val order = JSONObject()
            order.put("hasImage", "desc")
            order.put("createdOn", "desc")

            val filterItem = JSONObject()
            filterItem.put("projection", "id")
            filterItem.put("operator", "in")
            val values = JSONArray()
            if (!eventIdList.isEmpty()) {
                for (id in eventIdList) {
                    values.put(id)
                }
            } else {
                // Without ids the "in" filter still gets a single value of 0
                values.put(0)
            }
            filterItem.put("values", values)

            body.put("projection", projection)
            body.put("order", order)
            body.put("filter", JSONArray().put(filterItem))

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        System.out.println(body)
        return body
    }

    override fun send() {
        val request = JsonObjectRequest(context, callback, Request.Method.POST, url, getJsonBody(),
                Response.Listener<JSONObject> { response ->
                    val list = parseEvents(response)
                    callback.onSuccess(list)
                })
        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    private fun parseEvents(json: JSONObject): List<Event> {
        val array = json.optJSONArray("value")
        val list = ArrayList<Event>()
        // A response without a "value" array gives an empty list instead of an error.
        if (array != null) {
            val len = array.length()
            var item: JSONObject
            for (i in 0..len - 1) {
                item = array.optJSONObject(i)
                val event = Event()
                event.id = item.optLong("id")
                event.totalAttendeeCount = item.optInt("totalAttendeeCount")
                event.attendeeList = ArrayList<Attendee>()
                // Each event item is expected to have an "attendees" array. Only the names and
                // image are read for these attendees, so ids and the other fields are not set
                // here.
                val attendeeArray = item.optJSONArray("attendees")
                var attendeeJson: JSONObject
                for (j in 0..attendeeArray.length() - 1) {
                    attendeeJson = attendeeArray.optJSONObject(j)
                    val attendee = Attendee()
                    attendee.firstName = attendeeJson.optString("givenName")
                    attendee.lastName = attendeeJson.optString("familyName")
                    val imageObj = attendeeJson.optJSONObject("image")
                    val image = Image()
                    // Without an image object, both id and uri are null, unlike the "0" and
                    // empty-string defaults in AttendeeListRequest2.
                    image.id = if (imageObj != null) imageObj.optString("id") else null
                    image.uri = if (imageObj != null) imageObj.optString("uri") else null
                    attendee.icon = image
                    event.attendeeList.add(attendee)

                }
                list.add(event)
            }
        }
        return list
    }
}
