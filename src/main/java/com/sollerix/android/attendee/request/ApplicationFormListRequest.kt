/*
 * Fetches an organization's application form definitions with a bodiless GET and turns the JSON
 * reply into a list of ApplicationForm objects. The FACTORY builds the path from the organization
 * id. send wraps that path in a JsonObjectRequest, which also receives the callback, and queues it
 * through RequestManager. On success the listener parses "value.items" into forms, localizing
 * title, placeholder and option titles through CommonUtils.getLocalizedField, and hands the
 * finished list to callback.onSuccess.
 */
package com.sollerix.android.attendee.request

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.sollerix.android.attendee.models.ApplicationForm
import com.sollerix.android.attendee.models.Option
import com.sollerix.android.attendee.network.BaseUrlRequest
import com.sollerix.android.attendee.network.JsonObjectRequest
import com.sollerix.android.attendee.network.RequestManager
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.utils.CommonUtils
import org.json.JSONObject

class ApplicationFormListRequest private constructor(
    context: Context,
    callback: ResponseCallback<List<ApplicationForm>>,
    url: String
) : BaseUrlRequest<List<ApplicationForm>>(context, callback, url) {

    override fun send() {
        val request = JsonObjectRequest(
            context, callback,
            Request.Method.GET,
            url,
            getJsonBody(),
            Response.Listener {
                // Parsing runs inside the Volley success listener, so the whole list is built
                // before onSuccess is called.
                val applicationFormList = parseApplicationForms(it)
                callback.onSuccess(applicationFormList)
            }
        )
        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    /**
     * A GET carries no payload, so null is handed to JsonObjectRequest as the body.
     */
    override fun getJsonBody(): JSONObject? {
        return null
    }

    private fun parseApplicationForms(response: JSONObject): List<ApplicationForm> {
        val itemsObject = response.optJSONObject("value")
        val items = itemsObject.optJSONArray("items")

        val applicationFormList: MutableList<ApplicationForm> = mutableListOf()

        // When "items" is missing or not an array, the loop is skipped and an empty list is
        // returned.
        items?.let {
            repeat(items.length()) { i ->
                val item = items.optJSONObject(i)

                val applicationForm = ApplicationForm()
                with(applicationForm) {
                    // optString yields "" and optBoolean yields false for absent keys, so a sparse
                    // item still produces a form.
                    id = item.optString("id")
                    key = item.optString("key")
                    isDefault = item.optBoolean("isDefault")
                    isPrivate = item.optBoolean("isPrivate")
                    isMandatory = item.optBoolean("isMandatory")

                    // Title and placeholder keep ApplicationForm's defaults when their localized
                    // object is absent.
                    item.optJSONObject("title")?.let {
                        title = CommonUtils.getLocalizedField(context, it)
                    }

                    item.optJSONObject("placeholder")?.let {
                        placeholder = CommonUtils.getLocalizedField(context, it)
                    }

                    // Type falls back to "" when the key is missing.
                    type = item.optString("type", "")
                }

                item.optJSONArray("options")?.let {
                    val list: MutableList<Option> = mutableListOf()

                    with(applicationForm) {
                        // The list is attached before it is filled, and because the same
                        // MutableList is shared, the options added below end up on the form. Items
                        // without "options" keep the form's default optionList.
                        optionList = list
                    }

                    repeat(it.length()) { j ->
                        val optionObject = it.optJSONObject(j)
                        val option = Option()
                        option.code = optionObject.optString("code")
                        optionObject.optJSONObject("title").let {
                            option.title = CommonUtils.getLocalizedField(context, it)
                        }
                        list.add(option)
                    }
                }

                applicationFormList.add(applicationForm)
            }
        }

        return applicationFormList
    }

    companion object FACTORY {
        private const val urlFormat = "/v1/organization/%s/individualApplicationForm"

        fun create(organizationId: Long, context: Context, callback: ResponseCallback<List<ApplicationForm>>): ApplicationFormListRequest {
            // For example, organizationId 42 gives
            // "/v1/organization/42/individualApplicationForm".
            val url = String.format(urlFormat, organizationId)
            return ApplicationFormListRequest(context, callback, url)
        }
    }
}
