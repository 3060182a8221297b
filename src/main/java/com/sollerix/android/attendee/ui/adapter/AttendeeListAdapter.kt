/*
 * Binds a list of attendees into RecyclerView rows with sticky section headers, where a section is
 * every row whose indexLetter starts with the same character. Each bind reads flags from
 * showFieldMap to decide whether the photo, position and company appear. It also stores the
 * attendee in the row's tag, which the holder's click handler later reads back. Click and
 * favourite callbacks live in the companion object, so one set of listeners is shared by every
 * adapter instance and every holder, and a setter on any adapter replaces it for all.
 */
package com.sollerix.android.attendee.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.amulyakhare.textdrawable.TextDrawable
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.models.Attendee
import com.sollerix.android.attendee.utils.ImageUrls
import com.sollerix.android.attendee.utils.formatBoldName
import com.sollerix.android.attendee.utils.formatInitials
import com.sollerix.android.attendee.utils.joinStrings
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

class AttendeeListAdapter(
        private val showFieldMap: Map<String, Boolean>,
        private val attendeeMe: Attendee,
        private val context: Context,
        list: List<Attendee>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Replacing the list does not notify the RecyclerView here; item count, headers and letter
     * lookup all read this list directly.
     */
    var attendees: List<Attendee> = list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createAttendeeViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindAttendeeViewHolder(holder as AttendeeViewHolder, i)
    }

    fun createAttendeeViewHolder(parent: ViewGroup, i: Int): AttendeeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_attendee_list, parent, false)
        return AttendeeViewHolder(view)
    }

    fun bindAttendeeViewHolder(holder: AttendeeViewHolder, i: Int) {
        // Every branch below sets each view's content and visibility, since recycled holders still
        // carry the previous attendee's state.
        val attendee = attendees[i]

        // The tag is what AttendeeViewHolder.onClick reads, so clicks act on the attendee last
        // bound to this row.
        holder.itemView.tag = attendee
        val firstName: String = attendee.firstName
        val lastName: String = attendee.lastName
        val initials = formatInitials(firstName, lastName)

        // An 80 by 80 round initials badge, used as the Picasso placeholder while the photo loads,
        // or as the only image when photos are hidden.
        val placeholder = TextDrawable.builder().beginConfig()
                .width(80).height(80).textColor(ContextCompat.getColor(context, R.color.eb_col_7)).fontSize(32).bold().toUpperCase().endConfig().buildRound(initials, ContextCompat.getColor(context, R.color.eb_col_14))
        // showFieldMap must hold the keys image, position and company; a missing key makes !!
        // throw.
        if (showFieldMap["image"]!!) {
            val url = ImageUrls.getSizedImageUrl(context, attendee.icon?.uri)
            Picasso.with(context)
                    .load(url)
                    .placeholder(placeholder)
                    .into(holder.imgIcon)
        } else {
            holder.imgIcon.setImageDrawable(placeholder)
        }
        val htmlName = formatBoldName(firstName, lastName)
        holder.nameView.text = Html.fromHtml(htmlName)

        // Hidden or blank fields drop out before joining. For example, a hidden company with
        // position Engineer leaves one part, Engineer, for joinStrings, which also receives the
        // position_at_company string.
        val company = joinStrings(listOf(if (showFieldMap["position"]!!) attendee.position
        else "", if (showFieldMap["company"]!!) attendee.companyName else "").filter { !it.isBlank() }, context.getString(R.string.position_at_company))

        if (company.isEmpty()) {
            holder.companyView.visibility = View.GONE
        } else {
            holder.companyView.visibility = View.VISIBLE
            holder.companyView.text = company
        }

        // The row whose id matches attendeeMe shows no favourite icon, so it cannot be toggled
        // from the list.
        if (attendee.id == attendeeMe.id) {
            holder.favoriteView.visibility = View.GONE
        } else {
            holder.favoriteView.visibility = View.VISIBLE
            if (attendee.isFavorite) {
                holder.favoriteView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_marked))
            } else {
                holder.favoriteView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_unmarked))
            }
        }

        // Each known category name styles the tag itself and yields false, and Attendee hides the
        // tag. Any other name reaches else, yields true and is shown as written in the other
        // style, e.g. a category named Exhibitor.
        if (when(attendee.category?.name) {
                    "Speaker" -> {
                        showTag(holder.tagView, context.getString(R.string.category_speaker),
                                R.color.eb_col_36, R.drawable.bg_attendee_tag_speaker)
                        false
                    }
                    "Sponsor" -> {
                        showTag(holder.tagView, context.getString(R.string.category_sponsor),
                                R.color.eb_col_2, R.drawable.bg_attendee_tag_sponsor)
                        false
                    }
                    "VIP" -> {
                        showTag(holder.tagView, context.getString(R.string.category_vip),
                                R.color.eb_col_44, R.drawable.bg_attendee_tag_vip)
                        false
                    }
                    "Media" -> {
                        showTag(holder.tagView, context.getString(R.string.category_media),
                                R.color.eb_col_14, R.drawable.bg_attendee_tag_media)
                        false
                    }
                    "Attendee" -> {
                        holder.tagView.visibility = View.GONE
                        false
                    }
                    else -> true
                }
            ) {
            // category with unknown name
            showTag(holder.tagView, attendee.category.name,
                    R.color.eb_col_42, R.drawable.bg_attendee_tag_other)
        }

    }

    private fun showTag(view: TextView, text: String?, colorRes: Int, backgroundRes: Int) {
        view.visibility = View.VISIBLE
        view.text = text
        view.setTextColor(ContextCompat.getColor(context, colorRes))
        setBackground(view, backgroundRes)
    }

    private fun setBackground(view: View, backgroundRes: Int) {
        view.background = ContextCompat.getDrawable(context, backgroundRes)
    }

    class AttendeeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * The casts require the item layout to hold these ids with these view types; a mismatch
         * throws when the holder is created.
         */
        val imgIcon: ImageView = itemView.findViewById<View>(R.id.img_attendee_icon) as RoundedImageView
        val nameView: TextView = itemView.findViewById<View>(R.id.txt_attendee_name) as TextView
        val companyView: TextView = itemView.findViewById<View>(R.id.txt_company_name) as TextView
        val tagView: TextView = itemView.findViewById<View>(R.id.txt_attendee_tag) as TextView
        val favoriteView: ImageView = itemView.findViewById<View>(R.id.img_favorite) as ImageView

        init {
            itemView.setOnClickListener(this)
            favoriteView.setOnClickListener(this)
        }

        /**
         * A click anywhere outside the favourite icon reports the row. A click on the icon flips
         * isFavorite on the tagged attendee object itself, then calls the add or remove listener,
         * which is skipped when none is set.
         */
        override fun onClick(view: View) {
            val attendee = itemView.tag as Attendee
            if (view.id != R.id.img_favorite) {
                itemClickListener?.onItemClick(attendee)
            } else {
                if (attendee.isFavorite) {
                    attendee.isFavorite = false
                    favoriteRemoveListener?.onFavoriteRemoved(attendee)
                } else {
                    attendee.isFavorite = true
                    favoriteAddListener?.onFavoriteAdded(attendee)
                }
            }
        }

    }

    class IndexHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtHeader: TextView = itemView.findViewById(R.id.txt_header)

    }

    override fun getItemCount(): Int {
        return attendees.size
    }

    /**
     * The section id is the first character of indexLetter, so it depends on i alone and rows
     * sharing that character share a header. indexLetter must be non-empty.
     */
    override fun getHeaderId(i: Int): Long {
        // E.g. indexLetter B gives header id 66, the character code.
        val index = attendees[i].indexLetter[0]
        return index.toLong()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_index_header, parent, false)
        return IndexHeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(viewholder: RecyclerView.ViewHolder, i: Int) {
        val holder = viewholder as IndexHeaderViewHolder
        // Shows row i's whole indexLetter, not only the first character used for the header id.
        holder.txtHeader.text = attendees[i].indexLetter
    }

    fun getPositionForLetter(ch: String): Int {
        // Linear scan returning the first row whose indexLetter equals ch exactly, or -1 when none
        // does; e.g. with rows A, A, B and ch B the result is 2.
        for (i in 0..itemCount - 1) {
            val attendee = attendees[i]
            if (attendee.indexLetter == ch) {
                return i
            }
        }
        return -1
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        // Writes the shared companion field, so this listener serves rows of every adapter
        // instance, including holders already on screen.
        AttendeeListAdapter.itemClickListener = listener
    }

    fun setOnFavoriteAddListener(listener: OnFavoriteAddListener) {
        AttendeeListAdapter.favoriteAddListener = listener
    }

    fun setOnFavoriteRemoveListener(listener: OnFavoriteRemoveListener) {
        AttendeeListAdapter.favoriteRemoveListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(attendee: Attendee)
    }

    interface OnFavoriteAddListener {
        fun onFavoriteAdded(attendee: Attendee)
    }

    interface OnFavoriteRemoveListener {
        fun onFavoriteRemoved(attendee: Attendee)
    }

    /**
     * Null until a setter runs; holders read these at click time through safe calls.
     */
    companion object {
        private var itemClickListener: OnItemClickListener? = null
        private var favoriteAddListener: OnFavoriteAddListener? = null
        private var favoriteRemoveListener: OnFavoriteRemoveListener? = null
    }
}
