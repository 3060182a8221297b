/*
 * Supplies a pager with two fragment pages: the attendee list at index 0 and the favorite
 * attendees at index 1.
 */
package com.sollerix.android.attendee.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.sollerix.android.attendee.ui.membership.AttendeeListFragment
import com.sollerix.android.attendee.ui.membership.FavoriteAttendeesFragment

class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    companion object {
        val PAGE_COUNT = 2
        val FIRST_PAGE_INDEX = 0
        val SECOND_PAGE_INDEX = 1
    }

    override fun getCount(): Int {
        return PAGE_COUNT
    }

    /**
     * Each call builds a new fragment through newInstance. Positions other than 0 and 1 return
     * null.
     */
    override fun getItem(p0: Int): Fragment? {
        return when (p0) {
            FIRST_PAGE_INDEX -> AttendeeListFragment.newInstance()
            SECOND_PAGE_INDEX -> FavoriteAttendeesFragment.newInstance()
            else -> null
        }
    }
}
