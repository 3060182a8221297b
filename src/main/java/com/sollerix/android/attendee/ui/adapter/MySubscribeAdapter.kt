/*
 * RecyclerView adapter that inflates one row per organization from item_my_subscribe_list and
 * binds only its name. Each bind stores the organization in the row's tag, and a tap on the row's
 * inner layout reads that tag back and passes the organization to the listener. registerListener
 * has to run before any tap reaches onClick, which asserts the listener is non-null.
 */
package com.sollerix.android.attendee.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.Resources2
import com.sollerix.android.attendee.models.Organization

/**
 * Lists organizations by name, and a null list shows as empty. Clicks on a row's layout go to the
 * adapter's listener.
 */
class MySubscribeAdapter(private val context: Context, private val organizations: List<Organization>?) : RecyclerView.Adapter<MySubscribeAdapter.OrgViewHolder>() {

    // Set through registerListener; released with the adapter
    private var listener: OnOrganizationClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrgViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_my_subscribe_list, parent, false)

        return OrgViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrgViewHolder, position: Int) {

        // The !! holds because a null list gives a count of zero, so RecyclerView never asks to
        // bind a position.
        val organization = organizations!![position]

        // Holders are reused across positions, so the tag always holds the organization bound most
        // recently, which is the one onClick reports.
        holder.itemView.tag = organization

        holder.nameView.text = organization.name
    }

    override fun getItemCount(): Int {
        return organizations?.size ?: 0
    }

    fun registerListener(listener: OnOrganizationClickListener) {

        this.listener = listener
    }

    inner class OrgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val layout: LinearLayout
        val nameView: TextView

        init {

            layout = itemView.findViewById(Resources2.Id.item_my_subscribe_org_list)
            nameView = itemView.findViewById(Resources2.Id.txt_my_subscribe_org_name)

            // Only this inner layout listens for clicks, not the whole itemView, so taps outside
            // it do nothing.
            layout.setOnClickListener(this)
        }

        override fun onClick(v: View) {

            val organization = itemView.tag as Organization

            when (v.id) {

                // Only the layout registered in init can match here; any other view id falls
                // through without a callback.
                R.id.item_my_subscribe_org_list -> listener!!.onOrganizationClick(organization)
            }
        }
    }

    interface OnOrganizationClickListener {

        fun onOrganizationClick(organization: Organization)
    }

    companion object {

        private val TAG = "MySubscribeAdapterKt"
    }
}
