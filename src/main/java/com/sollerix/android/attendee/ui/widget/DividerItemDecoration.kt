/*
 * Reserves space after each RecyclerView item through getItemOffsets and draws the divider into
 * that space in onDraw. Both methods use the orientation passed in: VERTICAL puts the gap below
 * each item, and any other value puts it to the right. When no divider drawable resolves, the
 * decoration reserves no space and draws nothing.
 */
package com.sollerix.android.attendee.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Draws a divider after each item of a [RecyclerView]: the theme's list divider, or the given
 * drawable. Its own size is the divider's height (vertical lists) or width (horizontal lists).
 */
class DividerItemDecoration @JvmOverloads constructor(context: Context?, private val orientation: Int,
                                                      @DrawableRes dividerRes: Int = 0) : RecyclerView.ItemDecoration() {

    /**
     * The context is required either way. A zero resource id falls back to the theme's
     * android:listDivider.
     */
    private val divider: Drawable? = if (dividerRes != 0) {
        ContextCompat.getDrawable(context!!, dividerRes)
    } else {
        val attributes = context!!.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
        val drawable = attributes.getDrawable(0)
        attributes.recycle()
        drawable
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The last item gets the gap too.
        val drawable = divider ?: return
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, drawable.intrinsicHeight)
        } else {
            outRect.set(0, 0, drawable.intrinsicWidth, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts at the child's bottom margin and includes its translation, so
                // it follows items while they animate. It spans the parent's width inside its
                // padding.
                val top = child.bottom + params.bottomMargin + Math.round(child.translationY)
                drawable.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + drawable.intrinsicHeight)
            } else {
                // The same rule applies across: the divider sits past the child's right margin and
                // spans the parent's height inside its padding.
                val left = child.right + params.rightMargin + Math.round(child.translationX)
                drawable.setBounds(left, parent.paddingTop, left + drawable.intrinsicWidth, parent.height - parent.paddingBottom)
            }
            drawable.draw(c)
        }
    }
}
