/*
 * Shows an organization's memberships as swipeable cards, with the parent's detail or member-list
 * children below for whichever card is selected. Each onResume fetches the organization's
 * memberships and can narrow them to one id. It then rebuilds the pager adapter and shows the
 * first card. Swiping updates the counter, the current membership and the toolbar edit item. An
 * event-bus subscription swaps in updated memberships, and the edit action opens an editor
 * directly or, for company primary members, a chooser dialog first.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Membership;
import com.sollerix.android.attendee.models.User;
import com.sollerix.android.attendee.models.eventbus.UpdateMembershipEvent;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.MembershipListRequest;
import com.sollerix.android.attendee.ui.activitiesKt.EditAdministrativeActivity;
import com.sollerix.android.attendee.ui.activitiesKt.EditMembershipActivity;
import com.sollerix.android.attendee.ui.adapters.MembershipPagerAdapter;
import com.sollerix.android.attendee.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class MembershipWithCardFragment extends MembershipDetailFragment2 {

    /**
     * Shadows the parent's private field of the same name; both are read from the same "org_id"
     * argument, so the parent's info fragments and this fragment's requests agree.
     */
    private long orgId;

    private String orgLogo;

    private boolean showMembershipDirectory;

    /**
     * A positive value keeps only the membership with this id. The parent reads the same key into
     * its own field, but the parent's single-membership request never runs because setupData() is
     * emptied here.
     */
    private long membershipId;

    /**
     * The selected card's membership; drives the edit item's visibility and the edit actions. Null
     * when a load yields no memberships.
     */
    private Membership currentMembership;

    /**
     * The pager listener reads it by index, so it must stay the list the adapter was built from.
     * With a positive membershipId it is cleared and refilled on each load; otherwise each load
     * replaces it with the response list.
     */
    private List<Membership> memberships = new ArrayList<Membership>();
    private ViewPager viewPager;
    private MembershipPagerAdapter cardAdapter;
    private TextView cardNumberText;
    /**
     * Updates the counter, makes the card current, and invalidates the options menu so the edit
     * item reflects the new status. It then shows the card's details below. Moving to the second
     * of three cards shows "2/3".
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            super.onPageSelected(i);
            cardNumberText.setText((i + 1) + "/" + memberships.size());
            currentMembership = memberships.get(i);
            activity.invalidateOptionsMenu();
            showMembership(memberships.get(i), showMembershipDirectory);
        }
    };

    /**
     * The argument keys must match those read in onCreate() here and in the parent. A membershipId of 0
     * or less shows every membership of the organization.
     */
    public static MembershipWithCardFragment newInstance(long orgId, String orgLogo, boolean showMembershipDirectory, long membershipId) {
        Bundle args = new Bundle();
        args.putLong("org_id", orgId);
        args.putString("org_logo", orgLogo);
        args.putBoolean("showMembershipDirectory", showMembershipDirectory);
        args.putLong("membership_id", membershipId);

        MembershipWithCardFragment fragment = new MembershipWithCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the call in onDestroy() on the same receiver. Keep both or neither.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        if (getArguments() != null) {
            orgId = getArguments().getLong("org_id");
            orgLogo = getArguments().getString("org_logo");
            showMembershipDirectory = getArguments().getBoolean("showMembershipDirectory");
            membershipId = getArguments().getLong("membership_id");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume() sets the parent's title first; this call replaces it.
        activity.setToolbarTitle(getString(R.string.membership_membership_title));
        // Loading runs on every onResume() call rather than in setupData.
        loadMembership();
    }

    @Override
    public void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View view) {
        // The parent wires the tab row and buttons that showMembership() uses, so this must run
        // before any load shows a card.
        super.initViews(view);
        activity.setToolbarColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.bg_membership_card));
        activity.setStatusBarColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.eb_col_7));
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With clipping off and 40 px side padding, neighbouring cards show at the edges of the
        // current one; padding and page margin are in pixels.
        viewPager.setClipToPadding(false);
        viewPager.setPadding(40, 0, 40, 0);
        viewPager.setPageMargin(20);
        viewPager.addOnPageChangeListener(pageChangeListener);
        cardNumberText = (TextView) view.findViewById(R.id.txt_card_no);
    }

    /**
     * Public and separate from the parent's private method of the same name. It fetches every
     * membership of orgId, filters, rebuilds the pager and shows the first card.
     */
    public void loadMembership() {

        MembershipListRequest.create(orgId, activity,
                new ResponseCallback<List<Membership>>() {
                    @Override
                    public void onStart() {
                        showProgress();
                    }

                    @Override
                    public void onSuccess(List<Membership> data) {

                        // Example: membershipId 42 and response ids 7, 42, 9 leave a one-item
                        // list, so the counter is hidden and a single card is shown.
                        if (membershipId > 0) {
                            memberships.clear();
                            for (int i = 0; i < data.size(); i++) {
                                if (data.get(i).id == membershipId) {
                                    memberships.add(data.get(i));
                                }
                            }
                        } else {
                            // Keeps the response list itself, so later event updates change that
                            // list.
                            memberships = data;
                        }

                        // An empty result still rebuilds the adapter, which clears cards from an
                        // earlier load. It skips showMembership() because there is no card to
                        // show.
                        if (memberships.isEmpty()) {
                            currentMembership = null;
                            setupAdapter();
                            hideProgress();
                            return;
                        }

                        currentMembership = memberships.get(0);

                        setupAdapter();

                        // The first card's details are shown here rather than through the page
                        // listener.
                        showMembership(memberships.get(0), showMembershipDirectory);
                        hideProgress();
                    }

                    @Override
                    public void onError(String message, int statusCode) {
                        hideProgress();
                    }
                }).enqueue();

    }

    /**
     * Left empty so the parent's single-membership load does not run; loading happens in
     * onResume() instead.
     */
    @Override
    protected void setupData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_membership_with_card;
    }

    /**
     * A new adapter is built on each load. The counter starts at "1/N" when there are several
     * cards and is hidden for zero or one.
     */
    private void setupAdapter() {
        cardAdapter = new MembershipPagerAdapter(getChildFragmentManager(), memberships, orgLogo, orgId);
        viewPager.setAdapter(cardAdapter);
        if (memberships.size() > 1) {
            cardNumberText.setText("1/" + memberships.size());
        } else {
            cardNumberText.setVisibility(View.GONE);
        }
    }


    /**
     * With no thread mode given, EventBus calls this on the posting thread. It replaces the first
     * membership with the same id in place, and an unknown id is ignored. The adapter and
     * currentMembership are not refreshed here.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onUpdateMembershipEvent(UpdateMembershipEvent event) {
        Membership updateMembership = event.membership;
        for (Membership membership : memberships) {
            if (membership.id == updateMembership.id) {
                int updateIndex = memberships.indexOf(membership);
                memberships.set(updateIndex, updateMembership);
                break;
            }
        }
    }

    /**
     * Runs again whenever the menu is invalidated, such as after a page change. The edit item is
     * hidden for "Expired", "Canceled" or "Recycled" status and shown otherwise, including when
     * there is no current membership or its status is null.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_edit_white, menu);
        if (currentMembership != null && currentMembership.status != null && (currentMembership.status.equals("Expired") ||
                currentMembership.status.equals("Canceled") || currentMembership.status.equals("Recycled"))) {
            menu.findItem(R.id.action_edit_white).setVisible(false);
        } else {
            menu.findItem(R.id.action_edit_white).setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The edit item does nothing until a load has set currentMembership. The primary member of a
     * "Company" membership gets the chooser dialog; anyone else goes straight to the membership
     * editor with isEditCompany false. The result of super is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit_white && currentMembership != null) {

            User user = AppPreferences.getInstance(activity).getUser();
            if (currentMembership.primaryMember.userId == user.id && currentMembership.type.equals("Company")) {
                showEditDialog();
            } else {
                Intent intent = new Intent();
                // Writes logo and org id onto the same instance held in memberships; the editor
                // receives the ids and logo through extras.
                currentMembership.orgLogoUrl = orgLogo;
                currentMembership.orgId = orgId;
                intent.putExtra("membership_id", currentMembership.id);
                intent.putExtra("org_id", orgId);
                intent.putExtra("org_logo", orgLogo);
                intent.putExtra("isEditCompany", false);
                intent.setClass(activity, EditMembershipActivity.class);
                activity.startActivity(intent);
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each option reads currentMembership when tapped and cancels the dialog after starting its
     * screen. The company option sets isEditCompany true, and the individual option matches the
     * direct edit path. The admin-contact option passes only the membership id.
     */
    private void showEditDialog() {

        View customView = getLayoutInflater().inflate(R.layout.dialog_edit_membership, null);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setView(customView);

        final android.support.v7.app.AlertDialog dialog = builder.show();

        TextView tvEditCompanyProfile = (TextView) customView.findViewById(R.id.tv_edit_company_profile);
        tvEditCompanyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                currentMembership.orgLogoUrl = orgLogo;
                currentMembership.orgId = orgId;
                intent.putExtra("membership_id", currentMembership.id);
                intent.putExtra("org_id", orgId);
                intent.putExtra("org_logo", orgLogo);
                intent.putExtra("isEditCompany", true);
                intent.setClass(activity, EditMembershipActivity.class);
                activity.startActivity(intent);
                dialog.cancel();
            }
        });

        TextView tvEditAdminContact = (TextView) customView.findViewById(R.id.tv_edit_admin_contact);
        tvEditAdminContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                currentMembership.orgLogoUrl = orgLogo;
                currentMembership.orgId = orgId;
                intent.putExtra("membership_id", currentMembership.id);
                intent.setClass(activity, EditAdministrativeActivity.class);
                activity.startActivity(intent);
                dialog.cancel();
            }
        });

        TextView tvEditIndividualProfile = (TextView) customView.findViewById(R.id.tv_edit_individual_profile);
        tvEditIndividualProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                currentMembership.orgLogoUrl = orgLogo;
                currentMembership.orgId = orgId;
                intent.putExtra("membership_id", currentMembership.id);
                intent.putExtra("org_id", orgId);
                intent.putExtra("org_logo", orgLogo);
                intent.putExtra("isEditCompany", false);
                intent.setClass(activity, EditMembershipActivity.class);
                activity.startActivity(intent);
                dialog.cancel();
            }
        });

        TextView tvCancel = (TextView) customView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

}
