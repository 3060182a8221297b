/*
 * Shows one membership company's profile as read-only text. newInstance packs the company as a
 * parcelable argument, and onCreate reads it back. initViews binds five text views, and setupData
 * fills each one from the company, writing "N/A" when a field is empty. The toolbar home item acts
 * as back.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.MembershipCompany;

public class MembershipCompanyFragment extends BaseFragment {
  /**
   * Read from the arguments in onCreate; setupData dereferences it without a null check, so the
   * fragment must be created through newInstance.
   */
  private MembershipCompany company;

  private TextView nameText;
  private TextView industryText;
  private TextView emailText;
  private TextView phoneText;
  private TextView websiteText;

  public static MembershipCompanyFragment newInstance(MembershipCompany company) {
    MembershipCompanyFragment fragment = new MembershipCompanyFragment();

    Bundle args = new Bundle();
    // The key must match the one read back in onCreate, or the company arrives as null.
    args.putParcelable("membership_company_profile", company);

    fragment.setArguments(args);

    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call the fragment is not offered menu events, so onOptionsItemSelected would
    // never see the home item.
    setHasOptionsMenu(true);

    if (getArguments() != null) {
      company = getArguments().getParcelable("membership_company_profile");
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_membership_company_profile;
  }

  @Override protected void initViews(View rootView) {
    nameText = (TextView) rootView.findViewById(R.id.txt_company_name);
    industryText = (TextView) rootView.findViewById(R.id.txt_industry);
    emailText = (TextView) rootView.findViewById(R.id.txt_email);
    phoneText = (TextView) rootView.findViewById(R.id.txt_phone);
    websiteText = (TextView) rootView.findViewById(R.id.txt_website);
  }

  @Override protected void setupData() {
    String na = "N/A";

    String name = na;
    // Each field falls back to "N/A" only when it is empty; isEmpty is called directly, so every
    // field must be non-null.
    if (!company.name.isEmpty()) {
      name = company.name;
    }
    nameText.setText(name);

    String industry = na;
    if (!company.industryCode.isEmpty()) {
      industry = company.industryCode;
    }
    industryText.setText(industry);

    String email = na;
    if (!company.email.isEmpty()) {
      email = company.email;
    }
    emailText.setText(email);

    String phone = na;
    if (!company.phone.isEmpty()) {
      phone = company.phone;
    }
    phoneText.setText(phone);

    String website = na;
    if (!company.websiteAddress.isEmpty()) {
      website = company.websiteAddress;
    }
    websiteText.setText(website);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Returning true marks the home item as consumed; any other item returns false so other
      // handlers can still act on it.
      case android.R.id.home:
        activity.onBackPressed();
        return true;
    }

    return false;
  }
}
