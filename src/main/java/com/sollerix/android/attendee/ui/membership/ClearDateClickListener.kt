/*
 * Click listener that empties the given TextView and hides the given ImageView with GONE, which
 * also frees its layout space; the clicked view is ignored.
 */
package com.sollerix.android.attendee.ui.membership

import android.view.View
import android.widget.ImageView
import android.widget.TextView

class ClearDateClickListener(
    private val textView: TextView,
    private val imageView: ImageView
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        textView.text = ""
        imageView.visibility = View.GONE
    }
}
