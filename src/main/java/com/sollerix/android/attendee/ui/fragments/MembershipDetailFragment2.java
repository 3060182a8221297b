/*
 * Shows one membership fetched by id, placing a detail child fragment in a shared container and,
 * for company memberships, a two-button tab row that swaps between the detail and member-list
 * children. onCreate reads the ids and initViews wires the buttons that showMembership() later
 * toggles. setupData starts the request, and its success callback builds the child fragments.
 * onClick only reuses fragments built there, so the tabs depend on a finished load.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Membership;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.MembershipRequest;

public class MembershipDetailFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "membership_id" argument and used only to request the single membership; stays
     * 0 when there are no arguments.
     */
    private long membershipId;

    private long orgId;

    /**
     * Rebuilt on every showMembership() call and kept so the info button can put it back without a
     * new request; null until a load succeeds.
     */
    protected Fragment memberInfoFragment;

    protected Fragment memberListFragment;

    /**
     * Hidden for "People" memberships and shown for "Company" ones, so the tab buttons only appear
     * when there is a member list to switch to.
     */
    protected LinearLayout buttonsRow;

    protected Button memberInfoButton;

    protected Button memberListButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            membershipId = getArguments().getLong("membership_id");
            orgId = getArguments().getLong("org_id");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setToolbarTitle(getString(R.string.membership_my_membership));
    }

    @Override
    protected void initViews(View view) {
        activity.setToolbarColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.bg_membership_card));
        activity.setStatusBarColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.eb_col_7));
        buttonsRow = (LinearLayout) view.findViewById(R.id.row_buttons);

        memberInfoButton = (Button) view.findViewById(R.id.btn_member_info);
        memberListButton = (Button) view.findViewById(R.id.btn_member_list);

        memberInfoButton.setOnClickListener(this);
        memberListButton.setOnClickListener(this);
    }

    @Override
    protected void setupData() {
        loadMembership();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_membership_detail;
    }


    /**
     * Both the success and error paths close the progress indicator; success shows the membership
     * with the info flag set to true.
     */
    private void loadMembership() {

        MembershipRequest.FACTORY.create(membershipId, activity,
                new ResponseCallback<Membership>() {
                    @Override
                    public void onStart() {
                        showProgress();
                    }

                    @Override
                    public void onSuccess(Membership membership) {
                        showMembership(membership, true);
                        hideProgress();
                    }

                    @Override
                    public void onError(String message, int statusCode) {
                        hideProgress();
                    }
                }).send();
    }

    /**
     * For "Company", the member list is placed first and the info fragment second, so both are
     * stored for the tabs while info ends up in the container with its tab selected. Any other
     * type leaves the views unchanged.
     */
    protected void showMembership(Membership membership, boolean showInfo) {
        switch (membership.type) {
            case "People":
                buttonsRow.setVisibility(View.GONE);
                showInfoFragment(membership, showInfo);
                break;
            case "Company":
                buttonsRow.setVisibility(View.VISIBLE);
                showMemberListFragment(membership);
                showInfoFragment(membership, showInfo);
                break;
        }
    }

    private void showInfoFragment(Membership membership, boolean showInfo) {
        setTabSelected(true);
        memberInfoFragment = MembershipInfoFragment.newInstance(membership, orgId, showInfo);
        replaceFragment(memberInfoFragment);
    }

    private void showMemberListFragment(Membership membership) {
        setTabSelected(false);
        memberListFragment = MembershipMemberFragment.newInstance(membership);
        replaceFragment(memberListFragment);
    }

    /**
     * The child fragment manager keeps the children inside this fragment's container. Commits
     * apply in order, so after two calls in a row the second fragment is the one that remains.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container_member, fragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_member_info:
                setTabSelected(true);
                replaceFragment(memberInfoFragment);
                break;
            case R.id.btn_member_list:
                setTabSelected(false);
                replaceFragment(memberListFragment);
                break;
        }
    }

    /**
     * Keeps the two buttons in opposite selection states, so exactly one tab is marked.
     */
    private void setTabSelected(boolean infoTabSelected) {
        memberInfoButton.setSelected(infoTabSelected);
        memberListButton.setSelected(!infoTabSelected);
    }
}
