/*
 * Queries the event directory for events whose stage is in a given list and maps the reply to
 * Event objects carrying an organization and attendee previews. getJsonBody builds the query: four
 * projected fields, newest start first, one "in" filter on eventStage, and the first five results.
 * request() POSTs that body through RequestManager, and parseEvents turns the "value" array into
 * the list given to onSuccess. The class is open with a public constructor, so it can also be
 * subclassed or built without create().
 */
package com.sollerix.android.attendee.request

import android.content.Context
import com.android.volley.Response
import com.sollerix.android.attendee.network.BaseUrlRequest
import com.sollerix.android.attendee.network.JsonObjectRequest
import com.sollerix.android.attendee.network.RequestManager
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.enums.EventStatus
import com.sollerix.android.attendee.models.Attendee
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.models.Image
import com.sollerix.android.attendee.models.Organization
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

 open class EventDirectoryRequest2  (private val eventStageList: List<EventStatus>, context: Context, callback: ResponseCallback<List<Event>>, relativeUrl: String) :
   BaseUrlRequest<List<Event>>(context, callback, relativeUrl) {

   override fun getJsonBody(): JSONObject {
     val jsonBody = JSONObject()
     // If a JSONException occurs, the stack trace is printed and the partly built body is still
     // returned.
     try {
       val projectionList = JSONArray()
       projectionList.put("id")
       projectionList.put("title")
       projectionList.put("organization.id")
       projectionList.put("absStartDateTime")
       val order = JSONObject()
       order.put("absStartDateTime", "desc")

       val filterParent = JSONObject()
       filterParent.put("projection", "eventStage")
       filterParent.put("operator", "in")
       val stageList = JSONArray()
       for (status in eventStageList) {
         // Each status contributes its name. An empty stage list therefore sends an empty "values"
         // array.
         stageList.put(status.name)
       }
       filterParent.put("values", stageList)


       jsonBody.put("projection", projectionList)
       jsonBody.put("order", order)
       jsonBody.put("filter", JSONArray().put(filterParent))
       // Offset 0 with limit 5 asks for only the first five matches, and this class never requests
       // later pages.
       jsonBody.put("offset", 0)
       jsonBody.put("limit", 5)
     } catch (e: JSONException) {
       e.printStackTrace()
     }

     println(jsonBody)
     return jsonBody
   }

   companion object Factory {

     private val urlTemplate = "/v1/connect/eventRegistrationList/eventDirectory"

     fun create(
       eventStageList: List<EventStatus>,
       context: Context,
       callback: ResponseCallback<List<Event>>
     ): EventDirectoryRequest2 {
       // The template has no placeholder, so it is used as is.
       val url = urlTemplate
       return EventDirectoryRequest2(eventStageList, context, callback, url)
     }
   }

   override fun request() {
     val request = JsonObjectRequest(context, callback,
       com.android.volley.Request.Method.POST,
       url, jsonBody,
       Response.Listener<JSONObject> { response ->
         val eventList = parseEvents(response)
         callback.onSuccess(eventList)
       })
     RequestManager.getInstance(context).addToRequestQueue(request)
   }

   /**
    * Maps each element of "value" in order. Each item is expected to carry an "organization"
    * object and an "attendees" array, while missing numbers read as 0 and missing strings as "".
    */
   private fun parseEvents(response: JSONObject): List<Event> {
     val eventArray = response.optJSONArray("value")
     val eventList = ArrayList<Event>()
     for (i in 0..eventArray.length() - 1) {
       val item = eventArray.optJSONObject(i)
       val event = Event()
       event.id = item.optLong("id")
       event.title = item.optString("title")
       // optInt gives 0 when the count is absent.
       event.totalAttendeeCount = item.optInt("totalAttendeeCount")

       event.absStartDateTime = item.optLong("absStartDateTime")
       val organizationObject = item.optJSONObject("organization")

       val organization = Organization()
       organization.id = organizationObject.optLong("id")
       organization.name = organizationObject.optString("name")
       event.organization = organization
       // The list is attached before filling, so the event always has a non-null attendee list,
       // empty when "attendees" is empty.
       val attendeeList = ArrayList<Attendee>()
       event.attendeeList = attendeeList
       val attendeeArray = item.optJSONArray("attendees")
       for (j in 0..attendeeArray.length() - 1) {
         val attendeeObject = attendeeArray.optJSONObject(j)
         val attendee = Attendee()

         // The server's givenName and familyName map to firstName and lastName.
         attendee.firstName =attendeeObject.optString("givenName")
         attendee.lastName = attendeeObject.optString("familyName")
         val imageObject = attendeeObject.optJSONObject("image")

         // Every attendee gets an Image object. When "image" is absent, the safe calls leave its
         // id and uri null.
         val attendeeIcon = Image()

         attendeeIcon.id = imageObject?.optString("id")
         attendeeIcon.uri = imageObject?.optString("uri")

         attendee.icon = attendeeIcon
         attendeeList.add(attendee)
       }
       eventList.add(event)
     }
     return eventList
   }

 }
