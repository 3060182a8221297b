/*
 * Fetches one event's directory settings with a bodyless GET, turns the reply's value object into
 * an EventDirectorySetting and hands it to the callback. The factory formats the id into the path,
 * BaseUrlRequest adds the scheme and host, and send builds and queues the Volley request. Errors
 * take JsonObjectRequest's shared error path to the callback.
 */
package com.sollerix.android.attendee.request

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.sollerix.android.attendee.network.BaseUrlRequest
import com.sollerix.android.attendee.network.JsonObjectRequest
import com.sollerix.android.attendee.network.RequestManager
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.models.EventDirectorySetting
import org.json.JSONObject

/**
 * Fetches the directory settings of one event. It is built only through create, which puts the
 * event id into the path.
 */
class EventDirectoryRequest3 private constructor(
        context: Context,
        callback: ResponseCallback<EventDirectorySetting>,
        url: String
) : BaseUrlRequest<EventDirectorySetting>(context, callback, url) {


    override fun send() {
        // Parsing runs inside the success listener, so the callback only ever receives a fully
        // built setting.
        val listener = Response.Listener<JSONObject> { response ->
            val eventDirectorySetting = parseSetting(response)
            callback.onSuccess(eventDirectorySetting)
        }
        // A GET with no body, because getJsonBody returns null.
        val request = JsonObjectRequest(context, callback, Request.Method.GET, url, getJsonBody(), listener)
        // Volley delivers the listener on the main thread, so onSuccess runs there too.
        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    private fun parseSetting(jsonObject: JSONObject): EventDirectorySetting {
        // All settings sit under the reply's "value" key, not at the top level.
        val valueObj = jsonObject.optJSONObject("value")
        val eventDirectorySetting = EventDirectorySetting()
        // Through org.json's opt getters, missing keys leave eventId at 0 and the strings empty
        // instead of failing.
        eventDirectorySetting.eventId = valueObj.optLong("eventId")
        eventDirectorySetting.visibility = valueObj.optString("visibility")
        eventDirectorySetting.availableTime = valueObj.optString("availableTime")
        val fieldVisibilityJSONArray = valueObj.optJSONArray("fieldVisibility")
        val visibilityFields = mutableListOf<String>()
        // Copies each entry as a string in server order. An empty array gives an empty list, not
        // null.
        for (i in 0 until fieldVisibilityJSONArray.length()) {
            // optString turns non-string entries, such as numbers, into their text.
            visibilityFields.add(fieldVisibilityJSONArray.optString(i))
        }
        eventDirectorySetting.visibilityFields = visibilityFields
        return eventDirectorySetting
    }

    override fun getJsonBody(): JSONObject? = null

    companion object factory {
        private val settingsPath: String = "/v1/event/%s/eventDirectory/settings"
        private val path: String
            get() = settingsPath

        /**
         * Callers use this instead of the private constructor, so every instance already has the
         * id in its URL.
         */
        fun create(eventId: Long, context: Context, responseCallback: ResponseCallback<EventDirectorySetting>): EventDirectoryRequest3 {
            // For eventId 42 this yields "/v1/event/42/eventDirectory/settings".
            val localUrl = String.format(path, eventId)
            return EventDirectoryRequest3(context, responseCallback, localUrl)
        }
    }
}
