/*
 * Sends a membership's purchaser contact details as a PUT to the purchaser endpoint of a published
 * membership application. The raw JSON reply goes to the callback unparsed. create fills
 * membership.id into the URL, send builds the body through jsonBody and queues the request on
 * RequestManager's queue.
 */
package com.sollerix.android.attendee.request

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.sollerix.android.attendee.models.Membership
import com.sollerix.android.attendee.network.BaseUrlRequest
import com.sollerix.android.attendee.network.JsonObjectRequest
import com.sollerix.android.attendee.network.RequestManager
import com.sollerix.android.attendee.network.ResponseCallback
import org.json.JSONObject

class PurchaserRequest private constructor(private val membership: Membership, context: Context, callback: ResponseCallback<JSONObject>, url: String):
        BaseUrlRequest<JSONObject>(context, callback, url) {

    companion object {
        private val urlPath = "/v1/publishedMembership/application/%s/purchaser"

        private val path: String get() = PurchaserRequest.urlPath

        fun create(membership: Membership, context: Context, callback: ResponseCallback<JSONObject>): PurchaserRequest {
            // %s takes membership.id, so id 15 gives
            // /v1/publishedMembership/application/15/purchaser.
            return PurchaserRequest(membership, context, callback, String.format(path, membership.id))
        }
    }

    override fun getJsonBody(): JSONObject {
        // Phone and email are wrapped as objects with a "value" key, while the names and position
        // are top-level strings. If any property is null, org.json's put leaves that key out.
        val json = JSONObject()
        val phone = JSONObject()
        phone.put("value", membership.purchaserPhone)
        json.put("phone", phone)
        json.put("givenName", membership.purchaserGivenName)
        val email = JSONObject()
        email.put("value", membership.purchaserEmail)
        json.put("email", email)
        json.put("familyName", membership.purchaserFamilyName)
        json.put("positionTitle", membership.purchaserPositionTitle)
        return json
    }

    override fun send() {
        val jsonObjectRequest = JsonObjectRequest(
                context, callback, Request.Method.PUT, url, jsonBody, Response.Listener {
            // The reply object is handed to onSuccess exactly as received.
            callback.onSuccess(it)
        }
        )
        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest)
    }
}
