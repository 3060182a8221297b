/*
 * Builds an event feed item from its content object and fills in every absent part. A null content
 * or venueInfo is swapped for an empty object, so ids and times read 0 and texts read "" rather
 * than null. The banner and header images are parsed into the template, which keeps the default
 * BannerTemplate unless templateId names another constant.
 */
package com.sollerix.android.attendee.bean;

import com.sollerix.android.attendee.enums.BannerTemplate;
import com.sollerix.android.attendee.models.EventTemplate;
import com.sollerix.android.attendee.models.Image;
import com.sollerix.android.attendee.models.Location;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * A feed item for a published event. content: {id, title, startDateTime, endDateTime,
 * publishedDateTime, venueInfo: {name, streetAddress, cityName, province, zipCode},
 * template: {templateId, images: {banner, headerImage}}}, times in milliseconds.
 */
public class EventFeedBean extends NewFeedBaseBean {

    private long id;
    private String title;
    private long startDateTime;
    private long endDateTime;
    private long publishedDateTime;
    private Location venue = new Location();
    /** Never null; an absent or unknown templateId gives the default template. */
    public EventTemplate template = new EventTemplate();

    public EventFeedBean(JSONObject organization, JSONObject content) {
        super(organization);
        if (content == null) {
            // Unlike CampaignFeedBean, a null content here still yields "" texts rather than
            // nulls.
            content = new JSONObject();
        }
        id = content.optLong("id");
        title = content.optString("title");
        startDateTime = content.optLong("startDateTime");
        endDateTime = content.optLong("endDateTime");
        publishedDateTime = content.optLong("publishedDateTime");

        JSONObject venueObj = content.optJSONObject("venueInfo");
        if (venueObj == null) {
            venueObj = new JSONObject();
        }
        venue.name = venueObj.optString("name");
        venue.streetAddress = venueObj.optString("streetAddress");
        venue.cityName = venueObj.optString("cityName");
        venue.province = venueObj.optString("province");
        venue.zipCode = venueObj.optString("zipCode");

        template.templateID = BannerTemplate.defaultTemplate;
        JSONObject templateObj = content.optJSONObject("template");
        if (templateObj != null) {
            JSONObject images = templateObj.optJSONObject("images");
            if (images != null) {
                // An absent banner or headerImage leaves that image null, so the template may have
                // neither image.
                template.bannerImage = parseImage(images.optJSONObject("banner"));
                template.headerImage = parseImage(images.optJSONObject("headerImage"));
            }
            String templateId = templateObj.optString("templateId");
            // Names are matched exactly: "webinar" selects webinar, while "Webinar" or an absent
            // key (read as "") keeps defaultTemplate. Skipping defaultTemplate in the loop leaves
            // it reachable only as the fallback.
            for (BannerTemplate banner : BannerTemplate.values()) {
                if (banner != BannerTemplate.defaultTemplate && banner.name().equals(templateId)) {
                    template.templateID = banner;
                }
            }
        }
    }

    /**
     * A present image with no id or uri gets "" for that field, not null.
     */
    private static Image parseImage(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Image image = new Image();
        image.id = obj.optString("id");
        image.uri = obj.optString("uri");
        return image;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public DateTime getStartDateTime() {
        // Joda's long constructor reads milliseconds in the default time zone, so a missing time
        // of 0 gives the epoch instant.
        return new DateTime(startDateTime);
    }

    public DateTime getEndDateTime() {
        return new DateTime(endDateTime);
    }

    public long getPublishedDateTime() {
        return publishedDateTime;
    }

    public Location getVenue() {
        return venue;
    }
}
