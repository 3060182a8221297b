/*
 * Shows one event's favorites: a horizontal strip of favorited attendees above a list of agenda
 * sessions. Each resume clears the attendee list and sends an attendee search. On success it keeps
 * the entries marked favorite, rebuilds the strip and then loads the agenda. On error it goes
 * straight to the agenda, so the agenda request always follows the attendee request. The agenda
 * response, a list of rooms, is grouped into days, and each day's sessions are stamped with the
 * day's label, sorted and flattened into one adapter list. The empty state is chosen from two
 * things: the favorite list, and the visibility of layout_my_contact, which the strip sets.
 */
package com.sollerix.android.attendee.ui.membership

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.amulyakhare.textdrawable.TextDrawable
import com.sollerix.android.attendee.AppConstants
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.AttendeeSearchRequest
import com.sollerix.android.attendee.request.UserAgendaRequest
import com.sollerix.android.attendee.models.AgendaDay
import com.sollerix.android.attendee.models.AgendaRoom
import com.sollerix.android.attendee.models.Attendee
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.models.Room
import com.sollerix.android.attendee.models.Session
import com.sollerix.android.attendee.ui.activities.AgendaActivity
import com.sollerix.android.attendee.ui.activitiesKt.AttendeeActivity
import com.sollerix.android.attendee.ui.activitiesKt.AttendeeProfileActivity
import com.sollerix.android.attendee.ui.adapters.MyAgendaAdapter
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration
import com.sollerix.android.attendee.utils.CommonUtils
import com.sollerix.android.attendee.utils.ImageUrls
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_favorite.*
import java.util.ArrayList
import java.util.Collections
import java.util.TreeMap
import java.util.TreeSet
import kotlin.math.min

/**
 * Listens for clicks on the two section headers. It also implements the adapter's empty listener,
 * so MyAgendaAdapter can report when its list has run out.
 */
class FavoriteFragment : BaseFragment(), View.OnClickListener, MyAgendaAdapter.OnAgendaEmptyListener {

    /**
     * Read from the arguments in initViews, and only this class can assign it. Both requests
     * dereference it with !!, so loading needs a non-null event.
     */
    var event: Event? = null
        private set
    /**
     * Compared by id with a tapped favorite to decide whether the profile is the user's own. It is
     * also published through AppConstants when another screen is opened.
     */
    private var attendee: Attendee? = null
    /**
     * Cleared at the start of each load and filled by the search callback. The agenda callback
     * reads it to pick between content and the empty state. This works because loadAgenda is only
     * started after the search has finished.
     */
    val favoriteAttendees: MutableList<Attendee> = mutableListOf()

    /**
     * Hides the agenda header and list. The empty state is shown only when the contact header is
     * also gone, which refreshAttendeeList does when there are no favorites.
     */
    override fun onListEmpty() {
        layout_my_agenda.visibility = View.GONE
        rv_favorite_agenda.visibility = View.GONE
        if (layout_my_contact.visibility == View.GONE) {
            val title = getString(R.string.favorite_empty_title)
            val content = getString(R.string.favorite_empty_content)
            showError(R.drawable.ic_favorite_empty, title, content)
        }
    }

    override fun getLayoutId2(): Int = R.layout.fragment_favorite
    /**
     * Reads the keys that newInstance stored. The divider is added once here, not in showAgenda,
     * because showAgenda runs on every agenda load and each addItemDecoration call would stack
     * another divider.
     */
    override fun initViews() {
        event = arguments?.getParcelable("event")
        attendee = arguments?.getParcelable("attendee")
        layout_my_contact.setOnClickListener(this)
        layout_my_agenda.setOnClickListener(this)
        rv_favorite_agenda.addItemDecoration(DividerItemDecoration(
                hostActivity, LinearLayoutManager.VERTICAL, R.drawable.bg_recyclerview_divider_8_dp))
    }

    override fun initData() {}

    /**
     * Every return to this fragment reloads favorites and then the agenda, so the screen reflects
     * changes made in screens opened from here.
     */
    override fun onResume() {
        super.onResume()
        loadFavoriteAttendees()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Opens the agenda screen with the event in a Bundle, a false "view_agenda_flag" and
            // page 0 under "viewpager_certain_page".
            R.id.layout_my_agenda -> {
                val bundle = Bundle()
                bundle.putBoolean("view_agenda_flag", false)
                bundle.putParcelable("event", event)
                bundle.putInt("viewpager_certain_page", 0)
                val intent = Intent(hostActivity, AgendaActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            // Hands the attendee and event over through AppConstants statics rather than intent
            // extras, and selects page 1 of the attendee list.
            R.id.layout_my_contact -> {
                val intent = Intent(hostActivity, AttendeeActivity::class.java)
                AppConstants.currentAttendee = attendee
                AppConstants.currentEvent = event
                intent.putExtra("attendee_list_page_select", 1)
                startActivity(intent)
            }
        }
    }

    /**
     * The clear comes first so that repeated resumes do not append the same favorites again.
     */
    private fun loadFavoriteAttendees() {
        favoriteAttendees.clear()
        val eventId = event!!.id
        AttendeeSearchRequest.create("", 0, eventId, true, hostActivity!!,
                object : ResponseCallback<List<Attendee>>() {
                    override fun onStart() {
                        showLoading()
                    }

                    // The strip is rebuilt before loadAgenda, so favoriteAttendees and the contact
                    // header's visibility are settled when the agenda result is checked.
                    override fun onSuccess(result: List<Attendee>) {
                        val favorites = result.filter { it.isFavorite }
                        for (attendee in favorites) {
                            favoriteAttendees.add(attendee)
                        }
                        refreshAttendeeList()
                        loadAgenda()
                    }

                    // The list stays empty because it was cleared. The agenda still loads so the
                    // screen can leave the loading state.
                    override fun onError(errorMsg: String?, code: Int) {
                        loadAgenda()
                    }
                }).send()
    }

    @SuppressLint("InflateParams")
    private fun refreshAttendeeList() {
        // Old cards are removed so each refresh starts from an empty strip.
        if (container_attendee != null) {
            container_attendee.removeAllViews()
        }
        // Both views are hidden first and shown again only when favorites exist, so losing the
        // last favorite hides the header.
        layout_my_contact.visibility = View.GONE
        hs_container_attendee.visibility = View.GONE
        if (!favoriteAttendees.isEmpty()) {
            layout_my_contact.visibility = View.VISIBLE
            hs_container_attendee.visibility = View.VISIBLE
            // One LayoutParams object is shared by every card. Its width is 100 scaled by screen
            // density, while the margins are raw pixels.
            val layoutParams = LinearLayout.LayoutParams(CommonUtils.scaleByDensity(hostActivity,
                    100), LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(20, 0, 3, 0)
            // At most 10 cards are built. For example, 13 favorites give 10 cards here plus a "+3"
            // tile below.
            for (i in 0 until min(10, favoriteAttendees.size)) {
                val attendeeView = LayoutInflater.from(hostActivity).inflate(R.layout.item_favorite_attendee, null, false)
                attendeeView.layoutParams = layoutParams
                val attendeeIcon = attendeeView.findViewById<RoundedImageView>(R.id.img_favorite_attendee_icon)
                val attendeeName = attendeeView.findViewById<TextView>(R.id.txt_favorite_attendee_name)
                val companyName = attendeeView.findViewById<TextView>(R.id.txt_favorite_attendee_company)
                val tag = attendeeView.findViewById<TextView>(R.id.txt_favorite_attendee_tag)
                val attendee = favoriteAttendees[i]
                // A 200×200 rectangle with the attendee's initials in bold 52-size text. It serves
                // as the Picasso placeholder while the icon loads.
                val initials = CommonUtils.getInitials(attendee.firstName, attendee.lastName)
                val builder = TextDrawable.builder().beginConfig().width(200).height(200).fontSize(52).bold()
                val tRoundRect = builder.endConfig()
                var drawable = tRoundRect.buildRect(initials, ContextCompat.getColor(hostActivity as Context, R.color.eb_col_14))
                Picasso.with(context)
                        .load(ImageUrls.getSizedImageUrl(hostActivity, if(attendee.icon == null) null else attendee.icon.uri))
                        .placeholder(drawable)
                        .into(attendeeIcon)
                // Opens the tapped attendee's profile. It adds "is_my_profile" when that
                // attendee's id equals the fragment's own attendee id.
                attendeeView.setOnClickListener {
                    val intent = Intent(hostActivity, AttendeeProfileActivity::class.java)
                    AppConstants.currentAttendee = attendee
                    AppConstants.currentEvent = event
                    if (attendee.id == this@FavoriteFragment.attendee!!.id) {
                        intent.putExtra("is_my_profile", true)
                    }
                    hostActivity?.startActivity(intent)
                }
                attendeeName.text = CommonUtils.joinNames(attendee.firstName, attendee.lastName)
                companyName.text = attendee.companyName
                // The four known category names get a localized label and their own text color and
                // background. "Attendee" hides the tag. Any other name is shown as it stands with
                // the "other" style.
                val categoryName = if(attendee.category == null) null else attendee.category.name
                if(categoryName != null) {
                    when(categoryName) {
                        "Sponsor" -> {
                            tag.visibility = View.VISIBLE
                            tag.text = hostActivity!!.getString(R.string.category_sponsor)
                            setTagStyle(tag, R.color.eb_col_2, R.drawable.bg_attendee_tag_sponsor)
                        }
                        "VIP" -> {
                            tag.visibility = View.VISIBLE
                            tag.text = hostActivity!!.getString(R.string.category_vip)
                            setTagStyle(tag, R.color.eb_col_44, R.drawable.bg_attendee_tag_vip)
                        }
                        "Speaker" -> {
                            tag.visibility = View.VISIBLE
                            tag.text = hostActivity!!.getString(R.string.category_speaker)
                            setTagStyle(tag, R.color.eb_col_36, R.drawable.bg_attendee_tag_speaker)
                        }
                        "Media" -> {
                            tag.visibility = View.VISIBLE
                            tag.text = hostActivity!!.getString(R.string.category_media)
                            setTagStyle(tag, R.color.eb_col_14, R.drawable.bg_attendee_tag_media)
                        }
                        "Attendee" -> tag.visibility = View.GONE
                        else -> {
                            tag.visibility = View.VISIBLE
                            tag.text = attendee.category.name
                            setTagStyle(tag, R.color.eb_col_42, R.drawable.bg_attendee_tag_other)
                        }
                    }
                } else {
                    tag.visibility = View.VISIBLE
                    tag.text = attendee.category.name
                    setTagStyle(tag, R.color.eb_col_42, R.drawable.bg_attendee_tag_other)
                }
                container_attendee.addView(attendeeView)
            }
            // Adds an overflow tile labeled with the count beyond 10. For example, 12 favorites
            // give "+2".
            if (favoriteAttendees.size - 10 > 0) {
                val attendeeButton = LayoutInflater.from(hostActivity).inflate(R.layout.item_favorite_attendee, null, false)
                attendeeButton.layoutParams = layoutParams
                val attendeeIcon = attendeeButton.findViewById<RoundedImageView>(R.id.img_favorite_attendee_icon)
                attendeeIcon.setImageDrawable(TextDrawable.builder()
                        .beginConfig().width(200).height(200).fontSize(52).bold().endConfig().buildRect("+" + (favoriteAttendees.size - 10).toString()
                                , ContextCompat.getColor(hostActivity as Context, R.color.eb_col_14)))
                // The overflow tile opens the same attendee list page as the contact header.
                attendeeButton.setOnClickListener {
                    val intent = Intent(hostActivity, AttendeeActivity::class.java)
                    AppConstants.currentAttendee = attendee
                    AppConstants.currentEvent = event
                    intent.putExtra("attendee_list_page_select", 1)
                    startActivity(intent)
                }
                container_attendee.addView(attendeeButton)
            }
        }
    }

    /**
     * Resolves the color and drawable resource ids against the host activity and applies them to
     * the tag.
     */
    private fun setTagStyle(tag: TextView, colorId: Int, bgId: Int) {
        tag.setTextColor(ContextCompat.getColor(hostActivity as Context, colorId))
        tag.background = ContextCompat.getDrawable(hostActivity as Context, bgId)
    }

    /**
     * Only called from the attendee search callbacks. It reads favoriteAttendees to decide the
     * empty state.
     */
    private fun loadAgenda() {
        val eventId = event!!.id
        val eventStartTime = event!!.startTime
        UserAgendaRequest.create(eventId, eventStartTime, hostActivity, object : ResponseCallback<List<Room>>() {
            override fun onStart() {}
            override fun onSuccess(result: List<Room>?) {
                // An empty agenda still shows content when there are favorites. Otherwise it shows
                // the empty state, and the agenda views are hidden.
                if(result == null || result.isEmpty()) {
                    layout_my_agenda.visibility = View.GONE
                    rv_favorite_agenda.visibility = View.GONE
                    if(favoriteAttendees.size != 0) {
                        showContent()
                    } else {
                        val title = getString(R.string.favorite_empty_title)
                        val content = getString(R.string.favorite_empty_content)
                        showError(R.drawable.ic_favorite_empty, title, content)
                    }
                    return
                }
                layout_my_agenda.visibility = View.VISIBLE
                rv_favorite_agenda.visibility = View.VISIBLE
                // init agenda
                val days: MutableList<AgendaDay> = ArrayList()
                val selectedSessions = ArrayList<Session>()

                // The TreeSet removes duplicates and sorts ascending. For example, rooms with
                // start keys {1,2} and {2,3} give days 1, 2, 3.
                val daySet = TreeSet<Int>()
                for (room in result) {
                    for ((key, _) in room.startTimeMap) {
                        daySet.add(key)
                    }
                }
                for (day in daySet) {
                    val dayObj = AgendaDay()
                    // Kept as the string form of the number, because rooms are matched to days
                    // below by comparing key.toString() with this name.
                    dayObj.dayName = "" + day
                    // When isAfterCutoff holds for the event start, the tab shows a real date:
                    // start plus (day − 1) days in the long date pattern, so day 1 is the start
                    // date itself. Otherwise it shows the "day N" string resource.
                    if (CommonUtils.isAfterCutoff(event!!.startTime)) {
                        dayObj.tabDayName = event!!.startTime.plusDays(day - 1).toString(CommonUtils.getLongDatePattern(hostActivity))
                    } else {
                        dayObj.tabDayName = getString(R.string.event_agenda_day_name, day.toString())
                    }
                    days.add(dayObj)
                }
                // Each room gets one AgendaRoom per sessionMap key that matches a day. Rooms whose
                // session list for that day is null or empty are skipped. A day's roomList is
                // created on first use.
                for (room in result) {
                    for ((key, value) in room.sessionMap) {
                        for (day in days) {
                            if (key.toString() == day.dayName) {
                                val roomObj = AgendaRoom()
                                roomObj.id = room.id
                                roomObj.roomName = room.roomName
                                roomObj.sessionList = value
                                if(roomObj.sessionList != null && roomObj.sessionList.size > 0) {
                                    if (day.roomList == null) {
                                        day.roomList = ArrayList()
                                        day.roomList.add(roomObj)
                                    } else {
                                        day.roomList.add(roomObj)
                                    }
                                }
                            }
                        }
                    }
                }

                // temp map from sessions
                val timeStampMap: MutableMap<Int, MutableList<Session>> = TreeMap()
                for (room in result) {
                    for ((key, _) in room.startTimeMap) {
                        timeStampMap[key] = ArrayList()
                    }
                }
                for (entry in timeStampMap) {
                    val selectedTimeStamp = entry.key
                    for (room in result) {
                        val timeStampTargetList: MutableList<Session> = ArrayList<Session>()
                        if (room.sessionMap.containsKey(selectedTimeStamp)) {
                            val sessionList = room.sessionMap[selectedTimeStamp]
                            if (sessionList != null) {
                                timeStampTargetList.addAll(sessionList)
                            }
                            entry.setValue(timeStampTargetList)
                        }
                    }
                }

                // init note title date
                for (j in days.indices) {
                    val sessionDate = days[j].tabDayName
                    if(days[j].roomList != null && days[j].roomList.size > 0) {
                        val sessionTempList: MutableList<Session> = ArrayList()
                        for (k in days[j].roomList.indices) {
                            for (l in days[j].roomList[k].sessionList.indices) {
                                days[j].roomList[k].sessionList[l].sessionDate = sessionDate
                            }
                            sessionTempList.addAll(days[j].roomList[k].sessionList)
                        }
                        Collections.sort(sessionTempList)
                        selectedSessions.addAll(sessionTempList)
                    }
                }

                // The empty state appears only when there are no favorites and no sessions.
                // Otherwise the list is bound even if it is empty.
                if (favoriteAttendees.size == 0 && selectedSessions.size == 0) {
                    val title = getString(R.string.favorite_empty_title)
                    val content = getString(R.string.favorite_empty_content)
                    showError(R.drawable.ic_favorite_empty, title, content)
                } else {
                    showAgenda(selectedSessions)
                    showContent()
                }
            }

            // On failure the loading state is replaced with whatever the strip already shows. The
            // agenda views keep their previous visibility.
            override fun onError(errorMsg: String, code: Int) {
                showContent()
            }
        }).enqueue()
    }

    /**
     * A new adapter is created on every load. The fragment is passed as its listener, so
     * onListEmpty fires when the adapter empties.
     */
    fun showAgenda(sessionList: ArrayList<Session>) {
        val adapter = MyAgendaAdapter(hostActivity, sessionList, this)
        val layoutManager = LinearLayoutManager(hostActivity)
        rv_favorite_agenda.layoutManager = layoutManager
        rv_favorite_agenda.itemAnimator = DefaultItemAnimator()
        rv_favorite_agenda.isNestedScrollingEnabled = false
        rv_favorite_agenda.adapter = adapter
    }

    companion object {
        private const val TAG = "FavoriteFragment"

        /**
         * Stores both objects under the keys initViews reads. They are nullable here, but loading
         * later requires a non-null event.
         */
        fun newInstance(event: Event?, attendee: Attendee?): FavoriteFragment {
            val args = Bundle()
            args.putParcelable("event", event)
            args.putParcelable("attendee", attendee)
            val fragment = FavoriteFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
