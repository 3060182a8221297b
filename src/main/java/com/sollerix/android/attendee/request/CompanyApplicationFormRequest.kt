/*
 * Fetches the company application form definition and turns each item into an ApplicationForm with
 * its flags, localized title and placeholder, and choice options. The factory puts its eventId
 * argument into the organization slot of the path. request() queues a bodiless GET through
 * RequestManager, and parseApplicationForms builds the list handed to onSuccess. Items are read
 * from the "items" array inside the response's "value" object, and the list keeps their array
 * order.
 */
package com.sollerix.android.attendee.request

import android.content.Context
import com.android.volley.Response
import com.sollerix.android.attendee.network.BaseUrlRequest
import com.sollerix.android.attendee.network.JsonObjectRequest
import com.sollerix.android.attendee.network.RequestManager
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.models.ApplicationForm
import com.sollerix.android.attendee.models.Option
import com.sollerix.android.attendee.utils.CommonUtils
import org.json.JSONObject

class CompanyApplicationFormRequest private constructor(
  context: Context,
  callback: ResponseCallback<List<ApplicationForm>>, url: String) : BaseUrlRequest<List<ApplicationForm>>(context, callback, url) {

  companion object factory {
    private val urlTemplate = "/v1/organization/%s/companyApplicationForm"

    fun create(
      eventId: Long, context: Context, callback: ResponseCallback<List<ApplicationForm>>): CompanyApplicationFormRequest {
      // For example, 7 gives "/v1/organization/7/companyApplicationForm".
      var url = urlTemplate
      url = String.format(url, eventId)
      return CompanyApplicationFormRequest(context, callback, url)
    }
  }

  override fun request() {
    val request = JsonObjectRequest(context, callback,
      com.android.volley.Request.Method.GET,
      url, jsonBody,
      Response.Listener<JSONObject> { response ->
        val applicationFormList = parseApplicationForms(response)
        callback.onSuccess(applicationFormList)
      })
    RequestManager.getInstance(context).addToRequestQueue(request)
  }

  /**
   * A missing "items" array gives an empty list rather than null, so callers can always iterate
   * the result.
   */
  private fun parseApplicationForms(response: JSONObject): List<ApplicationForm> {
    val applicationFormList = response.optJSONObject("value")
    val itemsArray = applicationFormList.optJSONArray("items")
    val output = ArrayList<ApplicationForm>()
    if (itemsArray != null) {
      // When length() is 0 the range 0..-1 is empty and nothing is added.
      for (i in 0..itemsArray.length() - 1) {
        val item = itemsArray.optJSONObject(i)
        val applicationForm = ApplicationForm()
        // optString and optBoolean fall back to "" and false, so a missing key leaves id or key
        // empty and any missing flag reads as false.
        applicationForm.id = item.optString("id")
        applicationForm.key = item.optString("key")
        applicationForm.isDefault = item.optBoolean("isDefault")
        applicationForm.isPrivate = item.optBoolean("isPrivate")
        applicationForm.isMandatory = item.optBoolean("isMandatory")
        // Title and placeholder stay unset when their objects are absent. When present, each
        // localized object is reduced to one value by CommonUtils.getLocalizedField using the
        // context.
        val titleObject = item.optJSONObject("title")
        if (titleObject != null) {
          applicationForm.title = CommonUtils.getLocalizedField(context, titleObject)
        }
        val placeholderObject = item.optJSONObject("placeholder")
        if (placeholderObject != null) {
          applicationForm.placeholder = CommonUtils.getLocalizedField(context, placeholderObject)
        }
        // The explicit "" default gives forms without a "type" key an empty type string.
        applicationForm.type = item.optString("type", "")

        val optionsArray = item.optJSONArray("options")
        if (optionsArray != null) {
          // The list is attached before it is filled. A form with no "options" key keeps
          // optionList unset, while an empty array gives an empty list, so the two cases stay
          // distinguishable.
          val optionList = ArrayList<Option>()
          applicationForm.optionList = optionList
          for (j in 0..optionsArray.length() - 1) {
            val option = Option()
            val optionObject = optionsArray.optJSONObject(j)
            option.code = optionObject.optString("code")
            val optionTitleObject = optionObject.optJSONObject("title")
            // Each option takes its code and localized title from its own object, in array order.
            option.title = CommonUtils.getLocalizedField(context, optionTitleObject)
            optionList.add(option)
          }
        }

        output.add(applicationForm)
      }
    }
    return output
  }


  /**
   * Null means the GET carries no JSON body.
   */
  override fun getJsonBody(): JSONObject? {
    return null
  }

}
