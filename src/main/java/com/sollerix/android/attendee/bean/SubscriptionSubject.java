/*
 * A plain holder whose public fields are filled directly by the feed beans. The getters read the
 * same fields, and each field keeps its Java default until it is set.
 */
package com.sollerix.android.attendee.bean;

/**
 * A news subject an organization publishes to its subscribers: the subject of a subject feed
 * item, and each entry of a campaign's subscriptions.
 */
public class SubscriptionSubject {

    public long id;
    public String name;
    public boolean subscribed;

    public SubscriptionSubject() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
