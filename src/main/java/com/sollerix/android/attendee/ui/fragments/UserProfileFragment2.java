/*
 * Shows the user's profile details and decides how the edit action behaves based on their
 * memberships. onCreate sets the inherited layoutId, initViews binds the text views, and setupData
 * sends a MyMembershipListRequest. On success, the organizations' memberships are sorted into
 * status buckets and activeCount is set to the number of active ones. After either success or
 * error, the profile fields are filled from the inherited user. The edit menu item opens
 * EditUserProfileActivity directly when activeCount is 0; otherwise it shows a dialog offering the
 * profile editor or SelectMembershipActivity.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Membership;
import com.sollerix.android.attendee.models.MyMembershipListObj;
import com.sollerix.android.attendee.models.Organization;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.MyMembershipListRequest;
import com.sollerix.android.attendee.ui.activities.EditUserProfileActivity;
import com.sollerix.android.attendee.ui.activities.SelectMembershipActivity;

import java.util.ArrayList;
import java.util.List;

public class UserProfileFragment2 extends ProfileFragment{

    private TextView emailText;
    private TextView phoneText;
    private TextView industryText;
    private TextView positionText;
    private TextView companyText;

    private TextView addressText;
    private TextView cityText;
    private TextView provinceText;
    private TextView countryText;
    private TextView zipCodeText;

    /**
     * Status buckets rebuilt by categorizeMemberships on each successful load. A membership goes
     * into at most one of them, and into none when its status strings match no branch.
     */
    private List<MyMembershipListObj> activeMemberships;
    private List<MyMembershipListObj> otherMemberships;
    private List<MyMembershipListObj> draftRenewals;
    private List<MyMembershipListObj> awaitingPaymentList;
    private List<MyMembershipListObj> awaitingApprovalList;
    private ArrayList<MyMembershipListObj> expiredMemberships;

    /**
     * Stays 0 until a load succeeds, and keeps its last value when a later load fails. While it is
     * 0, the edit action skips the dialog.
     */
    private int activeCount = 0;

    public static UserProfileFragment2 newInstance(){
        return new UserProfileFragment2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the layout id is set before the view is created.
        this.layoutId = R.layout.fragment_user_profile;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title and toolbar colours are applied again on every resume, not just once.
        activity.setToolbarTitle(getString(R.string.user_profile));
        activity.setToolbarColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.eb_col_7));
        activity.setToolbarTitleColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.eb_col_15));
    }

    @Override
    protected void initViews(View rootView) {
        // The parent's view binding runs first.
        super.initViews(rootView);
        emailText = (TextView) rootView.findViewById(R.id.txt_email);
        phoneText = (TextView) rootView.findViewById(R.id.txt_phone);
        industryText = (TextView) rootView.findViewById(R.id.txt_industry);

        addressText = (TextView) rootView.findViewById(R.id.txt_address);
        cityText = (TextView) rootView.findViewById(R.id.txt_city);
        provinceText = (TextView) rootView.findViewById(R.id.txt_province);
        countryText = (TextView) rootView.findViewById(R.id.txt_country);
        zipCodeText = (TextView) rootView.findViewById(R.id.txt_zip_code);

        positionText = (TextView) rootView.findViewById(R.id.txt_position);
        companyText = (TextView) rootView.findViewById(R.id.txt_company);

    }

    @Override
    protected void setupData() {
        super.setupData();

        // The profile fields are not filled here; that waits until the membership request succeeds
        // or fails.
        loadOrganizations();

    }

    /**
     * Needs user.industry, user.location and user.location.country to be non-null, since their
     * members are read without checks.
     */
    private void setupProfileFields() {
        setTextOrNa(emailText, user.email);
        setTextOrNa(phoneText, user.phone);
        setTextOrNa(industryText, user.industry.name);

        setTextOrNa(addressText, user.location.streetAddress);
        setTextOrNa(cityText, user.location.cityName);
        setTextOrNa(provinceText, user.location.province);
        setTextOrNa(countryText, user.location.country.name);

        setTextOrNa(zipCodeText, user.location.zipCode);
        setTextOrNa(positionText, user.position);
        setTextOrNa(companyText, user.company);
    }

    private void setTextOrNa(TextView textView, String value){
        // value must be non-null. An empty string, such as a blank zip code, shows "N/A".
        if (!value.isEmpty()){
            textView.setText(value);
        } else {
            textView.setText("N/A");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            // Any active membership routes editing through the dialog. For example, one membership
            // with status Active and no renewal makes activeCount 1, so the dialog is shown.
            if (activeCount > 0) {
                showEditDialog();
            } else {
                // With no active membership, editing goes straight to the profile editor, passing
                // the user under the "user" extra.
                Intent intent = new Intent();
                intent.putExtra("user", user);
                intent.setClass(activity, EditUserProfileActivity.class);
                activity.startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the dialog_edit_profile layout and attaches click listeners to its iv_close_dialog,
     * iv_edit_eb_profile and iv_edit_md_profile image views.
     */
    private void showEditDialog() {
        final com.b.a.a_2 dialog =
                new com.b.a.a_2.a_3(activity)
                        .a(R.layout.dialog_edit_profile)
                        .a(0, 10, 0, 0)
                        .b(Gravity.CENTER)
                        .c(R.style.Scale_aniamtion)
                        .a(340, 470)
                        .a(true)
                        .a();

        dialog.show();

        ((ImageView) dialog.a(R.id.iv_close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.a();
            }
        });

        ((ImageView) dialog.a(R.id.iv_edit_eb_profile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Builds the same intent as the direct path in onOptionsItemSelected.
                intent.putExtra("user", user);
                intent.setClass(activity, EditUserProfileActivity.class);
                activity.startActivity(intent);
                dialog.a();
            }
        });

        ((ImageView) dialog.a(R.id.iv_edit_md_profile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts membership selection with no extras.
                activity.startActivity(new Intent(activity, SelectMembershipActivity.class));
                dialog.a();
            }
        });
    }

    private void loadOrganizations() {
        // onStart does nothing, so no progress indicator is shown while the request runs.
        MyMembershipListRequest.create(activity, new ResponseCallback<List<Organization>>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<Organization> organizationList) {
                buildMembershipObjects(organizationList);
            }

            @Override
            public void onError(String msg, int responseCode) {
                // On error, the buckets and activeCount keep their previous values, and the fields
                // are still filled.
                setupProfileFields();
            }
        }).send();
    }

    private void buildMembershipObjects(List<Organization> organizationList) {
        List<MyMembershipListObj> memberObjects = new ArrayList<>();
        for (Organization org :
                organizationList) {
            for (Membership membership :
                    org.membershipList) {
                MyMembershipListObj memberObj = new MyMembershipListObj();
                memberObj.orgId = org.id;
                memberObj.orgName = org.name;
                memberObj.membership = membership;
                memberObjects.add(memberObj);
            }
        }
        // categorizeMemberships receives the organization list itself and creates its own
        // MyMembershipListObj for each membership, adding the logo URL.
        categorizeMemberships(organizationList);
    }

    /**
     * Sorts every membership into one bucket by its status and, when present, its renewal status,
     * then records activeCount and fills the profile fields. Each membership's status must be
     * non-null, and so must renew.status when renew is set, because equals is called on them.
     */
    private void categorizeMemberships(List<Organization> organizationList) {
        activeMemberships = new ArrayList<>();
        otherMemberships = new ArrayList<>();
        draftRenewals = new ArrayList<>();
        awaitingPaymentList = new ArrayList<>();
        awaitingApprovalList = new ArrayList<>();
        expiredMemberships = new ArrayList<>();
        for (Organization org :
                organizationList) {
            for (Membership membership :
                    org.membershipList) {
                MyMembershipListObj memberObj = new MyMembershipListObj();
                memberObj.orgId = org.id;
                memberObj.orgName = org.name;
                memberObj.membership = membership;
                memberObj.orgLogo = org.logoUrl;

                // With no renewal, Active, SoonExpired and GracePeriod count as active, and
                // Expired, Canceled and Recycled count as expired. Any other status is left out of
                // every bucket.
                if (membership.renew == null) {
                    if (membership.status.equals("Active")) {
                        activeMemberships.add(memberObj);

                    } else if (membership.status.equals("SoonExpired")) {
                        activeMemberships.add(memberObj);

                    } else if (membership.status.equals("GracePeriod")) {
                        activeMemberships.add(memberObj);

                    } else if (membership.status.equals("Expired")) {
                        expiredMemberships.add(memberObj);

                    } else if (membership.status.equals("Canceled")) {
                        expiredMemberships.add(memberObj);

                    } else if (membership.status.equals("Recycled")) {
                        expiredMemberships.add(memberObj);

                    }

                } else {
                    // A draft renewal puts a still-running membership into draftRenewals instead
                    // of activeMemberships, so it does not count toward activeCount. Ended
                    // memberships still go to the expired bucket.
                    if (membership.renew.status.equals("Draft")) {
                        if (membership.status.equals("Active")) {
                            draftRenewals.add(memberObj);
                        } else if (membership.status.equals("SoonExpired")) {
                            draftRenewals.add(memberObj);
                        } else if (membership.status.equals("GracePeriod")) {
                            draftRenewals.add(memberObj);
                        } else if (membership.status.equals("Expired")) {
                            expiredMemberships.add(memberObj);
                        } else if (membership.status.equals("Canceled")) {
                            expiredMemberships.add(memberObj);
                        } else if (membership.status.equals("Recycled")) {
                            expiredMemberships.add(memberObj);
                        }
                    } else if (membership.renew.status.equals("AwaitingApproval")) {
                        // An AwaitingApproval renewal files the membership here whatever its own
                        // status, even Expired.
                        awaitingApprovalList.add(memberObj);
                    } else if (membership.renew.status.equals("AwaitingPayment")) {
                        // AwaitingPayment and AwaitingOfflinePaymentValidation both go to the
                        // payment bucket regardless of the membership status.
                        awaitingPaymentList.add(memberObj);
                    } else if (membership.renew.status.equals("AwaitingOfflinePaymentValidation")) {
                        awaitingPaymentList.add(memberObj);
                    } else if (membership.renew.status.equals("Declined")) {
                        // Declined, Canceled, Completed and Recycled renewals share one rule.
                        // Active stays active, SoonExpired and GracePeriod go to
                        // awaitingApprovalList, and ended statuses go to expired. For example, a
                        // Completed renewal on a GracePeriod membership lands in
                        // awaitingApprovalList and adds nothing to activeCount. A renewal status
                        // not handled here leaves the membership in no bucket.
                        if (membership.status.equals("Active")) {
                            activeMemberships.add(memberObj);
                        } else if (membership.status.equals("SoonExpired")) {
                            awaitingApprovalList.add(memberObj);
                        } else if (membership.status.equals("GracePeriod")) {
                            awaitingApprovalList.add(memberObj);
                        } else if (membership.status.equals("Expired")) {
                            expiredMemberships.add(memberObj);
                        } else if (membership.status.equals("Canceled")) {
                            expiredMemberships.add(memberObj);
                        } else if (membership.status.equals("Recycled")) {
                            expiredMemberships.add(memberObj);
                        }
                    } else if (membership.renew.status.equals("Canceled")) {
                        // Same mapping as the Declined branch.
                        if (membership.status.equals("Active")) {
                            activeMemberships.add(memberObj);
                        } else if (membership.status.equals("SoonExpired")) {
                            awaitingApprovalList.add(memberObj);
                        } else if (membership.status.equals("GracePeriod")) {
                            awaitingApprovalList.add(memberObj);
                        } else if (membership.status.equals("Expired")) {
                            expiredMemberships.add(memberObj);
                        } else if (membership.status.equals("Canceled")) {
                            expiredMemberships.add(memberObj);
                        } else if (membership.status.equals("Recycled")) {
                            expiredMemberships.add(memberObj);
                        }
                    } else if (membership.renew.status.equals("Completed")) {
                        // Same mapping as the Declined branch.
                        if (membership.status.equals("Active")) {
                            activeMemberships.add(memberObj);
                        } else if (membership.status.equals("SoonExpired")) {
                            awaitingApprovalList.add(memberObj);
                        } else if (membership.status.equals("GracePeriod")) {
                            awaitingApprovalList.add(memberObj);
                        } else if (membership.status.equals("Expired")) {
                            expiredMemberships.add(memberObj);
                        } else if (membership.status.equals("Canceled")) {
                            expiredMemberships.add(memberObj);
                        } else if (membership.status.equals("Recycled")) {
                            expiredMemberships.add(memberObj);
                        }
                    } else if (membership.renew.status.equals("Recycled")) {
                        // Same mapping as the Declined branch.
                        if (membership.status.equals("Active")) {
                            activeMemberships.add(memberObj);
                        } else if (membership.status.equals("SoonExpired")) {
                            awaitingApprovalList.add(memberObj);
                        } else if (membership.status.equals("GracePeriod")) {
                            awaitingApprovalList.add(memberObj);
                        } else if (membership.status.equals("Expired")) {
                            expiredMemberships.add(memberObj);
                        } else if (membership.status.equals("Canceled")) {
                            expiredMemberships.add(memberObj);
                        } else if (membership.status.equals("Recycled")) {
                            expiredMemberships.add(memberObj);
                        }
                    }
                }
            }
        }
        // Only activeMemberships is counted. For example, one Active membership without a renewal
        // plus one GracePeriod membership with a Draft renewal gives activeCount 1.
        activeCount = activeMemberships.size();
        // The fields are filled last, after the buckets are complete.
        setupProfileFields();
    }
}
