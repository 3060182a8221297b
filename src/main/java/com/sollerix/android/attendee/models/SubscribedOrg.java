/*
 * Plain holder of one subscribed organization's int id.
 */
package com.sollerix.android.attendee.models;

/** An organization the user subscribes to, by id. */
public class SubscribedOrg {

    public int orgId;

    public SubscribedOrg() {
    }
}
