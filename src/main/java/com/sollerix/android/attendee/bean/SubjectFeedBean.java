/*
 * Wraps a subject feed item's content in a SubscriptionSubject that is created even when content
 * is null, so getContent never returns null.
 */
package com.sollerix.android.attendee.bean;

import org.json.JSONObject;

/** A feed item announcing a subject; content is the subject: {id, name, subscribed}. */
public class SubjectFeedBean extends NewFeedBaseBean {

    private SubscriptionSubject content;

    public SubjectFeedBean(JSONObject organization, JSONObject content) {
        super(organization);
        this.content = new SubscriptionSubject();
        // With a null content, id is 0, name is null and subscribed is false.
        if (content != null) {
            this.content.id = content.optLong("id");
            this.content.name = content.optString("name");
            this.content.subscribed = content.optBoolean("subscribed");
        }
    }

    public SubscriptionSubject getContent() {
        return content;
    }
}
