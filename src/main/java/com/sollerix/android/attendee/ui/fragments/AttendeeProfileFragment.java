/*
 * Shows read-only contact details of a ticket's owner. newInstance packs the Ticket into the
 * arguments and onCreate reads it back. setupData then copies its name, company, email and phone
 * into the text views found in initViews and hides the role and added-on rows.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Ticket;

/**
 * Displays the profile of a ticket's owner.
 */

public class AttendeeProfileFragment extends BaseFragment {

    private TextView firstNameText;
    private TextView lastNameText;
    private TextView roleText;
    private TextView companyText;
    private TextView emailText;
    private TextView phoneText;
    private TextView addedOnText;

    private LinearLayout roleRow;
    private LinearLayout addedOnRow;

    private Ticket ticket;

    /**
     * The ticket travels in the arguments under "ticket", so onCreate can read it back even after
     * the fragment is recreated.
     */
    public static AttendeeProfileFragment newInstance(Ticket ticket) {
        AttendeeProfileFragment fragment = new AttendeeProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("ticket", ticket);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ticket = getArguments().getParcelable("ticket");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_membership_individual_profile;
    }

    @Override
    protected void initViews(View view) {
        firstNameText = (TextView) view.findViewById(R.id.txt_first_name);
        lastNameText = (TextView) view.findViewById(R.id.txt_last_name);
        roleText = (TextView) view.findViewById(R.id.txt_role);
        companyText = (TextView) view.findViewById(R.id.txt_company_name);
        emailText = (TextView) view.findViewById(R.id.txt_email);
        phoneText = (TextView) view.findViewById(R.id.txt_phone);
        addedOnText = (TextView) view.findViewById(R.id.txt_added_on);
        roleRow = (LinearLayout) view.findViewById(R.id.row_role);
        addedOnRow = (LinearLayout) view.findViewById(R.id.row_added_on);
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        // Sets the toolbar title on every resume, so it is restored when this fragment returns to
        // the front.
        activity.setToolbarTitle(getResources().getString(R.string.attendee_profile));
    }

    /**
     * Needs initViews to have run and a ticket argument to have been supplied; without arguments
     * ticket stays null.
     */
    @Override
    protected void setupData() {
        firstNameText.setText(ticket.userFirstName);
        lastNameText.setText(ticket.userLastName);
        companyText.setText(ticket.userCompanyName);
        emailText.setText(ticket.userEmail);
        phoneText.setText(ticket.userPhone);

        // Both rows are hidden on every call, so roleText and addedOnText are never filled.
        roleRow.setVisibility(View.GONE);
        addedOnRow.setVisibility(View.GONE);
    }
}
