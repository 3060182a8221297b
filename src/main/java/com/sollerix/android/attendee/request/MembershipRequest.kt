/*
 * Loads one published membership by id with a bodiless GET. The success listener passes the
 * reply's "value" object to parseMembership together with the context, then delivers the resulting
 * Membership to the callback. create formats the path, and send queues the request through
 * RequestManager.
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
import com.sollerix.android.attendee.utils.parseMembership
import org.json.JSONObject

class MembershipRequest private constructor(
    context: Context,
    callback: ResponseCallback<Membership>,
    url: String
) : BaseUrlRequest<Membership>(context, callback, url) {

    override fun send() {
        val request = JsonObjectRequest(
            context, callback,
            Request.Method.GET,
            url,
            getJsonBody(),
            Response.Listener {
                // Only the "value" sub-object is parsed. The surrounding envelope is ignored.
                val membership = parseMembership(context, it.optJSONObject("value"))
                callback.onSuccess(membership)
            }
        )
        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    /**
     * A GET sends no body, so this returns null.
     */
    override fun getJsonBody(): JSONObject? {
        return null
    }

    companion object FACTORY {
        private const val urlFormat = "/v1/publishedMembership/%s"

        fun create(membershipId: Long, context: Context, callback: ResponseCallback<Membership>): MembershipRequest {
            // For example, membershipId 9 gives "/v1/publishedMembership/9".
            val url = String.format(urlFormat, membershipId)
            return MembershipRequest(context, callback, url)
        }
    }
}
