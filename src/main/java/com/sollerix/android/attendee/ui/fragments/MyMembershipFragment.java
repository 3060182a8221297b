/*
 * Shows the signed-in user's memberships across organizations as a list of cards, grouped by where
 * each membership stands in its renewal. Each onResume sends a membership-list request. On success
 * the organizations are turned into per-membership entries, which are sorted into payment, draft,
 * attention and active buckets, joined in that order and rendered into processContainer. Each
 * card's texts, colours, grey filter, QR image and action button come from the pair of renewal
 * status and membership status. A Renew button leads through a confirmation dialog to a renewal
 * request, and a successful renewal reloads the whole list; a Pay now button opens a payment web
 * page. Tapping a card opens the edit screen unless the membership status is Expired.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.request.MyMembershipListRequest;
import com.sollerix.android.attendee.request.RenewalConfirmationListRequest;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.Membership;
import com.sollerix.android.attendee.models.MembershipRenew;
import com.sollerix.android.attendee.models.MyMembershipListObj;
import com.sollerix.android.attendee.models.Organization;
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity;
import com.sollerix.android.attendee.ui.activitiesKt.EditMembershipActivity;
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
 * Uses the inherited activity reference for toolbar styling, dialogs, request contexts and
 * starting other screens. The view fields below are filled in initViews and are read later, when a
 * response arrives and the cards are drawn.
 */
public class MyMembershipFragment extends BaseFragment {

    /**
     * Last organization list returned by the server, replaced on each successful load. Both
     * buildMemberList and categorizeMemberships walk it together with each organization's
     * membershipList.
     */
    private List<Organization> organizations;
    /**
     * Rebuilt from scratch in every categorizeMemberships pass. These lists hold wrappers that
     * pair one membership with its organization's id, name and logo, and each wrapper lands in at
     * most one of the four buckets.
     */
    private List<MyMembershipListObj> activeMemberships;
    /**
     * Concatenation of the four bucket lists in display order. It is the only list that
     * renderMemberships reads.
     */
    private List<MyMembershipListObj> displayedMemberships;
    private List<MyMembershipListObj> draftMemberships;
    private List<MyMembershipListObj> paymentMemberships;
    private List<MyMembershipListObj> attentionMemberships;
    private LinearLayout invitationContainer;
    private TextView processCountView;
    private LinearLayout processContainer;
    private TextView activeCountView;
    private LinearLayout activeContainer;
    /**
     * Built in initViews from colorMatrix and applied to the logo and icon of memberships whose
     * status is Expired, Canceled or Recycled. Card views are inflated anew on each render, so a
     * filter never carries over from one card to another.
     */
    ColorMatrixColorFilter greyFilter;
    /**
     * Pull-to-refresh and load-more are both turned off in initViews, so this layout only wraps
     * the content. Reloading happens through onResume instead.
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * Fixed in initViews, once the fragment is attached, from the user id held at that time. For
     * user id 7 the path before sizing is "/goto/user-7.png".
     */
    String qrUrl;
    /**
     * Kept as a field and reused. Each initViews call sets its saturation again before a new
     * filter is built from it.
     */
    ColorMatrix colorMatrix = new ColorMatrix();

    /**
     * Takes no arguments and sets no argument Bundle on the fragment; everything it shows is
     * fetched after it resumes.
     */
    public static MyMembershipFragment newInstance() {
        MyMembershipFragment fragment = new MyMembershipFragment();
        return fragment;
    }

    @Override
    protected void setupData() {

    }

    @Override
    protected void initViews (View view) {
        // The same qrUrl is loaded into every big QR image on every card, so all cards show the
        // user's own code rather than one per membership.
        qrUrl = ImageUrls.getSizedImageUrl(activity, "/goto/user-" + AppPreferences.getInstance(getActivity()).getUser().id + ".png");
        // Saturation 0.1 keeps a tenth of the colour. A value of 1 would leave the image unchanged
        // and 0 would make it fully grey.
        colorMatrix.setSaturation(0.1f);
        greyFilter = new ColorMatrixColorFilter(colorMatrix);

        // Toolbar colours are set once per view creation, while the toolbar title is set again on
        // each onResume.
        activity.setToolbarBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.bg_membership_card));
        activity.setToolbarTitleColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.eb_col_7));

        invitationContainer = (LinearLayout) view.findViewById(R.id.linearlayout_invitation);
        processCountView = (TextView)view.findViewById(R.id.txt_membership_process_count);
        processContainer = (LinearLayout) view.findViewById(R.id.linearlayout_process);
        activeCountView = (TextView)view.findViewById(R.id.txt_membership_active_count);
        activeContainer = (LinearLayout)view.findViewById(R.id.linearlayout_active);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);

        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the edit or payment screen reloads the list
        // and redraws every card.
        activity.setToolbarTitle(getString(R.string.select_memberships_to_edit));
        loadOrganizations();
    }

    /**
     * Sends the membership-list request with the activity as context. The callback keeps no state
     * of its own: it writes only the organizations field and then hands off to buildMemberList.
     */
    private void loadOrganizations () {
        MyMembershipListRequest.create(activity, new ResponseCallback<List<Organization>>(){

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<Organization> organizationList) {

                // Stored before the check, so a null or empty reply still replaces the previous
                // list. Rendering runs only for a non-empty list, so in that case the cards
                // already on screen stay as they were.
                organizations = organizationList;

                if (organizations != null && organizations.size() > 0) {
                    buildMemberList();
                }

                // Reached after any rendering, and onError does the same, so the progress state
                // ends however the request finished.
                hideProgress();
            }

            @Override
            public void onError(String message, int errorCode) {
                // Errors get no message and no retry: only the progress is ended, and the previous
                // cards stay on screen.
                hideProgress();
            }

        }).send();
    }

    /**
     * Walks every organization and its membershipList, wrapping each membership with the
     * organization's id and name. It then calls categorizeMemberships, which walks the same
     * organizations again to build the wrappers that are actually rendered. Each membershipList
     * must be non-null, since the for-each reads it directly.
     */
    private void buildMemberList () {
        List<MyMembershipListObj> list = new ArrayList<>();


        // collect every membership of each organization
        for (Organization org : organizations) {
            for (Membership mem : org.membershipList) {
                MyMembershipListObj obj = new MyMembershipListObj();
                obj.orgId = org.id;
                obj.orgName = org.name;
                obj.membership = mem;
                list.add(obj);
            }
        }

        categorizeMemberships();
    }

    /**
     * Expects membership.status to be non-null, since equals is called on it. Only the exact
     * status Expired shows the dialog; every other status, including Canceled and Recycled, opens
     * the edit screen.
     */
    private void onMembershipClick (MyMembershipListObj obj) {
        if (obj.membership.status.equals("Expired")) {
            showExpiredDialog();
        } else {
            Intent intent = new Intent();
            // Writes the organization's logo and id onto the Membership object itself before
            // launching. The model held in organizations therefore carries them as well.
            obj.membership.orgLogoUrl = obj.orgLogo;
            obj.membership.orgId = obj.orgId;
            // EditMembershipActivity receives the membership id, organization id and logo as
            // extras rather than the object, with isEditCompany set to false.
            intent.putExtra("membership_id", obj.membership.id);
            intent.putExtra("org_id", obj.orgId);
            intent.putExtra("org_logo", obj.orgLogo);
            intent.putExtra("isEditCompany", false);
            intent.setClass(activity, EditMembershipActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * The message depends only on membershipType.approvalRequired: the need-approval text when it
     * is true, the no-approval text otherwise.
     */
    private void showRenewDialog (final MyMembershipListObj obj) {
        String message = getResources().getString(R.string.membership_renew_no_need_approval);

        if (obj.membership.membershipType.approvalRequired) {
            message = getResources().getString(R.string.membership_renew_need_approval);
        }

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the id of the pending renewal object, not the membership id. obj is final,
                // so the listener reads the wrapper captured when the card was rendered.
                renewMembership(obj.membership.renew.id);
            }
        });

        // A null listener still closes the dialog on Cancel, because AlertDialog buttons dismiss
        // by default; no request is sent.
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.create().show();
    }

    /**
     * Shows a processing dialog in onStart and dismisses it in both onSuccess and onError, so
     * either outcome closes it.
     */
    private void renewMembership (long id) {
        RenewalConfirmationListRequest.create(id, activity, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                activity.showProgressDialog(getString(R.string.progress_dialog_msg_processing));
            }

            @Override
            public void onSuccess(String s) {
                activity.dismissProgressDialog();
                // The reply string is not read. The full list is fetched again and re-rendered so
                // that the card reflects the server's new state.
                loadOrganizations();
            }

            @Override
            public void onError(String s, int i) {
                // On error only the progress dialog is closed. The card keeps its Renew button and
                // no message is shown.
                activity.dismissProgressDialog();
            }
        }).send();
    }

    /**
     * Builds a relative path from the membership id and the renewal id. For membership 12 with
     * renewal 34 it is "/membership/12/renew/34/payment-details/". The web view activity receives
     * it as redirect_url, together with has_token true and the organization id.
     */
    private void openPaymentDetails (MyMembershipListObj obj) {
        String path = String.format("/membership/%s/renew/%s/payment-details/", obj.membership.id, obj.membership.renew.id);
        Bundle args = new Bundle();

        args.putBoolean("has_token", true);
        args.putLong("org_id", obj.orgId);
        args.putString("redirect_url", path);

        Intent intent = new Intent(activity, EBWebviewActivity.class);

        intent.putExtras(args);
        // Started through the fragment here, whereas the edit screen is started through the
        // activity.
        startActivity(intent);
    }

    /**
     * Builds fresh wrappers, this time including the organization logo, and drops each one into at
     * most one bucket according to its renewal status and membership status. Memberships that
     * match no case are left out and never rendered: for example an Expired one with no renewal,
     * or one whose renewal status is not listed. Both mem.status and, when a renewal exists,
     * mem.renew.status must be non-null here.
     */
    private void categorizeMemberships () {
        // New list objects are created on every pass, so renderMemberships never sees entries left
        // over from a previous load.
        activeMemberships = new ArrayList<>();
        displayedMemberships = new ArrayList<>();
        draftMemberships = new ArrayList<>();
        paymentMemberships = new ArrayList<>();
        attentionMemberships = new ArrayList<>();
        for (Organization org : organizations) {
            for (Membership mem : org.membershipList) {
                MyMembershipListObj obj = new MyMembershipListObj();
                obj.orgId = org.id;
                obj.orgName = org.name;
                obj.membership = mem;
                obj.orgLogo = org.logoUrl;

                // Without a renewal, only Active, SoonExpired and GracePeriod memberships are
                // kept, and all of them go to the active bucket.
                if (mem.renew == null) {
                    // No membership renew
                    if (mem.status.equals("Active")) {
                        activeMemberships.add(obj);
                    } else if (mem.status.equals("SoonExpired")) {
                        activeMemberships.add(obj);
                    } else if (mem.status.equals("GracePeriod")) {
                        activeMemberships.add(obj);
                    }

                } else {
                    // having membership renew
                    if (mem.renew.status.equals("Draft")) {
                        // A draft renewal puts a still-valid membership into the draft bucket.
                        // Draft renewals on memberships with any other status are dropped.
                        if (mem.status.equals("Active")) {
                            draftMemberships.add(obj);
                        } else if (mem.status.equals("SoonExpired")) {
                            draftMemberships.add(obj);
                        } else if (mem.status.equals("GracePeriod")) {
                            draftMemberships.add(obj);
                        }
                    } else if (mem.renew.status.equals("AwaitingApproval")) {
                        // Renewals awaiting approval go to the attention bucket whatever the
                        // membership status, Expired included.
                        attentionMemberships.add(obj);
                    } else if (mem.renew.status.equals("AwaitingPayment")) {
                        // Both payment states share the payment bucket, again regardless of
                        // membership status.
                        paymentMemberships.add(obj);
                    } else if (mem.renew.status.equals("AwaitingOfflinePaymentValidation")) {
                        paymentMemberships.add(obj);
                    } else if (mem.renew.status.equals("Declined")) {
                        // Declined, Canceled, Completed and Recycled renewals all follow one rule.
                        // An Active membership counts as active, SoonExpired or GracePeriod needs
                        // attention, and anything else is dropped.
                        if (mem.status.equals("Active")) {
                            activeMemberships.add(obj);
                        } else if (mem.status.equals("SoonExpired")) {
                            attentionMemberships.add(obj);
                        } else if (mem.status.equals("GracePeriod")) {
                            attentionMemberships.add(obj);
                        }
                    } else if (mem.renew.status.equals("Canceled")) {
                        if (mem.status.equals("Active")) {
                            activeMemberships.add(obj);
                        } else if (mem.status.equals("SoonExpired")) {
                            attentionMemberships.add(obj);
                        } else if (mem.status.equals("GracePeriod")) {
                            attentionMemberships.add(obj);
                        }
                    } else if (mem.renew.status.equals("Completed")) {
                        if (mem.status.equals("Active")) {
                            activeMemberships.add(obj);
                        } else if (mem.status.equals("SoonExpired")) {
                            attentionMemberships.add(obj);
                        } else if (mem.status.equals("GracePeriod")) {
                            attentionMemberships.add(obj);
                        }
                    } else if (mem.renew.status.equals("Recycled")) {
                        if (mem.status.equals("Active")) {
                            activeMemberships.add(obj);
                        } else if (mem.status.equals("SoonExpired")) {
                            attentionMemberships.add(obj);
                        } else if (mem.status.equals("GracePeriod")) {
                            attentionMemberships.add(obj);
                        }
                    }
                }
            }
        }

        // display order: awaiting payment, draft, needing attention, then active
        displayedMemberships.addAll(paymentMemberships);
        displayedMemberships.addAll(draftMemberships);
        displayedMemberships.addAll(attentionMemberships);

        // Active entries go last. The size check only skips an empty addAll, so the result is
        // always payment, draft, attention, active. Take one GracePeriod membership with a
        // Declined renewal and one Active membership with no renewal: the list holds the
        // GracePeriod entry first, then the Active one.
        if (activeMemberships.size() > 0) {
            displayedMemberships.addAll(activeMemberships);
        }

        renderMemberships();
    }

    /**
     * Inflates one item_my_membership card for each entry of displayedMemberships. Each card is
     * filled from an outer switch on renewal status and an inner switch on membership status.
     * Validity text is coloured eb_col_8 for Active, eb_col_38 for the SoonExpired and GracePeriod
     * countdowns, and eb_col_15 for Expired, Canceled and Recycled. Those last three statuses also
     * get the grey filter and the expired label.
     */
    private void renderMemberships () {
        // render membership process items
        if (displayedMemberships != null && displayedMemberships.size() > 0) {
            processContainer.setVisibility(View.VISIBLE);
        }
        // Clearing first keeps a reload, whether from onResume or after a renewal, from stacking a
        // second set of cards under the old ones.
        processContainer.removeAllViews();
        for (int i = 0; i < displayedMemberships.size(); i++) {
            // Inflated with no parent, so the root's layout_ attributes from XML are not applied
            // and addView gives the card the container's default layout params.
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_my_membership, null);
            processContainer.addView(itemView);
            final ImageView imgLogo = (ImageView) itemView.findViewById(R.id.img_org_logo);
            final TextView textUserName = (TextView) itemView.findViewById(R.id.txt_user_name);
            final TextView textOrgName = (TextView) itemView.findViewById(R.id.txt_org_name);
            final AutoSplitTextView textTitle = (AutoSplitTextView) itemView.findViewById(R.id.txt_membership_title);
            final ImageView imgIcon = (ImageView) itemView.findViewById(R.id.img_membership_icon);
            final TextView textStatus = (TextView)itemView.findViewById(R.id.txt_renew_status);
            final TextView textValidity = (TextView) itemView.findViewById(R.id.txt_membership_status);
            final ImageView imgQrBig = (ImageView)itemView.findViewById(R.id.img_qr_big);
            final ImageView imgQrSmall = (ImageView)itemView.findViewById(R.id.img_qr_small);
            final TextView expired = (TextView) itemView.findViewById(R.id.txt_membership_expired);
            final TextView renew = (TextView) itemView.findViewById(R.id.txt_btn_renew);

            // These final locals let the click listeners below capture this entry and this card's
            // views only.
            final MyMembershipListObj item = displayedMemberships.get(i);

            // Null when the membership has no renewal. That case, and a renewal whose status is
            // null, fall through to the else-if branch further down.
            final MembershipRenew membershipRenew = item.membership.renew;

            // The default company logo is shown while the image loads and when the logo url fails.
            Picasso.with(activity).load(item.orgLogo).placeholder(R.drawable.ic_default_company_logo).error(R.drawable.ic_default_company_logo).into(imgLogo);
            // Name and company come from the member entry whose userId equals the signed-in user's
            // id; both are empty when no entry matches.
            textUserName.setText(getMemberName(item.membership));
            textOrgName.setText(getMemberCompany(item.membership));
            textTitle.setText(item.membership.membershipType.title);

            // A tap anywhere on the item body goes to onMembershipClick. The QR image and the
            // action button set their own listeners, so a tap on them is handled there instead.
            itemView.findViewById(R.id.linearlayout_membership_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMembershipClick(item);
                }
            });

            // All three values must be non-null before any equals call. If the membership status
            // is missing, both branches are skipped and the card shows only logo, name, company
            // and title.
            if (membershipRenew != null && membershipRenew.status != null && item.membership.status != null) {

                // Draft renewal: live memberships get their validity text, the small QR and a
                // Renew button that opens showRenewDialog. Ended ones are greyed and marked
                // expired, with no button.
                if (membershipRenew.status.equals("Draft")) {
                    if (item.membership.status.equals("Active")) {
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_8, true);
                        setQrCodeVisible(imgQrSmall, false);
                        setRenewAction(renew, getActivity().getString(R.string.org_home_renew), item);
                    } else if (item.membership.status.equals("SoonExpired")) {
                        setStatusText(textValidity, formatDaysToExpiry(item.membership.endDate), R.color.eb_col_38, true);
                        setQrCodeVisible(imgQrSmall, false);
                        setRenewAction(renew, getActivity().getString(R.string.org_home_renew), item);
                    } else if (item.membership.status.equals("GracePeriod")) {
                        setStatusText(textValidity, formatGraceDaysLeft(item.membership.endDate, item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                        setQrCodeVisible(imgQrSmall, false);
                        setRenewAction(renew, getActivity().getString(R.string.org_home_renew), item);
                    } else if (item.membership.status.equals("Expired")) {
                        // Ended memberships under a draft renewal get neither QR nor button; the
                        // expired label and the grey filter are what set them apart.
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                    } else if (item.membership.status.equals("Canceled")) {
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                    } else if (item.membership.status.equals("Recycled")) {
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                        expired.setVisibility(View.VISIBLE);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                    }
                } else if (membershipRenew.status.equals("AwaitingApproval")) {
                    if (item.membership.status.equals("Active")) {
                        // Awaiting approval: the status line says so in eb_col_38, and live
                        // memberships show the big QR. None of these cases sets an action button.
                        setStatusText(textStatus, getActivity().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_8, true);
                        setQrCodeVisible(imgQrBig, true);
                    } else if (item.membership.status.equals("SoonExpired")) {
                        setStatusText(textStatus, getActivity().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                        setStatusText(textValidity, formatDaysToExpiry(item.membership.endDate), R.color.eb_col_38, true);
                        setQrCodeVisible(imgQrBig, true);
                    } else if (item.membership.status.equals("GracePeriod")) {
                        setStatusText(textStatus, getActivity().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                        setStatusText(textValidity, formatGraceDaysLeft(item.membership.endDate, item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                        setQrCodeVisible(imgQrBig, true);
                    } else if (item.membership.status.equals("Expired")) {
                        setStatusText(textStatus, getActivity().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    } else if (item.membership.status.equals("Canceled")) {
                        setStatusText(textStatus, getActivity().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    } else if (item.membership.status.equals("Recycled")) {
                        setStatusText(textStatus, getActivity().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    }
                } else if (membershipRenew.status.equals("AwaitingPayment") || membershipRenew.status.equals("AwaitingOfflinePaymentValidation")) {
                    // Both payment states are drawn the same way: a waiting-for-payment status
                    // line and a Pay now button that opens the payment web page. Only live
                    // memberships show the small QR.
                    if (item.membership.status.equals("Active")) {
                        setStatusText(textStatus, getActivity().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_8, true);
                        setQrCodeVisible(imgQrSmall, false);
                        setPayAction(renew, getActivity().getString(R.string.org_home_pay_now), item);
                    } else if (item.membership.status.equals("SoonExpired")) {
                        setStatusText(textStatus, getActivity().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                        setStatusText(textValidity, formatDaysToExpiry(item.membership.endDate), R.color.eb_col_38, true);
                        setQrCodeVisible(imgQrSmall, false);
                        setPayAction(renew, getActivity().getString(R.string.org_home_pay_now), item);
                    } else if (item.membership.status.equals("GracePeriod")) {
                        setStatusText(textStatus, getActivity().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                        setStatusText(textValidity, formatGraceDaysLeft(item.membership.endDate, item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                        setQrCodeVisible(imgQrSmall, false);
                        setPayAction(renew, getActivity().getString(R.string.org_home_pay_now), item);
                    } else if (item.membership.status.equals("Expired")) {
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        setStatusText(textStatus, getActivity().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                        expired.setVisibility(View.VISIBLE);
                        // Ended memberships still get Pay now here. This is the only ended case
                        // that shows an action button.
                        setPayAction(renew, getActivity().getString(R.string.org_home_pay_now), item);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    } else if (item.membership.status.equals("Canceled")) {
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        setStatusText(textStatus, getActivity().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                        expired.setVisibility(View.VISIBLE);
                        setPayAction(renew, getActivity().getString(R.string.org_home_pay_now), item);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    } else if (item.membership.status.equals("Recycled")) {
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        setStatusText(textStatus, getActivity().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                        expired.setVisibility(View.VISIBLE);
                        setPayAction(renew, getActivity().getString(R.string.org_home_pay_now), item);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    }
                } else if (membershipRenew.status.equals("Declined")) {
                    // renew is declined
                    if (item.membership.status.equals("Active")) {
                        // Declined and Canceled renewals show their notice in eb_col_15 above the
                        // validity text. Apart from that, the membership is drawn from its own
                        // status, with the big QR while it is still live.
                        setStatusText(textStatus, getActivity().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_8, true);
                        setQrCodeVisible(imgQrBig, true);
                    } else if (item.membership.status.equals("SoonExpired")) {
                        setStatusText(textStatus, getActivity().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                        setStatusText(textValidity, formatDaysToExpiry(item.membership.endDate), R.color.eb_col_38, true);
                        setQrCodeVisible(imgQrBig, true);
                    } else if (item.membership.status.equals("GracePeriod")) {
                        setStatusText(textStatus, getActivity().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                        setStatusText(textValidity, formatGraceDaysLeft(item.membership.endDate, item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                        setQrCodeVisible(imgQrBig, true);
                    } else if (item.membership.status.equals("Expired")) {
                        setStatusText(textStatus, getActivity().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    } else if (item.membership.status.equals("Canceled")) {
                        setStatusText(textStatus, getActivity().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    } else if (item.membership.status.equals("Recycled")) {
                        setStatusText(textStatus, getActivity().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    }
                } else if (membershipRenew.status.equals("Canceled")) {
                    if (item.membership.status.equals("Active")) {
                        setStatusText(textStatus, getActivity().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_8, true);
                        setQrCodeVisible(imgQrBig, true);
                    } else if (item.membership.status.equals("SoonExpired")) {
                        setStatusText(textStatus, getActivity().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                        setStatusText(textValidity, formatDaysToExpiry(item.membership.endDate), R.color.eb_col_38, true);
                        setQrCodeVisible(imgQrBig, true);
                    } else if (item.membership.status.equals("GracePeriod")) {
                        setStatusText(textStatus, getActivity().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                        setStatusText(textValidity, formatGraceDaysLeft(item.membership.endDate, item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                        setQrCodeVisible(imgQrBig, true);
                    } else if (item.membership.status.equals("Expired")) {
                        setStatusText(textStatus, getActivity().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    } else if (item.membership.status.equals("Canceled")) {
                        setStatusText(textStatus, getActivity().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    } else if (item.membership.status.equals("Recycled")) {
                        setStatusText(textStatus, getActivity().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    }
                } else if (membershipRenew.status.equals("Completed")) {
                    if (item.membership.status.equals("Active")) {
                        // A Completed or Recycled renewal leaves the status line untouched. Only
                        // validity, QR and greying are drawn, all from the membership status.
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_8, true);
                        setQrCodeVisible(imgQrBig, true);
                    } else if (item.membership.status.equals("SoonExpired")) {
                        setStatusText(textValidity, formatDaysToExpiry(item.membership.endDate), R.color.eb_col_38, true);
                        setQrCodeVisible(imgQrBig, true);
                    } else if (item.membership.status.equals("GracePeriod")) {
                        setStatusText(textValidity, formatGraceDaysLeft(item.membership.endDate, item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                        setQrCodeVisible(imgQrBig, true);
                    } else if (item.membership.status.equals("Expired")) {
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    } else if (item.membership.status.equals("Canceled")) {
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    } else if (item.membership.status.equals("Recycled")) {
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    }
                } else if (membershipRenew.status.equals("Recycled")) {
                    if (item.membership.status.equals("Active")) {
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_8, true);
                        setQrCodeVisible(imgQrBig, true);
                    } else if (item.membership.status.equals("SoonExpired")) {
                        setStatusText(textValidity, formatDaysToExpiry(item.membership.endDate), R.color.eb_col_38, true);
                        setQrCodeVisible(imgQrBig, true);
                    } else if (item.membership.status.equals("GracePeriod")) {
                        setStatusText(textValidity, formatGraceDaysLeft(item.membership.endDate, item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                        setQrCodeVisible(imgQrBig, true);
                    } else if (item.membership.status.equals("Expired")) {
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    } else if (item.membership.status.equals("Canceled")) {
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    } else if (item.membership.status.equals("Recycled")) {
                        setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                        expired.setVisibility(View.VISIBLE);
                        imgLogo.setColorFilter(greyFilter);
                        imgIcon.setColorFilter(greyFilter);
                    }
                }
            } else if (item.membership.status != null) {
                // Reached with no renewal, or with a renewal whose status is null. The status line
                // is hidden, and live memberships load the QR inline, doing the same as
                // setQrCodeVisible(imgQrBig, true).
                textStatus.setVisibility(View.GONE);
                if (item.membership.status.equals("Active")) {
                    setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_8, true);
                    imgQrBig.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(qrUrl).placeholder(R.drawable.progress_qr_code).error(R.drawable.ic_qr_code_failed).into(imgQrBig);
                    imgQrBig.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new QrCodeDialog(activity, R.style.CustomDialogStyle).show();
                        }
                    });
                } else if (item.membership.status.equals("SoonExpired")) {
                    setStatusText(textValidity, formatDaysToExpiry(item.membership.endDate), R.color.eb_col_38, true);
                    imgQrBig.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(qrUrl).placeholder(R.drawable.progress_qr_code).error(R.drawable.ic_qr_code_failed).into(imgQrBig);
                    imgQrBig.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new QrCodeDialog(activity, R.style.CustomDialogStyle).show();
                        }
                    });
                } else if (item.membership.status.equals("GracePeriod")) {
                    setStatusText(textValidity, formatGraceDaysLeft(item.membership.endDate, item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                    imgQrBig.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(qrUrl).placeholder(R.drawable.progress_qr_code).error(R.drawable.ic_qr_code_failed).into(imgQrBig);
                    imgQrBig.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new QrCodeDialog(activity, R.style.CustomDialogStyle).show();
                        }
                    });
                } else if (item.membership.status.equals("Expired")) {
                    imgLogo.setColorFilter(greyFilter);
                    imgIcon.setColorFilter(greyFilter);
                    expired.setVisibility(View.VISIBLE);
                    setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                } else if (item.membership.status.equals("Canceled")) {
                    imgLogo.setColorFilter(greyFilter);
                    imgIcon.setColorFilter(greyFilter);
                    expired.setVisibility(View.VISIBLE);
                    setStatusText(textValidity, formatValidity(item.membership), R.color.eb_col_15, true);
                } else if (item.membership.status.equals("Recycled")) {
                    imgLogo.setColorFilter(greyFilter);
                    imgIcon.setColorFilter(greyFilter);
                    expired.setVisibility(View.VISIBLE);
                    String validity = "";
                    // Unlike formatValidity, this Recycled case checks for missing dates. Duration
                    // 0 gives the lifetime text, a zero start or end gives the not-determined
                    // text, and otherwise both dates are formatted and joined by " - ".
                    if (item.membership.duration == 0) {
                        validity = activity.getString(R.string.lifetime);
                    } else {
                        if (item.membership.startDate == 0 || item.membership.endDate == 0) {
                            validity = activity.getString(R.string.not_determined);
                        } else {
                            validity = CommonUtils.formatDateMillis(getActivity(), item.membership.startDate) + " - " + CommonUtils.formatDateMillis(getActivity(), item.membership.endDate);
                        }
                    }
                    setStatusText(textValidity, validity, R.color.eb_col_15, true);
                }
            }
        }
    }

    /**
     * Counts whole days from today to the end date in the device's default time zone, so the time
     * of day is ignored. An end date 10 days ahead gives 10, today gives 0, and a past date gives
     * a negative count.
     */
    private String formatDaysToExpiry (long end) {
        int dayDiffs = Days.daysBetween(
                new LocalDate(),
                new LocalDate(end)
        ).getDays();

        // The count is turned into a String and passed into the membership_almost_expired format.
        return String.format(getString(R.string.membership_almost_expired), ""+dayDiffs);
    }

    /**
     * Days left in the grace period are the days from today to the end date plus the grace length.
     * With the end 3 days ago and a grace of 14 days, diff is -3 and 11 is shown. The result goes
     * negative once the grace period is over.
     */
    private String formatGraceDaysLeft (long endMilis, int days_count) {
        int diff = Days.daysBetween(
                new LocalDate(),
                new LocalDate(endMilis)
        ).getDays();
        int daysLeft = diff + days_count;

        return String.format(getString(R.string.membership_grace_peirod_left), ""+daysLeft);
    }

    /**
     * When isVisible is true, shows the view with the given text and resolves colResId to a colour
     * against the activity. When it is false, it only hides the view and ignores text and colour.
     */
    private void setStatusText (TextView view, String text, int colResId, boolean isVisible) {
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
            view.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), colResId));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the view visible and has a tap on it open the QR dialog. Only the big variant loads
     * qrUrl through Picasso; the small view gets no image loaded here.
     */
    private void setQrCodeVisible (ImageView imageView, boolean isBig) {
        imageView.setVisibility(View.VISIBLE);

        if (isBig) {
            Picasso.with(getActivity()).load(qrUrl).placeholder(R.drawable.progress_qr_code).error(R.drawable.ic_qr_code_failed).into(imageView);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new QrCodeDialog(activity, R.style.CustomDialogStyle).show();
            }
        });
    }

    /**
     * Turns the card's action text into a Renew button. showRenewDialog later reads the renewal id
     * from the captured wrapper.
     */
    private void setRenewAction (TextView view, String text, final MyMembershipListObj obj) {
        view.setVisibility(View.VISIBLE);
        view.setText(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenewDialog(obj);
            }
        });
    }

    /**
     * Uses the same view as the Renew button, but a tap goes to openPaymentDetails. No branch in
     * renderMemberships gives a card both buttons.
     */
    private void setPayAction (TextView view, String text, final MyMembershipListObj obj) {
        view.setVisibility(View.VISIBLE);
        view.setText(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaymentDetails(obj);
            }
        });
    }

    /**
     * Scans the whole list without stopping, so if several entries share the user's id, the last
     * one wins. The result is the first and last name joined by one space, or an empty string for
     * a null or empty list or when nothing matches.
     */
    private String getMemberName (Membership membership) {
        String name = "";
        if (membership.memberList != null && membership.memberList.size() > 0) {
            for (int k = 0; k < membership.memberList.size(); k++) {
                if (AppPreferences.getInstance(getActivity()).getUser().id ==  membership.memberList.get(k).userId) {
                    name = membership.memberList.get(k).firstName + " " + membership.memberList.get(k).lastName;
                }
            }
        }

        return name;
    }

    /**
     * Same scan as getMemberName, returning the matching entry's companyName, or an empty string
     * when nothing matches.
     */
    private String getMemberCompany (Membership membership) {
        String company = "";
        if (membership.memberList != null && membership.memberList.size() > 0) {
            for (int k = 0; k < membership.memberList.size(); k++) {
                if (AppPreferences.getInstance(getActivity()).getUser().id ==  membership.memberList.get(k).userId) {
                    company = membership.memberList.get(k).companyName;
                }
            }
        }

        return company;
    }

    /**
     * A duration of 0 means a lifetime membership, so no dates are shown. Otherwise the start and
     * end millis are formatted with CommonUtils and joined as "start - end". Zero dates are not
     * checked here, unlike the Recycled case in renderMemberships.
     */
    private String formatValidity (Membership item) {
        if (item.duration == 0) {
            return activity.getString(R.string.lifetime);
        } else {
            return CommonUtils.formatDateMillis(getActivity(), item.startDate) + " - " + CommonUtils.formatDateMillis(getActivity(), item.endDate);
        }
    }

    /**
     * Shows the text of string resource abc with one OK button that only dismisses the dialog.
     * Nothing navigates onward, so an Expired card never reaches the edit screen.
     */
    private void showExpiredDialog () {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

        builder.setMessage(getString(R.string.abc));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Layout resource holding refresh_layout and the containers that initViews looks up.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_membership;
    }
}
