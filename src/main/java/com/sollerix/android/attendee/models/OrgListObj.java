/*
 * Pairs a row type, fixed at construction, with either a title or an organization, which is set
 * afterwards.
 */
package com.sollerix.android.attendee.models;

/**
 * Row model of the organization list: objectType 0 is a section title, 1 an organization.
 */
public class OrgListObj {

    public int objectType;

    public String title;

    public Organization org;

    public OrgListObj(int objectType) {
        this.objectType = objectType;
    }
}
