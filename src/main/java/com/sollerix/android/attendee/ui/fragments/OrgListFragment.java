/*
 * Shows the organizations the user is subscribed to, split into a membership section and an
 * other-subscriptions section, each with a header row. When a network connection is available,
 * setupData fetches the list with OrganizationSubscriptionListRequest; the callback stores it,
 * rebuilds the adapter and then updates the empty state. Offline, a no-network view is shown with
 * this fragment as its click listener, so its button calls setupData again. Tapping an
 * organization opens OrgHomeActivity with the organization's id and membership flag.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.OrganizationSubscriptionListRequest;
import com.sollerix.android.attendee.models.OrgListObj;
import com.sollerix.android.attendee.models.Organization;
import com.sollerix.android.attendee.ui.activities.OrgHomeActivity;
import com.sollerix.android.attendee.ui.adapters.OrgListAdapter;
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class OrgListFragment extends BaseFragment implements View.OnClickListener,
        OrgListAdapter.OnOrgClickListener {

    private OrgListAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;

    /**
     * Stays null until the first successful load, and updateEmptyState treats null the same as an
     * empty list.
     */
    private List<Organization> organizations;

    public static OrgListFragment newInstance() {
        return new OrgListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume rather than once, so it is applied again each time the
        // fragment comes back to the front.
        activity.setTitle(R.string.me_organization);
    }

    @Override
    protected void initViews(View rootView) {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void setupData() {
        // When offline, this fragment is passed as the click listener, so the retry button reaches
        // onClick and re-enters setupData.
        if (CommonUtils.isNetworkConnected(activity)) {
            loadOrganizations();
        } else {
            showNoNetwork(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the retained rootView from its current parent container when the fragment's
        // view is destroyed.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_org_list;
    }

    @Override
    public void onOrgClick(Organization org) {
        Intent intent = new Intent(activity, OrgHomeActivity.class);
        // The extras are passed under plain string keys, so any code reading them must use the
        // same keys.
        intent.putExtra("org_id", org.id);
        intent.putExtra("is_member", org.isMember);
        activity.startActivity(intent);
    }

    private void loadOrganizations() {
        OrganizationSubscriptionListRequest.create(activity, new ResponseCallback<List<Organization>>() {
            @Override
            public void onStart() {
                // Switches to the content state as soon as the request starts, before any results
                // arrive.
                showContent();
            }

            @Override
            public void onSuccess(List<Organization> organizations) {
                // The list is stored in the field first because both helpers read the field, not
                // this parameter.
                OrgListFragment.this.organizations = organizations;
                showOrganizations();
                updateEmptyState();
            }

            @Override
            public void onError(String error, int errorCode) {
                // On error the field keeps whatever an earlier load left there, so the empty view
                // appears only if no earlier load succeeded or that load returned nothing.
                updateEmptyState();
            }
        }).enqueue();
    }

    // Update RecyclerView adapter
    private void showOrganizations() {
        // The callback can arrive after the fragment has been detached, and getString needs an
        // attached fragment.
        if (isAdded()) {
            List<OrgListObj> newList = new ArrayList<>();

            List<Organization> member = new ArrayList<>();
            List<Organization> other = new ArrayList<>();

            // Partitioning keeps the server's order within each group.
            for (Organization organization : organizations) {
                if (organization.isMember) {
                    member.add(organization);
                } else {
                    other.add(organization);
                }
            }

            // A constructor argument of 0 marks a header entry with a title, and 1 marks an entry
            // carrying an organization. For example, 2 members and 3 others give a header, 2 rows,
            // a header and 3 rows, which is 7 items. A section with no organizations gets no
            // header.
            if (member.size() > 0) {
                OrgListObj headerObj = new OrgListObj(0);
                headerObj.title = getString(R.string.org_list_existing_membership);
                newList.add(headerObj);
                for (Organization org : member) {
                    OrgListObj orgObj = new OrgListObj(1);
                    orgObj.org = org;
                    newList.add(orgObj);
                }
            }

            if (other.size() > 0) {
                OrgListObj headerObj = new OrgListObj(0);
                headerObj.title = getString(R.string.org_list_other_subscriptions);
                newList.add(headerObj);
                for (Organization org : other) {
                    OrgListObj orgObj = new OrgListObj(1);
                    orgObj.org = org;
                    newList.add(orgObj);
                }
            }

            // A new adapter is built on every load instead of updating the existing one.
            adapter = new OrgListAdapter(getContext(), newList);
            adapter.setOnOrgClickListener(this);
            recyclerView.setAdapter(adapter);
        }
    }

    private void updateEmptyState() {
        if (!isAdded()) {
            return;
        }
        // A null or empty list shows the empty-organization message and hides the list; otherwise
        // the list is made visible again.
        if (organizations == null || organizations.size() == 0) {
            showError(R.drawable.ic_organization_empty, getString(R.string.empty_organization_list_title), getString(R.string.empty_organization_list_content));
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            showContent();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the button with id stButton triggers a reload; clicks on any other view are
        // ignored.
        if (v.getId() == R.id.stButton) {
            setupData();
        }
    }
}
