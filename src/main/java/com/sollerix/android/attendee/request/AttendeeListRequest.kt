/*
 * Builds a POST request for one page of an event's attendee directory and turns the JSON reply
 * into Attendee models. The search covers whichever basic profile fields the caller reports as
 * visible. create puts the event id into the URL template. send reads jsonBody, which getJsonBody
 * builds from visibleFields and searchText, and queues a JsonObjectRequest through RequestManager.
 * On success, parseAttendees maps each entry of the reply's "value" array to an Attendee, with an
 * uppercase index letter and sort key derived from the surname, and hands the list to the
 * callback.
 */
package com.sollerix.android.attendee.request

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.sollerix.android.attendee.enums.AccountType
import com.sollerix.android.attendee.models.Attendee
import com.sollerix.android.attendee.models.AttendeeCategory
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.models.Field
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
import java.util.Locale

/**
 * The constructor is private, so every instance comes from create with the event id already in the
 * URL.
 */
class AttendeeListRequest private constructor(private val visibleFields: List<Field>, private val searchText: String, private val event: Event, context: Context, callback: ResponseCallback<List<Attendee>>,
                                              url: String) :
        BaseUrlRequest<List<Attendee>>(context, callback, url) {

    companion object {
        /**
         * %s takes the event id, so id 42 gives /v1/event/42/eventDirectory/attendees/basic.
         */
        private val urlPath = "/v1/event/%s/eventDirectory/attendees/basic"
        private val path: String get() = urlPath

        fun create(finalVisibleFields: List<Field>, searchTxt: String, event: Event, context: Context, callback: ResponseCallback<List<Attendee>>): AttendeeListRequest =
                AttendeeListRequest(finalVisibleFields, searchTxt, event, context, callback, String.format(path, event.id))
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

            // search only in the visible basic fields
            val fields = JSONArray()
            // Client field keys are renamed to server field names, and only BASIC fields with one
            // of the six listed keys are added. For example, visible basic givenName and company
            // plus a non-basic field give ["givenName","companyName"]. With no match, fields stays
            // an empty array.
            visibleFields.forEach {
                when (it.fieldCategory) {
                    AccountType.BASIC -> when (it.key) {
                        "givenName" -> fields.put("givenName")
                        "familyName" -> fields.put("familyName")
                        "company" -> fields.put("companyName")
                        "position" -> fields.put("positionTitle")
                        "phone" -> fields.put("phoneNumber")
                        "email" -> fields.put("emailAddress")
                    }
                    else -> {
                    }
                }
            }

            val search = JSONObject()
            search.put("fields", fields)
            search.put("value", searchText)
            search.put("fullText", true)

            json.put("projection", JSONArray())
            json.put("order", order)
            json.put("search", search)
            // Offset is fixed at 0 and limit at 50, so this request only ever asks for the first
            // 50 results.
            json.put("offset", 0)
            json.put("limit", 50)
        } catch (e: JSONException) {
            // The stack trace is printed and the json filled so far is still returned.
            e.printStackTrace()
        }

        println(json)
        println(Thread.currentThread())
        return json
    }

    override fun send() {
        // Reading jsonBody calls getJsonBody, so the body is rebuilt on every send. The listener
        // parses the reply before calling onSuccess.
        val request = JsonObjectRequest(context, callback, Request.Method.POST, url, jsonBody, Response.Listener { response ->
            callback.onSuccess(parseAttendees(response))
        })

        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    private fun parseAttendees(json: JSONObject): List<Attendee> {
        val attendees = ArrayList<Attendee>()
        val attendeeArray = json.optJSONArray("value")
        // The reply must hold a "value" array and metadata.pagination. The same pagination total
        // is copied onto every attendee.
        val pagination = json.optJSONObject("metadata").optJSONObject("pagination")
        for (i in 0 until attendeeArray.length()) {
            val jsonObject = attendeeArray.optJSONObject(i)
            val attendee = Attendee()
            attendee.id = jsonObject.optLong("id")
            // optString returns "" for a missing key, so the name fields here are never null.
            attendee.firstName = jsonObject.optString("givenName")
            attendee.lastName = jsonObject.optString("familyName")
            attendee.companyName = jsonObject.optString("companyName")
            attendee.position = jsonObject.optString("positionTitle")
            attendee.showInDirectory = jsonObject.optBoolean("showInDirectory")
            attendee.isFavorite = jsonObject.optBoolean("isFavorite")
            attendee.totalCount = pagination.optInt("total")
            // Chinese surnames are indexed by their pinyin
            try {
                // For a surname starting with a Han character, the first character is converted by
                // PinyinUtils and the first letter of that is used. If toPinyin gives "wang", the
                // letter is "W". Otherwise "smith" gives "S". An empty surname makes substring(0,
                // 1) throw, which the catch turns into "".
                attendee.indexLetter = if (startsWithHan(attendee.lastName)) PinyinUtils.toPinyin(attendee.lastName.substring(0, 1)).substring(0, 1).uppercase(Locale.getDefault()) else attendee.lastName?.substring(0, 1)?.uppercase(
                        Locale.getDefault())
            } catch (e: StringIndexOutOfBoundsException) {
                attendee.indexLetter = ""
            }

            // The sort key is the whole surname, or its pinyin, uppercased with the default
            // locale. An empty surname gives "".
            attendee.indexLastName = if (startsWithHan(attendee.lastName)) PinyinUtils.toPinyin(attendee.lastName).uppercase(Locale.getDefault()) else attendee.lastName.uppercase(Locale.getDefault())
            val emailAddress = jsonObject.optJSONObject("emailAddress")

            // Email and phone arrive as nested objects. A missing object leaves the field null,
            // and an object without "value" gives "".
            attendee.email = emailAddress?.optString("value")
            val phoneNumber = jsonObject.optJSONObject("phoneNumber")

            attendee.phone = phoneNumber?.optString("value")

            val category = jsonObject.optJSONObject("category")
            // A category object is always set, with its name null when the reply has no category.
            val attendee_category = AttendeeCategory()
            attendee_category.name = category?.optString("name")
            attendee.category = attendee_category

            val icon_json = jsonObject.optJSONObject("image")
            val icon = Image()

            // With no image, the icon gets id "0" and an empty uri, so the icon is never null.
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
