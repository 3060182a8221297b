/*
 * One discover-list row: an integer type tag set at construction, plus a header or event.
 */
package com.sollerix.android.attendee.models.eventbus;

import com.sollerix.android.attendee.models.Event;

public class DiscoverEventListObj {

    public int objectType;


    public String header;

    public Event discoverEvent;


    public DiscoverEventListObj(int objectType) {
        this.objectType = objectType;
    }

}
