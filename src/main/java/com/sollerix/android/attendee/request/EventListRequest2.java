/*
 * Requests one page of upcoming public events from the organizations the user subscribes to and
 * parses the reply into Event models. getJsonBody builds a POST query with a projection list, four
 * filters, ascending start-time order and the device language. send queues the query, and
 * parseEvents turns each entry of the response "value" array into an Event before the callback
 * gets the list. Pages have a fixed size of 20 and start at the offset given to create. Entries
 * missing required parts are dropped one at a time instead of failing the whole list.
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
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListRequest2 extends BaseUrlRequest {
    // paging configuration
    private int offset;
    /**
     * Read once at construction, so a later language change does not affect this request.
     */
    private String languageCode;

    // search config
    private List<SubscribedOrg> subscribedOrgs;

    public static EventListRequest2 create(int offset, List<SubscribedOrg> subscribedOrgs, Context context, ResponseCallback<List<Event>> callback) {
        return new EventListRequest2(offset, subscribedOrgs, context, callback);
    }

    private EventListRequest2(int offset, List<SubscribedOrg> subscribedOrgs, Context c, ResponseCallback<List<Event>> callback) {
        super(c, callback, "/v1/event/list");
        this.languageCode = CommonUtils.getLanguage(c);
        this.offset = offset;
        this.subscribedOrgs = subscribedOrgs;
    }

    @Override
    protected JSONObject getJsonBody() {
        JSONObject json = new JSONObject();
        try {
            // Each name is trimmed after the split, so " title" is sent as "title".
            String[] projections = "id, title, subTitle, summary, language.code, startDateTime, endDateTime, venueInfo, template, organization.id".split(",");
            JSONArray projectionArray = new JSONArray();
            for (int i = 0; i < projections.length; i++) {
                projectionArray.put(projections[i].trim());
            }

            JSONObject order = new JSONObject();
            order.put("startDateTime", "asc");

            JSONObject language = new JSONObject();
            language.put("code", languageCode);

            // Filter Objects
            // Filter 1
            JSONObject published = new JSONObject();
            published.put("projection", "published");
            published.put("operator", "eq");
            published.put("values", new JSONArray().put(true));
            // Filter 2
            JSONObject openToPublic = new JSONObject();
            openToPublic.put("projection", "openToPublic");
            openToPublic.put("operator", "eq");
            openToPublic.put("values", new JSONArray().put(true));
            // Filter 3
            JSONObject subscribeOrgIds = new JSONObject();
            subscribeOrgIds.put("projection", "organization.id");
            // One organization uses "eq" and more than one uses "in"; for example, orgs 5 and 9
            // give "in" with [5, 9]. An empty list gives "eq" with an empty values array.
            subscribeOrgIds.put("operator", this.subscribedOrgs.size() > 1 ? "in" : "eq");
            JSONArray ids = new JSONArray();
            for (SubscribedOrg subscribedOrg : this.subscribedOrgs){
                ids.put(subscribedOrg.orgId);
            }
            subscribeOrgIds.put("values", ids);
            // Filter 4
            JSONObject startDateTime = new JSONObject();
            startDateTime.put("projection", "startDateTime");
            startDateTime.put("operator", "ge");
            // Midnight today in the device's default time zone, as epoch milliseconds, so events
            // that started earlier today still match.
            startDateTime.put("values", new JSONArray().put((new DateTime()).withTimeAtStartOfDay().getMillis()));

            JSONArray filter = new JSONArray();
            filter.put(published);
            filter.put(openToPublic);
            filter.put(subscribeOrgIds);
            filter.put(startDateTime);

            json.put("projection", projectionArray);
            json.put("limit", 20);
            json.put("offset", this.offset);
            json.put("filter", filter);
            json.put("order", order);
            json.put("language", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void send() {
        JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.POST, url, getJsonBody(),
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    List<Event> fetchedEvents = parseEvents(response);

                    callback.onSuccess(fetchedEvents);
                }
            });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Returns an empty list when the response has no "value" array.
     */
    private List<Event> parseEvents(JSONObject object) {
        List<Event> eventList = new ArrayList<>();
        try {
            JSONArray array = object.optJSONArray("value");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    Event event = new Event();
                    // This call sits outside the per-event try, so a non-object entry throws to
                    // the outer catch, which stops parsing and keeps the events already added.
                    JSONObject eventObject = array.getJSONObject(i);
                    try {
                    // id is required: getInt throws when it is absent or not numeric, which skips
                    // this event.
                    event.id = eventObject.getInt("id");
                    event.title = eventObject.optString("title");
                    // optLong gives 0 when a time is missing, so such an event still parses.
                    event.setStartTime(eventObject.optLong("startDateTime"));
                    event.setEndTime(eventObject.optLong("endDateTime"));

                    // organization and venueInfo are required, because getJSONObject throws when
                    // either is absent, which skips this event.
                    JSONObject organizationObject = eventObject.getJSONObject("organization");
                    event.organization = new Organization();
                    if (organizationObject != null) {
                        event.organization.id = organizationObject.optLong("id");
                        event.organization.name = organizationObject.optString("name");
                        JSONObject logoObject = organizationObject.optJSONObject("logo");
                        if(logoObject != null){
                            // An event without a logo gets an empty string rather than null.
                            event.organization.logoUrl = logoObject.optString("uri");
                        }else {
                            event.organization.logoUrl = "";
                        }
                    }

                    event.location = new Location();
                    JSONObject venueObject = eventObject.getJSONObject("venueInfo");
                    if (venueObject != null) {
                        event.location.name = venueObject.optString("name");
                        event.location.streetAddress = venueObject.optString("streetAddress");
                        event.location.cityName = venueObject.optString("cityName");
                        event.location.province = venueObject.optString("province");
                        event.location.zipCode = venueObject.optString("zipCode");
                        event.location.timezone = venueObject.optString("timezone");

                        JSONObject countryObject = venueObject.optJSONObject("country");
                        if (countryObject != null) {
                            Country country = new Country();
                            country.code = countryObject.optString("code");
                            country.name = countryObject.optString("name");
                            event.location.country = country;
                        }
                    }

                    EventTemplate template = new EventTemplate();
                    // The default template holds unless a known templateId is found below.
                    template.templateID = BannerTemplate.defaultTemplate;
                    JSONObject eventTemplate = eventObject.optJSONObject("template");
                    if (eventTemplate != null) {
                        JSONObject themeImage = eventTemplate.optJSONObject("images");
                        if (themeImage != null) {
                            JSONObject banner = themeImage.optJSONObject("banner");
                            if (banner != null) {
                                Image bannerImage = new Image();
                                bannerImage.id = banner.optString("id");
                                bannerImage.uri = banner.optString("uri");
                                template.bannerImage = bannerImage;
                            }
                            JSONObject header = themeImage.optJSONObject("headerImage");
                            if (header != null) {
                                Image headerImage = new Image();
                                headerImage.id = header.optString("id");
                                headerImage.uri = header.optString("uri");
                                template.headerImage = headerImage;
                            }
                        }
                        // optString returns an empty string when templateId is absent; like any
                        // unknown id, that falls to the default case.
                        String id = eventTemplate.optString("templateId");
                        switch (id) {
                            case "default":
                                template.templateID = BannerTemplate.defaultTemplate;
                                break;
                            case "cardif":
                                template.templateID = BannerTemplate.cardif;
                                break;
                            case "pool":
                                template.templateID = BannerTemplate.pool;
                                break;
                            case "eventify":
                                template.templateID = BannerTemplate.eventify;
                                break;
                            case "chamber":
                                template.templateID = BannerTemplate.chamber;
                                break;
                            case "conference":
                                template.templateID = BannerTemplate.conference;
                                break;
                            case "webinar":
                                template.templateID = BannerTemplate.webinar;
                                break;
                            default:
                                template.templateID = BannerTemplate.defaultTemplate;
                                break;
                        }
                    }

                    event.template = template;
                    // An event is added only after every required field has parsed.
                    eventList.add(event);
                    } catch (JSONException e) {
                        // Only this event is skipped; the loop continues with the next entry.
                        e.printStackTrace();
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventList;
    }

}
