/*
 * Pairs a row type, set once by the constructor, with a feed bean that stays null until it is
 * assigned.
 */
package com.sollerix.android.attendee.models;

import com.sollerix.android.attendee.bean.NewFeedBaseBean;

/**
 * Row model of the home feed. objectType, a NotificationType ordinal, is fixed at construction;
 * feedBean is filled in afterwards.
 */
public class HomeListObject {

    public int objectType;

    public NewFeedBaseBean feedBean;

    public HomeListObject(int objectType) {
        this.objectType = objectType;
    }
}
