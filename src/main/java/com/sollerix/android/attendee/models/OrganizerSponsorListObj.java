/*
 * Pairs a row type, fixed at construction, with either a category or a collaborator, which callers
 * set afterwards; the other field stays null.
 */
package com.sollerix.android.attendee.models;

/**
 * Row model of the organizer and sponsor list: objectType 0 is a category header, 1 a
 * collaborator.
 */
public class OrganizerSponsorListObj {

    public int objectType;

    public OrganizerSponsorCategory category;

    public Collaborator collaborator;

    public OrganizerSponsorListObj(int objectType) {
        this.objectType = objectType;
    }
}
