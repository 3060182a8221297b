/*
 * Attendee directory with two pages, the full list and the marked list. The user switches pages
 * with two buttons or by swiping the view pager, and selectTab keeps the buttons and the pager in
 * step. When offline, the screen shows a retry error instead. It owns the sorted attendees list
 * that the pages read and posts UpdateAttendeeListEvent whenever that list is refilled or an entry
 * changes. Search and own-profile menu items pass the current attendee and event to the next
 * screen through the AppConstants globals.
 */
package com.sollerix.android.attendee.ui.activitiesKt

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.sollerix.android.attendee.AppConstants
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.models.Attendee
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.models.eventbus.FetchAttendeeListEvent
import com.sollerix.android.attendee.models.eventbus.UpdateAttendeeEvent
import com.sollerix.android.attendee.models.eventbus.UpdateAttendeeListEvent
import com.sollerix.android.attendee.ui.adapter.TabPagerAdapter
import com.sollerix.android.attendee.utils.CommonUtils
import kotlinx.android.synthetic.main.activity_community.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AttendeeActivity : ToolbarActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {
    companion object {
        private val fullListTab = 0
        private val markedListTab = 1
    }

    private lateinit var event: Event
    private lateinit var adapter: TabPagerAdapter
    private var initialTab = 0

    var attendee: Attendee? = null
        private set
    /**
     * One list instance for the activity's whole life; setAttendees clears and refills it rather
     * than replacing it.
     */
    val attendees = mutableListOf<Attendee>()

    var markedAttendees: HashMap<String, Boolean> = hashMapOf()

    /**
     * Reading this before initViews has run, as during the offline error, throws because the
     * lateinit is still unset; onOptionsItemSelected checks isInitialized first.
     */
    fun getEvent(): Event? = event

    fun getCurrentAttendee() = attendee

    // The visible fields (image, company, position) travel to the search screen as its "map".
    fun getFieldVisibility(): Map<String, Boolean> = markedAttendees

    fun setFieldVisibility(value: Map<String, Boolean>) {
        // Copies into a new HashMap, so later changes to the caller's map don't reach the one sent
        // to search.
        markedAttendees = HashMap(value)
    }

    public fun setAttendees(value: List<Attendee>) {
        attendees.clear()
        // Stable sort by indexLastName; compareValues puts null keys first, so keys [null, "B",
        // "A"] end up as [null, "A", "B"].
        val sortedAttendees = value.sortedWith(Comparator { o1, o2 -> compareValues(o1.indexLastName, o2.indexLastName) })
        attendees.addAll(sortedAttendees)

        // Posted after the list is refilled, so subscribers read the new order.
        EventBus.getDefault().post(UpdateAttendeeListEvent())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the network check, so both the online and offline paths receive
        // events; onDestroy unregisters.
        EventBus.getDefault().register(this)

        if (CommonUtils.isNetworkConnected(this)) {
            initViews()
        } else {
            val statefulLayout = stateful
            statefulLayout?.let {
                val noNetworkTitle = getString(R.string.no_network_title)
                val noNetworkContent = getString(R.string.no_network_content)

                // Passing this as the listener sends the error button's click to onClick, whose
                // stButton case reruns initViews without checking the network again.
                statefulLayout.showError(R.drawable.ic_no_network,
                        noNetworkTitle, noNetworkContent, this, getString(R.string.no_network_btn_txt))
            }
        }
    }

    private fun initViews() {
        attendee = AppConstants.currentAttendee
        event = AppConstants.currentEvent
        // The caller may choose the starting page; a missing extra gives 0, the full list.
        initialTab = intent.getIntExtra("attendee_list_page_select", 0)
        adapter = TabPagerAdapter(supportFragmentManager)
        viewpager.adapter = adapter
        viewpager.addOnPageChangeListener(this)

        btn_full_list.setOnClickListener(this)
        btn_marked_list.setOnClickListener(this)
        selectTab(initialTab)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unless the activity is being recreated, clears the shared handoff globals, so any screen
        // still reading them afterwards gets null.
        EventBus.getDefault().unregister(this)
        if (!isChangingConfigurations) {
            AppConstants.currentAttendee = null
            AppConstants.currentEvent = null
        }
    }

    @Subscribe
    fun fetchAttendeeList(e: FetchAttendeeListEvent) {
        finish()
    }

    @Subscribe
    fun updatedAttendee(e: UpdateAttendeeEvent) {
        // The attendee must already be in the list; otherwise indexOfFirst gives -1 and the
        // assignment throws.
        val index = attendees.indexOfFirst { it.id == e.attendee.id }
        attendees[index] = e.attendee

        EventBus.getDefault().post(UpdateAttendeeListEvent())
    }

    override fun getFragmentContainerId(): Int
        = 0

    override fun getLayoutResId(): Int
        = R.layout.activity_community

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_attendee_list, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val bundle: Bundle
        val intent: Intent
        // After an offline start, event is unset and the menu items fall through to the default
        // handling.
        if (!::event.isInitialized) {
            return super.onOptionsItemSelected(item)
        }
        val tmpEvent = Event()
        tmpEvent.id = event.id
        tmpEvent.eventDirectorySetting = event.eventDirectorySetting
        when (item.itemId) {
            R.id.action_search_attendee -> {
                bundle = Bundle()
                // The launched screen reads these globals in onCreate and clears them in its
                // onDestroy; this screen keeps its own copies from initViews, so that clearing
                // doesn't affect it.
                AppConstants.currentAttendee = attendee
                AppConstants.currentEvent = event
                bundle.putSerializable("map", markedAttendees)

                intent = Intent(this, SearchAttendeeActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }

            R.id.action_attendee_profile -> {
                intent = Intent(this, AttendeeProfileActivity::class.java)
                AppConstants.currentAttendee = attendee
                AppConstants.currentEvent = event
                intent.putExtra("is_my_profile", true)
                startActivity(intent)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_full_list -> {
                selectTab(fullListTab)
            }
            R.id.btn_marked_list -> {
                selectTab(markedListTab)
            }
            R.id.stButton -> {
                initViews()
            }
        }
    }

    /**
     * Indices other than 0 and 1 leave both buttons unchanged but still move the pager.
     */
    private fun selectTab(index: Int) {
        if (index == fullListTab) {
            btn_full_list.isSelected = true
            btn_marked_list.isSelected = false
        } else if (index == markedListTab) {
            btn_full_list.isSelected = false
            btn_marked_list.isSelected = true
        }
        viewpager.currentItem = index
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Swipes also go through selectTab, so the buttons follow the pager.
        selectTab(position)
    }
}
