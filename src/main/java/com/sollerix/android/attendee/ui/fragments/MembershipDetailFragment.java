/*
 * Shows the detail screen for one membership, loaded from the server by id. newInstance packs the
 * membership id, org id and logo URL; onCreate reads them back, and setupData starts the request.
 * When the request succeeds, the membership type decides which child fragments go into
 * container_member, and the info and list buttons swap between the two fragments cached in fields.
 * The options menu offers an edit item, hidden for some statuses, that opens either a chooser
 * dialog or the individual edit screen.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Membership;
import com.sollerix.android.attendee.models.User;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.MembershipRequest;
import com.sollerix.android.attendee.ui.activitiesKt.EditAdministrativeActivity;
import com.sollerix.android.attendee.ui.activitiesKt.EditMembershipActivity;
import com.sollerix.android.attendee.utils.AppPreferences;

public class MembershipDetailFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Stays null until the request succeeds; the menu code and the edit handler both check for null,
   * so they do nothing before the load finishes.
   */
  private Membership membership;
  private long membershipId;
  private long orgId;
  private String orgLogoUrl;

  /**
   * Both are rebuilt on each successful load and reused when the tab buttons switch; for a
   * "People" membership listFragment is never set.
   */
  protected Fragment infoFragment;
  protected Fragment listFragment;

  protected LinearLayout buttonRow;
  protected Button infoButton;
  protected Button listButton;

  public static MembershipDetailFragment newInstance(long membershipId, long orgId,
    String orgLogoUrl) {
    Bundle args = new Bundle();
    args.putLong("membership_id", membershipId);
    args.putLong("org_id", orgId);
    args.putString("org_logo", orgLogoUrl);
    MembershipDetailFragment fragment = new MembershipDetailFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      membershipId = getArguments().getLong("membership_id");
      orgId = getArguments().getLong("org_id");
      orgLogoUrl = getArguments().getString("org_logo");
    }
  }

  @Override public void onResume() {
    super.onResume();
    // The title is set in onResume so that it is applied again each time the fragment comes back
    // to the foreground.
    activity.setToolbarTitle(getString(R.string.membership_my_membership));
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_membership_detail;
  }

  @Override protected void initViews(View rootView) {
    activity.setToolbarColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.bg_membership_card));
    activity.setToolbarTextColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.eb_col_7));

    buttonRow = (LinearLayout) rootView.findViewById(R.id.row_buttons);
    infoButton = (Button) rootView.findViewById(R.id.btn_member_info);
    listButton = (Button) rootView.findViewById(R.id.btn_member_list);

    infoButton.setOnClickListener(this);
    listButton.setOnClickListener(this);
  }

  @Override protected void setupData() {
    loadMembership();
  }

  private void loadMembership() {
    MembershipRequest.FACTORY.create(membershipId, activity, new ResponseCallback<Membership>() {
      @Override public void onStart() {
        showProgress();
      }

      @Override public void onSuccess(Membership response) {
        // The tabs are built from the response parameter before it is stored in the field. The org
        // id and logo from this fragment's arguments are then copied onto the model, and
        // invalidateOptionsMenu re-runs onCreateOptionsMenu so the edit item reflects the loaded
        // status.
        showTabsForType(response, true);

        membership = response;
        membership.orgId = orgId;
        membership.orgLogoUrl = orgLogoUrl;
        activity.invalidateOptionsMenu();
        hideProgress();
      }

      // On failure only the progress indicator is hidden; no tabs are shown and membership stays
      // null.
      @Override public void onError(String message, int statusCode) {
        hideProgress();
      }
    }).send();
  }

  protected void showTabsForType(Membership membership, boolean isSelf) {
    // A switch on a String throws if type is null; any value other than the two cases shows
    // nothing.
    switch (membership.type) {
      case "Company":
        buttonRow.setVisibility(View.VISIBLE);
        // The list is placed first and the info fragment second, so the info fragment ends up in
        // the container with the info button selected, while listFragment stays cached for the
        // list button.
        showMemberListFragment(membership);
        showInfoFragment(membership, isSelf);
        break;
      case "People":
        buttonRow.setVisibility(View.GONE);
        showInfoFragment(membership, isSelf);
        break;
      default:
        break;
    }
  }

  private void showInfoFragment(Membership membership, boolean isSelf) {
    setTabSelected(true);
    infoFragment = MembershipInfoFragment.newInstance(membership, orgId, isSelf);
    replaceFragment(infoFragment);
  }

  private void showMemberListFragment(Membership membership) {
    setTabSelected(false);
    listFragment = MembershipMemberFragment.newInstance(membership);
    replaceFragment(listFragment);
  }

  private void replaceFragment(Fragment fragment) {
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.replace(R.id.container_member, fragment);
    // commit only schedules the change, so the two replaces made for a Company membership are
    // queued in order and the last one ends up shown.
    transaction.commit();
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The menu is cleared first so that items added earlier are not kept alongside this inflated
    // one.
    menu.clear();
    inflater.inflate(R.menu.menu_edit_white, menu);

    // For example, a status of "Expired" hides the item, while a null status or a membership that
    // has not loaded yet leaves it visible.
    if (membership != null && membership.status != null && (membership.status.equals(
      "Expired") || membership.status.equals("Canceled")
      || membership.status.equals("Recycled"))) {
      menu.findItem(R.id.action_edit_white).setVisible(false);
    } else {
      menu.findItem(R.id.action_edit_white).setVisible(true);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_edit_white && membership != null) {
      User user = AppPreferences.getInstance(activity).getUser();
      // Only the primary member of a "Company" membership gets the chooser dialog; every other
      // user goes straight to the edit screen with isEditCompany set to false.
      if (membership.primaryMember.userId == user.id && membership.type.equals(
        "Company")) {
        showEditDialog();
      } else {
        Intent editProfileIntent = new Intent();
        editProfileIntent.putExtra("membership_id", membership.id);
        editProfileIntent.putExtra("org_id", orgId);
        editProfileIntent.putExtra("org_logo", orgLogoUrl);
        editProfileIntent.putExtra("isEditCompany", false);
        editProfileIntent.setClass(activity, EditMembershipActivity.class);
        activity.startActivity(editProfileIntent);
      }
    }
    // Control passes to super even after the edit item has been handled here.
    return super.onOptionsItemSelected(item);
  }

  private void showEditDialog() {
    LayoutInflater factory = getLayoutInflater();
    final View dialogView = factory.inflate(R.layout.dialog_edit_membership, null);
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
    dialogBuilder.setView(dialogView);
    // The dialog returned by show() is kept so that each option can cancel it after starting its
    // activity.
    final AlertDialog dialog = dialogBuilder.show();
    TextView editCompanyProfile = (TextView) dialogView.findViewById(R.id.tv_edit_company_profile);
    editCompanyProfile.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent editCompanyIntent = new Intent();
        editCompanyIntent.putExtra("org_logo", orgLogoUrl);
        editCompanyIntent.putExtra("org_id", orgId);
        editCompanyIntent.putExtra("membership_id", membership.id);
        editCompanyIntent.putExtra("isEditCompany", true);
        editCompanyIntent.setClass(activity, EditMembershipActivity.class);
        activity.startActivity(editCompanyIntent);
        dialog.cancel();
      }
    });
    // The admin contact option opens EditAdministrativeActivity and, unlike the other two options,
    // sends no isEditCompany extra.
    TextView editAdminContact = (TextView) dialogView.findViewById(R.id.tv_edit_admin_contact);
    editAdminContact.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent editCompanyIntent = new Intent();
        editCompanyIntent.putExtra("org_logo", orgLogoUrl);
        editCompanyIntent.putExtra("org_id", orgId);
        editCompanyIntent.putExtra("membership_id", membership.id);
        editCompanyIntent.setClass(activity, EditAdministrativeActivity.class);
        activity.startActivity(editCompanyIntent);
        dialog.cancel();
      }
    });
    TextView editIndividualProfile =
      (TextView) dialogView.findViewById(R.id.tv_edit_individual_profile);
    editIndividualProfile.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent editCompanyIntent = new Intent();
        editCompanyIntent.putExtra("membership_id", membership.id);
        editCompanyIntent.putExtra("org_id", orgId);
        editCompanyIntent.putExtra("org_logo", orgLogoUrl);
        editCompanyIntent.putExtra("isEditCompany", false);
        editCompanyIntent.setClass(activity, EditMembershipActivity.class);
        activity.startActivity(editCompanyIntent);
        dialog.cancel();
      }
    });
    TextView btnCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.cancel();
      }
    });
  }

  /**
   * Reuses the fragments built by the last load instead of creating new ones, so switching tabs
   * makes no new request.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_member_info:
        setTabSelected(true);
        replaceFragment(infoFragment);
        break;
      case R.id.btn_member_list:
        setTabSelected(false);
        replaceFragment(listFragment);
        break;
    }
  }

  /**
   * Exactly one of the two buttons is shown as selected at a time.
   */
  private void setTabSelected(boolean isInfo) {
    infoButton.setSelected(isInfo);
    listButton.setSelected(!isInfo);
  }
}
