/*
 * Binds a nullable list of events into RecyclerView rows. Each row shows a date block, a banner,
 * the title, the organiser, the location, an unpaid marker and a strip of attendee avatars.
 * onCreateViewHolder inflates a row, and EventViewHolder looks up its views once. onBindViewHolder
 * casts the holder and hands off to bindEventViewHolder, which stores the bound event as the row's
 * tag. The holder's click handler reads that tag to send taps on the row or the avatar strip to
 * the listeners set through the three setters. A location tap dereferences its listener with !!,
 * so setLocationClickListener must be called before rows with an address are tapped.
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
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.enums.EventStatus
import com.sollerix.android.attendee.models.Event
import com.sollerix.android.attendee.models.Transaction
import com.sollerix.android.attendee.Resources2.Id
import com.sollerix.android.attendee.utils.CommonUtils
import com.sollerix.android.attendee.utils.ImageUrls
import com.sollerix.android.attendee.utils.formatInitials
import com.squareup.picasso.Picasso
import org.joda.time.DateTime
import org.joda.time.Days

/**
 * A null events list yields zero rows. A null transactions list means no row is marked unpaid.
 */
class EventListAdapter2(private val context: Context, private var events: List<Event>?, private var transactions: List<Transaction>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnEventClickListener {
        fun onEventClick(event: Event)
    }

    interface OnLocationClickListener {
        fun onLocationClick(event: Event)
    }

    interface OnAttendeeClickListener {
        fun onAttendeeClick(event: Event)
    }

    companion object {
        private const val TAG = "EventListAdapter"
        /**
         * Used only to size the overflow badge against totalAttendeeCount. The avatar loop itself
         * draws whatever attendeeList holds.
         */
        val maxVisibleAttendees = 5
    }

    /**
     * Listeners belong to this adapter, so a screen that sets them is released with its adapter.
     */
    private var onEventClickListener: OnEventClickListener? = null
    private var onLocationClickListener: OnLocationClickListener? = null
    private var onAttendeeClickListener: OnAttendeeClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns an EventViewHolder for every viewType.
        bindEventViewHolder(holder as EventViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createEventViewHolder(parent, viewType)
    }

    fun createEventViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        // attachToRoot is false so the parent's layout params apply while RecyclerView does the
        // attaching itself.
        val mInflater = LayoutInflater.from(parent.context)
        return EventViewHolder(mInflater.inflate(R.layout.item_event_list, parent, false))
    }

    fun bindEventViewHolder(holder: EventViewHolder, position: Int) {
        // getItemCount reports 0 when events is null, so RecyclerView does not request a bind in
        // that state.
        val event = events!![position]
        // The tag is overwritten on every rebind, so onClick always sees the event currently shown
        // in this recycled row.
        holder.itemView.setTag(event)
        // The date block appears only when both start and end pass the cutoff check; otherwise the
        // no-date row replaces it.
        if (CommonUtils.isAfterCutoff(event.startTime) && CommonUtils.isAfterCutoff(event.endTime)) {
            holder.rowHasDate.visibility = View.VISIBLE
            holder.rowNoDate.visibility = View.GONE
            val startTime = DateTime(event.startTime)
            val endTime = DateTime(event.endTime)
            holder.txtDate.text = startTime.toString("dd")
            holder.txtMonth.text = startTime.toString("MMM")
            var status = ""
            // valueOf throws IllegalArgumentException for any name that is not an enum constant,
            // so unknown status strings are shown as Ongoing.
            val eventStatus = try {
                EventStatus.valueOf(event.status)
            } catch (e: IllegalArgumentException) {
                EventStatus.Ongoing
            }

            // Statuses other than Ongoing and Upcoming get an empty label.
            status = when (eventStatus) {
                EventStatus.Ongoing -> context.getString(R.string.tag_event_in_progress)
                EventStatus.Upcoming -> context.getString(R.string.tag_event_upcoming)
                else -> ""
            }
            // Both times are truncated to midnight first, so only calendar days count. For
            // example, start Mon 23:00 and end Tue 01:00 gives 1 and takes the multi-day branch.
            val diffDays = Days.daysBetween(startTime.withTimeAtStartOfDay(), endTime.withTimeAtStartOfDay()).days
            // Same-day events show the weekday plus start and end times, both formatted with the
            // pattern from getTimePattern.
            if (diffDays == 0) {
                val time = startTime.toString(CommonUtils.getTimePattern(context))
                val endTimeString = endTime.toString(CommonUtils.getTimePattern(context))
                holder.txtStartTime.text = "${startTime.toString("EEE")} $time - $endTimeString"
                holder.txtInProgress.text = status
            } else {
                val time = startTime.toString(CommonUtils.getTimePattern(context))
                holder.txtStartTime.text = "${startTime.toString("EEE")} $time"
                // diffDays + 1 counts both end days, so Mon to Wed (diffDays 2) passes "3" as the
                // first format argument and the status label as the second.
                holder.txtInProgress.text = String.format(context.getString(R.string.tag_event_days_event), "${diffDays + 1}", status)
            }
        } else {
            holder.rowHasDate.visibility = View.GONE
            holder.rowNoDate.visibility = View.VISIBLE
        }

        // The template decides whether the header image or the banner image is used. When the
        // chosen image is absent, the template ID's bundled banner drawable is shown instead.
        if (event.template.isUseHeaderImage(event.template.templateID)) {
            if (event?.template?.headerImage != null) {
                val imageUrl = ImageUrls.getSizedImageUrl(context, event.template.headerImage.uri)
                Picasso.with(context).load(imageUrl).fit().into(holder.imgBanner)
            } else {
                // Cancelling first stops a still-pending load from this recycled ImageView's
                // previous event from later overwriting the local drawable.
                Picasso.with(context).cancelRequest(holder.imgBanner)
                holder.imgBanner.setImageDrawable(ContextCompat.getDrawable(context, event.template.templateID.banner))
            }
        } else {
            if (event?.template?.bannerImage != null) {
                val imageUrl = ImageUrls.getSizedImageUrl(context, event.template.bannerImage.uri)
                Picasso.with(context).load(imageUrl).fit().into(holder.imgBanner)
            } else {
                Picasso.with(context).cancelRequest(holder.imgBanner)
                holder.imgBanner.setImageDrawable(ContextCompat.getDrawable(context, event.template.templateID.banner))
            }
        }

        holder.txtTitle.text = event.title
        // The "by" prefix is added only when the language is "en"; other languages show the bare
        // organisation name.
        if (CommonUtils.getLanguage(context).equals("en")) {
            holder.txtOrg.text = "by ${event.organization.name}"
        } else {
            holder.txtOrg.text = event.organization.name
        }
        val location = CommonUtils.formatAddress(event.location)
        // A blank formatted address shows the placeholder text. The click listener is cleared so a
        // recycled row does not keep the previous event's handler.
        if (!location.isBlank()) {
            holder.txtLocation.text = location
            holder.txtLocation.setOnClickListener {
                // Throws if no location listener has been set.
                onLocationClickListener!!.onLocationClick(event)
            }
        } else {
            holder.txtLocation.text = context.getString(R.string.event_no_location)
            holder.txtLocation.setOnClickListener(null)
        }

        // Show transaction status
        val transaction = transactions?.filter { t -> t.event.id == event.id }?.firstOrNull()
        // Uses the first transaction whose event id matches. Only the status "AwaitingPayment"
        // shows the marker; no match, or a null list, hides it.
        if (transaction?.status == "AwaitingPayment") {
            holder.txtNotPaid.visibility = View.VISIBLE
        } else {
            holder.txtNotPaid.visibility = View.GONE
        }

        // Show attendees
        holder.containerAttendee.removeAllViews()
        // The container is emptied on every bind because rows are recycled; without that, avatars
        // from earlier events would pile up.
        if (event.attendeeList.size > 0) {
            val paramsAttImg = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The -20 px left margin overlaps each avatar onto the one before. The first avatar
            // keeps its default params (see the index check below).
            paramsAttImg.setMargins(-20, 0, 0, 0)
            var index = 0
            // This local shadows the position parameter. It cycles 0, 1, 2, picking eb_col_14,
            // eb_col_44, eb_col_36, so the fourth attendee gets eb_col_14 again.
            var position = 0
            var color = R.color.eb_col_14
            for (attendee in event.attendeeList) {
                // Placeholder colours rotate through three values
                when (position) {
                    0 -> {
                        position++
                        color = R.color.eb_col_14
                    }
                    1 -> {
                        position++
                        color = R.color.eb_col_44
                    }
                    2 -> {
                        position = 0
                        color = R.color.eb_col_36
                    }
                }
                val txtInitials = formatInitials(attendee.firstName, attendee.lastName).toUpperCase()
                // A 70×70 tile with the attendee's uppercase initials, shown as Picasso's
                // placeholder while the icon loads.
                val drawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig()
                        .width(70)
                        .height(70)
                        .fontSize(24)
                        .textColor(android.support.v4.content.ContextCompat.getColor(context, R.color.eb_col_7))
                        .bold()
                        .endConfig()
                        .buildRect(txtInitials, android.support.v4.content.ContextCompat.getColor(context, color))
                // Inflated with a null root, so the item's XML layout params are not applied. This
                // is why params are assigned explicitly below.
                val imageLayout = LayoutInflater.from(context).inflate(R.layout.item_attendee_head_image, null, false)
                val imgViewAttendee = imageLayout.findViewById<ImageView>(R.id.iv_attendee_head)
                val imageUrl = ImageUrls.getSizedImageUrl(context, attendee.icon.uri)
                Picasso.with(context).load(imageUrl).placeholder(drawable).into(imgViewAttendee)
                if (index > 0) {
                    imageLayout.layoutParams = paramsAttImg
                }
                holder.containerAttendee.addView(imageLayout)
                index++
            }

            // For example, a total of 12 gives a "+7" badge in eb_col_14. The badge always gets
            // the overlapping params because it is never first.
            if (event.totalAttendeeCount > maxVisibleAttendees) {
                val moreAttendeeCount = event.totalAttendeeCount - maxVisibleAttendees
                val drawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig()
                        .width(70)
                        .height(70)
                        .fontSize(24)
                        .textColor(android.support.v4.content.ContextCompat.getColor(context, R.color.eb_col_7))
                        .bold()
                        .endConfig()
                        .buildRect("+$moreAttendeeCount", android.support.v4.content.ContextCompat.getColor(context, R.color.eb_col_14))
                val imageLayout = LayoutInflater.from(context).inflate(R.layout.item_attendee_head_image, null, false)
                val imgViewAttendee = imageLayout.findViewById<ImageView>(R.id.iv_attendee_head)
                imgViewAttendee.setImageDrawable(drawable)
                imageLayout.layoutParams = paramsAttImg
                holder.containerAttendee.addView(imageLayout)
            }
        }
    }

    /**
     * Returns 0 rather than failing when events is null.
     */
    override fun getItemCount() = if (events == null) 0 else events!!.size

    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Routes by the clicked view's id using the event tagged at bind time. An unset listener
         * makes the tap a no-op.
         */
        override fun onClick(v: View) {
            val event = itemView.tag as Event
            when (v.id) {
                R.id.container_attendee -> {
                    if (onAttendeeClickListener != null) onAttendeeClickListener?.onAttendeeClick(event)
                }
                R.id.container_event_item -> {
                    if (onEventClickListener != null) onEventClickListener?.onEventClick(event)
                }
            }
        }

        /**
         * Each view is looked up once per holder and reused on every bind of this recycled row.
         */
        val rowHasDate = itemView.findViewById<RelativeLayout>(Id.row_has_date)
        val rowNoDate = itemView.findViewById<TextView>(Id.row_no_date)
        private val containerEventItem = itemView.findViewById<LinearLayout>(Id.container_event_item)
        val txtDate = itemView.findViewById<TextView>(Id.txt_date)
        val txtMonth = itemView.findViewById<TextView>(Id.txt_month)
        val txtStartTime = itemView.findViewById<TextView>(Id.txt_start_time)
        val txtInProgress = itemView.findViewById<TextView>(Id.txt_in_progress)
        val imgBanner = itemView.findViewById<ImageView>(Id.img_banner)
        val txtTitle = itemView.findViewById<TextView>(Id.txt_title)
        val txtOrg = itemView.findViewById<TextView>(Id.txt_org)
        val txtLocation = itemView.findViewById<TextView>(Id.txt_location)
        val txtNotPaid = itemView.findViewById<TextView>(Id.txt_not_paid)
        val containerAttendee = itemView.findViewById<LinearLayout>(Id.container_attendee)

        init {
            // Both containers share this holder as their click listener; onClick tells them apart
            // by view id.
            containerEventItem.setOnClickListener(this)
            containerAttendee.setOnClickListener(this)
        }
    }

    /**
     * Each setter replaces any earlier listener; the adapter keeps only one of each kind.
     */
    fun setEventClickListener(listener: OnEventClickListener) {
        onEventClickListener = listener
    }

    fun setLocationClickListener(listener: OnLocationClickListener) {
        onLocationClickListener = listener
    }

    fun setAttendeeClickListener(listener: OnAttendeeClickListener) {
        onAttendeeClickListener = listener
    }
}
