/*
 * Uploads one file to an organization's form-files endpoint as a multipart request and passes the
 * server's JSON reply unchanged to the callback. create formats the path from the organization id.
 * send builds a MultipartRequest carrying the file and no JSON body, applies a custom retry policy
 * and queues the request through RequestManager.
 */
package com.sollerix.android.attendee.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.sollerix.android.attendee.network.BaseUrlRequest
import com.sollerix.android.attendee.network.MultipartRequest
import com.sollerix.android.attendee.network.RequestManager
import com.sollerix.android.attendee.network.ResponseCallback
import org.json.JSONObject
import java.io.File

class FormFilesUploadRequest private constructor(
    private val file: File,
    context: Context,
    callback: ResponseCallback<JSONObject>,
    url: String
) : BaseUrlRequest<JSONObject>(context, callback, url) {

    override fun send() {
        val request = MultipartRequest(
            context,
            callback,
            url,
            file,
            getJsonBody(),
            Response.Listener {
                // The raw response object is forwarded without parsing.
                callback.onSuccess(it)
            }
        )
        // 30 s timeout, one retry, no backoff growth
        request.setRetryPolicy(DefaultRetryPolicy(30000, 1, 1.0f))
        // The retry policy is set before queueing, so it already applies to the first attempt.
        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    /**
     * Only the file is sent, so the JSON part is null.
     */
    override fun getJsonBody(): JSONObject? {
        return null
    }

    companion object FACTORY {
        private const val urlFormat = "/v1/resource/organization/%s/individual/form-files"

        fun create(organizationId: Long, file: File, context: Context, callback: ResponseCallback<JSONObject>): FormFilesUploadRequest {
            // For example, organizationId 7 gives
            // "/v1/resource/organization/7/individual/form-files".
            val url = String.format(urlFormat, organizationId)
            return FormFilesUploadRequest(file, context, callback, url)
        }
    }
}
