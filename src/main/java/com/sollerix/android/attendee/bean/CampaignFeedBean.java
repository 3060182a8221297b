/*
 * Builds a campaign feed item from its content object, on top of the organization fields that
 * NewFeedBaseBean reads. The campaign and subscriptions parts are read independently, so either
 * one may be absent while the other is filled.
 */
package com.sollerix.android.attendee.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed item for a news campaign. content: {campaign: {id, type, subject, eventId},
 * subscriptions: [{name}]}; eventId is 0 unless the campaign invites to an event.
 */
public class CampaignFeedBean extends NewFeedBaseBean {

    private long id;
    private String campaignType;
    private String subject;
    private long eventId;
    /**
     * Starts empty and only grows in the constructor, so it is never null.
     */
    private List<SubscriptionSubject> subscriptions = new ArrayList<>();

    public CampaignFeedBean(JSONObject organization, JSONObject content) {
        super(organization);
        // A null content leaves id and eventId at 0, the texts null and subscriptions empty.
        if (content == null) {
            return;
        }
        JSONObject campaign = content.optJSONObject("campaign");
        if (campaign != null) {
            id = campaign.optLong("id");
            campaignType = campaign.optString("type");
            subject = campaign.optString("subject");
            eventId = campaign.optLong("eventId");
        }
        JSONArray array = content.optJSONArray("subscriptions");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Non-object entries are skipped. subscribed is never read here, so it stays false
                // for every entry.
                if (obj != null) {
                    SubscriptionSubject subscription = new SubscriptionSubject();
                    subscription.id = obj.optLong("id");
                    subscription.name = obj.optString("name");
                    subscriptions.add(subscription);
                }
            }
        }
    }

    public long getId() {
        return id;
    }

    public String getCampaignType() {
        return campaignType;
    }

    public String getSubject() {
        return subject;
    }

    public long getEventId() {
        return eventId;
    }

    public List<SubscriptionSubject> getSubscriptions() {
        // Returns the live list, so changes the caller makes show in this bean.
        return subscriptions;
    }
}
