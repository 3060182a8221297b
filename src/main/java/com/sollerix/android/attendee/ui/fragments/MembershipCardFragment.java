/*
 * Shows one membership as a card: the member's name and company, the organisation logo, the
 * membership title and dates, a QR code and renewal controls. The membership, logo path and
 * organisation id arrive as fragment arguments. The stored user's details and a per-user QR image
 * URL are added in setupData. updateStatusViews then uses the pair (renewal status, membership
 * status) to choose which status texts, QR view, grey-out and action button appear. The renew and
 * pay buttons start a confirmation request or open a payment web page. A successful renewal
 * fetches the membership again, copies the new renewal status into the held object and rebuilds
 * the card.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.Membership;
import com.sollerix.android.attendee.models.MembershipMember;
import com.sollerix.android.attendee.models.MembershipRenew;
import com.sollerix.android.attendee.models.User;
import com.sollerix.android.attendee.request.MembershipRequest;
import com.sollerix.android.attendee.request.RenewalConfirmationListRequest;
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity;
import com.sollerix.android.attendee.ui.widget.AutoSplitTextView;
import com.sollerix.android.attendee.ui.widget.QrCodeDialog;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.squareup.picasso.Picasso;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Views are looked up in initViews and filled in setupData, and setupData and updateStatusViews
 * dereference them, so initViews must have run first.
 */
public class MembershipCardFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreate; refreshMembership later overwrites only its
     * renew.status in place, so other fields keep their first values.
     */
    private Membership membership;
    /**
     * Passed through unchanged to the payment web page as the org_id extra.
     */
    private long orgId;
    /**
     * A path that setupData turns into a sized image URL through ImageUrls before loading it into
     * the logo view.
     */
    private String orgLogoUrl;
    /**
     * Loaded from AppPreferences in setupData; its id chooses both the QR image and which member
     * entry supplies the displayed names.
     */
    private User currentUser;

    private ImageView orgLogoImage;
    private TextView orgNameText;
    private TextView userNameText;
    private AutoSplitTextView membershipTitleText;
    private ImageView membershipIcon;
    /**
     * Shows renewal-specific messages (awaiting approval, awaiting payment, declined, cancelled),
     * while membershipStatusText below shows dates or days left.
     */
    private TextView renewStatusText;
    private TextView membershipStatusText;
    private ImageView qrBigImage;
    /**
     * Container for the renew or pay button and the small QR; updateStatusViews hides it first and
     * each branch decides whether to show it again.
     */
    private LinearLayout buttonLayout;
    private ImageView qrSmallImage;
    /**
     * Made visible only by the branches for Expired, Canceled and Recycled memberships.
     */
    private TextView expiredText;
    /**
     * Reused for both actions: setShowRenewDialogAction and setPayAction each replace its text and
     * click listener.
     */
    private TextView renewButton;
    /**
     * Built in setupData from the stored user's id, so every QR view on this card loads the same
     * image.
     */
    String qrCodeUrl;
    /**
     * Shared by the grayscale filter below; its saturation is set once in initViews before the
     * filter is built from it.
     */
    ColorMatrix colorMatrix = new ColorMatrix();
    /**
     * Null until initViews runs; applied to the logo and membership icon for Expired, Canceled and
     * Recycled memberships.
     */
    ColorMatrixColorFilter grayscaleFilter;

    /**
     * Packs the three values under the keys "membership", "org_logo" and "org_id" that onCreate
     * reads back, so the values survive fragment re-creation through the arguments bundle.
     */
    public static MembershipCardFragment newInstance(Membership membership, String orgLogoUrl, long orgId){
        Bundle args = new Bundle();
        args.putParcelable("membership", membership);
        args.putString("org_logo", orgLogoUrl);
        args.putLong("org_id", orgId);
        MembershipCardFragment fragment = new MembershipCardFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields stay at their defaults (membership null, orgId 0), and
        // setupData would then fail on membership.memberList.
        if (getArguments() != null) {
            membership = getArguments().getParcelable("membership");
            orgLogoUrl = getArguments().getString("org_logo");
            orgId = getArguments().getLong("org_id");
        }
    }

    @Override
    protected void initViews(View v) {
        //drop 90% of color
        colorMatrix.setSaturation(0.1f);
        // The filter takes the matrix values at this point, so later changes to colorMatrix would
        // not reach grayscaleFilter.
        grayscaleFilter = new ColorMatrixColorFilter(colorMatrix);
        orgLogoImage = v.findViewById(R.id.img_org_logo);
        userNameText = v.findViewById(R.id.txt_user_name);
        orgNameText = v.findViewById(R.id.txt_org_name);
        membershipTitleText = v.findViewById(R.id.txt_membership_title);
        membershipIcon = v.findViewById(R.id.img_membership_icon);
        renewStatusText = v.findViewById(R.id.txt_renew_status);
        membershipStatusText = v.findViewById(R.id.txt_membership_status);
        qrBigImage = v.findViewById(R.id.img_qr_big);
        buttonLayout = v.findViewById(R.id.layout_btn_with_qr);
        qrSmallImage = v.findViewById(R.id.img_qr_small);
        expiredText = v.findViewById(R.id.txt_membership_expired);
        renewButton = v.findViewById(R.id.txt_btn_renew);
    }

    /**
     * Fills the fixed parts of the card (name, company, title, logo) and then calls
     * updateStatusViews for the status-dependent parts. The QR URL must be set before that call
     * because every QR load reads it.
     */
    @Override
    protected void setupData() {
        currentUser = AppPreferences.getInstance(activity).getUser();
        // Built from the stored user's id rather than from the membership, so the card shows the
        // signed-in user's own code.
        qrCodeUrl = ImageUrls.getSizedImageUrl(activity, "/goto/user-" + currentUser.id + ".png");
        // Defaults from the stored user; they are used when no member entry matches, and the
        // company then stays empty.
        String fName = currentUser.firstName;
        String lName = currentUser.lastName;
        String companyName = "";

        // Linear scan for the member entry with the same user id; the first match wins and break
        // stops the scan, so duplicate entries after it are ignored.
        for (MembershipMember member : membership.memberList) {
            if (currentUser.id == member.userId) {
                fName = member.firstName;
                lName = member.lastName;
                // A null company name becomes an empty string, so the TextView is set to blank
                // rather than to null.
                companyName = member.companyName != null ? member.companyName : "";
                break;
            }
        }

        userNameText.setText(CommonUtils.joinNames(fName, lName));
        orgNameText.setText(companyName);
        membershipTitleText.setText(membership.membershipType.title);

        String imgUrl = ImageUrls.getSizedImageUrl(activity, orgLogoUrl);
        // The default company logo is shown while loading and also when the load fails, so the
        // view never stays empty.
        Picasso.with(activity).load(imgUrl).placeholder(com.sollerix.android.attendee.R.drawable.ic_default_company_logo).error(R.drawable.ic_default_company_logo).into(orgLogoImage);
        // Must come last: it reads the view fields and qrCodeUrl set above.
        updateStatusViews();
    }

    /**
     * Rebuilds the status part of the card from two strings: the outer branch picks the renewal
     * status and the inner branch picks the membership status. A status pair that matches no
     * branch leaves only the two resets below applied. Texts, expired label, small QR and color
     * filters set by an earlier call are not undone here, because refreshMembership calls this
     * method again on the same views.
     */
    private void updateStatusViews(){
        MembershipRenew renew = membership.renew;
        // Reset so that a branch which shows neither the button row nor the big QR leaves them
        // hidden after a refresh.
        buttonLayout.setVisibility(View.GONE);
        qrBigImage.setVisibility(View.GONE);

        // With no renewal record, the else branch at the end hides the renewal message and shows
        // the big QR for live memberships.
        if (renew != null) {
            // A draft renewal offers the renew button; confirming it sends the renewal
            // confirmation for membership.renew.id.
            if (renew.status.equals("Draft")) {

                if (membership.status.equals("Active")) {
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_8, true);
                    // With state false the small QR is only shown and made clickable; no image is
                    // loaded into it here, so it keeps whatever drawable the layout gives it.
                    setQrCode(qrSmallImage, false);
                    // Also makes buttonLayout visible, which holds this button and the small QR
                    // set just above.
                    setShowRenewDialogAction(renewButton, getContext().getString(R.string.org_home_renew), membership);
                } else if(membership.status.equals("SoonExpired")) {
                    String text =  getAlmostExpiredText(membership.endDate);
                    setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                    setQrCode(qrSmallImage, false);
                    setShowRenewDialogAction(renewButton, getContext().getString(R.string.org_home_renew), membership);
                } else if(membership.status.equals("GracePeriod")) {
                    String text =  getGracePeriodText(membership.endDate, membership.membershipType.gracePeriod);
                    setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                    setQrCode(qrSmallImage, false);
                    setShowRenewDialogAction(renewButton, getContext().getString(R.string.org_home_renew), membership);
                } else if(membership.status.equals("Expired")) {
                    // Expired, Canceled and Recycled memberships get the same grey-out, expired
                    // label and button row, differing only in their order of calls.
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                } else if(membership.status.equals("Canceled")){
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                } else if(membership.status.equals("Recycled")) {
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                }

            } else if(renew.status.equals("AwaitingApproval")) {

                // While awaiting approval there is no action button; live memberships get the big
                // QR with the image loaded.
                if (membership.status.equals("Active")){
                    setStatusText(renewStatusText, getContext().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_8, true);
                    setQrCode(qrBigImage, true);
                } else if(membership.status.equals("SoonExpired")){
                    setStatusText(renewStatusText, getContext().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                    String text = getAlmostExpiredText(membership.endDate);
                    setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                    setQrCode(qrBigImage, true);
                } else if(membership.status.equals("GracePeriod")){
                    setStatusText(renewStatusText, getContext().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                    String text = getGracePeriodText(membership.endDate, membership.membershipType.gracePeriod);
                    setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                    setQrCode(qrBigImage, true);
                } else if(membership.status.equals("Expired")){
                    setStatusText(renewStatusText, getContext().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                } else if(membership.status.equals("Canceled")){
                    setStatusText(renewStatusText, getContext().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                } else if(membership.status.equals("Recycled")){
                    setStatusText(renewStatusText, getContext().getString(R.string.membership_waiting_for_approval), R.color.eb_col_38, true);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                }
            } else if(renew.status.equals("AwaitingPayment") ||
                    renew.status.equals("AwaitingOfflinePaymentValidation")) {
                // Awaiting online payment and awaiting offline payment validation share this
                // branch; both show the pay button, which opens the payment web page.
                if (membership.status.equals("Active")){
                    setStatusText(renewStatusText, getContext().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_8, true);
                    setQrCode(qrSmallImage, false);
                    setPayAction(renewButton, getContext().getString(R.string.org_home_pay_now), membership);
                } else if(membership.status.equals("SoonExpired")){
                    setStatusText(renewStatusText, getContext().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                    String text=  getAlmostExpiredText(membership.endDate);
                    setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                    setQrCode(qrSmallImage, false);
                    setPayAction(renewButton, getContext().getString(R.string.org_home_pay_now), membership);
                } else if(membership.status.equals("GracePeriod")){
                    setStatusText(renewStatusText, getContext().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                    String text = getGracePeriodText(membership.endDate, membership.membershipType.gracePeriod);
                    setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                    setQrCode(qrSmallImage, false);
                    setPayAction(renewButton, getContext().getString(R.string.org_home_pay_now), membership);
                } else if(membership.status.equals("Expired")){
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    setStatusText(renewStatusText, getContext().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    // Unlike the other renewal states, the pay action is still offered when the
                    // membership itself has Expired, Canceled or Recycled.
                    setPayAction(renewButton, getContext().getString(R.string.org_home_pay_now), membership);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                } else if(membership.status.equals("Canceled")){
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    setStatusText(renewStatusText, getContext().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    setPayAction(renewButton, getContext().getString(R.string.org_home_pay_now), membership);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                } else if(membership.status.equals("Recycled")){
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    setStatusText(renewStatusText, getContext().getString(R.string.membership_waiting_for_payment), R.color.eb_col_38, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    setPayAction(renewButton, getContext().getString(R.string.org_home_pay_now), membership);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                }
            }  else if(renew.status.equals("Declined")){
                // A declined renewal shows its message in eb_col_15 and otherwise renders like the
                // approval-pending case, without the action button.
                if (membership.status.equals("Active")){
                    setStatusText(renewStatusText, getContext().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_8, true);
                    setQrCode(qrBigImage, true);
                } else if(membership.status.equals("SoonExpired")){
                    setStatusText(renewStatusText, getContext().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                    String text =  getAlmostExpiredText(membership.endDate);
                    setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                    setQrCode(qrBigImage, true);
                } else if(membership.status.equals("GracePeriod")){
                    setStatusText(renewStatusText, getContext().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                    String text = getGracePeriodText(membership.endDate, membership.membershipType.gracePeriod);
                    setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                    setQrCode(qrBigImage, true);
                } else if(membership.status.equals("Expired")){
                    setStatusText(renewStatusText, getContext().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                } else if(membership.status.equals("Canceled")){
                    setStatusText(renewStatusText, getContext().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                } else if(membership.status.equals("Recycled")){
                    setStatusText(renewStatusText, getContext().getString(R.string.renewal_been_declined), R.color.eb_col_15, true);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                }
            } else if(renew.status.equals("Canceled")) {
                // A cancelled renewal renders the same way as a declined one, apart from the
                // message string.
                if (membership.status.equals("Active")){
                    setStatusText(renewStatusText, getContext().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_8, true);
                    setQrCode(qrBigImage, true);
                } else if(membership.status.equals("SoonExpired")){
                    setStatusText(renewStatusText, getContext().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                    String text =  getAlmostExpiredText(membership.endDate);
                    setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                    setQrCode(qrBigImage, true);
                } else if(membership.status.equals("GracePeriod")){
                    setStatusText(renewStatusText, getContext().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                    String text = getGracePeriodText(membership.endDate, membership.membershipType.gracePeriod);
                    setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                    setQrCode(qrBigImage, true);
                } else if(membership.status.equals("Expired")){
                    setStatusText(renewStatusText, getContext().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                } else if(membership.status.equals("Canceled")){
                    setStatusText(renewStatusText, getContext().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                } else if(membership.status.equals("Recycled")){
                    setStatusText(renewStatusText, getContext().getString(R.string.renewal_been_cancel), R.color.eb_col_15, true);
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                }
            } else if(renew.status.equals("Completed")) {
                // Completed and Recycled renewals show no renewal message at all; only the
                // membership status text and, for live memberships, the big QR.
                if (membership.status.equals("Active")){
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_8, true);
                    setQrCode(qrBigImage, true);
                } else if(membership.status.equals("SoonExpired")){
                    String text =  getAlmostExpiredText(membership.endDate);
                    setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                    setQrCode(qrBigImage, true);
                } else if(membership.status.equals("GracePeriod")){
                    String text = getGracePeriodText(membership.endDate, membership.membershipType.gracePeriod);
                    setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                    setQrCode(qrBigImage, true);
                } else if(membership.status.equals("Expired")){
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                } else if(membership.status.equals("Canceled")){
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                } else if(membership.status.equals("Recycled")){
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                }
            } else if(renew.status.equals("Recycled")){
                // Same rendering as the Completed branch above.
                if (membership.status.equals("Active")){
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_8, true);
                    setQrCode(qrBigImage, true);
                } else if(membership.status.equals("SoonExpired")){
                    String text =  getAlmostExpiredText(membership.endDate);
                    setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                    setQrCode(qrBigImage, true);
                } else if(membership.status.equals("GracePeriod")){
                    String text = getGracePeriodText(membership.endDate, membership.membershipType.gracePeriod);
                    setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                    setQrCode(qrBigImage, true);
                } else if(membership.status.equals("Expired")){
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                } else if(membership.status.equals("Canceled")){
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                } else if(membership.status.equals("Recycled")){
                    setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    expiredText.setVisibility(View.VISIBLE);
                    orgLogoImage.setColorFilter(grayscaleFilter);
                    membershipIcon.setColorFilter(grayscaleFilter);
                }
            }
        } else {
            // Only this branch hides renewStatusText; the renewal branches above leave it as the
            // layout or an earlier call set it.
            renewStatusText.setVisibility(View.GONE);
            if (membership.status.equals("Active")){
                setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_8, true);
                qrBigImage.setVisibility(View.VISIBLE);

                // Does the same work as setQrCode(qrBigImage, true), written out inline.
                Picasso.with(getContext())
                        .load(qrCodeUrl)
                        .placeholder(R.drawable.progress_qr_code)
                        .error(R.drawable.ic_qr_code_failed)
                        .into(qrBigImage);

                // Any tap opens a QrCodeDialog built from the activity; no URL is handed to it
                // here.
                qrBigImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final QrCodeDialog qrCodeDialog = new QrCodeDialog(activity, R.style.CustomDialogStyle);
                        qrCodeDialog.show();
                    }
                });

            } else if(membership.status.equals("SoonExpired")){
                String text =  getAlmostExpiredText(membership.endDate);
                setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                qrBigImage.setVisibility(View.VISIBLE);

                Picasso.with(getContext())
                        .load(qrCodeUrl)
                        .placeholder(R.drawable.progress_qr_code)
                        .error(R.drawable.ic_qr_code_failed)
                        .into(qrBigImage);

                qrBigImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final QrCodeDialog qrCodeDialog = new QrCodeDialog(activity, R.style.CustomDialogStyle);
                        qrCodeDialog.show();
                    }
                });

            } else if(membership.status.equals("GracePeriod")){
                String text = getGracePeriodText(membership.endDate, membership.membershipType.gracePeriod);
                setStatusText(membershipStatusText, text, R.color.eb_col_38, true);
                qrBigImage.setVisibility(View.VISIBLE);

                Picasso.with(getContext())
                        .load(qrCodeUrl)
                        .placeholder(R.drawable.progress_qr_code)
                        .error(R.drawable.ic_qr_code_failed)
                        .into(qrBigImage);

                qrBigImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final QrCodeDialog qrCodeDialog = new QrCodeDialog(activity, R.style.CustomDialogStyle);
                        qrCodeDialog.show();
                    }
                });

            } else if(membership.status.equals("Expired")){
                // Without a renewal record, ended memberships get no action button, only the
                // grey-out and the expired label.
                orgLogoImage.setColorFilter(grayscaleFilter);
                membershipIcon.setColorFilter(grayscaleFilter);
                buttonLayout.setVisibility(View.VISIBLE);
                expiredText.setVisibility(View.VISIBLE);
                setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
            } else if(membership.status.equals("Canceled")){
                orgLogoImage.setColorFilter(grayscaleFilter);
                membershipIcon.setColorFilter(grayscaleFilter);
                buttonLayout.setVisibility(View.VISIBLE);
                expiredText.setVisibility(View.VISIBLE);
                setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
            }  else if(membership.status.equals("Recycled")){
                orgLogoImage.setColorFilter(grayscaleFilter);
                membershipIcon.setColorFilter(grayscaleFilter);
                buttonLayout.setVisibility(View.VISIBLE);
                expiredText.setVisibility(View.VISIBLE);
                setStatusText(membershipStatusText, getDurationText(membership), R.color.eb_col_15, true);
            }
        }
    }

    /**
     * Opens the renewal payment page in EBWebviewActivity. It reads membership.renew.id, so it
     * needs a non-null renew; it is only wired up from the renewal branches, where renew has
     * already been checked.
     */
    private void openRenewPayment(Membership membership) {
        // For example, membership id 12 and renew id 34 give
        // "/membership/12/renew/34/payment-details/"; this path is passed to the web activity as
        // redirect_url.
        String url = String.format("/membership/%s/renew/%s/payment-details/", membership.id, membership.renew.id);

        Bundle bundle = new Bundle();
        // Passed with org_id and redirect_url to the web activity, which reads these extras
        // itself.
        bundle.putBoolean("has_token", true);
        bundle.putLong("org_id", orgId);
        bundle.putString("redirect_url", url);

        Intent intent = new Intent(activity, EBWebviewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Sends the renewal confirmation request for one renew id, with a progress dialog open while
     * it runs. Success triggers refreshMembership so the card reflects the new renewal status; an
     * error only closes the progress dialog and leaves the card unchanged.
     */
    private void renewMembership(long renewId) {
        RenewalConfirmationListRequest.create(renewId, activity, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                activity.showProgress(getString(R.string.progress_dialog_msg_processing));
            }

            @Override
            public void onSuccess(String data) {
                activity.hideProgress();
                // The progress dialog closes before the refresh starts, and the refresh itself
                // shows no progress.
                refreshMembership();
            }

            @Override
            public void onError(String message, int code) {
                activity.hideProgress();
            }
        }).send();
    }

    /**
     * Counts whole calendar days from today to the end date in the default time zone. For example,
     * today the 10th and end date the 15th give 5, formatted into the almost-expired string as
     * "5". An end date of today gives 0.
     */
    private String getAlmostExpiredText(long endDate) {
        LocalDate currDate = new LocalDate();
        LocalDate memEndDate = new LocalDate(endDate);
        int diffDate = Days.daysBetween(currDate, memEndDate).getDays();
        // The count is passed as a String, so the resource string's placeholder receives text.
        String text = String.format(getString(R.string.membership_almost_expired), "" + diffDate);
        return text;
    }

    /**
     * Days left in the grace period, counted as days from today to the end date plus the type's
     * grace period. For example, an end date 3 days ago gives -3, and with a grace period of 14
     * the text shows 11.
     */
    private String getGracePeriodText(long endDate, int gracePeriod) {
        LocalDate currDate = new LocalDate();
        LocalDate memEndDate = new LocalDate(endDate);
        // Days.daysBetween turns negative once the end date has passed, which is the usual case in
        // GracePeriod.
        int diffDate = Days.daysBetween(currDate, memEndDate).getDays() + gracePeriod;
        String text = String.format(getString(R.string.membership_grace_peirod_left), "" + diffDate);
        return text;
    }

    /**
     * Shows the text in the given color resource when state is true and hides the view otherwise.
     * Every call in this class passes true.
     */
    private void setStatusText(TextView target, String text, int colorId, boolean state) {
        if (state) {
            target.setVisibility(View.VISIBLE);
            target.setText(text);
            target.setTextColor(ContextCompat.getColor(getContext(), colorId));
        } else {
            target.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the QR view visible and clickable. The image is loaded into it only when state is
     * true, so callers pass true for the big QR and false for the small one.
     */
    private void setQrCode(ImageView target, boolean state){
        target.setVisibility(View.VISIBLE);
        if (state) {
            Picasso.with(getContext())
                    .load(qrCodeUrl)
                    .placeholder(R.drawable.progress_qr_code)
                    .error(R.drawable.ic_qr_code_failed)
                    .into(target);
        }
        // The listener is set whether or not an image was loaded, so even the small placeholder QR
        // opens the dialog.
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QrCodeDialog qrCodeDialog = new QrCodeDialog(activity, R.style.CustomDialogStyle);
                qrCodeDialog.show();
            }
        });
    }

    /**
     * Shows the button row and turns the target into a renew button; a tap opens the confirmation
     * dialog for the given membership.
     */
    private void setShowRenewDialogAction(TextView target, String text, Membership memship) {
        buttonLayout.setVisibility(View.VISIBLE);
        target.setVisibility(View.VISIBLE);
        target.setText(text);
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenewDialog(memship);
            }
        });
    }

    /**
     * Shows the button row and turns the target into a pay button; a tap opens the payment web
     * page for the given membership.
     */
    private void setPayAction(TextView target, String text, Membership membership) {
        buttonLayout.setVisibility(View.VISIBLE);
        target.setVisibility(View.VISIBLE);
        target.setText(text);
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRenewPayment(membership);
            }
        });
    }

    /**
     * Asks for confirmation before renewing. The message depends on whether the membership type
     * needs approval. Only the positive button sends the request; the cancel button has no
     * listener and just closes the dialog.
     */
    private void showRenewDialog(final Membership membership) {
        String textNoApprove = getResources().getString(R.string.membership_renew_no_need_approval);
        // approvalRequired picks between the "needs approval" and "no approval needed" messages;
        // it does not change what the yes button does.
        String message = membership.membershipType.approvalRequired ? getResources().getString(R.string.membership_renew_need_approval) : textNoApprove;
        AppCompatDialog dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Uses the renew id of the membership captured when the button was set up, not a
                // value read at tap time.
                renewMembership(membership.renew.id);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * A duration of 0 shows the lifetime string instead of dates. Any other value gives "start -
     * end", both formatted by CommonUtils.formatDateMillis; the duration number itself is not
     * shown.
     */
    private String getDurationText(Membership membership) {
        if (membership.duration == 0) {
            return activity.getString(R.string.lifetime);
        }
        return CommonUtils.formatDateMillis(getContext(), membership.startDate) + " - " + CommonUtils.formatDateMillis(getContext(), membership.endDate);
    }

    /**
     * Fetches the membership again by id after a renewal. Only the new renewal status is copied
     * into the held membership, and the card is then rebuilt. Errors and a response with no renew
     * record leave the card unchanged.
     */
    private void refreshMembership() {
        MembershipRequest.FACTORY.create(membership.id, activity, new ResponseCallback<Membership>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Membership data) {
                if (data.renew != null) {
                    // Writes into membership.renew, which is non-null here because this path is
                    // reached only through the renew button shown in a renewal branch.
                    membership.renew.status = data.renew.status;
                    // Rebuilds on the same views; the membership status, dates and end date still
                    // come from the first copy.
                    updateStatusViews();
                }
            }

            @Override
            public void onError(String message, int code) {

            }
        }).send();
    }

    /**
     * Layout inflated for this fragment; it must contain every view id looked up in initViews.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_membership_card;
    }
}
