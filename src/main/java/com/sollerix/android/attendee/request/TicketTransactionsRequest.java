/*
 * Pages through the signed-in user's ticket transactions, 20 at a time, sorted by event start date
 * and optionally limited to one organization. create stores the paging, sort and filter settings,
 * and getJsonBody turns them into the POST body. fetch queues the request on the shared
 * RequestManager. parseTransactions builds a Transaction, with its nested Event, Location,
 * Country, Organization and EventTemplate, for each response entry whose event is published, and
 * the resulting list goes to callback.onSuccess.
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

public class TicketTransactionsRequest extends BaseUrlRequest {

    /**
     * Number of transactions to skip, sent as "offset". With 20 per page, an offset of 40 asks for
     * the third page.
     */
    private int offset;
    /**
     * Zero means no organization filter is sent.
     */
    private long organizationId;
    /**
     * true sorts by start date from earliest to latest ("asc"); false sorts from latest to
     * earliest ("desc").
     */
    private boolean ascending;

    public static TicketTransactionsRequest create(
        long organizationId,
        int offset,
        boolean ascending,
        Context context,
        ResponseCallback<List<Transaction>> callback
    ) {
        return new TicketTransactionsRequest(organizationId, offset, ascending, context, callback);
    }

    protected TicketTransactionsRequest(
        long organizationId,
        int offset,
        boolean ascending,
        Context context,
        ResponseCallback<List<Transaction>> callback
    ) {
        super(context, callback, "/v1/user/ticket/transactions");
        this.offset = offset;
        this.organizationId = organizationId;
        this.ascending = ascending;
    }

    @Override
    protected JSONObject getJsonBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject orderObject = new JSONObject();
            orderObject.put("startDateTime", this.ascending ? "asc" : "desc");
            jsonObject.put("limit", 20);
            jsonObject.put("offset", this.offset);
            jsonObject.put("order", orderObject);
            // When the id is nonzero, a single equality filter is added on "organization.id". For
            // example, organizationId 5 adds filter
            // [{"projection":"organization.id","operator":"eq","values":[5]}]. When the id is 0,
            // the "filter" key is left out entirely.
            if (this.organizationId != 0) {
                JSONObject filterObject = new JSONObject();
                filterObject.put("projection", "organization.id");
                filterObject.put("operator", "eq");
                filterObject.put("values", new JSONArray().put(this.organizationId));
                jsonObject.put("filter", new JSONArray().put(filterObject));
            }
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
        // Entries are read with opt accessors, so missing scalar fields become 0 or "".
        JSONArray valueArray = jsonObject.optJSONArray("value");
        for (int i = 0; i < valueArray.length(); i++) {
            JSONObject valueObject = valueArray.optJSONObject(i);
            Transaction transaction = new Transaction();
            transaction.id = valueObject.optLong("id");
            transaction.status = valueObject.optString("status");
            transaction.createdOn = valueObject.optLong("createdOn");
            JSONObject currencyObject = valueObject.optJSONObject("currency");
            if (currencyObject != null) {
                transaction.currency = currencyObject.optString("code");
            }
            JSONObject eventObject = valueObject.optJSONObject("event");
            // optBoolean returns false when "published" is absent, and such transactions are
            // skipped. A page of 20 can therefore produce a shorter list even when later pages
            // exist.
            boolean isPublished = eventObject.optBoolean("published");
            if (isPublished) {
                Event event = new Event();
                transaction.event = event;
                event.id = eventObject.optInt("id");
                event.title = eventObject.optString("title");
                // The event's "eventStage" string is stored as event.status.
                event.status = eventObject.optString("eventStage");
                event.setStartTime(eventObject.optLong("startDateTime"));
                event.setEndTime(eventObject.optLong("endDateTime"));
                event.isPublished = eventObject.optBoolean("published");

                // Venue, organization and template are each optional. When one is absent, the
                // matching Event field is left as Event sets it by default.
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
                        // This parser reads the banner image from the "banner" key.
                        JSONObject bannerImageObject = imagesObject.optJSONObject("banner");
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

                    // A missing "templateId" gives "", which reaches the default branch. The seven
                    // named ids map to their matching BannerTemplate constant, and any other value
                    // becomes defaultTemplate.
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
                // The add sits inside the published branch, so only published-event transactions
                // are returned.
                transactions.add(transaction);
            }
        }
        return transactions;
    }
}
