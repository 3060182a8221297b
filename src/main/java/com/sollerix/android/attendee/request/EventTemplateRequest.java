/*
 * Fetches the public template of one event with a GET and turns it into an EventTemplate. The
 * template holds a banner template choice and optional banner and header images. forEventTemplate
 * builds the path from the event id, and load queues the request through RequestManager.
 * parseTemplate maps the value object of a successful reply, and the callback then receives the
 * result.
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
import com.sollerix.android.attendee.models.EventTemplate;
import com.sollerix.android.attendee.models.Image;

import org.json.JSONObject;

public class EventTemplateRequest extends  BaseUrlRequest {

    public static EventTemplateRequest forEventTemplate(long eventId, Context context, ResponseCallback<EventTemplate> eventTemplateResponseCallback) {
        // Example: eventId 7 gives the path /v1/event/7/public/template.
        String url = String.format("/v1/event/%s/public/template", eventId);
        return new EventTemplateRequest(url, context, eventTemplateResponseCallback);
    }

    private EventTemplateRequest(String url, Context context, ResponseCallback<EventTemplate> eventTemplateResponseCallback ) {
        super(context, eventTemplateResponseCallback, url);
    }

    public void load() {
        // getJsonBody returns null, so this GET carries no body.
        final JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.GET, url, getJsonBody(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                EventTemplate pair = parseTemplate(response);
                callback.onSuccess(pair);
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    private EventTemplate parseTemplate(JSONObject response) {

        EventTemplate eventTemplate = new EventTemplate();
        // Set before the null check so that a reply without a value object still yields a usable
        // template, with defaultTemplate and no images.
        eventTemplate.templateID = BannerTemplate.defaultTemplate;
        JSONObject valueObject = response.optJSONObject("value");

        if (valueObject == null) {
            return eventTemplate;
        }

        // A missing images, banner or headerImage key leaves the matching image field unset.
        JSONObject images = valueObject.optJSONObject("images");
        if (images != null) {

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

        // An unknown or missing templateId, including the empty string optString returns for a
        // missing key, falls to defaultTemplate. The mapping is the same one parseEvents in
        // EventListRequest3 uses.
        String templateId = valueObject.optString("templateId");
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


        return eventTemplate;
    }

    @Override
    protected JSONObject getJsonBody() {
        return null;
    }
}
