/*
 * Shows a paged list of news items with pull-to-refresh and load-more, requesting pages of 20
 * through NewsListRequest. A refresh or retry goes through initData, which loads the first page at
 * offset 0 and replaces newsList; load-more requests the next page at the current offset and
 * appends to it. Both paths end in updateContent, which builds the adapter over newsList once and
 * afterwards only notifies it. Tapping an item opens a web view on a campaign URL that carries the
 * user's first and last name. When offline, a toast is shown and the no-network screen appears
 * only if nothing has been loaded yet.
 */
package com.sollerix.android.attendee.ui.membership

import android.content.Intent
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast
import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.Resources2
import com.sollerix.android.attendee.request.NewsListRequest
import com.sollerix.android.attendee.models.News
import com.sollerix.android.attendee.network.ResponseCallback
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity
import com.sollerix.android.attendee.ui.adapter.NewsListAdapter
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration
import com.sollerix.android.attendee.utils.AppPreferences
import com.sollerix.android.attendee.utils.CommonUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.HashMap

class TagNewsFragment : BaseFragment(), View.OnClickListener, NewsListAdapter.OnNewsClickListener {

    companion object {
        fun newInstance() = TagNewsFragment()
    }

    private lateinit var layoutManager: LinearLayoutManager
    private var adapter: NewsListAdapter? = null

    /**
     * Start index for the next load-more request; set to 20 after the first page and raised by 20
     * after each further page.
     */
    private var offset = 0
    private val newsList: MutableList<News> = mutableListOf()

    override fun getLayoutId2() = R.layout.fragment_tag_news

    override fun initViews() {
        layoutManager = LinearLayoutManager(hostActivity)

        (findViewById(Resources2.Id.recycler_view) as RecyclerView?)?.apply {
            layoutManager = this@TagNewsFragment.layoutManager
            addItemDecoration(DividerItemDecoration(hostActivity, LinearLayoutManager.VERTICAL, R.drawable.bg_recyclerview_divider_8_dp))
            itemAnimator = DefaultItemAnimator()
            isNestedScrollingEnabled = false
        }

        (findViewById(Resources2.Id.refresh_layout) as SmartRefreshLayout).setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout?) {
                initData()
            }
        })

        (findViewById(Resources2.Id.refresh_layout) as SmartRefreshLayout).setOnLoadmoreListener(object : com.scwang.smartrefresh.layout.listener.OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout?) {
                loadNextPage()
            }

        })
    }

    override fun initData() {
        showContent()

        if (CommonUtils.isNetworkConnected(hostActivity)) {
            // The first page starts at offset 0 and replaces the list when it arrives, so a refresh
            // replaces the items instead of appending to them.
            loadFirstPage()
        } else {
            Toast.makeText(hostActivity!!, hostActivity!!.getString(R.string.network_exception), Toast.LENGTH_SHORT).show()
            // Items already loaded stay on screen; the no-network screen is used only when there
            // is nothing to show.
            if (newsList.isEmpty()) {
                showNoNetwork(this)
            }
            (findViewById(Resources2.Id.refresh_layout) as SmartRefreshLayout?)?.apply {
                // Both indicators are ended because either gesture may have led here.
                finishRefresh()
                finishLoadmore()
            }
        }
    }

    private fun loadFirstPage() {
        NewsListRequest.create(20,
                0,
                hostActivity,
                object : ResponseCallback<List<News>>() {
            override fun onStart() {
                // During a pull-to-refresh the header already shows progress, so the full loading
                // state is used only for first loads and retries.
                if (!(findViewById(Resources2.Id.refresh_layout) as SmartRefreshLayout).isRefreshing()) {
                    showLoading()
                }
            }

            override fun onSuccess(data: List<News>?) {
                // For example, after the first page offset is 20, so load-more asks for items 20
                // to 39; two more successes make it 60.
                offset = 20
                // Clearing before adding makes a refresh replace the old items rather than append
                // to them.
                newsList.clear()
                newsList.addAll(data!!)
                updateContent()
            }

            // Errors end both indicators so the layout does not stay spinning; items already in
            // newsList are kept.
            override fun onError(errorMsg: String, errorCode: Int) {
                showContent()
                (findViewById(Resources2.Id.refresh_layout) as SmartRefreshLayout).finishRefresh()
                (findViewById(Resources2.Id.refresh_layout) as SmartRefreshLayout).finishLoadmore()
            }
        }).enqueue()
    }

    private fun loadNextPage() {
        NewsListRequest.create(20,
                offset,
                hostActivity,
                object : ResponseCallback<List<News>>() {
            // No loading state here, since the load-more footer already shows progress.
            override fun onStart() {
            }

            override fun onSuccess(data: List<News>?) {
                // The offset moves by the page size, not by data.size, so a page of 5 items still
                // moves it by 20.
                offset += 20
                newsList.addAll(data!!)
                updateContent()
            }

            override fun onError(errorMsg: String, errorCode: Int) {
                showContent()
                (findViewById(Resources2.Id.refresh_layout) as SmartRefreshLayout).finishRefresh()
                (findViewById(Resources2.Id.refresh_layout) as SmartRefreshLayout).finishLoadmore()
            }
        }).enqueue()
    }

    private fun updateContent() {
        // Results can arrive after the view is gone; the list is then updated without touching the
        // UI, but the indicators are still ended through the nullable cast.
        if (isViewReady()) {
            if (newsList.isNotEmpty()) {

                setupAdapter()
                showContent()
            } else {
                // An empty result, such as an empty first page, shows the empty-state screen
                // instead of the list.
                showError(R.drawable.ic_empty_state_tag_news, getString(R.string.tag_news_empty_title), getString(R.string.tag_news_empty_msg))
            }
        }
        (findViewById(Resources2.Id.refresh_layout) as SmartRefreshLayout?)?.apply {
            finishRefresh()
            finishLoadmore()
        }
    }

    private fun setupAdapter() {
        // The adapter is built once and given newsList; later updates only call
        // notifyDataSetChanged, without handing it a new list.
        if (adapter == null) {
            adapter = NewsListAdapter(hostActivity!!, newsList).apply {
                registerListener(this@TagNewsFragment)
            }
            (findViewById(Resources2.Id.recycler_view) as RecyclerView).adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onNewsClick(news: News) {
        val user = AppPreferences.getInstance(hostActivity).user
        val firstName = user?.firstName
        val lastName = user?.lastName
        // A null first or last name is written into the query as the text "null" by the string
        // template.
        val url = CommonUtils.buildApiUrl(hostActivity, "/organization/${news.organization.id}/campaign/${news.id}?first_name=$firstName&last_name=$lastName")

        openWebview(organizationId = news.organization.id, url = url)
    }

    private fun openWebview(organizationId: Long, url: String) {
        // The bundle carries the token flag, the organization id and the URL to load, and is
        // passed to EBWebviewActivity as intent extras.
        val bundle = Bundle()
        bundle.putBoolean("has_token", true)
        bundle.putLong("org_id", organizationId)
        bundle.putString("redirect_url", url)

        val intent = Intent(hostActivity, EBWebviewActivity::class.java)
        intent.putExtras(bundle)

        hostActivity?.startActivity(intent)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // A click on stButton reruns initData, reloading the first page.
            R.id.stButton -> initData()
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //  Maintain findViewById cache
    private var viewCache: HashMap<Int, View?>? = null

    override fun clearCachedViews() {
        viewCache?.clear()
    }

    override fun findViewById(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        // Ids that are not found stay null and are looked up again on the next call.
        if (viewCache!![id] == null) {
            view ?: return null
            viewCache!![id] = view!!.findViewById(id)
        }
        return viewCache!![id]
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here keeps views from the destroyed hierarchy from being returned after the
        // view is recreated.
        clearCachedViews()
    }


}
