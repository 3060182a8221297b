/*
 * Shows the event directory as a ViewPager with "upcoming" and "past" buttons acting as tabs.
 * Button clicks, page swipes and the starting tab from the intent all go through selectTab.
 * selectTab marks one button selected and moves the pager, which keeps the buttons and pages in
 * step.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.adapter.DirectoryPagerAdapter

class EventDirectoryActivity: ToolbarActivity(),
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private val pagerAdapter = DirectoryPagerAdapter(supportFragmentManager)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(this)
        findViewById<Button>(R.id.btn_upcoming).setOnClickListener(this)
        findViewById<Button>(R.id.btn_past).setOnClickListener(this)

        // Starts on the tab given under extraJumpTo and falls back to upcoming (0) when the extra
        // is absent.
        selectTab(intent.getIntExtra(extraJumpTo, tabUpcoming))
    }

    /**
     * For 0 or 1 it selects the matching button and deselects the other. Any other value leaves
     * both buttons as they are but is still passed to the pager.
     */
    private fun selectTab(position: Int) {
        when(position) {
            tabUpcoming -> {
                findViewById<Button>(R.id.btn_upcoming).isSelected = true
                findViewById<Button>(R.id.btn_past).isSelected = false
            }
            tabPast -> {
                findViewById<Button>(R.id.btn_upcoming).isSelected = false
                findViewById<Button>(R.id.btn_past).isSelected = true
            }
        }

        findViewById<ViewPager>(R.id.viewpager).currentItem = position
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        selectTab(position)
    }

    override fun getLayoutResId() = R.layout.activity_event_directory

    /**
     * No fragment container is used here: the pages come from pagerAdapter and showFragment is
     * never called.
     */
    override fun getFragmentContainerId() = 0

    companion object {

        /**
         * These getters return fixed values: 0 for upcoming and 1 for past, which match the pager
         * positions.
         */
        val tabUpcoming get() = 0

        val tabPast get() = 1

        val extraJumpTo get() = "JUMP_TO"

        // The names the communities tab passes the tab under.
        val TYPE_UPCOMING get() = tabUpcoming

        val TYPE_PAST get() = tabPast

        val EXTRA_DIRECTORY_TYPE get() = extraJumpTo

    }

    override fun onClick(view: View) {
        when(view.id) {
            R.id.btn_upcoming -> selectTab(tabUpcoming)
            R.id.btn_past -> selectTab(tabPast)
        }
    }
}
