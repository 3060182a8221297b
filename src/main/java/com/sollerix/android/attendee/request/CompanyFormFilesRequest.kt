/*
 * Uploads one file to an organization's company form-files endpoint as a multipart request and
 * passes the raw JSON reply to the callback without parsing it. The factory fills the organization
 * id into the path. request() wraps the file in a MultipartRequest, gives it a longer retry policy
 * and queues it through RequestManager.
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

class CompanyFormFilesRequest private constructor(
  private val file: File, context: Context, callback: ResponseCallback<JSONObject>, url: String) : BaseUrlRequest<JSONObject>(context, callback, url) {

  /**
   * Null means no JSON part is sent alongside the file.
   */
  override fun getJsonBody(): JSONObject? {
    return null
  }

  companion object FACTORY {
    private val urlTemplate = "/v1/resource/organization/%s/company/form-files"

    fun create(
      organizationId: Long,
      file: File,
      context: Context,
      callback: ResponseCallback<JSONObject>): CompanyFormFilesRequest {
      var url = urlTemplate
      // For example, organizationId 15 gives "/v1/resource/organization/15/company/form-files".
      url = String.format(url, organizationId)
      return CompanyFormFilesRequest(file, context, callback, url)
    }
  }

  override fun request() {
    val request = MultipartRequest(context, callback,
      url, file, jsonBody,
      Response.Listener<JSONObject> { response ->
        callback.onSuccess(response)
      }
    )
    // uploads get a 30 s timeout and one retry
    val retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
    // With a backoff multiplier of 1.0, Volley adds the current timeout times the multiplier on
    // retry, so the single retry waits 30000 + 30000 × 1.0 = 60000 ms.
    request.setRetryPolicy(retryPolicy)
    RequestManager.getInstance(context).addToRequestQueue(request)
  }

}
