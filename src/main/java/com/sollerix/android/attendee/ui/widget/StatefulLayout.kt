/*
 * A vertical LinearLayout that inflates a fixed template into itself and switches it between a
 * loading state, an error state and hidden, by toggling the visibility and content of the
 * template's container, progress bar, image, title, message and button. The state methods all
 * reach those children through findCachedView, which keeps a shared id-to-view map so each child
 * is searched for once and then reused. The template must contain views with those ids and of the
 * cast types, because every call casts the lookup result directly.
 */
package com.sollerix.android.attendee.ui.widget

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.Resources2 as Resources

import java.util.HashMap

class StatefulLayout : LinearLayout {

    /**
     * Delegates with null attributes and then a zero style attribute, so inflation happens only in
     * the three-argument constructor.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: android.util.AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: android.util.AttributeSet?, defStyleAttr: Int)  : super(context, attrs, defStyleAttr) {
        // Passing attachToRoot as true adds the template's children directly under this layout
        // instead of returning a detached tree.
        LayoutInflater.from(context).inflate(R.layout.stf_template, this, true)
        orientation = LinearLayout.VERTICAL
    }

    /**
     * This Lollipop-only path also takes a style resource. It calls super directly instead of
     * delegating, so it has to repeat the inflation and orientation setup.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: android.util.AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.stf_template, this, true)
        orientation = LinearLayout.VERTICAL
    }

    /**
     * 通过id实现一个缓存view的map
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * 显示错误提示
     */
    fun showError(@DrawableRes drawableId: Int, title: String, message: String,
                  listener: View.OnClickListener? = null, buttonText: String? = null) {
        (findCachedView(Resources.Id.stContainer) as LinearLayout).visibility = View.VISIBLE
        (findCachedView(Resources.Id.stProgress) as ProgressBar).visibility = View.GONE
        (findCachedView(Resources.Id.stImage) as ImageView).visibility = View.VISIBLE
        (findCachedView(Resources.Id.stTitle) as TextView).visibility = View.VISIBLE
        (findCachedView(Resources.Id.stMessage) as TextView).visibility = View.VISIBLE

        (findCachedView(Resources.Id.stImage) as ImageView).setImageDrawable(
                ContextCompat.getDrawable(getContext(), drawableId))
        (findCachedView(Resources.Id.stTitle) as TextView).text = title
        (findCachedView(Resources.Id.stMessage) as TextView).text = message
        // Without a listener the button is hidden and buttonText is ignored. With a listener, a
        // null buttonText falls back to the string resource.
        if (listener == null) {
            (findCachedView(Resources.Id.stButton) as Button).visibility = View.GONE
        } else {
            (findCachedView(Resources.Id.stButton) as Button).visibility = View.VISIBLE
            (findCachedView(Resources.Id.stButton) as Button).text = buttonText ?: context.getString(R.string.sign_in_error_user_not_exist_btn_ok)
            (findCachedView(Resources.Id.stButton) as Button).setOnClickListener(listener)
        }
    }

    /**
     *  更改错误提示的颜色
     */
    fun setColors (colorBackgroundId: Int, colorTitleId: Int, colorMessageId: Int) {
        (findCachedView(Resources.Id.stContainer) as LinearLayout).setBackgroundColor(
                ContextCompat.getColor(getContext(), colorBackgroundId))
        (findCachedView(Resources.Id.stTitle) as TextView).setTextColor(
                ContextCompat.getColor(getContext(), colorTitleId))
        (findCachedView(Resources.Id.stMessage) as TextView).setTextColor(
                ContextCompat.getColor(getContext(), colorMessageId))
    }

    /**
     * 隐藏stContainer
     */
    fun hide() {
        (findCachedView(Resources.Id.stContainer) as LinearLayout).visibility = View.GONE
    }

    /**
     * 加载动画部分
     */
    fun showLoading() {
        (findCachedView(Resources.Id.stContainer) as LinearLayout).visibility = View.VISIBLE
        (findCachedView(Resources.Id.stProgress) as ProgressBar).visibility = View.VISIBLE
        (findCachedView(Resources.Id.stImage) as ImageView).visibility = View.GONE
        (findCachedView(Resources.Id.stTitle) as TextView).visibility = View.GONE
        (findCachedView(Resources.Id.stMessage) as TextView).visibility = View.GONE
        (findCachedView(Resources.Id.stButton) as Button).visibility = View.GONE
    }

    /**
     * 利用以id为键的HashMap，查找缓存好的view
     */
    fun findCachedView(id: Int): View? {
        // The map is created on the first lookup, so nothing is allocated until a state method
        // runs.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        // A missing id also reaches this branch. findViewById returns null and null is stored, so
        // the next call searches again instead of treating the entry as cached.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
