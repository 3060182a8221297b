/*
 * Lists discover results that mix header rows and event cards, using each item's objectType as its
 * view type. Type 0 gets the header layout showing the header text. Any other type gets an event
 * card with organizer logo, title, banner, date, location, up to three overlapping attendee
 * avatars and a "+N" badge for the rest. The bound Event is kept in the card's tag, and a click on
 * the card passes its id and organization id to the listener. updateEvents swaps in new list
 * contents.
 */
package com.sollerix.android.attendee.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.models.eventbus.DiscoverEventListObj
import com.sollerix.android.attendee.utils.CommonUtils
import com.sollerix.android.attendee.utils.ImageUrls
import com.squareup.picasso.Picasso

import org.joda.time.DateTime

class DiscoverEventAdapter(private val context: Context, private var events: MutableList<DiscoverEventListObj>?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        val HEADER_VIEW_TYPE = 0
        private val EVENT_VIEW_TYPE = 1


        /**
         * Caps the avatars drawn per card and is subtracted from the total attendee count to get
         * the badge number.
         */
        val MAX_ATTENDEE_AVATARS = 3
    }

    private var listener: OnEventClickListener? = null

    override fun getItemViewType(position: Int): Int {
        // objectType is returned unchanged, and onCreateViewHolder treats only 0 as a header, so
        // every other value gives an event card.
        return events!![position].objectType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == HEADER_VIEW_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_discover_list_header, parent, false)
            return DiscoverHeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_discover_event_list, parent, false)
            return DiscoverEventViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val discoverObject = events!![position]

        // Branches on the holder's type, which matches the item's because RecyclerView created
        // this holder for the type getItemViewType gave at this position.
        if (holder.itemViewType == HEADER_VIEW_TYPE) {
            (holder as DiscoverHeaderViewHolder).headerText.text = discoverObject.header
        } else {
            (holder as DiscoverEventViewHolder).let { discoverEventHolder ->
                val event = discoverObject.discoverEvent

                // Organizer logo
                val logoUrl = ImageUrls.getSizedImageUrl(context, event.organization.logoUrl)
                // The default logo shows both while loading and when the load fails.
                Picasso.with(context).load(logoUrl).placeholder(R.drawable.organizer_default_logo).error(R.drawable.organizer_default_logo).into(discoverEventHolder.logoView)

                // Title
                discoverEventHolder.titleView.text = event.title

                // Banner image or template
                if(discoverObject.discoverEvent.template.isUseHeaderImage(discoverObject.discoverEvent.template.templateID)) {
                    if (discoverObject.discoverEvent.template.headerImage != null) {
                        val headerUrl = ImageUrls.getSizedImageUrl(context, discoverObject.discoverEvent.template.headerImage.uri)
                        Picasso.with(context).load(headerUrl).into(discoverEventHolder.backgroundImage)
                    } else {
                        // Cancelling first keeps an earlier Picasso load into this recycled
                        // ImageView from finishing later and covering the template banner.
                        Picasso.with(context).cancelRequest(discoverEventHolder.backgroundImage)
                        discoverEventHolder.backgroundImage.setImageDrawable(ContextCompat.getDrawable(context, discoverObject.discoverEvent.template.templateID.banner))
                    }
                } else {
                    if(discoverObject.discoverEvent.template.bannerImage != null) {
                        val bannerUrl = ImageUrls.getSizedImageUrl(context, discoverObject.discoverEvent.template.bannerImage.uri)
                        Picasso.with(context).load(bannerUrl).into(discoverEventHolder.backgroundImage)
                    } else {
                        Picasso.with(context).cancelRequest(discoverEventHolder.backgroundImage)
                        discoverEventHolder.backgroundImage.setImageDrawable(ContextCompat.getDrawable(context, discoverObject.discoverEvent.template.templateID.banner))
                    }
                }

                // Date
                discoverEventHolder.dateView.text = DateTime(event.startTime).toString(context.getString(R.string.date_format))

                // Location
                discoverEventHolder.locationView.text = ""
                // The text was cleared just above because holders are recycled, so a card with no
                // location, or with every field blank, shows empty text. The first non-blank field
                // wins, in the order city, venue name, street, province, country: a blank city
                // with name "Hall A" shows "Hall A".
                event.location?.let { location ->
                    val country = location.country
                    var countryName = ""
                    country?.let { countryName = it.name }

                    if (!location.cityName.isNullOrBlank()) {
                        discoverEventHolder.locationView.text = location.cityName
                    } else if (!location.name.isNullOrBlank()) {
                        discoverEventHolder.locationView.text = location.name
                    } else if (!location.streetAddress.isNullOrBlank()) {
                        discoverEventHolder.locationView.text = location.streetAddress
                    } else if (!location.province.isNullOrBlank()) {
                        discoverEventHolder.locationView.text = location.province
                    } else if (!countryName.isNullOrBlank()) {
                        discoverEventHolder.locationView.text = countryName
                    }
                }

                // Attendee avatars
                discoverEventHolder.attendeeContainer.removeAllViews()

                // The container was emptied just above so a recycled card drops the previous
                // event's avatars. An empty attendee list draws nothing, not even the "+N" badge,
                // even when totalAttendeeCount is above the cap.
                if (event.attendeeList.size > 0) {
                    var params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    // One params object with a -30 pixel left margin is shared by every avatar
                    // after the first and by the badge, so each one overlaps the one before it.
                    params.setMargins(-30, 0, 0, 0)

                    // place counts every attendee in the list, including those past the cap, and
                    // only those at places 0, 1 and 2 are drawn.
                    var place: Int = 0

                    // Cycles through the avatar background colors
                    var colorIdentifier = 0
                    var colorRes = 0
                    for (attendee in event.attendeeList) {
                        if (place < MAX_ATTENDEE_AVATARS) {
                            // Colors rotate by avatar order: the first avatar gets eb_col_14, the
                            // second eb_col_44, the third eb_col_36.
                            when (colorIdentifier) {
                                0 -> {
                                    colorIdentifier = 1
                                    colorRes = R.color.eb_col_14
                                }
                                1 -> {
                                    colorRes = R.color.eb_col_44
                                    colorIdentifier = 2
                                }
                                2 -> {
                                    colorRes = R.color.eb_col_36
                                    colorIdentifier = 0
                                }
                            }

                            val attendeeInitials = CommonUtils.getInitials(attendee.firstName, attendee.lastName).toUpperCase()

                            // Builds a 60 by 60 square with the uppercased initials on the
                            // rotating color; it serves as the placeholder until the attendee's
                            // icon loads.
                            val textDrawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig()
                                    .width(60)
                                    .height(60)
                                    .fontSize(20)
                                    .textColor(ContextCompat.getColor(context, R.color.eb_col_7))
                                    .bold()
                                    .endConfig()
                                    .buildRect(attendeeInitials, ContextCompat.getColor(context, colorRes))

                            // Inflated with no parent, so the first avatar keeps the container's
                            // default layout and only later ones get the shared negative-margin
                            // params.
                            val convertView = LayoutInflater.from(context).inflate(R.layout.item_attendee_head_image, null, false)
                            val avatar = convertView.findViewById<ImageView>(R.id.iv_attendee_head)

                            val iconImageUrl = ImageUrls.getSizedImageUrl(context, attendee.icon.uri)

                            Picasso.with(context).load(iconImageUrl).placeholder(textDrawable).into(avatar)

                            if (place > 0) {
                                convertView.layoutParams = params
                            }

                            discoverEventHolder.attendeeContainer.addView(convertView)
                        }

                        place++
                    }

                    // The badge counts from totalAttendeeCount, not from the list size: a total of
                    // 10 gives "+7". It always uses the eb_col_14 background.
                    if (event.totalAttendeeCount > MAX_ATTENDEE_AVATARS) {
                        val attendeeSize = event.totalAttendeeCount - MAX_ATTENDEE_AVATARS
                        val attendeeName = "+" + attendeeSize.toString()
                        val textDrawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig()
                                .width(60)
                                .height(60)
                                .fontSize(20)
                                .textColor(ContextCompat.getColor(context, R.color.eb_col_7))
                                .bold()
                                .endConfig()
                                .buildRect(attendeeName, ContextCompat.getColor(context, R.color.eb_col_14))

                        val convertView = LayoutInflater.from(context).inflate(R.layout.item_attendee_head_image, null, false)
                        val avatar = convertView.findViewById<ImageView>(R.id.iv_attendee_head)

                        // The badge is set directly, with no Picasso load to wait for.
                        avatar.setImageDrawable(textDrawable)

                        convertView.layoutParams = params

                        discoverEventHolder.attendeeContainer.addView(convertView)
                    }
                }

                // Attach event to card
                discoverEventHolder.itemView.tag = event
            }
        }
    }

    /**
     * With no list held, the given list object itself is adopted. Otherwise the held list is
     * cleared and refilled, keeping the same list object. No notify call happens here, so the
     * RecyclerView shows the change only once the adapter is notified.
     */
    fun updateEvents(events: MutableList<DiscoverEventListObj>) {
        if (this.events == null) {
            this.events = events
        } else {
            this.events?.clear()
            this.events?.addAll(events)
        }
    }

    override fun getItemCount(): Int {
        return events!!.size
    }

    /**
     * The listener belongs to this adapter, so a screen that sets it is released with its adapter.
     */
    fun setOnEventClickListener(eventClickListener: DiscoverEventAdapter.OnEventClickListener) {
        listener = eventClickListener
    }

    interface OnEventClickListener {
        /**
         * Receives the clicked event's id and the id of its organization.
         */
        fun onEventClick(eventId: Long, organizationId: Long)
    }

    class DiscoverHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var headerText: TextView = itemView.findViewById(R.id.txt_header)
    }

    inner class DiscoverEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var backgroundImage: ImageView = itemView.findViewById(R.id.img_bg)
        var dateView: TextView = itemView.findViewById(R.id.txt_event_date)
        var logoView: ImageView = itemView.findViewById(R.id.img_org_logo)
        var titleView: TextView = itemView.findViewById(R.id.txt_event_title)
        var locationView: TextView = itemView.findViewById(R.id.txt_event_location)
        var attendeeContainer: LinearLayout = itemView.findViewById(R.id.container_attendee)

        init {
            // The whole card is the click target, so the click view is always itemView.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val event = itemView.tag as Event

            // The when has only an else branch, so any click reports the event, and with no
            // listener set the click does nothing.
            when (v.id) {
                else -> {
                    listener?.onEventClick(event.id, event.organization.id)
                }
            }
        }
    }
}
