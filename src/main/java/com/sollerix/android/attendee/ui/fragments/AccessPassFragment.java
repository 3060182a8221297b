/*
 * Shows the signed-in user's ticket transactions for one organisation in a pull-to-refresh list
 * that pages in 20 more on load-more. setupData fetches offset 0 and rebuilds the adapter, and it
 * also runs on pull-to-refresh and on the retry button. loadMoreTransactions appends the next page
 * and only notifies the existing adapter. After every load, updateTransactionList reorders the
 * whole shared transactions list so Ongoing events come first, followed by all others in their
 * received order. Tapping a row or its registration part opens EventActivity or TicketActivity
 * with that transaction.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sollerix.android.attendee.AppConstants;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.TicketTransactionsRequest;
import com.sollerix.android.attendee.enums.EventStatus;
import com.sollerix.android.attendee.models.Transaction;
import com.sollerix.android.attendee.ui.activities.EventActivity;
import com.sollerix.android.attendee.ui.activities.TicketActivity;
import com.sollerix.android.attendee.ui.adapters.TransactionAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Display my events
 */
public class AccessPassFragment extends BaseFragment implements View.OnClickListener, TransactionAdapter.TransactionClickListener,
        TransactionAdapter.RegistrationClickListener{

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TransactionAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * True until the first load completes, so the full-screen progress is hidden only once; later
     * reloads rely on the refresh layout's own indicators.
     */
    private boolean firstLoad;
    /**
     * Organisation whose transactions are requested; read from the "org_id" argument, and left at
     * 0 if no arguments were set.
     */
    private long orgId;

    /**
     * Offset for the next load-more request; every first-page load resets it to 20, and each
     * appended page advances it by 20, giving 0, then 20, 40, 60.
     */
    private int pageOffset;
    /**
     * The list handed to the adapter; the two lists below are scratch buckets that
     * updateTransactionList clears and refills on every call.
     */
    private List<Transaction> transactions = new ArrayList<>();
    private List<Transaction> ongoingTransactions = new ArrayList<>();
    private List<Transaction> pastTransactions = new ArrayList<>();

    /**
     * The org id travels in the arguments under "org_id", so onCreate can read it back even after
     * the fragment is recreated.
     */
    public static AccessPassFragment newInstance(long orgId) {
        Bundle bundle = new Bundle();
        bundle.putLong("org_id", orgId);
        AccessPassFragment fragment = new AccessPassFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_event_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLoad = true;
        if (getArguments() != null) {
            orgId = getArguments().getLong("org_id");
        }
    }

    @Override
    protected void initViews(View view) {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.pull_to_refresh_layout);
        // Pull-to-refresh reloads from offset 0, replacing the list and adapter rather than
        // appending.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                setupData();
            }
        });
    }

    @Override
    protected void setupData() {
        loadTransactions();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter exists only after the first successful load; on a later restart the fragment
        // registers itself again as its click listener.
        if (adapter != null) {
            adapter.setClickListener(this);
        }

        // Enables the menu callbacks so onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getResources().getString(R.string.me_access_pass));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the reused rootView from its parent; the cast expects that parent to be a
        // ViewGroup whenever rootView is non-null.
        if (rootView != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    /**
     * load user's transactions
     */
    private void loadTransactions() {
        TicketTransactionsRequest.create(
                orgId,
                0,
                false,
                getActivity(),
                new ResponseCallback<List<Transaction>>() {
                    @Override
                    public void onStart() {
                        // During a pull-to-refresh the default state is not shown; any other load
                        // switches to it before the request runs.
                        if (!refreshLayout.isRefreshing()) {
                            showDefaultState();
                        }
                    }

                    @Override
                    public void onSuccess(List<Transaction> result) {
                        // The load-more listener is installed only after a first page has arrived,
                        // so paging cannot start before offset 0 has loaded.
                        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
                            @Override
                            public void onLoadmore(RefreshLayout refreshLayout) {
                                loadMoreTransactions();
                            }
                        });
                        // The first page covered offsets 0 to 19, so the next request starts at
                        // 20; a refresh also resets paging here.
                        pageOffset = 20;
                        transactions = result;
                        updateTransactionList(false);
                        showTransactionsOrEmpty();
                    }

                    @Override
                    public void onFailure(String error, int statusCode) {
                        // A 404 shows the no-network view with this fragment as its listener, and
                        // onClick reloads when the stButton view is tapped. Any other error falls
                        // back to whatever list is already held, or to the empty message.
                        if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            showNoNetwork(AccessPassFragment.this);
                        } else {
                            showContent();
                            showTransactionsOrEmpty();
                        }
                    }
                })
                .fetch();
    }

    /**
     * show some content: a list of events. or a message describing the empty list.
     */
    private void showTransactionsOrEmpty() {
        // Skipped once the fragment is detached, because getResources and the layout would no
        // longer be usable.
        if (isAdded()) {
            finishLoading();

            // A null list and an empty list both show the empty-events message.
            if (transactions == null || transactions.size() == 0) {
                showError(
                        R.drawable.icon_my_event_emty,
                        getResources().getString(R.string.no_events_title),
                        getResources().getString(R.string.no_events_content));
            } else {
                showContent();
            }
        }
    }

    private void loadMoreTransactions() {
        TicketTransactionsRequest.create(
                orgId,
                pageOffset,
                false,
                getActivity(),
                new ResponseCallback<List<Transaction>>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(List<Transaction> result) {
                        // The offset advances only on success, so a failed page is requested again
                        // on the next load-more.
                        pageOffset += 20;
                        // Appended rows are mixed into the existing list and re-sorted by
                        // updateTransactionList.
                        transactions.addAll(result);
                        updateTransactionList(true);
                    }

                    @Override
                    public void onFailure(String error, int statusCode) {
                        // Only stops the load-more indicator; the list stays as it was.
                        refreshLayout.finishLoadmore();
                    }
                })
                .fetch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }

        // Returns false even after handling home, so the item is still passed on to the normal
        // menu processing.
        return false;
    }

    /**
     * Reorders transactions in place: Ongoing first, then Past and Upcoming, each group keeping
     * its input order. For example, [Past A, Ongoing B, Upcoming C, Ongoing D] becomes [B, D, A,
     * C]. When notifyDataSetChanged is true, the current adapter is refreshed and the load-more
     * spinner stopped; otherwise a new adapter is built on the list and attached.
     */
    private void updateTransactionList(boolean notifyDataSetChanged) {
        ongoingTransactions.clear();
        pastTransactions.clear();

        long dayTime = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
        long nowTime = System.currentTimeMillis();

        for (Transaction transaction : transactions) {
            EventStatus status = EventStatus.Past;

            // A status string that matches no EventStatus constant raises IllegalArgumentException
            // and leaves the default Past.
            try {
                status = EventStatus.valueOf(transaction.event.status);
            } catch (IllegalArgumentException e) {
            }

            switch (status) {
                case Ongoing:
                    ongoingTransactions.add(transaction);
                    break;
                case Past:
                case Upcoming:
                    pastTransactions.add(transaction);
                    break;
            }
        }

        transactions.clear();
        for (Transaction transaction : ongoingTransactions) {
            transactions.add(transaction);
        }
        for (Transaction transaction : pastTransactions) {
            transactions.add(transaction);
        }

        if (notifyDataSetChanged) {
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadmore();
        } else {
            adapter = new TransactionAdapter(getActivity(), transactions);
            adapter.setClickListener(this);
            adapter.setRegistrationListener(this);
            recyclerView.setAdapter(adapter);
        }
    }

    private void finishLoading() {
        if (firstLoad) {
            hideProgress();
            firstLoad = false;
        }

        // Both indicators are finished every time, whichever one started the load.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onTransactionClick(Transaction transaction) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(AppConstants.TRANSACTION_EXTRA_KEY, transaction);
        Intent mIntent = new Intent(getActivity(), EventActivity.class);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
    }

    @Override
    public void onRegistrationClick(Transaction transaction) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(AppConstants.TRANSACTION_EXTRA_KEY, transaction);
        Intent mIntent = new Intent(getActivity(), TicketActivity.class);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stButton) {
            setupData();
        }
    }
}
