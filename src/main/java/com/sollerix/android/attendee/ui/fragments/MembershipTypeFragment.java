/*
 * Shows a membership type's description. newInstance packs the type as a parcelable argument,
 * onCreate reads it back, and setupData renders the description as HTML, or shows a fallback
 * string when there is no description.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.MembershipType;

public class MembershipTypeFragment extends BaseFragment {

  private MembershipType membershipType;

  private TextView descriptionText;

  public static MembershipTypeFragment newInstance(MembershipType membershipType) {
    Bundle args = new Bundle();
    args.putParcelable("membership_type", membershipType);

    MembershipTypeFragment fragment = new MembershipTypeFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      // The key matches the one written by newInstance; without arguments the type stays null.
      membershipType = getArguments().getParcelable("membership_type");
    }
  }

  @Override protected void initViews(View rootView) {
    descriptionText = (TextView) rootView.findViewById(R.id.txt_description);
  }

  @Override protected void setupData() {
    // A null description and an empty one both get the fallback text.
    if (membershipType.description == null || membershipType.description.isEmpty()) {
      descriptionText.setText(getResources().getString(R.string.membership_desc_no_content));
    } else {
      // Html.fromHtml interprets the description as HTML markup, so tags are rendered as
      // formatting rather than shown as plain text.
      descriptionText.setText(Html.fromHtml(membershipType.description));
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_membership_describe;
  }
}
