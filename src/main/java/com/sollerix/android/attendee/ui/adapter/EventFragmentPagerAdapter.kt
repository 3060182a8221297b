package com.sollerix.android.attendee.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.m
import android.support.v4.app.q

/**
 * Pages come straight from fragmentList, in list order; positions must be within the list.
 */
class EventFragmentPagerAdapter(private val fragmentList: List<Fragment>, fm: m) : q(fm) {

    companion object {
        private val defaultPage = 1
    }

    override fun b(): Int {
        return fragmentList.size
    }

    override fun a(position: Int): Fragment {
        return fragmentList[position]
    }
}
