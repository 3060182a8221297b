/*
 * Lists the organizations the user is subscribed to, sorted by the initial of each name, and opens
 * a subscription settings screen when one is tapped. initViews sets up the RecyclerView once, and
 * initData checks the network before requesting the list. An empty list and a failed request both
 * show the same no-subscriptions empty state. Otherwise showOrganizations builds the adapter and
 * registers this fragment as its click listener.
 */
package com.sollerix.android.attendee.ui.membership

import android.content.Context
import android.content.Intent
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.request.OrganizationSubscriptionListRequest
import com.sollerix.android.attendee.models.Organization
import com.sollerix.android.attendee.ui.activities.OrgSubscribeSettingActivity
import com.sollerix.android.attendee.ui.adapter.MySubscribeAdapter
import com.sollerix.android.attendee.ui.adapter.MySubscribeAdapter.OnOrganizationClickListener
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration
import com.sollerix.android.attendee.utils.CommonUtils
import com.sollerix.android.attendee.utils.PinyinUtils
import kotlinx.android.synthetic.main.fragment_my_subscribe.*
import java.util.Collections
import java.util.Comparator

class MySubscribeFragment : BaseFragment(), View.OnClickListener, OnOrganizationClickListener {

    companion object {

        private const val TAG = "MySubscribeFragmentKt"

        fun newInstance(): MySubscribeFragment {
            return MySubscribeFragment()
        }
    }

    private var layoutManager: LinearLayoutManager? = null

    private var adapter: MySubscribeAdapter? = null

    override fun getLayoutId2(): Int = R.layout.fragment_my_subscribe

    override fun initViews() {
        layoutManager = LinearLayoutManager(hostActivity)
        recycler_view?.layoutManager = layoutManager
        recycler_view?.addItemDecoration(DividerItemDecoration(hostActivity, LinearLayoutManager.VERTICAL, R.drawable.bg_recyclerview_divider))
        recycler_view?.itemAnimator = DefaultItemAnimator()
    }

    override fun onOrganizationClick(org: Organization) {
        // Passes the organization's id and member flag as the org_id and is_member extras.
        val intent = Intent(hostActivity, OrgSubscribeSettingActivity::class.java)
        intent.putExtra("org_id", org.id)
        intent.putExtra("is_member", org.isMember)
        startActivity(intent)
    }

    override fun initData() {
        if (CommonUtils.isNetworkConnected(hostActivity)) {
            fetchSubscribed()
        } else {
            showNoNetwork(this)
        }
    }

    private fun fetchSubscribed() {
        OrganizationSubscriptionListRequest.create(hostActivity, object : ResponseCallback<List<Organization>>() {
            // No loading indicator is shown while the request runs.
            override fun onStart() {
            }

            override fun onSuccess(list: List<Organization>) {
                // Results that arrive after the fragment is detached are dropped, since getString
                // and the views are unusable then.
                if (isAdded) {
                    if (list.isEmpty()) {
                        val errorTitle = getString(R.string.no_subsctipt_setting_title)
                        val errorMessage = getString(R.string.no_subsctipt_content)
                        showError(R.drawable.ic_no_subscribe_settings, errorTitle, errorMessage)
                    } else {
                        showOrganizations(list)
                    }
                }
            }

            override fun onError(errorMsg: String, errorCode: Int) {
                if (isAdded) {
                    val errorTitle = getString(R.string.no_subsctipt_setting_title)
                    val errorMessage = getString(R.string.no_subsctipt_content)
                    showError(R.drawable.ic_no_subscribe_settings, errorTitle, errorMessage)
                }
            }
        }).enqueue()
    }

    /**
     * Each name must have at least one character, because its first character becomes the sort
     * key. An alphabetic letter is upper-cased, and anything else goes through
     * PinyinUtils.toPinyin.
     */
    fun showOrganizations(list: List<Organization>) {
        for (org in list) {
            val firstLetter = org.name.substring(0, 1)
            if (CommonUtils.isAlphabetic(firstLetter)) {
                org.pinyin = firstLetter.substring(0, 1).toUpperCase()
            } else {
                org.pinyin = PinyinUtils.toPinyin(firstLetter)
            }
        }

        // sort by pinyin initial
        if (list.size > 0) {
            // Sorts the received list in place using String.compareTo on the keys. For example,
            // the names "beta" and "Alpha" get the keys "B" and "A" and are shown as Alpha, then
            // beta.
            Collections.sort(list, Comparator { object1, object2 -> object1.pinyin.compareTo(object2.pinyin) })
        }

        // The adapter gets its own mutable copy of the sorted list.
        adapter = MySubscribeAdapter(hostActivity as Context, list.toMutableList())
        adapter?.registerListener(this)
        recycler_view?.adapter = adapter
        showContent()
    }

    /**
     * A stButton click reruns initData, which checks the network again before refetching.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.stButton -> initData()
        }
    }
}
