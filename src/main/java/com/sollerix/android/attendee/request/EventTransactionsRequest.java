/*
 * Fetches the signed-in user's ticket transactions for a given list of events and returns them as
 * Transaction models. getJsonBody turns the events into an id filter, and fetch posts that body
 * and queues it on the shared RequestManager. parseTransactions then turns each entry of the
 * response's "value" array into a Transaction, with a nested Event, Location, Country,
 * Organization and EventTemplate where the JSON supplies them. Only transactions whose event is
 * marked published end up in the list handed to callback.onSuccess.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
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
import com.sollerix.android.attendee.models.Transaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTransactionsRequest extends BaseUrlRequest {

    /**
     * getJsonBody reads this list each time it runs. It supplies only the ids sent in the filter.
     */
    private List<Event> events;

    public static EventTransactionsRequest create(
        List<Event> events,
        Context context,
        ResponseCallback<List<Transaction>> callback
    ) {
        return new EventTransactionsRequest(events, context, callback);
    }

    protected EventTransactionsRequest(
        List<Event> events,
        Context context,
        ResponseCallback<List<Transaction>> callback
    ) {
        super(context, callback, "/v1/user/ticket/transactions");
        this.events = events;
    }

    @Override
    protected JSONObject getJsonBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray values = new JSONArray();
            // The ids go into the filter in the list's own order.
            for (Event event : this.events) {
                values.put(event.id);
            }

            JSONObject order = new JSONObject();
            order.put("startDateTime", "desc");
            JSONObject filterObject = new JSONObject();
            // With two or more ids the filter uses "in"; with one id, or with an empty list, it
            // uses "eq". For example, ids [7] give "eq" with values [7], and ids [7, 9] give "in"
            // with values [7, 9].
            if (values.length() > 1) {
                filterObject.put("operator", "in");
            } else {
                filterObject.put("operator", "eq");
            }
            // "projection" names the field the filter compares, here the event id.
            filterObject.put("projection", "id");
            filterObject.put("values", values);
            JSONArray filter = new JSONArray();
            filter.put(filterObject);
            jsonObject.put("order", order);
            jsonObject.put("filter", filter);
            // One call asks for at most 200 transactions starting at offset 0, newest start date
            // first. This class has no way to request a later page.
            jsonObject.put("limit", 200);
            jsonObject.put("offset", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void fetch() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
            this.context,
            this.callback,
            Request.Method.POST,
            this.url,
            getJsonBody(),
            new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    List<Transaction> transactions = parseTransactions(response);
                    callback.onSuccess(transactions);
                }
            }
        );
        RequestManager.getInstance(this.context).addToRequestQueue(jsonObjectRequest);
    }

    private List<Transaction> parseTransactions(JSONObject jsonObject) {
        List<Transaction> transactions = new ArrayList<>();
        // Each element is read with opt accessors. A missing scalar field therefore becomes 0 or
        // "" instead of throwing.
        JSONArray valueArray = jsonObject.optJSONArray("value");
        for (int i = 0; i < valueArray.length(); i++) {
            JSONObject valueObject = valueArray.optJSONObject(i);
            Transaction transaction = new Transaction();
            transaction.id = valueObject.optLong("id");
            transaction.status = valueObject.optString("status");
            transaction.createdOn = valueObject.optLong("createdOn");
            // The currency code is set only when a "currency" object is present; otherwise
            // transaction.currency keeps whatever Transaction sets by default.
            JSONObject currencyObject = valueObject.optJSONObject("currency");
            if (currencyObject != null) {
                transaction.currency = currencyObject.optString("code");
            }
            JSONObject eventObject = valueObject.optJSONObject("event");
            // optBoolean returns false when "published" is absent. A transaction whose event lacks
            // the flag or has it set false is dropped, because the add below sits inside this
            // branch.
            boolean isPublished = eventObject.optBoolean("published");
            if (isPublished) {
                Event event = new Event();
                transaction.event = event;
                // optInt reads the event id as an int.
                event.id = eventObject.optInt("id");
                event.title = eventObject.optString("title");
                event.isPublished = eventObject.optBoolean("published");
                // The start and end times are passed as the raw longs from the JSON, or 0 when a
                // field is absent.
                event.setStartTime(eventObject.optLong("startDateTime"));
                event.setEndTime(eventObject.optLong("endDateTime"));

                // Venue, organization and template are each optional. When one is absent, the
                // matching field on the Event is left as Event sets it by default.
                JSONObject venueObject = eventObject.optJSONObject("venueInfo");
                if (venueObject != null) {
                    Location location = new Location();
                    location.streetAddress = venueObject.optString("streetAddress");
                    location.cityName = venueObject.optString("cityName");
                    location.province = venueObject.optString("province");

                    JSONObject countryObject = venueObject.optJSONObject("country");
                    if (countryObject != null) {
                        Country country = new Country();
                        country.code = countryObject.optString("code");
                        country.name = countryObject.optString("name");
                        location.country = country;
                    }
                    event.location = location;
                }

                JSONObject organizationObject = eventObject.optJSONObject("organization");
                if (organizationObject != null) {
                    Organization organization = new Organization();
                    event.organization = organization;
                    organization.id = organizationObject.optLong("id");
                    organization.name = organizationObject.optString("name");
                }

                JSONObject templateObject = eventObject.optJSONObject("template");
                if (templateObject != null) {
                    EventTemplate template = new EventTemplate();
                    event.template = template;

                    JSONObject imagesObject = templateObject.optJSONObject("images");
                    if (imagesObject != null) {
                        // This parser reads the banner image from the "bannerImage" key.
                        JSONObject bannerImageObject = imagesObject.optJSONObject("bannerImage");
                        if (bannerImageObject != null) {
                            Image image = new Image();
                            image.id = bannerImageObject.optString("id");
                            image.uri = bannerImageObject.optString("uri");
                            template.bannerImage = image;
                        }

                        JSONObject headerImageObject = imagesObject.optJSONObject("headerImage");
                        if (headerImageObject != null) {
                            Image image = new Image();
                            image.id = headerImageObject.optString("id");
                            image.uri = headerImageObject.optString("uri");
                            template.headerImage = image;
                        }
                    }

                    // optString returns "" when "templateId" is absent, and "" falls to the
                    // default branch. The seven named ids each map to their own BannerTemplate
                    // constant; "default" and any unlisted id both map to defaultTemplate.
                    String templateId = templateObject.optString("templateId");
                    switch (templateId) {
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
            // This add is inside the published branch, so only transactions with published events
            // are returned.
            transactions.add(transaction);
            }
        }
        return transactions;
    }
}
