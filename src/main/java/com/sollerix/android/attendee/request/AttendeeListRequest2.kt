/*
 * Loads a capped page of an event's attendees with a POST and turns each JSON item into an
 * Attendee whose sort keys are already filled. create puts the event id into the path and keeps
 * the limit, which getJsonBody writes into the body. send posts the body and queues it through
 * RequestManager, and the listener runs parseAttendees before it calls the callback. Items keep
 * the order of the response, because nothing is sorted here.
 */
package com.sollerix.android.attendee.request

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.sollerix.android.attendee.models.Attendee
import com.sollerix.android.attendee.models.AttendeeCategory
import com.sollerix.android.attendee.models.Image
import com.sollerix.android.attendee.network.BaseUrlRequest
import com.sollerix.android.attendee.network.JsonObjectRequest
import com.sollerix.android.attendee.network.RequestManager
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.utils.PinyinUtils
import com.sollerix.android.attendee.utils.startsWithHan
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * limit goes only into the request body and never into the path.
 */
class AttendeeListRequest2 private constructor(private val limit: Int, context: Context, callback: ResponseCallback<List<Attendee>>, url: String) : BaseUrlRequest<List<Attendee>>(context, callback, url) {


    /**
     * Sends an empty projection, an order on hasImage and then createdOn (both "desc"), and a
     * "limit" of at most limit items. If a put throws a JSONException, the exception is printed
     * and the body built so far is still returned.
     */
    override fun getJsonBody(): JSONObject? {
        val body = JSONObject()
        try {
            val order = JSONObject()
            order.put("hasImage", "desc")
            order.put("createdOn", "desc")

            body.put("projection", JSONArray())
            body.put("order", order)
            body.put("limit", limit)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return body
    }

    override fun send() {
        val request = JsonObjectRequest(context, callback, Request.Method.POST, url, getJsonBody(),
                Response.Listener<JSONObject> { response ->
                    val list = parseAttendees(response)
                    callback.onSuccess(list)
                })
        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    /**
     * Expects the response to have a "value" array and a "metadata" object that holds
     * "pagination". An empty array gives an empty list.
     */
    private fun parseAttendees(json: JSONObject): List<Attendee> {

        val list = ArrayList<Attendee>()
        var item: JSONObject

        val array = json.optJSONArray("value")
        val pagination = json.optJSONObject("metadata").optJSONObject("pagination")

        val len = array.length()
        for (i in 0..len - 1) {
            item = array.optJSONObject(i)
            val attendee = Attendee()
            attendee.id = item.optLong("id")
            attendee.firstName = item.optString("givenName")
            attendee.lastName = item.optString("familyName")
            attendee.companyName = item.optString("companyName")
            attendee.position = item.optString("positionTitle")
            attendee.showInDirectory = item.optBoolean("showInDirectory")
            attendee.isFavorite = item.optBoolean("isFavorite")
            // Every attendee on the page gets the same value, the pagination total, and not the
            // number of items parsed here.
            attendee.totalCount = pagination.optInt("total")

            // An empty last name has no first letter, so the index letter stays empty
            try {
                // A last name starting with a Han character is indexed by the upper-cased first
                // letter of the pinyin of that first character. Any other last name is indexed by its first character,
                // upper-cased. For example, "smith" gives "S".
                if (startsWithHan(attendee.lastName)) {
                    attendee.indexLetter = PinyinUtils.toPinyin(attendee.lastName.substring(0, 1)).substring(0, 1).toUpperCase()
                } else {
                    attendee.indexLetter = attendee.lastName?.substring(0, 1)?.toUpperCase()
                }
            } catch (e: StringIndexOutOfBoundsException) {
                attendee.indexLetter = ""
            }
            // The sort name uses the whole last name: the pinyin of the full name when it starts
            // with a Han character, otherwise the name upper-cased, so "smith" gives "SMITH".
            if (startsWithHan(attendee.lastName)) {
                attendee.indexLastName = PinyinUtils.toPinyin(attendee.lastName).toUpperCase()
            } else {
                attendee.indexLastName = attendee.lastName.toUpperCase()
            }

            // A missing email or phone object leaves the field null. An object that is present but
            // has no "value" gives an empty string from optString.
            val emailObj = item.optJSONObject("emailAddress")
            val phoneObj = item.optJSONObject("phoneNumber")

            attendee.email = if (emailObj != null) emailObj.optString("value") else null
            attendee.phone = if (phoneObj != null) phoneObj.optString("value") else null

            val categoryObj = item.optJSONObject("category")
            // A category is always attached, even when the item has none, and in that case its
            // name is null.
            val category = AttendeeCategory()
            category.name = if (categoryObj != null) categoryObj.optString("name") else null

            attendee.category = category

            val imageObj = item.optJSONObject("image")
            val image = Image()
            if (imageObj != null) {
                image.id = imageObj.optString("id")
                image.uri = imageObj.optString("uri")
            } else {
                // Without an image the icon is still set, with id "0" and an empty uri.
                image.id = "0"
                image.uri = ""
            }
            attendee.icon = image
            list.add(attendee)
        }
        return list
    }


    companion object FACTORY {
        private val PATH = "/v1/event/%s/eventDirectory/attendees/basic"

        /**
         * Event 12 gives "/v1/event/12/eventDirectory/attendees/basic". limit goes to the
         * constructor on its own.
         */
        fun create(limit: Int, eventId: Long, context: Context, callback: ResponseCallback<List<Attendee>>): AttendeeListRequest2 {
            return AttendeeListRequest2(limit, context, callback, String.format(PATH, eventId))
        }
    }

}
