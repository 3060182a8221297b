/*
 * Hosts the main screen: a ViewPager driven by a bottom navigation bar, with a title bar whose
 * text and QR-code button follow the current page. Tapping a nav item only sets the pager's
 * current item. The onPageSelected call that follows checks the matching nav item, remembers it,
 * and updates the title and QR button, so both kinds of input end in the same state. The activity
 * is registered with EventBus for its lifetime and closes on a logout message. On creation it
 * fetches the industry and country lists into AppPreferences.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.content.Intent
import android.os.Bundle
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.models.eventbus.LogoutEvent
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.CountryRequest
import com.sollerix.android.attendee.request.IndustryRequest
import com.sollerix.android.attendee.ui.activities.NotificationActivity
import com.sollerix.android.attendee.ui.adapter.EventTabsAdapter
import com.sollerix.android.attendee.ui.widget.BottomNavigationHelper
import com.sollerix.android.attendee.ui.widget.QrCodeDialog
import com.sollerix.android.attendee.utils.AppPreferences
import com.sollerix.android.attendee.utils.CommonUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoLogger
import kotlin.TypeCastException

class MainActivityKt : ToolbarActivity(), BottomNavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener, AnkoLogger {

    /**
     * Created at field initialisation with the activity's fragment manager. The navigation code
     * uses its positions 0 to 3.
     */
    private val pagerAdapter = EventTabsAdapter(supportFragmentManager)

    /**
     * The nav item checked by the last onPageSelected. It stays null until the first page change,
     * and until then item 0 is the one that gets unchecked.
     */
    private var selectedMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fetchIndustriesAndCountries()
        // Paired with unregister in onDestroy. The subscriber method below receives events only
        // while the activity is registered.
        EventBus.getDefault().register(this)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Pushes the title bar down by statusBarHeight so that it starts below the top edge
        // reserved for the status bar.
        layoutParams.setMargins(0, statusBarHeight, 0, 0)
        findViewById<RelativeLayout>(R.id.title_bar).layoutParams = layoutParams
        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter

        // A limit of 3 keeps up to three pages on each side of the current one alive, so with
        // pages 0 to 3 no page is destroyed when switching tabs.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 3

        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(this)
        findViewById<ImageView>(R.id.img_qr_code).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.container_notification)?.setOnClickListener(this)
        findViewById<TextView?>(R.id.txt_main_title)?.text = getString(R.string.main_bottom_tag_events)

        findViewById<BottomNavigationView?>(R.id.bottom_nav_view)?.setOnNavigationItemSelectedListener(this)
        BottomNavigationHelper.disableShiftMode(findViewById(R.id.bottom_nav_view))

        // Treats the bottom navigation view's first child as its menu view. If the view or that
        // child is missing, onCreate throws.
        val menuView : BottomNavigationMenuView? = findViewById<BottomNavigationView?>(R.id.bottom_nav_view)?.getChildAt(0) as BottomNavigationMenuView?

        if (menuView == null) {
            throw TypeCastException("null cannot be cast to non-null type android.support.design.internal.BottomNavigationMenuView")
        } else {
            menuView.let {
                // Resizes each item's icon to 24dp square, converted to pixels for the screen
                // density. For example, at density 2.0 that is 48 by 48 pixels.
                for (i in 0..(it.childCount - 1)) {
                    val iconView = menuView.getChildAt(i).findViewById<View>(R.id.icon)
                    val layoutParams = iconView.layoutParams
                    val displayMetrics = this.resources.displayMetrics
                    layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, displayMetrics).toInt()
                    layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, displayMetrics).toInt()
                    iconView.layoutParams = layoutParams

                    val smallLabel = menuView.getChildAt(i).findViewById<TextView>(R.id.smallLabel)
                    val largeLabel = menuView.getChildAt(i).findViewById<TextView>(R.id.largeLabel)
                    // Text sizes are set in sp: 10 for the small label and 12 for the large one.
                    smallLabel.textSize = 10f
                    largeLabel.textSize = 12f
                }
            }
        }

    }

    override fun getLayoutResId() = R.layout.activity_main

    override fun getFragmentContainerId() = R.id.fragment_container

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Only changes the title and the pager position; onPageSelected sets the checked state.
     * Returning true lets the view show the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when(item.itemId) {
            R.id.action_navigation_events -> {
                findViewById<TextView?>(R.id.txt_main_title)?.text = getString(R.string.main_bottom_tag_events)
                findViewById<ViewPager>(R.id.viewpager).currentItem = 0
            }

            R.id.action_navigation_news -> {
                findViewById<TextView?>(R.id.txt_main_title)?.text = getString(R.string.main_bottom_tag_news)
                findViewById<ViewPager>(R.id.viewpager).currentItem = 1
            }

            R.id.action_navigation_communities -> {
                findViewById<TextView?>(R.id.txt_main_title)?.text = getString(R.string.main_bottom_tag_communities)
                findViewById<ViewPager>(R.id.viewpager).currentItem = 2
            }

            R.id.action_navigation_me -> {
                findViewById<TextView?>(R.id.txt_main_title)?.text = getString(R.string.main_bottom_tag_me)
                findViewById<ViewPager>(R.id.viewpager).currentItem = 3
            }
        }
        return true
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Unchecks the remembered item, or item 0 before any page change. It then checks and remembers
     * the menu item at the same index as the page, so swiping to page 2 checks menu item 2.
     */
    override fun onPageSelected(position: Int) {
        selectedMenuItem?.let {
            selectedMenuItem?.isChecked = false
        } ?: kotlin.run {
            findViewById<BottomNavigationView>(R.id.bottom_nav_view).menu.getItem(0).isChecked = false
        }

        findViewById<BottomNavigationView>(R.id.bottom_nav_view).menu.getItem(position).isChecked = true
        selectedMenuItem = findViewById<BottomNavigationView>(R.id.bottom_nav_view).menu.getItem(position)


        // The QR-code button is shown only on page 0 and hidden on pages 1 to 3.
        when(position) {
            0 -> {
                findViewById<TextView?>(R.id.txt_main_title)?.text = getString(R.string.main_bottom_tag_events)
                findViewById<ImageView>(R.id.img_qr_code).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<TextView?>(R.id.txt_main_title)?.text = getString(R.string.main_bottom_tag_news)
                findViewById<ImageView>(R.id.img_qr_code).visibility = View.GONE
            }
            2 -> {
                findViewById<TextView?>(R.id.txt_main_title)?.text = getString(R.string.main_bottom_tag_communities)
                findViewById<ImageView>(R.id.img_qr_code).visibility = View.GONE
            }
            3 -> {
                findViewById<TextView?>(R.id.txt_main_title)?.text = getString(R.string.main_bottom_tag_me)
                findViewById<ImageView>(R.id.img_qr_code).visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View) {
        when(v.id) {

            R.id.img_qr_code -> {
                QrCodeDialog(this@MainActivityKt, R.style.CustomDialogStyle).show()
            }

            R.id.container_notification -> {
                startActivity(Intent(this@MainActivityKt, NotificationActivity::class.java))
            }
        }
    }

    /**
     * Runs on the main thread. Every LogoutEvent is logged, and the activity finishes only when
     * the message is exactly "logout".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        val msg = event.msg
        Log.e("AgendaContainerFragment", "" + msg)
        if (msg == "logout")
            finish()
    }

    private fun fetchIndustriesAndCountries() {
        // Any language other than "zh" is sent as "en", so both requests use one of those two
        // codes.
        var lang = CommonUtils.getLanguage(this)
        if(lang != "zh")
            lang = "en"

        IndustryRequest
            .create(lang, this@MainActivityKt, object : ResponseCallback<String>() {
                override fun onSuccess(result: String) {
                    // The raw result string is stored as it is. onStart and onError do nothing, so
                    // a failed request leaves the stored value unchanged.
                    AppPreferences.getInstance(this@MainActivityKt).setIndustry(result)
                }

                override fun onStart() {
                }

                override fun onError(errorMsg: String, errorCode: Int) {
                }
            })
            .enqueue()

        CountryRequest
            .create(lang, this@MainActivityKt, object : ResponseCallback<String>() {
                override fun onSuccess(result: String) {
                    // Same handling as the industry request, but the result is stored through
                    // setCountry.
                    AppPreferences.getInstance(this@MainActivityKt).setCountry(result)
                }

                override fun onStart() {
                }

                override fun onError(errorMsg: String, errorCode: Int) {
                }
            })
            .sendRequest()
    }
}
