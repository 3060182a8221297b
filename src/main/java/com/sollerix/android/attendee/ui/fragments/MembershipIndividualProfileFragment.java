/*
 * Displays one membership member's details as read-only text. newInstance packs the member into
 * the arguments bundle, and onCreate reads it back into the member field. initViews looks up the
 * seven text views, and setupData copies the member's fields into them, so setupData relies on
 * both having run first.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.MembershipMember;
import com.sollerix.android.attendee.utils.CommonUtils;

public class MembershipIndividualProfileFragment extends BaseFragment {
  private MembershipMember member;

  private TextView firstNameView;
  private TextView lastNameView;
  private TextView roleView;
  private TextView companyNameView;
  private TextView emailView;
  private TextView phoneView;
  private TextView addedOnView;

  /**
   * Stores the member as a Parcelable under the same key onCreate reads. Creating the fragment any
   * other way leaves member null, and setupData then fails on its first field access.
   */
  public static MembershipIndividualProfileFragment newInstance(MembershipMember member) {
    MembershipIndividualProfileFragment membershipIndividualProfileFragment =
        new MembershipIndividualProfileFragment();
    Bundle arguments = new Bundle();
    arguments.putParcelable("membership_individual_profile", member);
    membershipIndividualProfileFragment.setArguments(arguments);
    return membershipIndividualProfileFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    if (getArguments() != null) {
      member = getArguments().getParcelable("membership_individual_profile");
    }
  }

  @Override
  protected void initViews(View view) {
    firstNameView = rootView.findViewById(R.id.txt_first_name);
    lastNameView = rootView.findViewById(R.id.txt_last_name);
    roleView = rootView.findViewById(R.id.txt_role);
    companyNameView = rootView.findViewById(R.id.txt_company_name);
    emailView = rootView.findViewById(R.id.txt_email);
    phoneView = rootView.findViewById(R.id.txt_phone);
    addedOnView = rootView.findViewById(R.id.txt_added_on);
  }

  @Override
  protected void setupData() {
    firstNameView.setText(member.firstName);
    lastNameView.setText(member.lastName);
    // The isPrimary flag picks one of two role strings: true gives the first resource and false
    // gives the second.
    roleView
      .setText(member.isPrimary ? getResources().getString(R.string.membership_member_profile_primary1)
        : getResources().getString(R.string.membership_member_profile_primary2));
    companyNameView.setText(member.companyName);
    emailView.setText(member.email);
    phoneView.setText(member.phone);
    // createdDate is a millisecond timestamp that the shared date formatter turns into display
    // text for the current activity.
    addedOnView.setText(CommonUtils.formatDateMillis(activity, member.createdDate));
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_membership_individual_profile;
  }
}
