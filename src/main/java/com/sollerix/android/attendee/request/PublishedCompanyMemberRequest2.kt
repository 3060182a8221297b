/*
 * Saves a company membership record by PUT to the member's URL, serializing a MembershipCompany
 * into JSON and handing the raw response to the callback. getJsonBody copies contact data,
 * address, the directory flag and two Field lists. buildCustomProperties keys the first list by
 * field title with bare values, and buildFormAnswers keys the second by field id with each value
 * wrapped as {"value": ...}. The company is held by reference and read only when request() builds
 * the body, so changes made to it before request() runs are what gets sent.
 */
package com.sollerix.android.attendee.request

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.sollerix.android.attendee.network.BaseUrlRequest
import com.sollerix.android.attendee.network.JsonObjectRequest
import com.sollerix.android.attendee.network.RequestManager
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.enums.FieldType
import com.sollerix.android.attendee.models.Field
import com.sollerix.android.attendee.models.MembershipCompany
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PublishedCompanyMemberRequest2 private constructor(
    private val company: MembershipCompany,
    context: Context,
    callback: ResponseCallback<JSONObject>,
    url: String) : BaseUrlRequest<JSONObject>(context, callback, url) {

      /**
       * org.json drops a key whose value put is null, so a null websiteAddress or name is simply
       * left out of the body.
       */
      override fun getJsonBody(): JSONObject {
        val requestBody = JSONObject()
        if (company.image != null) {
          // Only the image id is sent for the logo.
          val logoObject = JSONObject().put("id", company.image.id)
          requestBody.put("image", logoObject)
        }
        requestBody.put("websiteAddress", company.websiteAddress)
        requestBody.put("name", company.name)
        //emailAddress: {value: String}
        val emailObject = JSONObject()
        // The email is always wrapped as {"value": email}. With a null email the wrapper ends up
        // as an empty object.
        emailObject.put("value", company.email)
        requestBody.put("emailAddress", emailObject)
        //fax: {value: String}
        val faxObject = JSONObject()
        faxObject.put("value", company.fax)
        // Fax is included only when non-empty. For example, "" produces no "fax" key at all.
        if (company.fax.length > 0) {
          requestBody.put("fax", faxObject)
        }

        val phoneNumberObject = JSONObject()
          // phoneNumber: {value: String}
          phoneNumberObject.put("value", company.phone)

          // Phone is included whenever it is non-null, even when it is an empty string.
          if (company.phone != null) {
          requestBody.put("phoneNumber", phoneNumberObject)
        }

        //industry: {code: String}
        if (company.industry != null) {
          val industryObject = JSONObject()
          // Industry is sent only as its code.
          industryObject.put("code", company.industry.code)
          requestBody.put("industry", industryObject)
        }

        if (company.location != null) {
          val addressObject = JSONObject()
          // Address parts are copied flat. Country is nested as {"code": ...} and added only when
          // set.
          addressObject.put("streetAddress", company.location.streetAddress)
          addressObject.put("cityName", company.location.cityName)
          addressObject.put("province", company.location.province)
          addressObject.put("zipCode", company.location.zipCode)
          if(company.location.country!=null) {
            val countryObject = JSONObject()
            countryObject.put("code", company.location.country.code)
            addressObject.put("country", countryObject)
          }
          requestBody.put("address", addressObject)
        }

        // The directory flag is always sent.
        requestBody.put("showInDirectory", company.showInDirectory)
        if (company.customPropertiesList != null) {
          val customProperties = company.customPropertiesList
          requestBody.put("customProperties", buildCustomProperties(customProperties))
        }
        if (company.formAnswersList != null) {
          val formAnswersList = company.formAnswersList
          requestBody.put("formAnswers", buildFormAnswers(formAnswersList))
        }


        return requestBody
      }

            /**
             * Keys each answer by field.id. single_choice becomes {"value": {"code": c}}; if
             * several options are checked the last one wins, and with none the entry is {}.
             * multiple_choice becomes {"value": [{"code": ...}]} in option order, with an empty
             * array when nothing is checked. file becomes {"value": {size, name, absolutePath, id,
             * uri}}, and multiple_file becomes an array of those. Both file entries are omitted
             * when the file or list is null. All other types, and a null type, become {"value":
             * strValue}.
             */
            private fun buildFormAnswers(customPropertiesList: List<Field>): JSONObject {
              val customPropertiesObject = JSONObject()
              try {
                for (field in customPropertiesList) {
                  if (field.fieldType != null) {
                    when (field.fieldType) {
                      FieldType.single_choice -> {
                        val optionObject = JSONObject()
                        for (i in field.optionList.indices) {
                          val option = field.optionList[i]
                          if (option.isChecked) {
                            val askOnceObject = JSONObject()
                            askOnceObject.put("code", option.code)
                            optionObject.put("value", askOnceObject)
                          }
                        }
                        customPropertiesObject.put(field.id, optionObject)
                      }
                      FieldType.multiple_choice -> {
                        val jsonArray = JSONArray()
                        for (option in field.optionList) {
                          if (option.isChecked) {
                            val optionsObject = JSONObject()
                            optionsObject.put("code", option.code)
                            jsonArray.put(optionsObject)
                          }
                        }
                        val askOnceObject = JSONObject()
                        askOnceObject.put("value", jsonArray)
                        customPropertiesObject.put(field.id, askOnceObject)
                      }
                      FieldType.file -> {
                        val optionObject = JSONObject()
                        if (field.file != null) {
                          optionObject.put("size", field.file.size)
                          optionObject.put("name", field.file.name)
                          optionObject.put("absolutePath", field.file.absolutePath)
                          optionObject.put("id", field.file.id)
                          optionObject.put("uri", field.file.uri)
                          val askOnceObject = JSONObject()
                          askOnceObject.put("value", optionObject)
                          customPropertiesObject.put(field.id, askOnceObject)
                        }
                      }
                      FieldType.multiple_file -> {
                        val jsonArray = JSONArray()
                        if (field.fileList != null) {
                          for (file in field.fileList) {
                            val optionObject = JSONObject()
                            optionObject.put("size", file.size)
                            optionObject.put("name", file.name)
                            optionObject.put("absolutePath", file.absolutePath)
                            optionObject.put("id", file.id)
                            optionObject.put("uri", file.uri)
                            jsonArray.put(optionObject)
                          }

                          val askOnceObject = JSONObject()
                          askOnceObject.put("value", jsonArray)
                          customPropertiesObject.put(field.id, askOnceObject)
                        }
                      }
                      else -> {
                        val askOnceObject = JSONObject()
                        askOnceObject.put("value", field.strValue)
                        customPropertiesObject.put(field.id, askOnceObject)
                      }
                    }
                  } else {
                    val askOnceObject = JSONObject()
                    askOnceObject.put("value", field.strValue)
                    customPropertiesObject.put(field.id, askOnceObject)
                  }

                }
              } catch (e: JSONException) {
                e.printStackTrace()
              }catch (e: NullPointerException) {
                e.printStackTrace()
              }
              return customPropertiesObject
            }

            /**
             * Keys each value by field.title without a "value" wrapper. For example, title "Size"
             * with checked option "M" gives "Size": {"code": "M"}. Multiple choice gives an array
             * of code objects. There are no file branches, so file types fall to strValue. Two
             * fields with the same title overwrite each other, and the later one wins.
             */
            private fun buildCustomProperties(customPropertiesList: List<Field>): JSONObject {
              val customPropertiesObject = JSONObject()
              try {
                for (field in customPropertiesList) {
                  if (field.fieldType != null) {
                    when (field.fieldType) {
                      FieldType.single_choice -> {
                        val optionObject = JSONObject()
                        for (i in field.optionList.indices) {
                          val option = field.optionList[i]
                          if (option.isChecked) {
                            optionObject.put("code", option.code)
                          }
                        }
                        customPropertiesObject.put(field.title, optionObject)
                      }
                      FieldType.multiple_choice -> {
                        val jsonArray = JSONArray()
                        for (option in field.optionList) {
                          if (option.isChecked) {
                            val optionsObject = JSONObject()
                            optionsObject.put("code", option.code)
                            jsonArray.put(optionsObject)
                          }
                        }
                        customPropertiesObject.put(field.title, jsonArray)
                      }
                      else -> customPropertiesObject.put(field.title, field.strValue)
                    }
                  } else {
                    customPropertiesObject.put(field.title, field.strValue)
                  }

                }
              } catch (e: JSONException) {
                e.printStackTrace()
              }catch (e: NullPointerException) {
                e.printStackTrace()
              }
              return customPropertiesObject
            }


      /**
       * The body comes from getJsonBody, and the response reaches the callback unparsed.
       */
      override fun request() {
    val request = JsonObjectRequest(context, callback,
      Request.Method.PUT,
      url, jsonBody,
      Response.Listener<JSONObject> { response ->
        callback.onSuccess(response)
      })
    RequestManager.getInstance(context).addToRequestQueue(request)
  }


  companion object {
    private val urlTemplate = "/v1/publishedMembership/companyMember/%s"

    fun create(company: MembershipCompany, context: Context , callback: ResponseCallback<JSONObject>): PublishedCompanyMemberRequest2{
      var url = urlTemplate
      // For example, company.id 9 gives "/v1/publishedMembership/companyMember/9".
      url = String.format(url, company.id)
      return PublishedCompanyMemberRequest2(company, context,callback, url)
    }
  }


}
