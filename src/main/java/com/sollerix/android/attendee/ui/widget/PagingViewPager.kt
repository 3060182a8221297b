/*
 * Adds a flag to ViewPager. While the flag is false, both touch hooks return false without calling
 * the superclass, so the pager neither takes touches from its children nor turns pages on a swipe.
 * setCurrentItem does not read the flag, so code can still change pages.
 */
package com.sollerix.android.attendee.ui.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A ViewPager whose swiping between pages can be turned off; pages can still be changed in code.
 * The membership directory container switches pages only through its own buttons.
 */
class PagingViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var pagingEnabled = true

    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = pagingEnabled && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = pagingEnabled && super.onTouchEvent(ev)
}
