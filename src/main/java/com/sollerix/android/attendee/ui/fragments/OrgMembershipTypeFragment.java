/*
 * Lists an organization's membership types and lets the user act on them. loadMemberships fetches
 * the types for the org id read from the arguments. showMemberships then fetches the memberships
 * for the same org id, flags each type whose title matches one, attaches that membership's status
 * and a MyMembershipListObj, and hands the list to MembershipTypeAdapter. The adapter calls back
 * through the four listener methods: detail opens MembershipActivity, apply and pay open
 * EBWebviewActivity with a relative redirect path, and renew asks for confirmation, sends the
 * renewal request and reloads the whole list. The progress indicator stays up from the first
 * request until the second one finishes or either request fails.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.request.MembershipListRequest;
import com.sollerix.android.attendee.request.MembershipTypeListRequest;
import com.sollerix.android.attendee.request.RenewalConfirmationListRequest;
import com.sollerix.android.attendee.models.Membership;
import com.sollerix.android.attendee.models.MembershipType;
import com.sollerix.android.attendee.models.MyMembershipListObj;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity;
import com.sollerix.android.attendee.ui.activities.MembershipActivity;
import com.sollerix.android.attendee.ui.adapters.MembershipTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrgMembershipTypeFragment extends BaseFragment implements MembershipTypeAdapter.MembershipTypeActionListener {

    /**
     * Stores the organization id under "org_id" for onCreate to read back.
     */
    public static OrgMembershipTypeFragment newInstance(long orgId) {
        Bundle bundle = new Bundle();
        bundle.putLong("org_id", orgId);

        OrgMembershipTypeFragment fragment = new OrgMembershipTypeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Zero until onCreate reads the arguments; both list requests, the renewal payment path and
     * the detail screen use it.
     */
    private long orgId;

    private RecyclerView membershipRecycler;
    private MembershipTypeAdapter membershipAdapter;
    private LinearLayoutManager membershipLayoutManager;

    private RelativeLayout noContentContainer;
    private TextView noContentLine1;
    private TextView noContentLine2;

    private ArrayList<MembershipType> membershipTypes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, orgId stays 0 and the requests are sent with that value.
        if (getArguments() != null){
            orgId = getArguments().getLong("org_id");
        }
    }


    @Override
    protected void initViews(View vg) {
        noContentContainer = (RelativeLayout) vg.findViewById(R.id.container_no_content);
        noContentLine1 = (TextView) vg.findViewById(R.id.txt_no_content_line_1);
        noContentLine2 = (TextView) vg.findViewById(R.id.txt_no_content_line_2);

        membershipLayoutManager = new LinearLayoutManager(activity);
        membershipRecycler = (RecyclerView) vg.findViewById(R.id.recyclerView_membership_type);
        membershipRecycler.setLayoutManager(membershipLayoutManager);
        membershipRecycler.setItemAnimator(new DefaultItemAnimator());
        membershipTypes = new ArrayList<>();
    }

    @Override
    protected void setupData() {
        // Runs after initViews, because the request callbacks write to the no-content views and
        // the recycler.
        loadMemberships();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_org_membership_type;
    }

    @Override
    public void updateTitle() {
        super.updateTitle();
        activity.setToolbarTitle(getResources().getString(R.string.membership_types));
    }

    private void loadMemberships() {
        MembershipTypeListRequest.create(orgId, activity, new ResponseCallback<List<MembershipType>>() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(List<MembershipType> membershipTypeList) {
                // A null or empty list skips the second request: progress is hidden here and the
                // no-content message is shown instead of a list.
                if (membershipTypeList != null && membershipTypeList.size() > 0) {
                    showMemberships(membershipTypeList);
                }else {
                    hideProgress();
                    noContentContainer.setVisibility(View.VISIBLE);
                    noContentLine1.setText(getResources().getString(R.string.no_membership_title));
                    noContentLine2.setText(getResources().getString(R.string.no_membership_content));
                }
            }

            @Override
            public void onError(String errorMessage, int code) {
                hideProgress();
            }
        }).enqueue();
    }


    /**
     * Called from loadMemberships with a non-empty type list. The progress started by the first
     * request stays on until this one ends, so onStart has nothing to do.
     */
    public void showMemberships(final List<MembershipType> types) {
        MembershipListRequest.create(orgId, activity, new ResponseCallback<List<Membership>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<Membership> memberships) {
                hideProgress();
                // Flags are reset first, then each type is compared by title against every
                // membership. If two memberships share a type's title, the later one wins because
                // status and mObj are overwritten. Example: types [Gold, Silver] and one Gold
                // membership give Gold isOwn=true with that membership's status; Silver stays
                // isOwn=false and gets no mObj from this pass.
                for (int a = 0; a < types.size(); a++) {
                    types.get(a).isOwn = false;
                    types.get(a).isShowDescription = false;
                    for (int b = 0; b < memberships.size(); b++) {
                        if (types.get(a).title.equals(memberships.get(b).membershipType.title)) {
                            types.get(a).isOwn = true;
                            types.get(a).status = memberships.get(b).status;
                            MyMembershipListObj mObj = new MyMembershipListObj();
                            mObj.orgId = orgId;
                            mObj.membership = memberships.get(b);
                            types.get(a).mObj = mObj;
                        }
                    }

                }
                // A new adapter is built on each load, so a reload after renewal replaces the
                // whole list. The no-content view is hidden in case an earlier load showed it.
                membershipAdapter = new MembershipTypeAdapter(activity, types, OrgMembershipTypeFragment.this);
                membershipRecycler.setAdapter(membershipAdapter);
                noContentContainer.setVisibility(View.GONE);
            }

            @Override
            public void onError(String errorMessage, int code) {
                hideProgress();
            }
        }).enqueue();

    }

    /**
     * Reads mObj.membership, which showMemberships attaches only to types matched to a membership,
     * and always sends is_member as true.
     */
    @Override
    public void showDetail(MembershipType MembershipType) {
        Intent i = new Intent(activity, MembershipActivity.class);
        i.putExtra("org_id", orgId);
        i.putExtra("org_logo", MembershipType.mObj.membership.orgLogoUrl);
        i.putExtra("membership_id", MembershipType.mObj.membership.id);
        i.putExtra("is_member", true);
        i.putExtra("showMembershipDirectory",true);
        startActivity(i);
    }

    /**
     * Needs only the type id and no mObj, unlike the pay and renew actions.
     */
    @Override
    public void viewMembership(MembershipType type) {
        openApplyMembership(type.id);
    }

    @Override
    public void payMembership(MembershipType type) {
        openRenewPayment(type.mObj);
    }

    @Override
    public void renewMembership(MembershipType type) {
        showRenewDialog(type.mObj);
    }


    /**
     * The message depends on whether the membership's type requires approval. Yes sends the
     * renewal for membership.renew.id, and Cancel only closes the dialog; renew is read when Yes
     * is pressed.
     */
    private void showRenewDialog(final MyMembershipListObj listObj) {
        String noApproval = getResources().getString(R.string.membership_renew_no_need_approval);
        String message = listObj.membership.membershipType.approvalRequired ? getResources().getString(R.string.membership_renew_need_approval) : noApproval;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                renewMembership(listObj.membership.renew.id);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.create().show();

    }


    /**
     * Uses the activity's progress dialog rather than the fragment's. On success it calls
     * loadMemberships, so types, statuses and the adapter are rebuilt from fresh data; on failure
     * it only hides progress.
     */
    private void renewMembership(long membershipRenewId){

        RenewalConfirmationListRequest.create(membershipRenewId,activity, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                activity.showProgress(getString(R.string.progress_dialog_msg_processing));
            }

            @Override
            public void onSuccess(String s) {
                activity.hideProgress();
                loadMemberships();
            }

            @Override
            public void onError(String errorMessage, int code) {
                activity.hideProgress();
            }
        }).send();
    }

    private void openRenewPayment(MyMembershipListObj listObj) {
        // Both ids go through %s, so membership id 12 and renewal id 5 give
        // "/membership/12/renew/5/payment-details/". The web view also gets has_token and the org
        // id stored on the list object.
        String url = String.format("/membership/%s/renew/%s/payment-details/", listObj.membership.id, listObj.membership.renew.id);
        Bundle toWebView = new Bundle();
        toWebView.putBoolean("has_token", true);
        toWebView.putLong("org_id", listObj.orgId);
        toWebView.putString("redirect_url", url);
        Intent intent = new Intent(activity, EBWebviewActivity.class);
        intent.putExtras(toWebView);
        startActivity(intent);
    }

    private void openApplyMembership(int id) {
        // Type id 7 gives "/membership/7/apply/". Unlike the payment path, no org_id extra is
        // added.
        String url = "/membership/" + id + "/apply/";
        Bundle toWebView = new Bundle();
        toWebView.putBoolean("has_token", true);
        toWebView.putString("redirect_url", url);
        Intent intent = new Intent(activity, EBWebviewActivity.class);
        intent.putExtras(toWebView);
        activity.startActivity(intent);
    }

}
