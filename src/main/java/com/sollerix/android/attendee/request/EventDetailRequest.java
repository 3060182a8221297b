/*
 * Fetches one event's details by POSTing a projection body to the event's path and turns the JSON
 * reply into an Event model. A caller builds the request with forEvent, which keeps an existing
 * Event to be filled in place, or with forId, which leaves the field null so a new Event is
 * created. The caller then calls load, which queues the request through RequestManager. On success
 * parseEvent copies the title, times, counts, organization id, tags, venue with its country and
 * map coordinate, and the public contact into the event. absStartDateTime is then set and the
 * callback receives the event.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.Country;
import com.sollerix.android.attendee.models.Event;
import com.sollerix.android.attendee.models.EventTag;
import com.sollerix.android.attendee.models.Location;
import com.sollerix.android.attendee.models.MapCoordinate;
import com.sollerix.android.attendee.models.Organization;
import com.sollerix.android.attendee.models.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailRequest extends BaseUrlRequest {
    /**
     * The object parseEvent fills. forEvent sets it; after forId it is null until the first
     * response creates one, and later responses on the same request refill that same instance.
     */
    private Event event;

    public static EventDetailRequest forEvent(Event event, Context context, ResponseCallback<Event> callback) {

        // Example: an event whose id is 42 gives the path /v1/event/42, which the base class
        // receives as the url.
        String url = String.format("/v1/event/%s", event.id);
        return new EventDetailRequest(event, context, callback, url);
    }

    private EventDetailRequest(Event event, Context context, ResponseCallback<Event> callback, String url) {
        super(context, callback, url);
        this.event = event;
    }

    /**
     * Same path shape as forEvent, but no Event is kept, so parseEvent returns a freshly built
     * one.
     */
    public static EventDetailRequest forId(long id, Context context, ResponseCallback<Event> callback) {
        String url = String.format("/v1/event/%s", id);
        return new EventDetailRequest(context, callback, url);
    }

    private EventDetailRequest(Context context, ResponseCallback<Event> callback, String url) {
        super(context, callback, url);
    }
    @Override
    protected JSONObject getJsonBody() {
        JSONObject json = new JSONObject();
        try {
            // Dotted entries such as organization.id name a nested field. parseEvent reads fields
            // by key, so the order of this list does not affect parsing.
            JSONArray projection = new JSONArray();
            projection.put("id");
            projection.put("title");
            projection.put("organization.id");
            projection.put("language.code");
            projection.put("defaultLanguage.code");
            projection.put("startDateTime");
            projection.put("endDateTime");
            projection.put("attendeeApprovalRequired");
            projection.put("attendeeDetailsRequired");
            projection.put("published");
            projection.put("ticketCount");
            projection.put("paidTicketCount");
            projection.put("venueInfo");
            projection.put("bluePrint");
            projection.put("sponsorCount");
            projection.put("speakerCount");
            projection.put("organizerCount");
            projection.put("documentCount");
            projection.put("agendaItemCount");
            projection.put("eventTag");
            json.put("projection", projection);
            return json;
        } catch ( org.json.JSONException e ) {
            // On JSONException the body built so far, possibly without the projection, is still
            // returned instead of failing the request.
            e.printStackTrace();
            return json;
        }
    }

    public void load() {
        // getJsonBody is evaluated once per load call, and only successful responses reach this
        // listener.
        final JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.POST, url, getJsonBody(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Event result = parseEvent(response);
                // This runs after parseEvent, so the start time it set is the one whose
                // millisecond value is copied into absStartDateTime.
                result.absStartDateTime = result.getStartTime().getMillis();
                callback.onSuccess(result);
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }


    private Event parseEvent(JSONObject response) {

        // All fields come from the value object. The opt getters give an empty string, 0 or false
        // for missing keys, so a reply without startDateTime sets a start time of 0.
        JSONObject value = response.optJSONObject("value");

        if (event == null) {
            event = new Event();
        }

        event.title = value.optString("title");
        event.subTitle = value.optString("subTitle");

        event.setStartTime( value.optLong("startDateTime") );
        event.setEndTime( value.optLong("endDateTime") );

        event.about = value.optString("about");

        event.speakerCount = value.optInt("speakerCount");

        event.agendaItemCount = value.optInt("agendaItemCount");
        event.sponsorCount =  value.optInt("sponsorCount");
        event.organizerCount =  value.optInt("organizerCount");

        // Only the organization id is copied, into a new Organization each time.
        JSONObject orgJson = value.optJSONObject("organization");
        Organization org = new Organization();
        org.id = orgJson.optLong("id");
        event.organization = org;



        // The tag list is replaced on each parse, so tags from an earlier response never carry
        // over. A missing eventTag array leaves it empty.
        List<EventTag> tagList = new ArrayList<>();
        event.tagList = tagList;

        JSONArray tagArray = value.optJSONArray("eventTag");
        if (tagArray != null) {
            for (int i = 0; i < tagArray.length(); i++) {
                final JSONObject eventTagObject = tagArray.optJSONObject(i);
                EventTag eventTag = new EventTag();
                eventTag.id = eventTagObject.optLong("id");
                eventTag.isPublic = eventTagObject.optBoolean("isPublic");
                eventTag.orgId = eventTagObject.optLong("organizationId");
                eventTag.name = eventTagObject.optString("name");
                tagList.add(eventTag);
            }
        }



        // A new Location is attached even when venueInfo is absent, and its fields are then left
        // unset.
        Location location = new Location();
        event.location = location;
        final JSONObject venueInfo = value.optJSONObject("venueInfo");
        if (venueInfo != null) {

            location.name = venueInfo.optString("name");
            location.streetAddress = venueInfo.optString("streetAddress");

            location.cityName = venueInfo.optString("cityName");
            location.province = venueInfo.optString("province");
            location.timezone = venueInfo.optString("timezone");

            JSONObject countryJson = venueInfo.optJSONObject("country");
            // A Country is created whenever a venue exists, and it stays empty if the country key
            // is missing.
            Country country = new Country();
            location.country = country;
            if (countryJson != null) {
                country.name = countryJson.optString("name");
                country.code = countryJson.optString("code");
            }

            final JSONObject mapJson = venueInfo.optJSONObject("map");
            if (mapJson != null) {
                MapCoordinate mapCoordinate = new MapCoordinate();
                // getDouble throws when either coordinate is missing or not numeric, so a
                // half-filled coordinate is never stored and the coordinate becomes null instead.
                try {
                    mapCoordinate.latitude = mapJson.getDouble("latitude");
                    mapCoordinate.longitude = mapJson.getDouble("longitude");
                } catch (JSONException e) {
                    e.printStackTrace();
                    mapCoordinate = null;
                }
                location.coordinate = mapCoordinate;
            }
        }

        // publicContact is always a new User. Its id, names, email and phone are filled only when
        // the reply has a publicContact object.
        User publicContact = new User();
        event.publicContact = publicContact;

        JSONObject publicContactJson = value.optJSONObject("publicContact");
        if (publicContactJson != null ) {
            publicContact.id = publicContactJson.optLong("id");

            JSONArray emailAddressArray = publicContactJson.optJSONArray("emailAddresses");
            // Only the first email address is used, and with none the email becomes the empty
            // string. Phone numbers follow the same rule below.
            if (emailAddressArray != null && emailAddressArray.length() > 0 ) {
                JSONObject emailAddressJson = emailAddressArray.optJSONObject(0);
                publicContact.email = emailAddressJson.optString("value");
            } else {
                publicContact.email = "";
            }

            JSONArray phoneNumbersArray = publicContactJson.optJSONArray("phoneNumbers");
            if (phoneNumbersArray != null && phoneNumbersArray.length() > 0 ) {
                JSONObject phoneJson = phoneNumbersArray.optJSONObject(0);
                publicContact.phone = phoneJson.optString("value");
            } else {
                publicContact.phone = "";
            }

            publicContact.firstName = publicContactJson.optString("givenName");
            publicContact.lastName = publicContactJson.optString("familyName");
        }

        return event;
    }
}
