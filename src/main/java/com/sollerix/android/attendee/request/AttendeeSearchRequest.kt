/*
 * Builds a POST request that searches an event's attendee directory, with an optional favourites
 * filter, and maps the JSON reply to Attendee models. create formats the event id into the URL.
 * send reads jsonBody from getJsonBody, which assembles order, search and filter objects and logs
 * the body through AnkoLogger. The request is then queued on RequestManager's queue. On success,
 * parseAttendees turns each "value" entry into an Attendee with a surname-based index letter and
 * sort key, and passes the list to the callback.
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
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * favoritesOnly is nullable: null adds no favourites entry to the filter list, while true or false
 * adds one.
 */
class AttendeeSearchRequest private constructor(private val searchText: String, private val pageSize: Int, private val favoritesOnly: Boolean?, context: Context, callback: ResponseCallback<List<Attendee>>,
                                                url: String) :
        BaseUrlRequest<List<Attendee>>(context, callback, url), AnkoLogger {

    companion object {
        private val searchPath = "/v1/event/%s/eventDirectory/attendees/basic"

        private val path: String get() = searchPath

        fun create(searchTxt: String, pageSize: Int, eventId: Long, favoritesOnly: Boolean?, context: Context, callback: ResponseCallback<List<Attendee>>): AttendeeSearchRequest {

            // %s becomes the event id, so eventId 7 gives
            // /v1/event/7/eventDirectory/attendees/basic.
            val url = String.format(path, eventId)
            return AttendeeSearchRequest(searchTxt, pageSize, favoritesOnly, context, callback, url)
        }
    }

    override fun getJsonBody(): JSONObject {
        val json = JSONObject()
        try {
            val order = JSONObject()
            order.put("hasImage", "desc")
            order.put("createdOn", "desc")

            val approvalFilter = JSONObject()
            approvalFilter.put("projection", "approvalStatus")
            approvalFilter.put("operator", "eq")
            approvalFilter.put("values", JSONArray().put("Approved"))

            val favoriteFilter = JSONObject()
            favoriteFilter.put("projection", "isFavorite")
            favoriteFilter.put("operator", "eq")
            favoriteFilter.put("values", JSONArray().put(favoritesOnly))

            val directoryFilter = JSONObject()
            favoriteFilter.put("projection", "showInDirectory")
            favoriteFilter.put("operator", "eq")
            favoriteFilter.put("values", JSONArray().put(true))

            // The searched field names are fixed here and do not depend on which fields are
            // visible.
            val fields = JSONArray()
            fields.put("givenName")
            fields.put("familyName")
            fields.put("emailAddress")
            fields.put("companyName")
            fields.put("email")
            fields.put("barcode")
            fields.put("phoneNumber")
            fields.put("ticketSale.ticketSaleGroup.groupName")

            val search = JSONObject()
            search.put("fields", fields)
            search.put("value", searchText)
            search.put("fullText", true)

            // Filter order is the approval entry first, then the directory entry, then the
            // favourites entry when present.
            val filter = JSONArray()
            filter.put(approvalFilter)
            filter.put(directoryFilter)

            // Only when favoritesOnly is non-null is favoriteFilter appended.
            if (favoritesOnly != null) {
                filter.put(favoriteFilter)
            }
            // search and filter are built but not added to the request body
            json.put("projection", JSONArray())
            json.put("order", order)

        } catch (e: JSONException) {
            // If a put throws, the trace is printed and the partial json is still logged and
            // returned.
            e.printStackTrace()
        }

        // AnkoLogger's error logs at error level under the class name as tag.
        error("$json")
        return json
    }

    override fun send() {
        // jsonBody is rebuilt on every send, and the listener parses the reply before onSuccess.
        val request = JsonObjectRequest(context, callback, Request.Method.POST, url, jsonBody, Response.Listener { response ->
            callback.onSuccess(parseAttendees(response))
        })

        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    private fun parseAttendees(json: JSONObject): List<Attendee> {
        val attendees = ArrayList<Attendee>()
        val attendeeArray = json.optJSONArray("value")
        // parseAttendees needs a "value" array and metadata.pagination in the reply. Each attendee
        // gets the same pagination total.
        val pagination = json.optJSONObject("metadata").optJSONObject("pagination")
        for (i in 0 until attendeeArray.length()) {
            val jsonObject = attendeeArray.optJSONObject(i)
            val attendee = Attendee()
            attendee.id = jsonObject.optLong("id")
            // optString yields "" for an absent key, so these names are never null.
            attendee.firstName = jsonObject.optString("givenName")
            attendee.lastName = jsonObject.optString("familyName")
            attendee.companyName = jsonObject.optString("companyName")
            attendee.position = jsonObject.optString("positionTitle")
            attendee.showInDirectory = jsonObject.optBoolean("showInDirectory")
            attendee.isFavorite = jsonObject.optBoolean("isFavorite")
            attendee.totalCount = pagination.optInt("total")
            // Chinese surnames are indexed by their pinyin
            try {
                // A surname starting with a Han character is indexed by the first letter of its
                // first character's pinyin. If toPinyin gives "li", the letter is "L". Otherwise
                // "jones" gives "J". An empty surname throws in substring and ends with "".
                attendee.indexLetter = if (startsWithHan(attendee.lastName)) PinyinUtils.toPinyin(attendee.lastName.substring(0, 1)).substring(0, 1).uppercase(Locale.getDefault()) else attendee.lastName?.substring(0, 1)?.uppercase(
                        Locale.getDefault())
            } catch (e: StringIndexOutOfBoundsException) {
                attendee.indexLetter = ""
            }

            // The sort key is the full uppercased surname, or its pinyin, in the default locale.
            attendee.indexLastName = if (startsWithHan(attendee.lastName)) PinyinUtils.toPinyin(attendee.lastName).uppercase(Locale.getDefault()) else attendee.lastName.uppercase(Locale.getDefault())
            val emailAddress = jsonObject.optJSONObject("emailAddress")

            // A missing email or phone object leaves the field null, and an object without "value"
            // yields "".
            attendee.email = emailAddress?.optString("value")
            val phoneNumber = jsonObject.optJSONObject("phoneNumber")

            attendee.phone = phoneNumber?.optString("value")

            val category = jsonObject.optJSONObject("category")
            val attendee_category = AttendeeCategory()
            // The category is always present on the attendee, and its name is null when the reply
            // has none.
            attendee_category.name = category?.optString("name")
            attendee.category = attendee_category

            val icon_json = jsonObject.optJSONObject("image")
            val icon = Image()

            // Attendees without an image get id "0" and an empty uri.
            if (icon_json != null) {
                icon.id = icon_json.optString("id")
                icon.uri = icon_json.optString("uri")
            } else {
                icon.id = "0"
                icon.uri = ""
            }
            attendee.icon = icon
            attendees.add(attendee)
        }
        return attendees
    }
}
