/*
 * Binds a list of events into RecyclerView rows, each showing a past-event badge, the title, the
 * organization name and a row of overlapping attendee avatars. createEventViewHolder inflates the
 * row, and its holder looks up the child views once; bindEvent then fills them for one position
 * and stores the event in the row's tag. The holder's click handler reads that tag back and passes
 * the event to the listener set through setOnEventClickListener, so a click reports the event last
 * bound to that row. A null event list gives an item count of zero.
 */
package com.sollerix.android.attendee.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.amulyakhare.textdrawable.TextDrawable
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.enums.EventStatus
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.utils.CommonUtils
import com.sollerix.android.attendee.utils.ImageUrls
import com.squareup.picasso.Picasso

class EventListAdapter(private val context: Context, private var events: List<Event>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "EventListAdapter"

        val MAX_VISIBLE_ATTENDEES = 5
    }

    /**
     * The listener belongs to this adapter, so a screen that sets it is released with its adapter.
     */
    private var clickListener: EventClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from createEventViewHolder, so this cast holds for all rows.
        holder as EventViewHolder
        bindEvent(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createEventViewHolder(parent, viewType)
    }

    fun createEventViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_event_directory_list, parent, false)
        return EventViewHolder(view)
    }

    fun bindEvent(holder: EventViewHolder, position: Int){
        // Requires a non-null list; RecyclerView only binds positions below getItemCount, which is
        // zero when the list is null.
        val event = events!![position]
        // onClick reads the event back from this tag, so the tag must be refreshed on every bind.
        holder.itemView.tag = event

        // valueOf throws for a name matching no constant; such statuses fall back to Ongoing, so
        // only an exact Past shows the badge.
        val eventStatus = try {
            EventStatus.valueOf(event.status)
        } catch (ex: IllegalArgumentException) {
            EventStatus.Ongoing
        }
        when(eventStatus) {
            EventStatus.Past -> {
                holder.statusView.visibility = View.VISIBLE
                holder.statusView.text = context.getString(R.string.tag_event_past_event)
            }
            else -> holder.statusView.visibility = View.GONE
        }

        holder.titleView.text = event.title

        // For English the name gets a "by " prefix, so a name X is shown as "by X"; other
        // languages show the bare name.
        val lang = CommonUtils.getLanguage(context)
        when(lang) {
            "en" -> {
                // Organizer By
                holder.orgNameView.text = "by ${event.organization.name}"
            }
            else -> holder.orgNameView.text = event.organization.name
        }

        // Rows are recycled, so the previous bind's avatars are cleared first; otherwise they
        // would pile up in the container.
        holder.attendeeContainer.removeAllViews()
        if(event.attendeeList.isNotEmpty()) {
            // Negative left margin makes the avatars overlap
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            // All avatars after the first, and the overflow tile, share this one params object,
            // each pulled 20 pixels left over its neighbour.
            layoutParams.setMargins(-20, 0, 0, 0)
            layoutParams.gravity = Gravity.CENTER_VERTICAL

            var colorIndex = 0
            var color = 0

            var i = 0
            event.attendeeList.forEach { attendee ->
                when (colorIndex) {
                    0 -> {
                        colorIndex++
                        color = R.color.eb_col_14
                    }
                    1 -> {
                        colorIndex++
                        color = R.color.eb_col_44
                    }
                    2 -> {
                        colorIndex = 0
                        color = R.color.eb_col_36
                    }
                }
                val initials = CommonUtils.getInitials(attendee.firstName, attendee.lastName)
                val upperInitials = initials.toUpperCase()
                // A 70 by 70 initials tile, used as Picasso's placeholder while the avatar image
                // loads.
                val drawable = TextDrawable.builder()
                        .beginConfig()
                        .width(70)
                        .height(70)
                        .fontSize(24)
                        .textColor(ContextCompat.getColor(context, R.color.eb_col_7))
                        .bold()
                        .endConfig()
                        .buildRect(upperInitials, ContextCompat.getColor(context, color))

                val layoutInflater = LayoutInflater.from(context)
                // Inflated without a parent, so the placement of this view comes only from the
                // params set below.
                val layout = layoutInflater.inflate(R.layout.item_attendee_head_image, null, false)

                val imageView = layout.findViewById<ImageView>(R.id.iv_attendee_head)
                val imageUrl: String = ImageUrls.getSizedImageUrl(context, attendee.icon.uri)

                Picasso.with(context)
                        .load(imageUrl)
                        .placeholder(drawable)
                        .into(imageView)

                // The first avatar keeps its default params, so it has no negative margin and
                // stays flush with the container's start.
                if (i > 0) {
                    layout.layoutParams = layoutParams
                }

                holder.attendeeContainer.addView(layout)

                i++
            }

            // Appends a count tile for attendees beyond MAX_VISIBLE_ATTENDEES. A total of 8 shows
            // "+3". The tile uses the first cycle color and the same overlap params.
            if(event.totalAttendeeCount > MAX_VISIBLE_ATTENDEES) {
                val leftAttendees = event.totalAttendeeCount - MAX_VISIBLE_ATTENDEES
                val drawable = TextDrawable.builder()
                        .beginConfig()
                        .width(70)
                        .height(70)
                        .fontSize(24)
                        .textColor(ContextCompat.getColor(context, R.color.eb_col_7))
                        .bold()
                        .endConfig()
                        .buildRect("+$leftAttendees", ContextCompat.getColor(context, R.color.eb_col_14))

                val layoutInflater = LayoutInflater.from(context)
                val layout = layoutInflater.inflate(R.layout.item_attendee_head_image, null, false)

                val imageView = layout.findViewById<ImageView>(R.id.iv_attendee_head)
                imageView.setImageDrawable(drawable)
                layout.layoutParams = layoutParams

                holder.attendeeContainer.addView(layout)
            }

        }
    }

    override fun getItemCount(): Int {
        return events?.size ?: 0
    }

    fun setOnEventClickListener(listener: EventClickListener) {
        clickListener = listener
    }

    inner class EventViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val statusView: TextView
        val titleView: TextView
        val orgNameView: TextView
        val attendeeContainer: LinearLayout

        override fun onClick(v: View) {
            val event = itemView.tag as Event
            clickListener?.onEventClicked(event)
        }

        init {
            statusView = itemView.findViewById(R.id.txt_event_status)
            titleView = itemView.findViewById(R.id.txt_title)
            orgNameView = itemView.findViewById(R.id.txt_org_name)
            attendeeContainer = itemView.findViewById(R.id.container_attendee)

            // The holder handles row clicks itself and forwards them through the adapter's
            // clickListener; nothing is reported while no listener is set.
            itemView.setOnClickListener(this)
        }
    }

    interface EventClickListener {
        fun onEventClicked(event: Event)
    }
}
