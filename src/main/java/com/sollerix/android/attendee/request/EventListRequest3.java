/*
 * Requests the user's published, non-archived upcoming and ongoing events in the app language,
 * sorted by start time, and parses the reply into a list of Event models. forOrgs builds the
 * request, and its constructor captures the language code from CommonUtils. load then builds the
 * POST body, reading the current user id from AppPreferences at that moment, and queues it through
 * RequestManager. On success parseEvents maps each element of the value array to an Event with its
 * organization, location and banner template, and the callback receives the list.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.enums.BannerTemplate;
import com.sollerix.android.attendee.models.Country;
import com.sollerix.android.attendee.models.Event;
import com.sollerix.android.attendee.models.EventTemplate;
import com.sollerix.android.attendee.models.Image;
import com.sollerix.android.attendee.models.Location;
import com.sollerix.android.attendee.models.Organization;
import com.sollerix.android.attendee.models.SubscribedOrg;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// get list of upcoming and ongoing events
public class EventListRequest3 extends BaseUrlRequest {


    /**
     * Captured once at construction, so a language change afterwards is not reflected in this
     * request's body.
     */
    private String languageCode;
    private List<SubscribedOrg> subscribedOrgs;

    /**
     * The only entry point. The path is always /v1/event/list.
     */
    public static EventListRequest3 forOrgs(List<SubscribedOrg> orgList, Context context, ResponseCallback<List<Event>> callback) {
        return new EventListRequest3(orgList, context, callback);
    }



    private EventListRequest3(List<SubscribedOrg> orgList, Context context, ResponseCallback<List<Event>> callback) {
        super(context, callback, "/v1/event/list");
        languageCode = CommonUtils.getLanguage(context);
        this.subscribedOrgs = orgList;
    }

    @Override
    protected JSONObject getJsonBody() {
        JSONObject json = new JSONObject();
        try {
            // split leaves a leading space on each field after the first, which trim removes: "id,
            // title" becomes "id" and "title".
            String fields[] = "id, title, subTitle, summary, language.code, startDateTime, endDateTime, venueInfo, template, organization.id, eventStage".split(",");
            JSONArray projection = new JSONArray();
            for (int i = 0; i < fields.length; i++) {
                projection.put(fields[i].trim());
            }
            // Asks for events in ascending startDateTime order. parseEvents keeps the reply's
            // order.
            JSONObject order = new JSONObject();
            order.put("startDateTime", "asc");

            JSONObject language = new JSONObject();
            language.put("code", languageCode);

            // Each filter item has the same shape: a projection name, an operator and a values
            // array. This one matches userId with eq against the stored user's id.
            JSONObject filterItem1 = new JSONObject();
            filterItem1.put("projection", "userId");
            filterItem1.put("operator", "eq");
            JSONArray values1 = new JSONArray();
            // getUser must return a user when the body is built, because its id is read directly.
            long userId = AppPreferences.getInstance(context).getUser().id;
            values1.put(userId);
            filterItem1.put("values", values1);


            JSONObject filterItem2 = new JSONObject();
            filterItem2.put("projection", "eventStage");
            // in with two values selects events whose stage is Upcoming or Ongoing.
            filterItem2.put("operator", "in");
            JSONArray values2 = new JSONArray();
            values2.put("Upcoming");
            values2.put("Ongoing");
            filterItem2.put("values", values2);

            JSONObject filterItem3 = new JSONObject();
            filterItem3.put("projection", "published");
            filterItem3.put("operator", "eq");
            JSONArray values3 = new JSONArray();
            values3.put(true);
            filterItem3.put("values", values3);

            JSONObject filterItem4 = new JSONObject();
            filterItem4.put("projection", "isArchive");
            filterItem4.put("operator", "eq");
            JSONArray values4 = new JSONArray();
            values4.put(false);
            filterItem4.put("values", values4);

            // The items are added in the order published, userId, eventStage, isArchive, all into
            // one array.
            JSONArray filter = new JSONArray();
            filter.put(filterItem3);
            filter.put(filterItem1);
            filter.put(filterItem2);
            filter.put(filterItem4);

            json.put("projection", projection);
            json.put("filter", filter);
            json.put("order", order);
            json.put("language", language);
        } catch ( JSONException e) {
            // A JSONException leaves the later keys unset, but the partial body is still sent.
            e.printStackTrace();
        }


        return json;
    }

    public void load() {
        final JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.POST, url, getJsonBody(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Unlike EventDetailRequest, absStartDateTime is set inside parseEvents, from the
                // raw startDateTime value.
                List<Event> result = parseEvents(response);
                callback.onSuccess(result);
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }



    private List<Event> parseEvents(JSONObject response) {
        // This list is returned even when parsing stops early, so the callback may get fewer
        // events than the reply held, or none.
        List<Event> eventList = new ArrayList<>();

        // A JSONException inside one event skips only that event; the rest are still parsed.
        try {
            JSONArray arrayResponse = response.optJSONArray("value");
            for (int index = 0; index < arrayResponse.length(); index++) {
                Event event = new Event();

                // This call is outside the per-event try. A non-object element therefore throws to
                // the outer catch, which ends the loop with only the events parsed before it.
                JSONObject eventObject = arrayResponse.getJSONObject(index);
                try {
                // getInt throws on a missing or non-numeric id, which skips this event.
                event.id = eventObject.getInt("id");
                event.title = eventObject.optString("title");
                // Missing keys fall back to an empty string, false or 0.
                event.isPublished = eventObject.optBoolean("published");
                event.status = eventObject.optString("eventStage");

                event.setStartTime( eventObject.optLong("startDateTime"));
                event.setEndTime( eventObject.optLong("endDateTime"));
                // The raw start value, the same number passed to setStartTime.
                event.absStartDateTime = eventObject.optLong("startDateTime");

                // get organization
                JSONObject orgJson = eventObject.getJSONObject("organization");
                // Reaching this line means organization was present, because getJSONObject throws
                // otherwise and the event is skipped. The logo uri becomes the empty string when
                // there is no logo object.
                Organization organization = new Organization();
                event.organization = organization;
                if (orgJson != null) {
                    organization.id = orgJson.optLong("id");
                    organization.name = orgJson.optString("name");
                    JSONObject orgLogoJson = orgJson.optJSONObject("logo");
                    if (orgLogoJson != null) {
                        organization.logoUrl = orgLogoJson.optString("uri");
                    } else {
                        organization.logoUrl = "";
                    }
                }

                // location
                Location eventLocation = new Location();
                // Attached before venueInfo is read. If that read throws, the event is dropped
                // anyway, so no partly filled event reaches the list.
                event.location = eventLocation;
                // getJSONObject throws when venueInfo is missing, which skips this event.
                final JSONObject venueJson = eventObject.getJSONObject("venueInfo");
                if (venueJson != null) {
                    eventLocation.name = venueJson.optString("name");
                    eventLocation.streetAddress = venueJson.optString("streetAddress");
                    eventLocation.cityName = venueJson.optString("cityName");
                    eventLocation.province = venueJson.optString("province");
                    eventLocation.zipCode = venueJson.optString("zipCode");
                    eventLocation.timezone = venueJson.optString("timezone");

                    JSONObject countryJson = venueJson.optJSONObject("country");
                    // The country stays unset when the venue has no country object, unlike
                    // EventDetailRequest, which always attaches one.
                    if (countryJson != null) {
                        Country country = new Country();
                        country.code = countryJson.optString("code");
                        country.name = countryJson.optString("name");
                        eventLocation.country = country;
                    }
                }

                // get the template and its images
                EventTemplate eventTemplate = new EventTemplate();
                // Setting the default first keeps defaultTemplate when the template object is
                // missing and the switch below never runs.
                eventTemplate.templateID = BannerTemplate.defaultTemplate;
                JSONObject templateJson = eventObject.optJSONObject("template");
                if (templateJson != null) {

                    JSONObject images = templateJson.optJSONObject("images");
                    if (images != null) {

                        // The banner and header images are each optional, and an absent one leaves
                        // its field unset.
                        JSONObject bannerJson = images.optJSONObject("banner");
                        if (bannerJson != null) {
                            Image bannerImage = new Image();
                            bannerImage.id = bannerJson.optString("id");
                            bannerImage.uri = bannerJson.optString("uri");
                            eventTemplate.bannerImage = bannerImage;
                        }

                        JSONObject headerJson = images.optJSONObject("headerImage");
                        if (headerJson != null) {
                            Image headerImage = new Image();
                            headerImage.id = headerJson.optString("id");
                            headerImage.uri = headerJson.optString("uri");
                            eventTemplate.headerImage = headerImage;
                        }
                    }

                    String templateId = templateJson.optString("templateId");
                    // optString gives an empty string for a missing templateId, which falls to the
                    // default case. Matching is case-sensitive: "pool" maps to
                    // BannerTemplate.pool, while "Pool" maps to defaultTemplate.
                    switch (templateId) {
                        case "default":
                            eventTemplate.templateID = BannerTemplate.defaultTemplate;
                            break;
                        case "cardif":
                            eventTemplate.templateID = BannerTemplate.cardif;
                            break;
                        case "pool":
                            eventTemplate.templateID = BannerTemplate.pool;
                            break;
                        case "eventify":
                            eventTemplate.templateID = BannerTemplate.eventify;
                            break;
                        case "chamber":
                            eventTemplate.templateID = BannerTemplate.chamber;
                            break;
                        case "conference":
                            eventTemplate.templateID = BannerTemplate.conference;
                            break;
                        case "webinar":
                            eventTemplate.templateID = BannerTemplate.webinar;
                            break;
                        default:
                            eventTemplate.templateID = BannerTemplate.defaultTemplate;
                            break;
                    }
                }
                event.template = eventTemplate;

                // The event is added only after every field is parsed, so an exception anywhere
                // earlier in this block drops the whole event.
                eventList.add(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eventList;
    }
}
