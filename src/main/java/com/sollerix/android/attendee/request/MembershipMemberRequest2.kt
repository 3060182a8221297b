/*
 * Sends a PUT that updates a published membership member's profile and forwards the raw JSON reply
 * to the callback. create puts member.id into the path. getJsonBody maps MembershipMember fields
 * to the request keys. Name, email, company, position and showInDirectory are always written.
 * Image, phone, industry, address and country are written only when non-null. Two helpers build
 * nested objects from Field lists: customProperties, keyed by field title, and formAnswers, keyed
 * by field id. Both helpers turn checked options into code objects.
 */
package com.sollerix.android.attendee.request

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.sollerix.android.attendee.enums.FieldType
import com.sollerix.android.attendee.models.Field
import com.sollerix.android.attendee.models.MembershipMember
import com.sollerix.android.attendee.network.BaseUrlRequest
import com.sollerix.android.attendee.network.JsonObjectRequest
import com.sollerix.android.attendee.network.RequestManager
import com.sollerix.android.attendee.network.ResponseCallback
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.debug
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MembershipMemberRequest2 private constructor(
    private val member: MembershipMember,
    context: Context,
    callback: ResponseCallback<JSONObject>,
    url: String
) : BaseUrlRequest<JSONObject>(context, callback, url), AnkoLogger {

    override fun send() {
        val request = JsonObjectRequest(
            context, callback,
            Request.Method.PUT,
            url,
            getJsonBody(),
            Response.Listener { callback.onSuccess(it) },
        )
        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    override fun getJsonBody(): JSONObject? {
        val json = JSONObject()

        if (member.headImage != null) {
            val image = JSONObject()
            // The image is sent only as a reference holding its id.
            image.put("id", member.headImage.id)
            json.put("image", image)
        }

        // org.json's put with a null value removes the key, so a null firstName or lastName leaves
        // that key out.
        json.put("givenName", member.firstName)
        json.put("familyName", member.lastName)

        val emailAddress = JSONObject()
        // Email is always wrapped, so a null email still sends "emailAddress" as an empty object
        // {}.
        emailAddress.put("value", member.email)
        json.put("emailAddress", emailAddress)

        json.put("companyName", member.companyName)
        json.put("positionTitle", member.position)

        val phone = JSONObject()
        phone.put("value", member.phone)
        // The phone wrapper is built every time but added only when a phone exists; otherwise
        // "phoneNumber" is omitted.
        if (member.phone != null) {
            json.put("phoneNumber", phone)
        }

        if (member.industry != null) {
            val industry = JSONObject()
            industry.put("code", member.industry.code)
            json.put("industry", industry)
        }

        if (member.address != null) {
            val address = JSONObject()
            address.put("streetAddress", member.address.streetAddress)
            address.put("cityName", member.address.cityName)
            address.put("province", member.address.province)
            address.put("zipCode", member.address.zipCode)

            // Country is nested inside the address and sent only by its code.
            if (member.address.country != null) {
                val country = JSONObject()
                country.put("code", member.address.country.code)
                address.put("country", country)
            }

            json.put("address", address)
        }

        // showInDirectory is always included.
        json.put("showInDirectory", member.showInDirectory)

        // A null list omits that whole section, while an empty list sends {}.
        if (member.customPropertiesList != null) {
            json.put("customProperties", buildCustomProperties(member.customPropertiesList))
        }
        if (member.formAnswersList != null) {
            json.put("formAnswers", buildFormAnswers(member.formAnswersList))
        }

        return json
    }

    // Form answers are keyed by field id, each wrapped in a "value" object
    private fun buildFormAnswers(list: List<Field>): JSONObject {
        // If any field throws a JSONException or NullPointerException, the catch returns the
        // answers built so far. For example, a failure on the third field keeps the first two
        // answers and drops the rest.
        val json = JSONObject()

        try {
            list.forEach { field ->

                debug(":::::" + field.fieldType)

                when (field.fieldType) {
                    // Each checked option overwrites "value", so with several checked the last one
                    // wins. With none checked, the field is sent as {}.
                    FieldType.single_choice -> {
                        val value = JSONObject()
                        field.optionList.forEach { option ->
                            if (option.isChecked) {
                                val optionJson = JSONObject()
                                optionJson.put("code", option.code)
                                value.put("value", optionJson)
                            }
                        }
                        json.put(field.id, value)
                    }
                    FieldType.multiple_choice -> {
                        // For example, options A, B and C with A and C checked give
                        // {"value":[{"code":"A"},{"code":"C"}]}. With none checked, the array is
                        // empty.
                        val array = JSONArray()

                        field.optionList.forEach { option ->
                            if (option.isChecked) {
                                val item = JSONObject()
                                item.put("code", option.code)
                                array.put(item)
                            }
                        }

                        val value = JSONObject()
                        value.put("value", array)

                        json.put(field.id, value)
                    }
                    FieldType.file -> {
                        val file = JSONObject()
                        // Without an attached file the field is skipped entirely. Its metadata
                        // includes the local absolutePath and uri along with the id.
                        if (field.file != null) {
                            file.put("size", field.file.size)
                            file.put("name", field.file.name)
                            file.put("absolutePath", field.file.absolutePath)
                            file.put("id", field.file.id)
                            file.put("uri", field.file.uri)

                            val json1 = JSONObject()
                            json1.put("value", file)

                            json.put(field.id, json1)
                        }
                    }
                    FieldType.multiple_file -> {
                        val array = JSONArray()
                        // A null fileList omits the field, while an empty list sends {"value":[]}.
                        if (field.fileList != null) {
                            field.fileList.forEach { f ->
                                val file = JSONObject()
                                file.put("size", f.size)
                                file.put("name", f.name)
                                file.put("absolutePath", f.absolutePath)
                                file.put("id", f.id)
                                file.put("uri", f.uri)
                                array.put(file)
                            }
                            val value = JSONObject()
                            value.put("value", array)

                            json.put(field.id, value)
                        }
                    }
                    else -> {
                        val value = JSONObject()
                        // Every other type sends the text as {"value": strValue}, and a null
                        // strValue leaves {}.
                        value.put("value", field.strValue)
                        json.put(field.id, value)
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return json
        } catch (e: NullPointerException) {
            e.printStackTrace()
            return json
        }
        return json
    }

    // Custom properties are keyed by field title with the raw value
    private fun buildCustomProperties(list: List<Field>): JSONObject {
        // This uses the same partial-result behavior as buildFormAnswers: an exception returns the
        // properties collected up to that field.
        val json = JSONObject()

        try {
            list.forEach { field ->
                when (field.fieldType) {
                    FieldType.single_choice -> {
                        val value = JSONObject()
                        field.optionList.forEach { option ->
                            if (option.isChecked) {
                                // Unlike formAnswers there is no "value" wrapper, so the result is
                                // {"code": X}. The last checked option wins, and with none checked
                                // the result is {}.
                                value.put("code", option.code)
                            }
                        }
                        json.put(field.title, value)
                    }
                    FieldType.multiple_choice -> {
                        val array = JSONArray()

                        field.optionList.forEach { option ->
                            if (option.isChecked) {
                                val item = JSONObject()
                                item.put("code", option.code)
                                array.put(item)
                            }
                        }

                        // The bare array is stored under the title, with no "value" wrapper.
                        json.put(field.title, array)
                    }
                    else -> {
                        // Other types store strValue directly under the title. A null value leaves
                        // the key absent.
                        json.put(field.title, field.strValue)
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return json
        } catch (e: NullPointerException) {
            e.printStackTrace()
            return json
        }
        return json
    }

    companion object {
        private const val urlFormat = "/v1/publishedMembership/individualMember/%s"

        fun create(member: MembershipMember, context: Context, callback: ResponseCallback<JSONObject>): MembershipMemberRequest2 {
            // For example, member.id 15 gives "/v1/publishedMembership/individualMember/15".
            val url = String.format(urlFormat, member.id)
            return MembershipMemberRequest2(member, context, callback, url)
        }
    }
}
