/*
 * RecyclerView adapter that fills one row per news item with its subject, a minute-resolution
 * relative time, the organization's logo and name, and a line of subscription tags. Each bind
 * stores the news item in the row's tag, and onClick reads that tag back so a tap anywhere on the
 * row reports the item currently bound. The listener set through registerListener must exist
 * before any tap, because onClick asserts it is non-null.
 */
package com.sollerix.android.attendee.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.Resources2
import com.sollerix.android.attendee.models.News
import com.sollerix.android.attendee.utils.ImageUrls
import com.squareup.picasso.Picasso

/**
 * Shows each news item's subject, relative time, organization logo and name, and subscription
 * tags. Clicks go to the adapter's listener.
 */
class NewsListAdapter(private val context: Context,
                      private var newsList: List<News>?) : RecyclerView.Adapter<NewsListAdapter.NewsViewHolder>() {

    // Set through registerListener; released with the adapter
    private var listener: OnNewsClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_list, parent, false)

        return NewsViewHolder(view)
    }

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {

        // The !! holds because a null list gives a count of zero, so no position is ever bound.
        val news = newsList!![position]

        holder.itemView.tag = news

        holder.titleView.text = news.subject

        // Times are rounded to minutes, so an item created 5 minutes before now shows as "5
        // minutes ago" in an English locale.
        val time = DateUtils.getRelativeTimeSpanString(news.createdAt, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
        holder.timeView.text = time

        // Prefer the square logo, fall back to the regular one
        val logoUrl = if (!news.organization.squareLogoUrl.isNullOrBlank()) {
            ImageUrls.getSizedImageUrl(context, news.organization.squareLogoUrl)
        } else {
            ImageUrls.getSizedImageUrl(context, news.organization.logoUrl)
        }

        // The default logo shows while the image loads and replaces it if the load fails.
        Picasso.with(context)
                .load(logoUrl)
                .placeholder(R.drawable.organizer_default_logo)
                .error(R.drawable.organizer_default_logo)
                .into(holder.logoView)


        holder.orgNameView.text = news.organization.name


        // Subscriptions named "Music" and "Art" give " #Music #Art", with a leading space. A null
        // or empty list gives "", which also clears tags left from the row's previous item.
        val tagSb = StringBuilder()

        if (news.subscriptionList != null) {

            for (subscription in news.subscriptionList) {

                tagSb.append(" #").append(subscription.name)
            }
        }

        holder.tagView.text = tagSb.toString()
    }

    override fun getItemCount(): Int {

        return newsList?.size ?: 0
    }

    fun registerListener(listener: OnNewsClickListener) {

        this.listener = listener
    }

    inner class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val titleView: TextView
        val timeView: TextView
        val logoView: ImageView
        val orgNameView: TextView
        val tagView: TextView

        init {

            titleView = itemView.findViewById(Resources2.Id.txt_title)
            timeView = itemView.findViewById(Resources2.Id.txt_time)
            logoView = itemView.findViewById(Resources2.Id.img_org_logo)
            orgNameView = itemView.findViewById(Resources2.Id.txt_org_name)
            tagView = itemView.findViewById(Resources2.Id.txt_tag)

            itemView.setOnClickListener(this)
        }


        override fun onClick(v: View) {

            val news = itemView.tag as News

            // The when has only an else branch, so every click reports the news item whatever the
            // view id.
            when (v.id) {

                else -> listener!!.onNewsClick(news)
            }
        }
    }

    interface OnNewsClickListener {

        fun onNewsClick(news: News)
    }

    companion object {

        private val TAG = "NewsListAdapterKt"
    }
}
