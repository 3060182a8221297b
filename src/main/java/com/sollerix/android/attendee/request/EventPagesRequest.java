/*
 * Loads the public page sections of an event with a GET and merges them into the Event passed to
 * create, which is then returned through the callback. applySections appends "custom" sections to
 * the event's custom list and stores every other section in the dashboard map, keyed by type.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.Event;
import com.sollerix.android.attendee.models.EventDashboardSection;
import com.sollerix.android.attendee.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventPagesRequest extends BaseUrlRequest {
    /**
     * This instance is changed in place, and the callback receives this same object.
     */
    private Event event;

    public static EventPagesRequest create(Event event, Context context, ResponseCallback<Event> callback) {
        // For example, event id 42 gives /v1/event/42/public/pages/list.
        String url = String.format("/v1/event/%s/public/pages/list", Long.valueOf(event.id));
        return new EventPagesRequest(event, context, callback, url);
    }

    private EventPagesRequest(Event event, Context context, ResponseCallback<Event> callback, String url) {
        super(context, callback, url);
        this.event = event;
    }

    public void send() {
        JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.GET, url, getJsonBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Event updatedEvent = applySections(response);
                        callback.onSuccess(updatedEvent);
                    }
                });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    private Event applySections(JSONObject pagesJSON) {
        // add the event page sections into the fetched event object
        JSONArray sections = pagesJSON.optJSONArray("value");
        for (int i = 0; i < sections.length(); i ++) {
            JSONObject sectionJSON = sections.optJSONObject(i);
            EventDashboardSection section = new EventDashboardSection();
            section.eventSectionType = sectionJSON.optString("type");
            section.title = CommonUtils.getLocalizedField(context, sectionJSON.optJSONObject("title"));
            section.isVisible = sectionJSON.optBoolean("visible");
            section.pageId = sectionJSON.optString("pageId");

            // optString returns an empty string when the type is missing, so such a section is
            // stored in the map under the key "".
            if (section.eventSectionType.equals("custom")) {
                // Custom sections are appended, so loading twice into the same event repeats them,
                // while map entries are replaced.
                event.eventCustomSectionList.add(section);
            } else {
                // A later section with the same type replaces the earlier one.
                event.eventDashboardSectionMap.put(section.eventSectionType, section);
            }
        }

        return event;
    }

    @Override
    protected JSONObject getJsonBody() {
        return null;
    }
}
