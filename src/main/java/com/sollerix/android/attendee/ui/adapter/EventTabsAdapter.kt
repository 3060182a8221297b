/*
 * Supplies the four fixed tabs of a pager. Positions 0 to 3 map to the tag-event, tag-news,
 * community and me fragments, each built fresh by its factory method. FragmentPagerAdapter calls
 * getItem only when it holds no fragment for that position. getCount reads pageCount, so the
 * companion constants and the branch chain must change together; any other position returns null.
 */
package com.sollerix.android.attendee.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.sollerix.android.attendee.ui.membership.CommunityFragment
import com.sollerix.android.attendee.ui.membership.MeFragment
import com.sollerix.android.attendee.ui.membership.TagEventFragment
import com.sollerix.android.attendee.ui.membership.TagNewsFragment

class EventTabsAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return pageCount
    }

    override fun getItem(position: Int): Fragment? {
        if (position == firstPage) {
            return TagEventFragment.newInstance()
        } else if (position == secondPage) {
            return TagNewsFragment.newInstance()
        } else if (position == thirdPage) {
            return CommunityFragment.newInstance()
        } else if (position == fourthPage) {
            return MeFragment.create()
        }
        return null
    }

    companion object {
        val pageCount = 4
        val firstPage = 0
        val secondPage = 1
        val thirdPage = 2
        val fourthPage = 3
    }
}
