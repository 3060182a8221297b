/*
 * Shows the signed-in user's memberships as cards, sorted by membership status and renewal status,
 * and adds a row for each pending invitation. A load starts on resume, on retry or on
 * pull-to-refresh. loadOrganizations fetches invitations and draws their rows, then chains to
 * loadMemberships, which stores the response and passes it through buildMembershipList into
 * categorizeMemberships and renderMemberships. The category lists and invitationOrganizations are
 * fields, so each later step reads what an earlier callback stored. Buttons on the cards lead to a
 * renewal request, a payment web page, an invitation web page, a detail screen or a QR dialog.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.request.MembershipInvitationRequest;
import com.sollerix.android.attendee.request.MyMembershipListRequest;
import com.sollerix.android.attendee.request.RenewalConfirmationListRequest;
import com.sollerix.android.attendee.models.Membership;
import com.sollerix.android.attendee.models.MembershipInvitation;
import com.sollerix.android.attendee.models.MembershipRenew;
import com.sollerix.android.attendee.models.MyMembershipListObj;
import com.sollerix.android.attendee.models.Organization;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity;
import com.sollerix.android.attendee.ui.activities.MembershipDetailActivity;
import com.sollerix.android.attendee.ui.activities.MyMembershipActivity;
import com.sollerix.android.attendee.ui.widget.AutoSplitTextView;
import com.sollerix.android.attendee.ui.widget.QrCodeDialog;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Must be hosted by MyMembershipActivity, because the expired-list button casts getActivity() to
 * that type; any other host makes that tap throw ClassCastException. The fragment also acts as its
 * own click listener, which loadData hands to the offline error state as the retry handler.
 */
public class MyMembershipFragment2 extends BaseFragment implements View.OnClickListener{

    /**
     * Holds one inflated row per invitation. It is emptied at the start of every loadOrganizations
     * call, so a refresh replaces the rows instead of stacking a second copy under the first.
     */
    private LinearLayout invitationContainer;
    private TextView processCountText;
    /**
     * Receives one card per entry of displayedMemberships. renderMemberships clears it and refills
     * it on every render while the fragment is added.
     */
    private LinearLayout processContainer;

    private TextView activeCountText;
    private LinearLayout activeContainer;
    /**
     * Opens the expired list. Only categorizeMemberships and showEmptyState change its visibility,
     * and each sets it to VISIBLE only when expiredMemberships holds at least one entry.
     */
    private TextView disabledMembershipsButton;

    /**
     * Holds the invitation response from the last successful loadOrganizations call and is null
     * before that. A failed call keeps the previous value. loadMemberships and
     * categorizeMemberships both check it before showing an empty state, so invitation rows never
     * sit under an empty-state message.
     */
    private List<Organization> invitationOrganizations;
    /**
     * Stores the membership response in loadMemberships just before categorization walks it. Each
     * Organization carries its own membershipList, and every Membership in that list becomes one
     * entry.
     */
    private List<Organization> membershipOrganizations;
    /**
     * Lists the cards that are actually drawn, in this order: awaiting payment, draft, pending,
     * then active. Expired entries never enter it; they are reached only through the expired-list
     * button.
     */
    private List<MyMembershipListObj> displayedMemberships;
    /**
     * The category lists are rebuilt from scratch on every categorizeMemberships call. An entry
     * lands in at most one of them. An entry whose status strings match no branch lands in none
     * and is neither drawn nor listed.
     */
    private List<MyMembershipListObj> activeMemberships;
    private List<MyMembershipListObj> draftMemberships;
    private List<MyMembershipListObj> awaitingPaymentMemberships;
    private List<MyMembershipListObj> pendingMemberships;
    /**
     * Handed to MyMembershipActivity.showMemberships by the expired-list button. It is null until
     * the first categorization, so a tap before any membership load passes null.
     */
    private ArrayList<MyMembershipListObj> expiredMemberships;
    private SmartRefreshLayout refreshLayout;

    /**
     * Built in initViews, once the fragment is attached, from the signed-in user's id. A user id
     * of 42 gives the path "/goto/user-42.png". Every card and the QR dialog entry points use this
     * same value.
     */
    String qrCodeUrl;
    /**
     * The saturation is set to 0.1 in initViews, and greyColorFilter is built from the matrix
     * there. For ColorMatrix.setSaturation, 0 gives full greyscale and 1 leaves colours unchanged,
     * so 0.1 keeps a faint trace of colour on the logo and icon of ended cards.
     */
    ColorMatrix greyColorMatrix = new ColorMatrix();
    ColorMatrixColorFilter greyColorFilter;



    /**
     * Takes no arguments. All the data comes from network requests that run once the view exists.
     */
    public static MyMembershipFragment2 newInstance() {
        return new MyMembershipFragment2();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_membership;
    }

    @Override
    protected void initViews(View view) {
        // Requires getUser() to return a non-null user at view creation. The path goes through
        // ImageUrls.getSizedImageUrl, and its result, not the raw path, is what Picasso later
        // loads into the big QR views.
        qrCodeUrl = ImageUrls.getSizedImageUrl(activity,"/goto/user-" + AppPreferences.getInstance(getActivity()).getUser().id + ".png");
        // Runs before the filter is built on the next line, so the filter carries the reduced
        // saturation. Every ended card in renderMemberships depends on greyColorFilter being
        // non-null by then.
        greyColorMatrix.setSaturation(0.1f);
        greyColorFilter = new ColorMatrixColorFilter(greyColorMatrix);


        // Tints the host activity's toolbar and title with this screen's colours while the
        // fragment is shown.
        activity.setToolbarColor(ContextCompat.getColor(activity, R.color.bg_membership_card));
        activity.setToolbarTitleColor(ContextCompat.getColor(activity, R.color.eb_col_7));

        invitationContainer = (LinearLayout) view.findViewById(R.id.linearlayout_invitation);



        processCountText = (TextView) view.findViewById(R.id.txt_membership_process_count);
        processContainer = (LinearLayout) view.findViewById(R.id.linearlayout_process);

        activeCountText = (TextView) view.findViewById(R.id.txt_membership_active_count);
        activeContainer = (LinearLayout) view.findViewById(R.id.linearlayout_active);
        disabledMembershipsButton = (TextView) view.findViewById(R.id.btn_disabled_memberships);
        // The anonymous listener reads expiredMemberships when the tap happens, not when it is
        // registered, so each tap passes the list from the latest categorization.
        disabledMembershipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyMembershipActivity)getActivity()).showMemberships(expiredMemberships);
            }
        });
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Turns off load-more, so only pull-down refresh is wired to this layout.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout){
                // Calls loadOrganizations directly, so a refresh skips loadData's network check
                // and its offline error state. A failed request just ends the refresh through the
                // onError paths.
                loadOrganizations();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, because the activity's toolbar may have been changed
        // while another screen was in front.
        activity.setToolbarTitle(getString(R.string.me_membership));

        // Runs on every resume, including returns from the detail, payment and invitation screens,
        // so status changes made there appear without a manual refresh.
        loadData();
    }

    /**
     * First step of every load: fetch invitations, then always chain to loadMemberships, both
     * after success and after an error. On success the chain continues only while isAdded() is true;
     * otherwise loadMemberships is not called.
     */
    private void loadOrganizations(){
        // Clears the rows before the request starts, so stale invitations vanish at once, even if
        // the request later fails.
        invitationContainer.removeAllViews();

        MembershipInvitationRequest.create(activity, new ResponseCallback<List<Organization>>() {
            @Override
            public void onStart() {
                // During a pull-to-refresh the refresh header already shows activity, so the
                // separate progress indicator is shown only for loads started by onResume or
                // retry. loadMemberships stops both of them.
                if (!refreshLayout.isRefreshing()) {
                    showProgress();
                }
            }

            @Override
            public void onSuccess(List<Organization> result) {
                // A result that arrives after the fragment is detached is dropped, because
                // getString and the views need an attached fragment. In that case loadMemberships
                // is not reached, so the indicators are left to the fragment's teardown.
                if (isAdded()){
                    invitationOrganizations = result;

                    // With no invitations, nothing here touches the container's visibility, so it
                    // keeps whatever state it already had.
                    if (invitationOrganizations.size() > 0 ){
                        invitationContainer.setVisibility(View.VISIBLE);

                        for (int i = 0 ; i < invitationOrganizations.size(); i ++){
                            final Organization organization = invitationOrganizations.get(i);

                            // One row is drawn per invitation, not per organization. An
                            // organization with two invitations yields two rows with the same
                            // name, and one with a null or empty list yields none.
                            if (organization.membershipInvitationList != null && organization.membershipInvitationList.size() > 0){

                                for (int j = 0 ; j < organization.membershipInvitationList.size(); j++){
                                    final MembershipInvitation invitation = organization.membershipInvitationList.get(j);

                                    View itemView = LayoutInflater.from(activity).inflate(R.layout.item_member_profile_list, null);
                                    invitationContainer.addView(itemView);
                                    TextView orgName = itemView.findViewById(R.id.tv_org_name);
                                    TextView completeProfile = itemView.findViewById(R.id.tv_complete_member_profile);

                                    // Inserts the organization name into a format string resource
                                    // to build the row title.
                                    orgName.setText(String.format(getString(R.string.orgnization_name_of_sollerix),organization.name));

                                    completeProfile.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Each row captures its own invitation and
                                            // organization. The invitation's membershipId, the
                                            // organization id and the verificationCode become
                                            // parts of the web page path that openInvitation
                                            // opens.
                                            openInvitation(invitation.membershipId, organization.id, invitation.verificationCode);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    // Memberships are requested only after invitation rows exist, so the
                    // empty-state checks in loadMemberships and categorizeMemberships can see the
                    // fresh invitationOrganizations.
                    loadMemberships();
                }

            }

            @Override
            public void onError(String message, int errorCode) {
                // A failed invitation request still loads memberships. invitationOrganizations
                // keeps what the last success stored, which is null on a first load, and that
                // value steers the empty-state checks that follow.
                loadMemberships();
            }
        }).enqueue();

    }



    /**
     * Second step of a full load; processRenewal also calls it on its own after a successful
     * renewal. It stores the response and either builds the cards or, when the response is null or
     * empty and there are no invitations, shows the totally-empty state. Success and error both
     * stop the refresh header and the progress indicator.
     */
    private void loadMemberships(){
        MyMembershipListRequest.create(activity, new ResponseCallback<List<Organization>>() {
            // Nothing is shown here, because loadOrganizations has already started the progress
            // indicator or refresh header, or processRenewal has opened its progress dialog.
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<Organization> result) {
                membershipOrganizations = result;

                // A response with one organization holding two memberships goes on to
                // categorization. An empty response with no invitations shows
                // showEmptyState(true). An empty response with invitations leaves only the
                // invitation rows on screen.
                if (result != null && result.size() > 0) {
                    buildMembershipList();
                }else{
                    if (invitationOrganizations == null || invitationOrganizations.size() == 0){
                        showEmptyState(true);
                    }

                }

                // Runs on both branches above, so the refresh header and the progress indicator
                // stop whether or not cards were built.
                refreshLayout.finishRefresh();
                hideProgress();
            }

            @Override
            public void onError(String message, int errorCode) {
                // On failure the cards from the previous load stay on screen. Only the indicators
                // are stopped, and no error state is shown.
                refreshLayout.finishRefresh();
                hideProgress();
            }
        }).send();

    }

    /**
     * Reached only from loadMemberships when the response is non-empty. It hands off to
     * categorizeMemberships, which builds its own entries directly from membershipOrganizations.
     */
    private void buildMembershipList(){
        List<MyMembershipListObj> list = new ArrayList<>();

        for (Organization organization : membershipOrganizations) {
            for (Membership membership : organization.membershipList) {
                MyMembershipListObj myMembershipListObj = new MyMembershipListObj();
                myMembershipListObj.orgId = organization.id;
                myMembershipListObj.orgName = organization.name;
                myMembershipListObj.membership = membership;
                list.add(myMembershipListObj);
            }
        }
        categorizeMemberships();
    }

    /**
     * A card tap opens the detail screen with three extras. org_logo is the organization logoUrl
     * that categorizeMemberships copied onto the entry; buildMembershipList does not set it.
     */
    private void openMembershipDetail(MyMembershipListObj myMembershipListObj){
        Intent intent = new Intent();
        intent.putExtra("membership_id", myMembershipListObj.membership.id);
        intent.putExtra("org_id", myMembershipListObj.orgId);
        intent.putExtra("org_logo", myMembershipListObj.orgLogo);
        intent.setClass(activity, MembershipDetailActivity.class);
        activity.startActivity(intent);
    }


    private void showRenewDialog(final MyMembershipListObj myMembershipListObj){
        String msg = getResources().getString(R.string.membership_renew_no_need_approval);

        // Only the message text depends on approvalRequired. Either way, Yes leads to the same
        // processRenewal call.
        if (myMembershipListObj.membership.membershipType.approvalRequired){
            msg = getResources().getString(R.string.membership_renew_need_approval);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // renew is non-null here, because this dialog is reached only through
                // setRenewButton, which renderMemberships calls only inside the branch for renewal
                // status Draft.
                processRenewal(myMembershipListObj.membership.renew.id);
            }
        });
        // A null listener on the cancel button just dismisses the dialog, with no request sent.
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.create().show();
    }

    /**
     * Sends the renewal confirmation for the given renewal id, with a progress dialog up while the
     * request runs.
     */
    private void processRenewal(long id){
        RenewalConfirmationListRequest.create(id, activity, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                // Uses the activity's modal progress dialog, not the fragment's indicator, so the
                // card list stays visible behind it.
                activity.showProgressDialog(getString(R.string.progress_dialog_msg_processing));
            }

            @Override
            public void onSuccess(String result) {
                activity.hideProgressDialog();

                // Only memberships are reloaded; the invitation rows stay as they are. The new
                // renewal status normally moves the card into another category on the next render.
                loadMemberships();
            }

            @Override
            public void onError(String message, int errorCode) {
                // On failure the dialog closes and no reload happens, so the card keeps its Renew
                // button for another attempt.
                activity.hideProgressDialog();
            }
        }).send();
    }

    private void openPaymentDetails(MyMembershipListObj myMembershipListObj){
        // Builds the payment page path from two ids: membership id 7 with renewal id 3 gives
        // "/membership/7/renew/3/payment-details/". renew is non-null here, because setPayButton
        // is wired only in the AwaitingPayment and AwaitingOfflinePaymentValidation branches.
        String url = String.format("/membership/%s/renew/%s/payment-details/", myMembershipListObj.membership.id, myMembershipListObj.membership.renew.id);
        Bundle bundle = new Bundle();
        // has_token, org_id and redirect_url are the same three keys that openInvitation sends to
        // EBWebviewActivity; only the path differs.
        bundle.putBoolean("has_token", true);
        bundle.putLong("org_id", myMembershipListObj.orgId);
        bundle.putString("redirect_url", url);
        Intent intent = new Intent(activity, EBWebviewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }



    /**
     * Sorts every membership of every organization into exactly one category list, or into none,
     * by its renewal status first and its membership status second. It then assembles
     * displayedMemberships, shows the expired button when needed, picks the no-active empty state,
     * and renders the cards.
     */
    private void categorizeMemberships(){
        // Fresh lists on every call mean a reload replaces the categories instead of adding to
        // them. Click listeners from the last render keep pointing at the entries they captured.
        activeMemberships = new ArrayList<>();
        displayedMemberships = new ArrayList<>();
        draftMemberships = new ArrayList<>();
        awaitingPaymentMemberships = new ArrayList<>();
        pendingMemberships = new ArrayList<>();
        expiredMemberships = new ArrayList<>();

        for (Organization organization : membershipOrganizations) {

            for (Membership membership : organization.membershipList) {

                MyMembershipListObj myMembershipListObj = new MyMembershipListObj();
                myMembershipListObj.orgId = organization.id;
                myMembershipListObj.orgName = organization.name;
                myMembershipListObj.membership = membership;
                // This is the only place orgLogo is set. Both the card logo and the detail-screen
                // extra read it from here.
                myMembershipListObj.orgLogo = organization.logoUrl;

                // Without a renewal, the live statuses Active, SoonExpired and GracePeriod count
                // as active, and the ended statuses Expired, Canceled and Recycled count as
                // expired. Any other status string is skipped.
                if (membership.renew == null) {

                    if (membership.status.equals("Active")) {
                        activeMemberships.add(myMembershipListObj);
                    } else if (membership.status.equals("SoonExpired")) {
                        activeMemberships.add(myMembershipListObj);
                    } else if (membership.status.equals("GracePeriod")) {
                        activeMemberships.add(myMembershipListObj);
                    } else if (membership.status.equals("Expired")) {
                        expiredMemberships.add(myMembershipListObj);
                    } else if (membership.status.equals("Canceled")) {
                        expiredMemberships.add(myMembershipListObj);
                    } else if (membership.status.equals("Recycled")) {
                        expiredMemberships.add(myMembershipListObj);
                    }
                } else {
                    // For a Draft renewal, live memberships go to draft, where the card later
                    // offers Renew, and ended ones go to expired.
                    if (membership.renew.status.equals("Draft")) {

                        if (membership.status.equals("Active")) {
                            draftMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("SoonExpired")) {
                            draftMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("GracePeriod")) {
                            draftMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("Expired")) {
                            expiredMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("Canceled")) {
                            expiredMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("Recycled")) {
                            expiredMemberships.add(myMembershipListObj);
                        }
                    } else if (membership.renew.status.equals("AwaitingApproval")) {
                        pendingMemberships.add(myMembershipListObj);
                    } else if (membership.renew.status.equals("AwaitingPayment")) {
                        awaitingPaymentMemberships.add(myMembershipListObj);
                    } else if (membership.renew.status.equals("AwaitingOfflinePaymentValidation")) {
                        awaitingPaymentMemberships.add(myMembershipListObj);
                    } else if (membership.renew.status.equals("Declined")) {
                        if (membership.status.equals("Active")) {
                            activeMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("SoonExpired")) {
                            pendingMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("GracePeriod")) {
                            pendingMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("Expired")) {
                            expiredMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("Canceled")) {
                            expiredMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("Recycled")) {
                            expiredMemberships.add(myMembershipListObj);
                        }
                    } else if (membership.renew.status.equals("Canceled")) {
                        if (membership.status.equals("Active")) {
                            activeMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("SoonExpired")) {
                            pendingMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("GracePeriod")) {
                            pendingMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("Expired")) {
                            expiredMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("Canceled")) {
                            expiredMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("Recycled")) {
                            expiredMemberships.add(myMembershipListObj);
                        }
                    } else if (membership.renew.status.equals("Completed")) {
                        if (membership.status.equals("Active")) {
                            activeMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("SoonExpired")) {
                            pendingMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("GracePeriod")) {
                            pendingMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("Expired")) {
                            expiredMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("Canceled")) {
                            expiredMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("Recycled")) {
                            expiredMemberships.add(myMembershipListObj);
                        }
                    } else if (membership.renew.status.equals("Recycled")) {
                        if (membership.status.equals("Active")) {
                            activeMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("SoonExpired")) {
                            pendingMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("GracePeriod")) {
                            pendingMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("Expired")) {
                            expiredMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("Canceled")) {
                            expiredMemberships.add(myMembershipListObj);
                        } else if (membership.status.equals("Recycled")) {
                            expiredMemberships.add(myMembershipListObj);
                        }
                    }
                }
            }
        }

        // The order of these adds sets the on-screen order: awaiting payment first, then draft,
        // then pending, with active entries appended last below.
        displayedMemberships.addAll(awaitingPaymentMemberships);
        displayedMemberships.addAll(draftMemberships);
        displayedMemberships.addAll(pendingMemberships);

        // The button appears as soon as one membership is expired, even when other cards are also
        // drawn.
        if (expiredMemberships != null && expiredMemberships.size() > 0){
            disabledMembershipsButton.setVisibility(View.VISIBLE);
        }

        // Active entries come after every entry still waiting on some action, so those stay at the
        // top.
        if (activeMemberships.size() > 0){
            displayedMemberships.addAll(activeMemberships);
        }

        // Two expired memberships, nothing else and no invitations give the "no active
        // memberships" state, while the expired button stays reachable. With even one invitation
        // the state is skipped, so the invitation rows remain visible.
        if (displayedMemberships.size() == 0 && expiredMemberships.size() > 0
                && (invitationOrganizations == null || invitationOrganizations.size() == 0)){
            showEmptyState(false);
        }

        // Runs even when the empty state was just shown, so renderMemberships still clears the
        // container.
        renderMemberships();
    }

    /**
     * Draws one card per displayedMemberships entry. A card's look comes from the pair of renewal
     * status and membership status: the status line, an optional renewal line, a big or small QR
     * image, a Renew or Pay button, the ended label and the grey filter. Views that a branch does
     * not touch keep the defaults from the item layout.
     */
    private void renderMemberships(){

        // The container is only ever made visible here. An empty list leaves its visibility as it
        // was.
        if (displayedMemberships  != null && displayedMemberships.size() > 0){
            processContainer.setVisibility(View.VISIBLE);

        }

        // The container is cleared and rebuilt only while isAdded() is true.
        if (isAdded()){
            processContainer.removeAllViews();



            for (int i = 0; i < displayedMemberships.size(); i++) {
                View itemView = LayoutInflater.from(activity).inflate(R.layout.item_my_membership, null);
                processContainer.addView(itemView);

                ImageView imgOrgLogo = (ImageView) itemView.findViewById(R.id.img_org_logo);
                TextView txtUserName = (TextView) itemView.findViewById(R.id.txt_user_name);
                TextView txtOrgName = (TextView) itemView.findViewById(R.id.txt_org_name);
                AutoSplitTextView memberhsipTitle = (AutoSplitTextView) itemView.findViewById(R.id.txt_membership_title);
                ImageView imgMembership = (ImageView) itemView.findViewById(R.id.img_membership_icon);
                TextView txtRenewStatus = (TextView) itemView.findViewById(R.id.txt_renew_status);
                TextView txtMembershipStatus = (TextView) itemView.findViewById(R.id.txt_membership_status);
                ImageView imgQrBig = (ImageView) itemView.findViewById(R.id.img_qr_big);
                ImageView imgQrSmall = (ImageView) itemView.findViewById(R.id.img_qr_small);
                TextView txtMemberEnded = (TextView) itemView.findViewById(R.id.txt_membership_expired);
                TextView txtRenewButton = (TextView) itemView.findViewById(R.id.txt_btn_renew);

                // Declared final so that the click listeners below capture this card's own entry
                // and not the loop index.
                final MyMembershipListObj myMembershipListObj = displayedMemberships.get(i);

                // May be null, which sends the card to the no-renewal layout at the end of this
                // method.
                MembershipRenew membershipRenew = myMembershipListObj.membership.renew;

                // The same default logo serves as placeholder and error image, so a slow or
                // failing logo load still leaves a logo-sized image in place.
                Picasso.with(activity)
                        .load(myMembershipListObj.orgLogo)
                        .placeholder(R.drawable.ic_default_company_logo)
                        .error(R.drawable.ic_default_company_logo)
                        .into(imgOrgLogo);

                // Both texts come from the memberList entry whose userId matches the signed-in
                // user. They are empty strings when no entry matches.
                txtUserName.setText(getMemberName(myMembershipListObj.membership));

                txtOrgName.setText(getMemberCompanyName(myMembershipListObj.membership));

                memberhsipTitle.setText(myMembershipListObj.membership.membershipType.title);

                // The whole card row opens the detail screen. The QR image and the Renew and Pay
                // buttons set their own listeners, so taps on them do not reach this one.
                itemView.findViewById(R.id.linearlayout_membership_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMembershipDetail(myMembershipListObj);
                    }
                });

                // The renewal table below is used only when renew, its status and the membership
                // status are all non-null. Otherwise the layout after the final else is used, so a
                // renewal with a null status is drawn as if there were none.
                if (membershipRenew != null && membershipRenew.status != null && myMembershipListObj.membership.status != null){
                    // For a Draft renewal, live memberships get a status line, the small QR and a
                    // Renew button. Ended ones are greyed and marked ended, and get no QR and no
                    // button.
                    if (membershipRenew.status.equals("Draft")) {

                        if (myMembershipListObj.membership.status.equals("Active")) {

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            // In this method, live validity lines use eb_col_8, countdown lines
                            // and waiting notices use eb_col_38, and ended or refused states use
                            // eb_col_15.
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_8, true);

                            // qr code
                            setQrCode(imgQrSmall, false);

                            // renew button
                            setRenewButton(txtRenewButton, getActivity().getString(R.string.org_home_renew), myMembershipListObj);
                        } else if (myMembershipListObj.membership.status.equals("SoonExpired")) {
                            // status
                            String statusText = almostExpiredText(myMembershipListObj.membership.endDate);
                            // almostExpiredText counts the days left until endDate, so the line
                            // shows a number that drops by one each day the card is redrawn.
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            setQrCode(imgQrSmall, false);

                            // renew button
                            setRenewButton(txtRenewButton, getActivity().getString(R.string.org_home_renew), myMembershipListObj);
                        } else if (myMembershipListObj.membership.status.equals("GracePeriod")) {
                            // status
                            String statusText = gracePeriodLeftText(myMembershipListObj.membership.endDate, myMembershipListObj.membership.membershipType.gracePeriod);
                            // gracePeriodLeftText adds the membership type's grace period to the
                            // days until endDate, so this line can stay positive after endDate has
                            // passed.
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            setQrCode(imgQrSmall, false);

                            // renew button
                            setRenewButton(txtRenewButton, getActivity().getString(R.string.org_home_renew), myMembershipListObj);
                        } else if (myMembershipListObj.membership.status.equals("Expired")) {

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            // Both images are greyed, but the QR and button views are left
                            // untouched, so they stay as the item layout declares them.
                            imgMembership.setColorFilter(greyColorFilter);


                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // member ended
                            txtMemberEnded.setVisibility(View.VISIBLE);
                        } else if (myMembershipListObj.membership.status.equals("Canceled")) {
                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                            //  status

                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // member ended
                            txtMemberEnded.setVisibility(View.VISIBLE);
                        } else if (myMembershipListObj.membership.status.equals("Recycled")) {
                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                            // member ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);
                        }

                    } else if (membershipRenew.status.equals("AwaitingApproval")) {

                        if (myMembershipListObj.membership.status.equals("Active")) {
                            // renew status
                            String txtRenewStatusText = getActivity().getString(R.string.membership_waiting_for_approval);
                            // txtRenewStatus is a separate line from the membership status, so a
                            // card can show both a renewal notice and a validity or countdown
                            // text.
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_38, true);

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_8, true);

                            // qr code
                            setQrCode(imgQrBig, true);
                        } else if (myMembershipListObj.membership.status.equals("SoonExpired")) {
                            // renew status
                            String txtRenewStatusText = getActivity().getString(R.string.membership_waiting_for_approval);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_38, true);

                            // status
                            String statusText = almostExpiredText(myMembershipListObj.membership.endDate);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            setQrCode(imgQrBig, true);
                        } else if (myMembershipListObj.membership.status.equals("GracePeriod")) {
                            // renew status
                            String txtRenewStatusText = getActivity().getString(R.string.membership_waiting_for_approval);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_38, true);
                            // status
                            String statusText = gracePeriodLeftText(myMembershipListObj.membership.endDate, myMembershipListObj.membership.membershipType.gracePeriod);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            setQrCode(imgQrBig, true);
                        } else if (myMembershipListObj.membership.status.equals("Expired")) {
                            // renew status
                            String txtRenewStatusText = getActivity().getString(R.string.membership_waiting_for_approval);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_38, true);
                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);
                            // mwmber ended
                            txtMemberEnded.setVisibility(View.VISIBLE);
                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                        } else if (myMembershipListObj.membership.status.equals("Canceled")) {
                            // renew status
                            String txtRenewStatusText = getActivity().getString(R.string.membership_waiting_for_approval);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_38, true);
                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);
                            // mwmber ended
                            txtMemberEnded.setVisibility(View.VISIBLE);
                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                        } else if (myMembershipListObj.membership.status.equals("Recycled")) {
                            // renew status
                            String txtRenewStatusText = getActivity().getString(R.string.membership_waiting_for_approval);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_38, true);
                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);
                            // mwmber ended
                            txtMemberEnded.setVisibility(View.VISIBLE);
                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                        }

                    } else if (membershipRenew.status.equals("AwaitingPayment") || membershipRenew.status.equals("AwaitingOfflinePaymentValidation")) {

                        if (myMembershipListObj.membership.status.equals("Active")) {

                            // renew status
                            String txtRenewStatusText = getActivity().getString(R.string.membership_waiting_for_payment);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_38, true);

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_8, true);

                            // qr code
                            setQrCode(imgQrSmall, false);

                            // pay button
                            setPayButton(txtRenewButton, getActivity().getString(R.string.org_home_pay_now), myMembershipListObj);
                        } else if (myMembershipListObj.membership.status.equals("SoonExpired")) {
                            // renew status
                            String txtRenewStatusText = getActivity().getString(R.string.membership_waiting_for_payment);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_38, true);

                            // status
                            String statusText = almostExpiredText(myMembershipListObj.membership.endDate);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            setQrCode(imgQrSmall, false);

                            // pay button
                            setPayButton(txtRenewButton, getActivity().getString(R.string.org_home_pay_now), myMembershipListObj);
                        } else if (myMembershipListObj.membership.status.equals("GracePeriod")) {
                            // renew status
                            String txtRenewStatusText = getActivity().getString(R.string.membership_waiting_for_payment);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_38, true);
                            // status
                            String statusText = gracePeriodLeftText(myMembershipListObj.membership.endDate, myMembershipListObj.membership.membershipType.gracePeriod);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            setQrCode(imgQrSmall, false);

                            // pay button
                            setPayButton(txtRenewButton, getActivity().getString(R.string.org_home_pay_now), myMembershipListObj);
                        } else if (myMembershipListObj.membership.status.equals("Expired")) {
                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // renew status
                            String txtRenewStatusText = getActivity().getString(R.string.membership_waiting_for_payment);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_38, true);

                            // mwmber ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // pay button
                            setPayButton(txtRenewButton, getActivity().getString(R.string.org_home_pay_now), myMembershipListObj);

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);

                        } else if (myMembershipListObj.membership.status.equals("Canceled")) {
                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // renew status
                            String txtRenewStatusText = getActivity().getString(R.string.membership_waiting_for_payment);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_38, true);

                            // mwmber ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // pay button
                            setPayButton(txtRenewButton, getActivity().getString(R.string.org_home_pay_now), myMembershipListObj);

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);


                        } else if (myMembershipListObj.membership.status.equals("Recycled")) {
                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // renew status
                            String txtRenewStatusText = getActivity().getString(R.string.membership_waiting_for_payment);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_38, true);

                            // mwmber ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // pay button
                            setPayButton(txtRenewButton, getActivity().getString(R.string.org_home_pay_now), myMembershipListObj);

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);

                        }

                    } else if (membershipRenew.status.equals("Declined")) {
                        if (myMembershipListObj.membership.status.equals("Active")) {
                            // renew status
                            String txtRenewStatusText = getActivity().getString(R.string.renewal_been_declined);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_15, true);

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_8, true);

                            // qr code
                            setQrCode(imgQrBig, true);
                        } else if (myMembershipListObj.membership.status.equals("SoonExpired")) {
                            // status
                            String txtRenewStatusText = getActivity().getString(R.string.renewal_been_declined);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_15, true);

                            // status
                            String statusText = almostExpiredText(myMembershipListObj.membership.endDate);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            setQrCode(imgQrBig, true);
                        } else if (myMembershipListObj.membership.status.equals("GracePeriod")) {
                            // status
                            String txtRenewStatusText = getActivity().getString(R.string.renewal_been_declined);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_15, true);

                            // status
                            String statusText = gracePeriodLeftText(myMembershipListObj.membership.endDate, myMembershipListObj.membership.membershipType.gracePeriod);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            setQrCode(imgQrBig, true);
                        } else if (myMembershipListObj.membership.status.equals("Expired")) {
                            // status
                            String txtRenewStatusText = getActivity().getString(R.string.renewal_been_declined);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_15, true);

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // member ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                        } else if (myMembershipListObj.membership.status.equals("Canceled")) {
                            // status
                            String txtRenewStatusText = getActivity().getString(R.string.renewal_been_declined);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_15, true);

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // member ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                        } else if (myMembershipListObj.membership.status.equals("Recycled")) {
                            // status
                            String txtRenewStatusText = getActivity().getString(R.string.renewal_been_declined);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_15, true);

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // member ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                        }

                    } else if (membershipRenew.status.equals("Canceled")) {
                        if (myMembershipListObj.membership.status.equals("Active")) {
                            // status
                            String txtRenewStatusText = getActivity().getString(R.string.renewal_been_cancel);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_15, true);

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_8, true);

                            // qr code
                            setQrCode(imgQrBig, true);
                        } else if (myMembershipListObj.membership.status.equals("SoonExpired")) {
                            // status
                            String txtRenewStatusText = getActivity().getString(R.string.renewal_been_cancel);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_15, true);

                            // status
                            String statusText = almostExpiredText(myMembershipListObj.membership.endDate);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            setQrCode(imgQrBig, true);
                        } else if (myMembershipListObj.membership.status.equals("GracePeriod")) {
                            // status
                            String txtRenewStatusText = getActivity().getString(R.string.renewal_been_cancel);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_15, true);

                            // status
                            String statusText = gracePeriodLeftText(myMembershipListObj.membership.endDate, myMembershipListObj.membership.membershipType.gracePeriod);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            setQrCode(imgQrBig, true);
                        } else if (myMembershipListObj.membership.status.equals("Expired")) {
                            // status
                            String txtRenewStatusText = getActivity().getString(R.string.renewal_been_cancel);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_15, true);

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // member ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                        } else if (myMembershipListObj.membership.status.equals("Canceled")) {
                            // status
                            String txtRenewStatusText = getActivity().getString(R.string.renewal_been_cancel);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_15, true);

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // member ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                        } else if (myMembershipListObj.membership.status.equals("Recycled")) {
                            // status
                            String txtRenewStatusText = getActivity().getString(R.string.renewal_been_cancel);
                            setStatusText(txtRenewStatus, txtRenewStatusText, R.color.eb_col_15, true);

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // member ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                        }

                    } else if (membershipRenew.status.equals("Completed")) {
                        if (myMembershipListObj.membership.status.equals("Active")) {

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_8, true);

                            // qr code
                            setQrCode(imgQrBig, true);

                        } else if (myMembershipListObj.membership.status.equals("SoonExpired")) {

                            // status
                            String statusText = almostExpiredText(myMembershipListObj.membership.endDate);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            setQrCode(imgQrBig, true);
                        } else if (myMembershipListObj.membership.status.equals("GracePeriod")) {

                            // status
                            String statusText = gracePeriodLeftText(myMembershipListObj.membership.endDate, myMembershipListObj.membership.membershipType.gracePeriod);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            setQrCode(imgQrBig, true);
                        } else if (myMembershipListObj.membership.status.equals("Expired")) {

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // member ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                        } else if (myMembershipListObj.membership.status.equals("Canceled")) {

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // member ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                        } else if (myMembershipListObj.membership.status.equals("Recycled")) {

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // member ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                        }

                    } else if (membershipRenew.status.equals("Recycled")) {
                        if (myMembershipListObj.membership.status.equals("Active")) {

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_8, true);

                            // qr code
                            setQrCode(imgQrBig, true);

                        } else if (myMembershipListObj.membership.status.equals("SoonExpired")) {

                            // status
                            String statusText = almostExpiredText(myMembershipListObj.membership.endDate);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            setQrCode(imgQrBig, true);
                        } else if (myMembershipListObj.membership.status.equals("GracePeriod")) {

                            // status
                            String statusText = gracePeriodLeftText(myMembershipListObj.membership.endDate, myMembershipListObj.membership.membershipType.gracePeriod);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            setQrCode(imgQrBig, true);
                        } else if (myMembershipListObj.membership.status.equals("Expired")) {

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // member ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                        } else if (myMembershipListObj.membership.status.equals("Canceled")) {

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // member ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                        } else if (myMembershipListObj.membership.status.equals("Recycled")) {

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                            // member ended
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // color image to grey
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                        }

                    }
                }else{

                    // A null membership status leaves the card with only its logo, names and
                    // title.
                    if (myMembershipListObj.membership.status != null){

                        // With no renewal there is no renewal notice, so the line is hidden
                        // instead of keeping its layout default.
                        txtRenewStatus.setVisibility(View.GONE);

                        if (myMembershipListObj.membership.status.equals("Active")) {

                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_8, true);

                            // qr code
                            imgQrBig.setVisibility(View.VISIBLE);
                            // Loads the big QR exactly as setQrCode does with isBig true: a
                            // progress placeholder while loading, a failure image on error, and a
                            // tap that opens QrCodeDialog.
                            Picasso.with(getActivity())
                                    .load(qrCodeUrl)
                                    .placeholder(R.drawable.progress_qr_code)
                                    .error(R.drawable.ic_qr_code_failed)
                                    .into(imgQrBig);

                            imgQrBig.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new QrCodeDialog(activity, R.style.CustomDialogStyle).show();

                                }
                            });

                        } else if (myMembershipListObj.membership.status.equals("SoonExpired")) {

                            // status
                            String statusText = almostExpiredText(myMembershipListObj.membership.endDate);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            imgQrBig.setVisibility(View.VISIBLE);
                            Picasso.with(getActivity())
                                    .load(qrCodeUrl)
                                    .placeholder(R.drawable.progress_qr_code)
                                    .error(R.drawable.ic_qr_code_failed)
                                    .into(imgQrBig);
                            imgQrBig.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new QrCodeDialog(activity, R.style.CustomDialogStyle).show();

                                }
                            });
                        } else if (myMembershipListObj.membership.status.equals("GracePeriod")) {

                            // status
                            String statusText = gracePeriodLeftText(myMembershipListObj.membership.endDate, myMembershipListObj.membership.membershipType.gracePeriod);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_38, true);

                            // qr code
                            imgQrBig.setVisibility(View.VISIBLE);
                            Picasso.with(getActivity())
                                    .load(qrCodeUrl)
                                    .placeholder(R.drawable.progress_qr_code)
                                    .error(R.drawable.ic_qr_code_failed)
                                    .into(imgQrBig);

                            imgQrBig.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new QrCodeDialog(activity, R.style.CustomDialogStyle).show();

                                }
                            });
                        } else if (myMembershipListObj.membership.status.equals("Expired")) {

                            // Ended memberships with no renewal are greyed and marked ended, and
                            // get no QR.
                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);

                            txtMemberEnded.setVisibility(View.VISIBLE);
                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                        } else if (myMembershipListObj.membership.status.equals("Canceled")) {

                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                            txtMemberEnded.setVisibility(View.VISIBLE);
                            // status
                            String statusText = getValidityText(myMembershipListObj.membership);
                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);
                        } else if (myMembershipListObj.membership.status.equals("Recycled")) {

                            imgOrgLogo.setColorFilter(greyColorFilter);
                            imgMembership.setColorFilter(greyColorFilter);
                            txtMemberEnded.setVisibility(View.VISIBLE);

                            // status
                            String statusText;
                            // Unlike getValidityText, a start or end of 0 yields the
                            // not-determined text. A membership with a nonzero duration but
                            // endDate 0 shows not_determined instead of a formatted zero
                            // timestamp; a duration of 0 still shows the lifetime text first.
                            if (myMembershipListObj.membership.duration == 0) {
                                statusText = activity.getString(R.string.lifetime);
                            } else if (myMembershipListObj.membership.startDate != 0 && myMembershipListObj.membership.endDate != 0) {
                                statusText = CommonUtils.formatDateMillis(getActivity(), myMembershipListObj.membership.startDate) +
                                        " - " + CommonUtils.formatDateMillis(getActivity(), myMembershipListObj.membership.endDate);
                            } else {
                                statusText = activity.getString(R.string.not_determined);
                            }

                            setStatusText(txtMembershipStatus, statusText, R.color.eb_col_15, true);

                        }
                    }
                }

            }
        }
    }

    /**
     * Counts whole days from today to endDate. Both are taken as local dates in the device's
     * default time zone, so the time of day does not matter. An end date ten days ahead gives 10,
     * and an end date already passed gives a negative count.
     */
    private String almostExpiredText(long endDate){
        LocalDate end = new LocalDate(endDate);
        // The argument order (today, then end) makes future end dates positive. Swapping the
        // arguments would flip the sign of every countdown.
        int diff = Days.daysBetween(new LocalDate(), end).getDays();

        // The day count is turned into a String with "" + diff before it is inserted into the
        // format resource.
        String text = String.format(getString(R.string.membership_almost_expired), "" + diff);
        return text;
    }

    /**
     * Adds gracePeriod to the days left until endDate, treating it as a count of days. An end date
     * 3 days ago with gracePeriod 14 gives -3 + 14 = 11 days left.
     */
    private String gracePeriodLeftText(long endDate, int gracePeriod){
        LocalDate end = new LocalDate(endDate);

        int diff = Days.daysBetween(new LocalDate(), end).getDays() + gracePeriod;

        String text = String.format(getString(R.string.membership_grace_peirod_left), "" + diff);
        return text;
    }

    /**
     * true shows the "no memberships at all" message, false the "no active memberships" one. In
     * both cases the expired button is shown again if there is anything to list. Runs only while
     * isAdded() is true.
     */
    private void showEmptyState(boolean isTotallyEmpty) {
        if (isAdded()) {
            // statefulLayout is inherited from BaseFragment. Its colours are set to this screen's
            // card palette before the empty message is shown.
            statefulLayout.setColors(R.color.bg_membership_card, R.color.eb_col_7, R.color.eb_col_7);

            // Repeats the check from categorizeMemberships, because the totally-empty path from
            // loadMemberships never runs categorization.
            if (expiredMemberships != null && expiredMemberships.size() > 0){
                disabledMembershipsButton.setVisibility(View.VISIBLE);
            }

            // true comes from loadMemberships when no memberships and no invitations exist. false
            // comes from categorizeMemberships when only expired memberships exist.
            if ( isTotallyEmpty){
                showError(R.drawable.ic_no_my_membership, getActivity().getString(R.string.no_my_memberships), getActivity().getString(R.string.no_my_memberships_content));
            }else{
                showError(R.drawable.ic_no_my_membership, getActivity().getString(R.string.no_active_memberships), getActivity().getString(R.string.no_active_memberships_content));
            }

        }
    }

    /**
     * Every caller in this file passes visible true. The false path would hide the view and leave
     * its text and colour unchanged.
     */
    private void setStatusText(TextView textView, String statusText, int color, boolean visible){
        if (visible) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(statusText);
            // color must be a colour resource id, which ContextCompat.getColor resolves for the
            // current theme. Passing an already resolved colour int would be looked up as an id.
            textView.setTextColor(ContextCompat.getColor(getActivity(), color));
        }else{
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the given QR view visible and opens QrCodeDialog on tap. The image itself is loaded
     * only for the big variant.
     */
    private void setQrCode(ImageView imageViewQrCode, boolean isBig) {


        imageViewQrCode.setVisibility(View.VISIBLE);

        // For the small variant no image is loaded, so that view shows whatever image it already
        // has.
        if (isBig) {
            Picasso.with(getActivity())
                    .load(qrCodeUrl)
                    .placeholder(R.drawable.progress_qr_code)
                    .error(R.drawable.ic_qr_code_failed)
                    .into(imageViewQrCode);
        }

        // The dialog gets only the activity and a style, not this card's membership or qrCodeUrl,
        // so every QR view opens the same dialog.
        imageViewQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new QrCodeDialog(activity, R.style.CustomDialogStyle).show();

            }
        });
    }

    /**
     * Shows the Renew button and binds it to the card's own entry. A tap opens the confirmation
     * dialog instead of sending a request at once.
     */
    private void setRenewButton(TextView textView, String txt, final MyMembershipListObj myMembershipListObj){
        textView.setVisibility(View.VISIBLE);
        textView.setText(txt);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenewDialog(myMembershipListObj);
            }
        });
    }


    /**
     * Shows the Pay now button, which opens the payment web page for the captured entry.
     */
    private void setPayButton(TextView textView, String txt, final MyMembershipListObj myMembershipListObj){
        textView.setVisibility(View.VISIBLE);
        textView.setText(txt);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaymentDetails(myMembershipListObj);
            }
        });
    }

    /**
     * Walks the whole member list and keeps the last entry whose userId equals the signed-in
     * user's id. With members whose ids are 5 and 9 and a signed-in user of 9, it returns the
     * second member's first and last name joined by a space; with no match or no list it returns
     * "".
     */
    private String getMemberName(Membership membership) {
        String name = "";

        if (membership.memberList != null && membership.memberList.size() > 0) {
            for (int i = 0; i < membership.memberList.size(); i++) {
                // Reads the signed-in user from AppPreferences on every iteration, so the check
                // always compares against the current preferences.
                if (AppPreferences.getInstance(getActivity()).getUser().id == membership.memberList.get(i).userId) {
                    name = membership.memberList.get(i).firstName + " " + membership.memberList.get(i).lastName;
                }
            }
        }

        return name;
    }

    /**
     * Uses the same matching as getMemberName, but returns the matched entry's companyName, which
     * can itself be whatever the server sent.
     */
    private String getMemberCompanyName(Membership membership) {
        String name = "";

        if (membership.memberList != null && membership.memberList.size() > 0) {
            for (int i = 0; i < membership.memberList.size(); i++) {
                if (AppPreferences.getInstance(getActivity()).getUser().id == membership.memberList.get(i).userId) {
                    name = membership.memberList.get(i).companyName;
                }
            }
        }

        return name;
    }

    /**
     * A duration of 0 means lifetime. Any other duration shows "start - end", formatted by
     * CommonUtils.formatDateMillis, with no check for zero dates.
     */
    private String getValidityText(Membership membership){
        String statusText;

        if (membership.duration == 0) {
            statusText = activity.getString(R.string.lifetime);
        } else {
            statusText = CommonUtils.formatDateMillis(getActivity(), membership.startDate) +
                    " - " + CommonUtils.formatDateMillis(getActivity(), membership.endDate);
        }

        return statusText;

    }


    /**
     * Handles the retry button of the offline error state that loadData shows with this fragment
     * as its listener.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only a view with id R.id.stButton triggers a reload. Clicks from any other view are
        // ignored.
        if (i == R.id.stButton) {
            loadData();

        }
    }

    /**
     * Entry point for onResume and retry. It starts the chained load when a network is present and
     * shows the offline error state otherwise.
     */
    private void loadData() {
        if (CommonUtils.isNetworkConnected(activity)) {
            loadOrganizations();
        } else {
            statefulLayout.setColors(R.color.eb_col_7, R.color.eb_col_8, R.color.eb_col_15);
            // Passes this fragment as the button's listener, so the retry tap lands in onClick
            // above and runs loadData again.
            statefulLayout.showError(R.drawable.ic_no_network, getString(R.string.no_network_title), getString(R.string.no_network_content), this, getString(R.string.no_network_btn_txt));
        }
    }

    /**
     * Builds the invitation page path from the id and code. An id of 12 with code "abc" gives
     * "/membership/12/invitation/abc/details", which is sent with the organization id to
     * EBWebviewActivity.
     */
    private void openInvitation(int invitationId,long orgId, String code){

        String url = "/" + "membership" + "/" + invitationId + "/invitation"+"/" + code + "/details";
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_token", true);
        bundle.putLong("org_id", orgId);
        bundle.putString("redirect_url", url);

        Intent intent = new Intent(activity, EBWebviewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void setupData() {

    }
}
