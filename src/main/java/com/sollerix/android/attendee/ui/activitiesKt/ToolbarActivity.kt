/*
 * Gives subclass screens a shared frame. onCreate checks the AppStatusManager value, inflates the
 * subclass layout and, when that layout has a toolbar, makes it the action bar, colours it and
 * pads it below the status bar. showFragment then swaps fragments into the subclass container
 * under a new title. The toolbar field is set once in onCreate and is the state the colouring
 * methods share, so those methods are meant to run after setContentView.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.view.menu.ActionMenuItemView
import android.support.v7.widget.ActionMenuView
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton

import com.sollerix.android.attendee.AppStatusManager
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.activities.SignInActivity
import com.sollerix.android.attendee.ui.activities.SplashActivity

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * An [AppCompatActivity] with a [Toolbar] that loads [Fragment]s.
 */
abstract class ToolbarActivity : AppCompatActivity() {
    /**
     * Null until onCreate, and it stays null when the layout has no view with id toolbar;
     * setToolbarBackground and the title colour calls then do nothing.
     */
    private var toolbar: Toolbar? = null

    // Layout set as the content view
    @LayoutRes
    abstract fun getLayoutResId(): Int

    // Container that showFragment() puts fragments into
    @IdRes
    abstract fun getFragmentContainerId(): Int

    override fun attachBaseContext(newBase: Context) {
        // Wrapping happens here, before onCreate, so views inflated from this activity's context
        // go through Calligraphy.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The check runs before the value is set to 1 below, so it sees the value left by earlier
        // code. A 0 starts SplashActivity, and this onCreate still carries on.
        launchSplashIfNeeded()
        AppStatusManager.getInstance().setValue(1)

        setContentView(getLayoutResId())

        toolbar = findViewById(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }
            applyToolbarColors()
            // Top padding equal to statusBarHeight keeps the toolbar content clear of the status
            // bar. Below Lollipop the height is 0, so no padding is added.
            toolbar!!.setPadding(0, statusBarHeight, 0, 0)
        }

    }

    /**
     * replace drops whatever fragment the container held. commit is asynchronous and, as with any
     * commit, throws if called after the activity state was saved.
     */
    fun showFragment(fragment: Fragment, title: String?) {
        setTitle(title)

        supportFragmentManager.beginTransaction().let {
            it.replace(getFragmentContainerId(), fragment)
            it.commit()
        }
    }

    fun applyToolbarColors() {
        setToolbarBackground(ContextCompat.getColor(this, R.color.eb_col_7))
        tintToolbarIcons(ContextCompat.getColor(this, R.color.eb_col_11))
        setStatusBarColor(ContextCompat.getColor(this, R.color.eb_col_7))
    }

    fun setToolbarBackground(color: Int) {
        toolbar?.setBackgroundColor(color)
    }

    fun tintToolbarIcons(color: Int) {
        // Set toolbar icon colours
        val colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        // Walks the toolbar's direct children. ImageButton children get their drawable filtered at
        // once, while action items inside an ActionMenuView are tinted through posted runnables.
        for (i in 0..toolbar!!.childCount - 1) {
            val v = toolbar?.getChildAt(i)
            if (v is ImageButton) {
                v.drawable.setColorFilter(colorFilter)
            }
            if (v is ActionMenuView) {
                for (j in 0..v.childCount - 1) {
                    val innerView = v.getChildAt(j)
                    if (innerView is ActionMenuItemView) {
                        for (k in innerView.compoundDrawables.indices) {
                            if (innerView.compoundDrawables[k] != null) {
                                // Posting delays the tint until the view's queue runs it. The
                                // runnable re-reads the drawable at that index then, so it filters
                                // whichever drawable the item holds at that time.
                                innerView.post(DrawableTintRunnable(innerView, k, colorFilter))
                            }
                        }
                    }
                }
            }
            toolbar?.setTitleTextColor(color)
            toolbar?.setSubtitleTextColor(color)

            tintOverflowButton(this, colorFilter)
        }
    }

    /**
     * The overflow button is found by its content description, which may not exist until a layout
     * pass. A global layout listener therefore retries on each pass and removes itself after
     * tinting the first match; if no match ever appears, the listener stays registered.
     */
    private fun tintOverflowButton(activity: Activity, filter: PorterDuffColorFilter) {
        val description = activity.getString(R.string.abc_action_menu_overflow_description)
        val window = activity.window
        val decorView = window.decorView as ViewGroup

        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val outViews = ArrayList<View>()
                decorView.findViewsWithText(outViews, description,
                        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                if (outViews.isEmpty()) {
                    return
                }
                val overflow = outViews[0] as AppCompatImageView
                overflow.setColorFilter(filter)
                removeLayoutListener(decorView, this)
            }
        }

        decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    private fun removeLayoutListener(v: View, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        v.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun setStatusBarColor(color: Int) {
        // Below API 21 the call does nothing. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the
        // window to paint statusBarColor.
        if (hasLollipop()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }

    /**
     * Reads the platform dimen status_bar_height. The result is 0 below Lollipop or when the
     * identifier lookup returns 0.
     */
    val statusBarHeight: Int
        get() {
            var result = 0
            if (hasLollipop()) {
                val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
                if (resourceId > 0) {
                    result = resources.getDimensionPixelSize(resourceId)
                }
            }

            return result
        }

    /**
     * index is one of the 0..3 slots of compoundDrawables (left, top, right, bottom).
     */
    private class DrawableTintRunnable(private val view: View, private val index: Int, private val filter: PorterDuffColorFilter) : Runnable {
        override fun run() {
            (view as ActionMenuItemView).compoundDrawables[index].setColorFilter(filter)
        }
    }

    fun hasLollipop(): Boolean {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Launches the splash screen again while the value in AppStatusManager is still 0.
     */
    private fun launchSplashIfNeeded() {
        if (AppStatusManager.getInstance().getValue() == 0) {
            val intent = Intent(this, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    fun openSignIn() {
        val intent = Intent(this, SignInActivity::class.java)
        // If SignInActivity is already in this task, every activity above it is finished before it
        // is shown.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

}
