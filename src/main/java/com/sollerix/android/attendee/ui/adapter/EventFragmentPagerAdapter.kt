/*
 * Pages through a caller-supplied list of fragments in list order: the page count is the list
 * size, and position n returns the list's nth fragment as given.
 */
package com.sollerix.android.attendee.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class EventFragmentPagerAdapter(private val fragmentList: List<Fragment>, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    companion object {
        private val defaultPage = 1
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }
}
