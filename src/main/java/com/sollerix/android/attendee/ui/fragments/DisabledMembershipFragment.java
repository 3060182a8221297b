/*
 * Renders a vertical stack of membership cards, one for each membership passed in through the
 * fragment arguments. newInstance stores the list under the "disabled" key. initViews creates the
 * working lists, the shared grayscale filter, the container and the QR image URL. setupData then
 * reads the list back, orders it as expired-not-declined first, expired-declined next and all
 * others last, and calls renderMemberships, which inflates one card per item and sets its status
 * text, colour, QR view, action label and greying from the pair of renewal status and membership
 * status. Because setupData adds to lists that initViews creates, initViews must run before
 * setupData.
 */
package com.sollerix.android.attendee.ui.fragments;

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
import com.sollerix.android.attendee.models.Membership;
import com.sollerix.android.attendee.models.MembershipRenew;
import com.sollerix.android.attendee.models.MyMembershipListObj;
import com.sollerix.android.attendee.ui.activities.MembershipDetailActivity;
import com.sollerix.android.attendee.ui.widget.AutoSplitTextView;
import com.sollerix.android.attendee.ui.widget.QrCodeDialog;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Fragment whose card list is rebuilt from its arguments each time setupData runs; a tap on any
 * card opens MembershipDetailActivity for that card's membership.
 */
public class DisabledMembershipFragment extends BaseFragment {
    /**
     * Vertical container looked up by id in initViews; renderMemberships empties it and then
     * appends one inflated card for each entry of sortedMemberships, in list order.
     */
    private LinearLayout membershipContainer;

    /**
     * Final render order: setupData fills it by concatenating the expired, declined and other
     * groups, and renderMemberships walks it by index to build the cards top to bottom.
     */
    private List<MyMembershipListObj> sortedMemberships;
    /**
     * initViews sets the saturation to 0.1. On this scale 0 gives pure grey and 1 leaves colours
     * unchanged, so greyed cards keep a tenth of their colour.
     */
    ColorMatrix grayscaleMatrix = new ColorMatrix();
    /**
     * A single filter instance, built from grayscaleMatrix in initViews, is applied to the logo
     * and icon of every card whose membership is Expired, Canceled or Recycled.
     */
    ColorMatrixColorFilter grayscaleFilter;
    /**
     * The raw list read back from the arguments. Only setupData uses it, as the source for the
     * three group lists.
     */
    private List<MyMembershipListObj> disabledList;

    /**
     * Group buckets filled by setupData in one pass. Each argument item lands in exactly one
     * bucket, so sortedMemberships holds every item once and drops none.
     */
    private List<MyMembershipListObj> expiredMemberships, declinedMemberships, otherMemberships;
    /**
     * This is built in initViews, once the fragment is attached, from the id of the user held by
     * AppPreferences. Every QR view on the page loads this same URL.
     */
    String qrCodeUrl;

    /**
     * Stores the list under "disabled", the same key setupData reads, so the two keys must stay
     * equal. putParcelableArrayList requires the element type to be Parcelable, which is how the
     * list survives in the argument bundle.
     */
    public static DisabledMembershipFragment newInstance(ArrayList<MyMembershipListObj> list) {
        DisabledMembershipFragment myMembershipFragment = new DisabledMembershipFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("disabled", list);
        myMembershipFragment.setArguments(args);
        return myMembershipFragment;
    }

    /**
     * Prepares state for setupData. The four lists are created empty here, so any grouping from an
     * earlier pass is discarded whenever this runs again.
     */
    @Override
    protected void initViews(View view) {
        sortedMemberships = new ArrayList<>();
        expiredMemberships = new ArrayList<>();
        declinedMemberships = new ArrayList<>();
        otherMemberships = new ArrayList<>();
        // The filter object is created once here and shared across all cards, rather than being
        // built per card.
        grayscaleMatrix.setSaturation(0.1f);
        grayscaleFilter = new ColorMatrixColorFilter(grayscaleMatrix);
        // The cast requires the view with id linearlayout_disabled in the layout from
        // getLayoutResId to be a LinearLayout, or it throws.
        membershipContainer = (LinearLayout) view.findViewById(R.id.linearlayout_disabled);
        // The path is built from the signed-in user's id. For example, id 42 gives
        // "/goto/user-42.png", which ImageUrls then turns into a sized URL for the activity.
        qrCodeUrl = ImageUrls.getSizedImageUrl(activity, "/goto/user-" +
                AppPreferences.getInstance(getActivity()).getUser().id + ".png");
    }

    /**
     * Layout for this fragment. It must contain the linearlayout_disabled container that initViews
     * casts to LinearLayout.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_disabled_membership;
    }

    /**
     * Groups the argument list and then renders it. Without arguments the lists stay empty as
     * initViews left them, and renderMemberships still runs, so the container is simply cleared.
     */
    @Override
    protected void setupData() {
        if (getArguments() != null) {
            disabledList = getArguments().getParcelableArrayList("disabled");

            // Grouping example: arguments [A Active, B Expired with Declined renewal, C Expired
            // with no renewal] give expired [C], declined [B] and other [A]. The final order is C,
            // B, A, and each group keeps its argument order.
            for (int i = 0; i < disabledList.size(); i++) {
                // Expired with no renewal object goes to the expired group. This test comes first,
                // so the next two branches read renew.status only on expired items whose renew is
                // non-null.
                if (disabledList.get(i).membership.status.equals("Expired") && disabledList.get(i).membership.renew == null) {
                    expiredMemberships.add(disabledList.get(i));
                } else if (disabledList.get(i).membership.status.equals("Expired") && !disabledList.get(i).membership.renew.status.equals("Declined")) {
                    expiredMemberships.add(disabledList.get(i));
                } else if (disabledList.get(i).membership.status.equals("Expired") && disabledList.get(i).membership.renew.status.equals("Declined")) {
                    declinedMemberships.add(disabledList.get(i));
                } else {
                    otherMemberships.add(disabledList.get(i));
                }
            }

            // Appending the groups in this order is what puts expired cards at the top and
            // non-expired ones at the bottom of the page.
            sortedMemberships.addAll(expiredMemberships);
            sortedMemberships.addAll(declinedMemberships);
            sortedMemberships.addAll(otherMemberships);
        }
        renderMemberships();
    }

    /**
     * Builds every card from scratch. Each card gets its logo, the user's name and company, the
     * membership title and a tap-to-detail handler. Status views are then set from a table of
     * renewal status by membership status. Any pair that no branch matches leaves those views as
     * the item layout defines them.
     */
    private void renderMemberships() {
        // Clearing first stops repeated calls from stacking duplicate cards below the old ones.
        membershipContainer.removeAllViews();
        for (int i = 0; i < sortedMemberships.size(); i++) {
            // With a null root, the item root's layout_ attributes are not applied at inflation,
            // and addView gives the card the container's default layout params.
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_my_membership,
                    null);
            membershipContainer.addView(view);
            ImageView imgOrgLogo = (ImageView) view.findViewById(R.id.img_org_logo);
            TextView txtUserName = (TextView) view.findViewById(R.id.txt_user_name);
            TextView txtOrgName = (TextView) view.findViewById(R.id.txt_org_name);
            AutoSplitTextView txtMembershipName = (AutoSplitTextView) view.findViewById(R.id.txt_membership_title);
            ImageView imgMembershipIcon = (ImageView) view.findViewById(R.id.img_membership_icon);

            TextView txtRenewStatus = (TextView) view.findViewById(R.id.txt_renew_status);
            TextView txtMembershipStatus = (TextView) view.findViewById(R.id.txt_membership_status);

            ImageView imgQrBig = (ImageView) view.findViewById(R.id.img_qr_big);

            LinearLayout layoutBtns = (LinearLayout) view.findViewById(R.id.layout_btn_with_qr);
            ImageView imgQrCode = (ImageView) view.findViewById(R.id.img_qr_small);
            TextView txtAlmostExpired = (TextView) view.findViewById(R.id.txt_membership_expired);
            TextView txtRenewOrViewReceipt = (TextView) view.findViewById(R.id.txt_btn_renew);

            // Declared final because the anonymous click listener below captures it.
            final MyMembershipListObj item = sortedMemberships.get(i);

            MembershipRenew renewObject = item.membership.renew;

            // The logo loads asynchronously. The default company-logo drawable shows while it
            // loads and stays there if the load fails.
            Picasso.with(activity)
                    .load(item.orgLogo)
                    .placeholder(R.drawable.ic_default_company_logo)
                    .error(R.drawable.ic_default_company_logo)
                    .into(imgOrgLogo);
            // Name and company come from the memberList entry whose userId matches the signed-in
            // user. Both are empty strings when no entry matches.
            txtUserName.setText(getMemberName(item.membership));
            txtOrgName.setText(getMemberCompany(item.membership));
            txtMembershipName.setText(item.membership.membershipType.title);

            // The whole card area opens the detail screen for this item.
            view.findViewById(R.id.linearlayout_membership_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMembershipDetail(item);
                }
            });
            // The renewal table below applies only when the renewal object, its status and the
            // membership status are all set. Otherwise the no-renewal branch at the end of the
            // loop handles the card.
            if (renewObject != null && renewObject.status != null && item.membership.status != null) {
                // Draft renewal: Active, SoonExpired and GracePeriod make the small QR visible
                // without loading an image into it and show the renew label. The three ended
                // statuses are greyed and show the expired label.
                if (renewObject.status.equals("Draft")) {

                    if (item.membership.status.equals("Active")) {
                        // Same status text pattern throughout: Active shows the date range in
                        // eb_col_8, SoonExpired shows the days-left text and GracePeriod the grace
                        // days left, both in eb_col_38.
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_8, true);
                        setQrVisible(imgQrCode, false);
                        // Renew label shown through showActionText on the shared action view.
                        showActionText(txtRenewOrViewReceipt, getActivity().getString(R.string.org_home_renew), item);
                    } else if (item.membership.status.equals("SoonExpired")) {
                        setStatusText(txtMembershipStatus, getAlmostExpiredText(item.membership.endDate), R.color.eb_col_38, true);
                        setQrVisible(imgQrCode, false);
                        showActionText(txtRenewOrViewReceipt, getActivity().getString(R.string.org_home_renew), item);
                    } else if (item.membership.status.equals("GracePeriod")) {
                        setStatusText(txtMembershipStatus, getGracePeriodText(item.membership.endDate,
                                item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                        setQrVisible(imgQrCode, false);
                        showActionText(txtRenewOrViewReceipt, getActivity().getString(R.string.org_home_renew), item);
                    } else if (item.membership.status.equals("Expired")) {
                        // Expired, Canceled and Recycled cards all get the grey filter on both
                        // images, the period text in eb_col_15 and the expired label made visible;
                        // no QR view is touched.
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);

                    } else if (item.membership.status.equals("Canceled")) {
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);

                    } else if (item.membership.status.equals("Recycled")) {
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);

                    }
                } else if (renewObject.status.equals("AwaitingApproval")) {
                    if (item.membership.status.equals("Active")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_8, true);
                        setQrVisible(imgQrBig, false);
                    } else if (item.membership.status.equals("SoonExpired")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                        setStatusText(txtMembershipStatus, getAlmostExpiredText(item.membership.endDate), R.color.eb_col_38, true);
                        setQrVisible(imgQrBig, false);
                    } else if (item.membership.status.equals("GracePeriod")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                        setStatusText(txtMembershipStatus, getGracePeriodText(item.membership.endDate,
                                item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                        setQrVisible(imgQrBig, false);
                    } else if (item.membership.status.equals("Expired")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    } else if (item.membership.status.equals("Canceled")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    } else if (item.membership.status.equals("Recycled")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    }
                } else if (renewObject.status.equals("AwaitingPayment") ||
                        renewObject.status.equals("AwaitingOfflinePaymentValidation")) {
                    if (item.membership.status.equals("Active")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_8, true);
                        setQrVisible(imgQrCode, false);

                        showButtonText(txtRenewOrViewReceipt, getActivity().getString(R.string.org_home_pay_now), item);
                    } else if (item.membership.status.equals("SoonExpired")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                        setStatusText(txtMembershipStatus, getAlmostExpiredText(item.membership.endDate), R.color.eb_col_38, true);
                        setQrVisible(imgQrCode, false);

                        showButtonText(txtRenewOrViewReceipt, getActivity().getString(R.string.org_home_pay_now), item);
                    } else if (item.membership.status.equals("GracePeriod")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                        setStatusText(txtMembershipStatus, getGracePeriodText(item.membership.endDate,
                                item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                        setQrVisible(imgQrCode, false);

                        showButtonText(txtRenewOrViewReceipt, getActivity().getString(R.string.org_home_pay_now), item);
                    } else if (item.membership.status.equals("Expired")) {
                        // Ended memberships still get the pay-now label here, unlike under Draft,
                        // where ended cards show no action label.
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        showButtonText(txtRenewOrViewReceipt, getActivity().getString(R.string.org_home_pay_now), item);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    } else if (item.membership.status.equals("Canceled")) {
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        showButtonText(txtRenewOrViewReceipt, getActivity().getString(R.string.org_home_pay_now), item);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    } else if (item.membership.status.equals("Recycled")) {
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        showButtonText(txtRenewOrViewReceipt, getActivity().getString(R.string.org_home_pay_now), item);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    }

                } else if (renewObject.status.equals("Declined")) {
                    if (item.membership.status.equals("Active")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_8, true);
                        setQrVisible(imgQrBig, true);

                    } else if (item.membership.status.equals("SoonExpired")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                        setStatusText(txtMembershipStatus, getAlmostExpiredText(item.membership.endDate), R.color.eb_col_38, true);
                        setQrVisible(imgQrBig, true);

                    } else if (item.membership.status.equals("GracePeriod")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                        setStatusText(txtMembershipStatus, getGracePeriodText(item.membership.endDate,
                                item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                        setQrVisible(imgQrBig, true);

                    } else if (item.membership.status.equals("Expired")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    } else if (item.membership.status.equals("Canceled")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    } else if (item.membership.status.equals("Recycled")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    }

                } else if (renewObject.status.equals("Canceled")) {
                    if (item.membership.status.equals("Active")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_8, true);
                        setQrVisible(imgQrBig, true);

                    } else if (item.membership.status.equals("SoonExpired")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                        setStatusText(txtMembershipStatus, getAlmostExpiredText(item.membership.endDate), R.color.eb_col_38, true);
                        setQrVisible(imgQrBig, true);

                    } else if (item.membership.status.equals("GracePeriod")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                        setStatusText(txtMembershipStatus, getGracePeriodText(item.membership.endDate,
                                item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                        setQrVisible(imgQrBig, true);

                    } else if (item.membership.status.equals("Expired")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    } else if (item.membership.status.equals("Canceled")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    } else if (item.membership.status.equals("Recycled")) {
                        setStatusText(txtRenewStatus, getActivity().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    }

                } else if (renewObject.status.equals("Completed")) {
                    if (item.membership.status.equals("Active")) {
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_8, true);
                        setQrVisible(imgQrBig, true);

                    } else if (item.membership.status.equals("SoonExpired")) {
                        setStatusText(txtMembershipStatus, getAlmostExpiredText(item.membership.endDate), R.color.eb_col_38, true);
                        setQrVisible(imgQrBig, true);

                    } else if (item.membership.status.equals("GracePeriod")) {
                        setStatusText(txtMembershipStatus, getGracePeriodText(item.membership.endDate,
                                item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                        setQrVisible(imgQrBig, true);

                    } else if (item.membership.status.equals("Expired")) {
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    } else if (item.membership.status.equals("Canceled")) {
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    } else if (item.membership.status.equals("Recycled")) {
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    }

                } else if (renewObject.status.equals("Recycled")) {
                    if (item.membership.status.equals("Active")) {
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_8, true);
                        setQrVisible(imgQrBig, true);

                    } else if (item.membership.status.equals("SoonExpired")) {
                        setStatusText(txtMembershipStatus, getAlmostExpiredText(item.membership.endDate), R.color.eb_col_38, true);
                        setQrVisible(imgQrBig, true);

                    } else if (item.membership.status.equals("GracePeriod")) {
                        setStatusText(txtMembershipStatus, getGracePeriodText(item.membership.endDate,
                                item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                        setQrVisible(imgQrBig, true);

                    } else if (item.membership.status.equals("Expired")) {
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    } else if (item.membership.status.equals("Canceled")) {
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    } else if (item.membership.status.equals("Recycled")) {
                        setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);
                        txtAlmostExpired.setVisibility(View.VISIBLE);
                        imgOrgLogo.setColorFilter(grayscaleFilter);
                        imgMembershipIcon.setColorFilter(grayscaleFilter);
                    }

                }

            } else {
                // No usable renewal data, so the renewal line is hidden for every membership
                // status.
                txtRenewStatus.setVisibility(View.GONE);
                if (item.membership.status.equals("Active")) {
                    setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_8, true);
                    // The three still-valid statuses load the QR into the big view and open
                    // QrCodeDialog on tap, the same effect as setQrVisible(imgQrBig, true) written
                    // inline.
                    imgQrBig.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity())
                            .load(qrCodeUrl)
                            .placeholder(R.drawable.progress_qr_code)
                            .error(R.drawable.ic_qr_code_failed)
                            .into(imgQrBig);

                    imgQrBig.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            QrCodeDialog dialog = new QrCodeDialog(activity, R.style.CustomDialogStyle);
                            dialog.show();
                        }
                    });
                } else if (item.membership.status.equals("SoonExpired")) {
                    setStatusText(txtMembershipStatus, getAlmostExpiredText(item.membership.endDate), R.color.eb_col_38, true);
                    imgQrBig.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity())
                            .load(qrCodeUrl)
                            .placeholder(R.drawable.progress_qr_code)
                            .error(R.drawable.ic_qr_code_failed)
                            .into(imgQrBig);
                    imgQrBig.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            QrCodeDialog dialog = new QrCodeDialog(activity, R.style.CustomDialogStyle);
                            dialog.show();
                        }
                    });
                } else if (item.membership.status.equals("GracePeriod")) {
                    setStatusText(txtMembershipStatus, getGracePeriodText(item.membership.endDate,
                            item.membership.membershipType.gracePeriod), R.color.eb_col_38, true);
                    imgQrBig.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity())
                            .load(qrCodeUrl)
                            .placeholder(R.drawable.progress_qr_code)
                            .error(R.drawable.ic_qr_code_failed)
                            .into(imgQrBig);
                    imgQrBig.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            QrCodeDialog dialog = new QrCodeDialog(activity, R.style.CustomDialogStyle);
                            dialog.show();
                        }
                    });
                } else if (item.membership.status.equals("Expired")) {
                    imgOrgLogo.setColorFilter(grayscaleFilter);
                    imgMembershipIcon.setColorFilter(grayscaleFilter);
                    txtAlmostExpired.setVisibility(View.VISIBLE);
                    setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);

                } else if (item.membership.status.equals("Canceled")) {
                    imgOrgLogo.setColorFilter(grayscaleFilter);
                    imgMembershipIcon.setColorFilter(grayscaleFilter);
                    txtAlmostExpired.setVisibility(View.VISIBLE);
                    // A Canceled membership without renewal data shows the canceled message
                    // instead of the date range, unlike every other ended case.
                    setStatusText(txtMembershipStatus, getActivity().getString(R.string.membership_has_been_canceled), R.color.eb_col_15, true);

                } else if (item.membership.status.equals("Recycled")) {
                    imgOrgLogo.setColorFilter(grayscaleFilter);
                    imgMembershipIcon.setColorFilter(grayscaleFilter);
                    txtAlmostExpired.setVisibility(View.VISIBLE);
                    setStatusText(txtMembershipStatus, getMembershipPeriod(item.membership), R.color.eb_col_15, true);

                }

            }
        }
    }

    /**
     * Counts whole days from today to the end date as local dates in the default time zone. For
     * example, today the 10th and an end date of the 15th give 5, and an end date already passed
     * gives a negative number. The count is passed to the format as a string.
     */
    private String getAlmostExpiredText(long expiredDate) {
        int days = Days.daysBetween(new LocalDate(), new LocalDate(expiredDate)).getDays();
        String daysString = String.format(getString(R.string.membership_almost_expired), days + "");
        return daysString;
    }

    /**
     * Grace days left is the days to the end date plus the grace period. An end date 3 days ago
     * gives -3, and with a 14-day grace period the result is 11; once the grace period has run out
     * it goes negative.
     */
    private String getGracePeriodText(long expiredDate, int gracePeriod) {
        int days = Days.daysBetween(new LocalDate(), new LocalDate(expiredDate)).getDays();
        int gracePeriodLeft = days + gracePeriod;
        String daysString = String.format(getString(R.string.membership_grace_peirod_left), gracePeriodLeft + "");
        return daysString;
    }

    /**
     * Every call in this fragment passes show as true, so text, visibility and colour are always
     * set; false would only hide the view. The colour id is resolved through ContextCompat against
     * the activity.
     */
    private void setStatusText(TextView v, String statusText, int statusColorId, boolean show) {
        if (show) {
            v.setVisibility(View.VISIBLE);
            v.setText(statusText);
            v.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), statusColorId));
        } else v.setVisibility(View.GONE);
    }

    /**
     * With blackQrCode true, the user's QR is loaded with a progress placeholder and a failure
     * image. With false the view only becomes visible and shows whatever image its layout gives
     * it. In both cases a tap opens QrCodeDialog, built from the activity and a style alone, so no
     * URL is passed to the dialog from here.
     */
    private void setQrVisible(ImageView imageView, boolean blackQrCode) {
        imageView.setVisibility(View.VISIBLE);
        if (blackQrCode) {
            Picasso.with(getActivity())
                    .load(qrCodeUrl)
                    .placeholder(R.drawable.progress_qr_code)
                    .error(R.drawable.ic_qr_code_failed)
                    .into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QrCodeDialog dialog = new QrCodeDialog(activity, R.style.CustomDialogStyle);
                dialog.show();
            }
        });
    }

    /**
     * Shows the given label on the action view and replaces any earlier click listener on it. Used
     * for the renew label of Draft renewals.
     */
    private void showActionText(final TextView tv1, String tv1String, final MyMembershipListObj item) {
        tv1.setVisibility(View.VISIBLE);
        tv1.setText(tv1String);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    /**
     * Counterpart of showActionText for the pay-now label of payment-pending renewals. It also
     * sets visibility and text, and replaces any earlier click listener on the view.
     */
    private void showButtonText(final TextView btn, String btnString, final MyMembershipListObj item) {
        btn.setVisibility(View.VISIBLE);
        btn.setText(btnString);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Builds an explicit intent to MembershipDetailActivity that carries the membership id, org id
     * and org logo under fixed extra keys, and starts it from the host activity.
     */
    private void openMembershipDetail(MyMembershipListObj item) {
        Intent intent = new Intent();
        intent.putExtra("membership_id", item.membership.id);
        intent.putExtra("org_id", item.orgId);
        intent.putExtra("org_logo", item.orgLogo);
        intent.setClass(activity, MembershipDetailActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Scans every member entry and keeps the last one whose userId equals the signed-in user's id,
     * joining first and last name with a single space. Returns "" for a null or empty list or when
     * nothing matches. The user is fetched from AppPreferences on each iteration.
     */
    private String getMemberName(Membership membership) {
        String memberName = "";
        if (membership.memberList != null && membership.memberList.size() > 0) {
            for (int i = 0; i < membership.memberList.size(); i++) {
                if (AppPreferences.getInstance(getActivity()).getUser().id == membership.memberList.get(i).userId) {
                    memberName = membership.memberList.get(i).firstName + " " + membership.memberList.get(i).lastName;
                }
            }
        }
        return memberName;
    }

    /**
     * Same scan as getMemberName, but returns the matching entry's companyName. The last match
     * wins, and the result is "" when there is none.
     */
    private String getMemberCompany(Membership membership) {
        String companyName = "";
        if (membership.memberList != null && membership.memberList.size() > 0) {
            for (int i = 0; i < membership.memberList.size(); i++) {
                if (AppPreferences.getInstance(getActivity()).getUser().id == membership.memberList.get(i).userId) {
                    companyName = membership.memberList.get(i).companyName;
                }
            }
        }
        return companyName;
    }

    /**
     * A duration of 0 means a lifetime membership and returns the lifetime string. Any other
     * duration returns the start and end dates, each formatted by CommonUtils, joined by " - ".
     */
    private String getMembershipPeriod(Membership membership) {
        String period = "";
        if (membership.duration == 0) {
            period = activity.getString(R.string.lifetime);
        } else {
            period = CommonUtils.formatDateMillis(getActivity(), membership.startDate) + " - " +
                    CommonUtils.formatDateMillis(getActivity(), membership.endDate);
        }
        return period;
    }

}
