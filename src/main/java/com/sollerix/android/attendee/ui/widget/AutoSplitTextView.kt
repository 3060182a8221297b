/*
 * Reflows text by the measured width of each character, so breaks can fall anywhere. onMeasure
 * strips the current line breaks, rebuilds the text with new breaks for the available width, and
 * then lets the normal measure run.
 */
package com.sollerix.android.attendee.ui.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View

/**
 * A text view that breaks its text at the last character that fits a line, not at spaces, so
 * mixed Chinese and Latin text fills each line.
 */
class AutoSplitTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = android.R.attr.textViewStyle)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec) - compoundPaddingLeft - compoundPaddingRight
        // Splitting happens only when the width is bounded and positive. Existing line breaks are
        // removed first, so the text is split again from scratch after a width change.
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED && width > 0) {
            val current = text.toString()
            val split = splitText(current.replace("\n", ""), width.toFloat())
            // The text is reassigned only when the result differs, so repeated measures at the
            // same width leave it alone.
            if (split != current) {
                text = split
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun splitText(raw: String, width: Float): String {
        val result = StringBuilder()
        var lineWidth = 0f
        for (character in raw) {
            val characterWidth = paint.measureText(character.toString())
            // For example, with a width of 100 and characters 30 wide, the line grows to 30, 60
            // and 90. The fourth character would reach 120, so a break goes before it. The
            // lineWidth > 0 check puts a character wider than the line on its own line instead of
            // adding an empty line.
            if (lineWidth + characterWidth > width && lineWidth > 0) {
                result.append('\n')
                lineWidth = 0f
            }
            result.append(character)
            lineWidth += characterWidth
        }
        return result.toString()
    }
}
