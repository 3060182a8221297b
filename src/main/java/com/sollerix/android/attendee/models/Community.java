/*
 * Holds one followed organization as plain fields, with no parceling. Sorting a list of them with
 * Collections.sort restores server order through compareTo.
 */
package com.sollerix.android.attendee.models;

import com.sollerix.android.attendee.bean.MembershipDirectory;

import java.util.List;

/**
 * An organization the user follows, with a few of its directory members. order is the position
 * in the server's list and is the natural order.
 */
public class Community implements Comparable<Community> {

    public int order;
    public boolean member;
    public long id;
    public String logoUrl;
    public String websiteAddress;
    public String shortName;
    public String name;
    public List<MembershipDirectory> membershipDirectoryList;

    public Community() {
    }

    @Override
    public int compareTo(Community other) {
        // Integer.compare avoids the overflow that subtracting two large orders could cause. Equal
        // orders compare as 0 and keep their relative place in a stable sort.
        return Integer.compare(order, other.order);
    }
}
