/*
 * Supplies a two-page fragment pager: position 0 builds an upcoming-events fragment and position 1
 * a past-events fragment, each created anew through its newInstance factory.
 */
package com.sollerix.android.attendee.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.sollerix.android.attendee.ui.membership.PastEventsFragment
import com.sollerix.android.attendee.ui.membership.UpcomingEventsFragment

class DirectoryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    companion object {
        val PAGE_COUNT = 2

        val FIRST_TAB_INDEX = 0
        val SECOND_TAB_INDEX = 1
    }
    override fun getCount(): Int {
        return PAGE_COUNT
    }

    /**
     * Returns null for any position other than 0 and 1; since getCount reports PAGE_COUNT, the
     * pager only asks for those two.
     */
    override fun getItem(position: Int): Fragment? {
        return when(position) {
            FIRST_TAB_INDEX -> {
                UpcomingEventsFragment.newInstance()
            }
            SECOND_TAB_INDEX -> {
                PastEventsFragment.newInstance()
            }
            else -> {
                null
            }
        }
    }
}
