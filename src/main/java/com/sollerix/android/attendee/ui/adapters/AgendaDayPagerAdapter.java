/*
 * Pages through agenda days, building one AgendaListFragment per day and titling each tab with
 * that day's tabDayName.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sollerix.android.attendee.models.AgendaDay;
import com.sollerix.android.attendee.ui.fragments.AgendaListFragment;

import java.util.List;

public class AgendaDayPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept by reference, so changes the caller makes to this list appear once the pager is told
     * the data changed.
     */
    private List<AgendaDay> agendaDays;

    public AgendaDayPagerAdapter(FragmentManager fm, List<AgendaDay> agendaDays) {
        super(fm);
        this.agendaDays = agendaDays;
    }



    // page fragment for the given day
    @Override
    public Fragment getItem(int position) {
        return AgendaListFragment.newInstance(agendaDays.get(position));
    }

    // tab title for the given day
    @Override
    public CharSequence getPageTitle(int position) {
        return agendaDays.get(position).tabDayName;
    }

    // number of days
    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager does not call getItem or getPageTitle for
        // it.
        return agendaDays != null ? agendaDays.size() : 0;
    }


    // no saved state
    @Override
    public Parcelable saveState() {
        // Returning null means no fragment states are kept for restore, so each day's list is
        // rebuilt fresh.
        return null;
    }

}
