/*
 * Plain holder of a campaign's id, names, type, subject, creation time, subscription list and
 * sending organization, with no logic or parceling.
 */
package com.sollerix.android.attendee.models;

import com.sollerix.android.attendee.bean.SubscriptionSubject;

import java.util.List;

/** A news campaign sent by an organization; subscriptionList stays null when it has none. */
public class News {

    public long id;
    public String campaignName;
    public String campaignType;
    public long createdAt;
    public String subject;
    public List<SubscriptionSubject> subscriptionList;
    public Organization organization;

    public News() {
    }
}
