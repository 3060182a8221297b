/*
 * Pages through memberships with one MembershipCardFragment per position. Every page gets the same
 * filter and orgId given at construction.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.support.v4.app.Fragment;

import com.sollerix.android.attendee.models.Membership;
import com.sollerix.android.attendee.ui.fragments.MembershipCardFragment;

import java.util.List;

public class MembershipPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    /**
     * Held by reference and read by position in getItem. A null list gives zero pages.
     */
    private List<Membership> memberships;
    private String filter;
    private long orgId;

    public MembershipPagerAdapter(android.support.v4.app.FragmentManager fm, List<Membership> memberships, String filter, long orgId) {
        super(fm);
        this.memberships = memberships;
        this.filter = filter;
        this.orgId = orgId;
    }

    // Fragment shown for the page at the given position
    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter may call this again for a position whose fragment it
        // destroyed, so each call builds a new fragment from the list.
        return MembershipCardFragment.newInstance(memberships.get(position), filter, orgId);
    }

    // Number of pages
    @Override
    public int getCount() {
        if (memberships != null) {
            return memberships.size();
        } else {
            return 0;
        }
    }
}
