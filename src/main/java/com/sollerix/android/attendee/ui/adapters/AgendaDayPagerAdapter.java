package com.sollerix.android.attendee.ui.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.m;
import android.support.v4.app.s;

import com.sollerix.android.attendee.models.AgendaDay;
import com.sollerix.android.attendee.ui.fragments.AgendaListFragment;

import java.util.List;

public class AgendaDayPagerAdapter extends s {

    private List<AgendaDay> agendaDays;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up in this
     * adapter.
     */
    public AgendaDayPagerAdapter(m fm, List<AgendaDay> agendaDays) {
        super(fm);
        this.agendaDays = agendaDays;
    }



    // page fragment for the given day
    @Override
    public Fragment a(int position) {
        return AgendaListFragment.newInstance(agendaDays.get(position));
    }

    // tab title for the given day
    @Override
    public CharSequence c(int position) {
        return agendaDays.get(position).tabDayName;
    }

    // number of days
    @Override
    public int b() {
        // A null list yields zero pages instead of failing here.
        return agendaDays != null ? agendaDays.size() : 0;
    }


    // no saved state
    @Override
    public Parcelable a() {
        return null;
    }

}
