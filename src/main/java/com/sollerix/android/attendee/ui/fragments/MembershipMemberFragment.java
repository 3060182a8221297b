/*
 * Lists the members of a company membership and lets its primary member invite, remove or hand
 * over the primary role. setupData copies membership.memberList into a list with the primary
 * member first, hands it to the adapter, shows the total and remaining member counts, and decides
 * whether the invite button is shown. Each server change (invite, remove, transfer) either updates
 * the membership in place or reloads it, then reruns setupData and posts an UpdateMembershipEvent
 * on EventBus. The invite dialog's OK button is enabled by a text watcher only while all three
 * fields are non-empty, and the input is checked again when it is submitted.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Membership;
import com.sollerix.android.attendee.models.MembershipMember;
import com.sollerix.android.attendee.models.User;
import com.sollerix.android.attendee.models.eventbus.UpdateMembershipEvent;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.InactiveMemberListRequest;
import com.sollerix.android.attendee.request.InvitedMemberRequest;
import com.sollerix.android.attendee.request.MembershipRequest;
import com.sollerix.android.attendee.request.TransferPrimaryMemberRequest;
import com.sollerix.android.attendee.ui.adapters.MembershipMemberAdapter;
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MembershipMemberFragment extends BaseFragment
  implements View.OnClickListener, MembershipMemberAdapter.MemberClickListener,
    MembershipMemberAdapter.MemberRemoveListener,
    MembershipMemberAdapter.MemberTransferListener {
  /**
   * Read from the arguments; invite and remove change its member list in place, while a primary
   * transfer replaces the whole object with a reloaded one.
   */
  private Membership membership;
  /**
   * The display-ordered copy that sortMembers rebuilds; the same list instance is passed to the
   * adapter.
   */
  private List<MembershipMember> memberList = new ArrayList<>();

  private TextView totalMemberText;
  private TextView restMemberText;
  private ImageView inviteButton;
  /**
   * Set by sortMembers to the member flagged as primary; canInviteMembers compares it with the
   * signed-in user.
   */
  private MembershipMember primaryMember;

  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private MembershipMemberAdapter adapter;

  /**
   * These four fields are reassigned each time showInviteDialog runs, and the text watchers read
   * them on every edit.
   */
  private Button inviteSubmitButton;
  private EditText firstNameEdit;
  private EditText lastNameEdit;
  private EditText emailEdit;

  public static MembershipMemberFragment newInstance(Membership membership) {
    Bundle args = new Bundle();
    args.putParcelable("membership", membership);
    MembershipMemberFragment fragment = new MembershipMemberFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      membership = getArguments().getParcelable("membership");
    }
  }

  @Override protected void initViews(View rootView) {
    totalMemberText = (TextView) rootView.findViewById(R.id.txt_total_member);
    restMemberText = (TextView) rootView.findViewById(R.id.txt_rest_member);
    inviteButton = (ImageView) rootView.findViewById(R.id.btn_invite);

    layoutManager = new LinearLayoutManager(getActivity());
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    recyclerView.setItemAnimator(new DefaultItemAnimator());

    inviteButton.setOnClickListener(this);
  }

  @Override protected void setupData() {
    // sortMembers must run before setupAdapter, because setupAdapter reads memberList and calls
    // canInviteMembers, which needs primaryMember.
    sortMembers();
    setupAdapter();

    String template = getString(R.string.member_list_total_member);
    // The singular text is used for 0 or 1 members and the plural text for 2 or more.
    if (memberList.size() > 1) {
      template = getString(R.string.member_list_total_member_plural);
    }

    totalMemberText.setText(String.format(template, memberList.size()));

    // A limit of 0 or less means unlimited. With a limit of 5 and 3 members, 2 remaining is shown;
    // with 7 members the result of -2 is clamped to 0 and the button is hidden.
    if (membership.membershipType.memberLimit > 0) {
      // Handle member limit
      int restMembers = membership.membershipType.memberLimit - memberList.size();
      if (restMembers < 0) {
        restMembers = 0;
      }

      restMemberText.setText(String.format(getString(R.string.member_list_rest_member), restMembers + ""));

      if (restMembers > 0) {
        inviteButton.setVisibility(View.VISIBLE);
      } else {
        inviteButton.setVisibility(View.GONE);
      }
    } else {
      inviteButton.setVisibility(View.VISIBLE);
    }

    // The permission check runs last, so it overrides whatever visibility the limit check chose.
    if (!canInviteMembers()) {
      inviteButton.setVisibility(View.GONE);
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_membership_member_list;
  }

  @Override public void onMemberClick(MembershipMember member) {
    MembershipIndividualProfileFragment fragment =
      MembershipIndividualProfileFragment.newInstance(member);
    activity.pushFragment(fragment, CommonUtils.joinNames(member.firstName, member.lastName));
  }

  private boolean canInviteMembers() {
    User user = AppPreferences.getInstance(activity).getUser();
    // Besides the primary member check, type and status must be non-null, since equals is called
    // on them directly.
    return primaryMember != null && primaryMember.userId == user.id && membership.type.equals(
      "Company") && !membership.status.equals("Expired");
  }

  @Override public void transferPrimary(final MembershipMember member) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(getString(R.string.membership_primary_transfer_tip_title));
    builder.setMessage(getString(R.string.membership_primary_transfer_tip_message));
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        // The transfer request is sent only after the user confirms with OK; cancel does nothing.
        transferPrimaryMember(member.id);
      }
    });
    builder.create().show();
  }

  @Override public void removeMember(final MembershipMember member) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(getString(R.string.membership_remove_tip));
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        removeMemberById(member.id);
      }
    });
    builder.create().show();
  }

  /**
   * Two passes put the primary member first and keep the original order among the rest, so [A,
   * B(primary), C] becomes [B, A, C].
   */
  private void sortMembers() {
    memberList.clear();

    for (MembershipMember member : membership.memberList) {
      if (member.isPrimary) {
        primaryMember = member;
        memberList.add(member);
      }
    }

    for (MembershipMember member : membership.memberList) {
      if (!member.isPrimary) {
        memberList.add(member);
      }
    }
  }

  private void setupAdapter() {
    // The adapter is created once with the invite permission as it stands at that moment; later
    // calls only hand it the new list and refresh it.
    if (adapter == null) {
      adapter = new MembershipMemberAdapter(activity, memberList, canInviteMembers());
      adapter.setClickListener(this);
      adapter.setTransferListener(this);
      adapter.setRemoveListener(this);
      recyclerView.setAdapter(adapter);
    } else {
      adapter.setMembers(memberList);
      adapter.notifyDataSetChanged();
    }
  }

  private void showInviteDialog() {
    View dialogView =
      LayoutInflater.from(activity).inflate(R.layout.invite_membership_member_dialog, null);
    firstNameEdit = (EditText) dialogView.findViewById(R.id.edt_first_name);
    lastNameEdit = (EditText) dialogView.findViewById(R.id.edt_last_name);
    emailEdit = (EditText) dialogView.findViewById(R.id.edt_email);
    firstNameEdit.addTextChangedListener(new MemberInputWatcher(firstNameEdit));
    lastNameEdit.addTextChangedListener(new MemberInputWatcher(lastNameEdit));
    emailEdit.addTextChangedListener(new MemberInputWatcher(emailEdit));

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(getString(R.string.membership_member_invite_title));
    builder.setCancelable(false);
    builder.setView(dialogView);
    builder.setNegativeButton(android.R.string.cancel, null);
    // The OK listener is left null here and set after show(), because getButton only returns the
    // button once the dialog is showing.
    builder.setPositiveButton(android.R.string.ok, null);

    final AlertDialog dialog = builder.create();
    dialog.show();
    inviteSubmitButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    // The button starts disabled and stays so until the watcher sees all three fields filled in.
    inviteSubmitButton.setEnabled(false);
    inviteSubmitButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        String firstName = firstNameEdit.getText() + "";
        String lastName = lastNameEdit.getText() + "";
        String email = emailEdit.getText() + "";
        if (validateInput(firstName, lastName, email)) {
          inviteMember(firstName, lastName, email);
        }
        // The dialog closes whether or not validation passed; a failed check only shows its toast.
        dialog.dismiss();
      }
    });
  }

  /**
   * Fields are checked in order and only the first failure is reported, so ("Ann", "", "bad")
   * shows only the last-name message.
   */
  private boolean validateInput(String firstName, String lastName, String email) {
    boolean valid = false;
    if (TextUtils.isEmpty(firstName)) {
      Toast.makeText(getActivity(), getString(R.string.signup_no_firstname), Toast.LENGTH_SHORT).show();
    } else if (TextUtils.isEmpty(lastName)) {
      Toast.makeText(getActivity(), getString(R.string.signup_no_lastname), Toast.LENGTH_SHORT).show();
    } else if ((TextUtils.isEmpty(email)) || (!Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
      Toast.makeText(getActivity(), getString(R.string.login_emailaddress_invalid), Toast.LENGTH_SHORT).show();
    } else {
      valid = true;
    }
    return valid;
  }

  private void inviteMember(String firstName, String lastName, String email) {
    InvitedMemberRequest.create(membership.id, firstName, lastName, email, activity,
      new ResponseCallback<MembershipMember>() {

        @Override public void onStart() {
          activity.showProgressDialog(getString(R.string.membership_invite_member_dialog_add_member));
        }

        @Override public void onSuccess(MembershipMember member) {

          // Update the membership object.
          membership.memberList.add(member);

          setupData();
          EventBus.getDefault().post(new UpdateMembershipEvent(membership));
          activity.dismissProgressDialog();
        }

        @Override public void onError(String message, int statusCode) {
          activity.dismissProgressDialog();
        }
      }).send();
  }

  private void removeMemberById(final long memberId) {
    InactiveMemberListRequest.create(membership.id, memberId, activity,
      new ResponseCallback<String>() {

        @Override public void onStart() {
          activity.showProgressDialog(getString(R.string.membership_invite_member_dialog_delete_member));
        }

        @Override public void onSuccess(String json) {
          // The loop breaks right after the remove, so the for-each iterator is never advanced
          // over the changed list, which would otherwise throw ConcurrentModificationException. If
          // no id matches, nothing changes but the progress dialog is still dismissed.
          for (MembershipMember member : membership.memberList) {
            if (member.id == memberId) {
              membership.memberList.remove(member);
              setupData();
              EventBus.getDefault().post(new UpdateMembershipEvent(membership));
              break;
            }
          }
          activity.dismissProgressDialog();
        }

        @Override public void onError(String message, int statusCode) {
          activity.dismissProgressDialog();
        }
      }).send();
  }

  private void transferPrimaryMember(final long memberId) {
    TransferPrimaryMemberRequest.create(membership.id, memberId, activity,
      new ResponseCallback<String>() {
        @Override public void onStart() {
          // On success this callback does not close the dialog; closing it is left to the
          // callbacks of reloadMembership.
          activity.showLoadingDialog();
        }

        @Override public void onSuccess(String json) {
          Toast.makeText(activity, getString(R.string.membership_transfer_success), Toast.LENGTH_SHORT)
            .show();
          reloadMembership();
        }

        @Override public void onError(String message, int statusCode) {
          activity.dismissProgressDialog();
        }
      }).send();
  }

  private void reloadMembership() {
    MembershipRequest.FACTORY.create(membership.id, activity, new ResponseCallback<Membership>() {
      @Override public void onStart() {
      }

      @Override public void onSuccess(Membership refreshedMembership) {

        // The whole object is replaced with the server copy, since the primary role has moved;
        // setupData then finds the new primary member and recomputes invite visibility.
        membership = refreshedMembership;

        setupData();
        EventBus.getDefault().post(new UpdateMembershipEvent(membership));
        activity.dismissProgressDialog();
      }

      @Override public void onError(String message, int statusCode) {
        activity.dismissProgressDialog();
      }
    }).send();
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btn_invite) {
      showInviteDialog();
    }
  }

  private class MemberInputWatcher implements TextWatcher {

    private EditText editText;

    public MemberInputWatcher(EditText editText) {
      this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Any edit to a field clears the error shown on that field.
      editText.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
      // All three fields are read no matter which one this watcher is attached to, so an edit to
      // any field re-evaluates the OK button.
      String firstName = firstNameEdit.getText() + "";
      String lastName = lastNameEdit.getText() + "";
      String email = emailEdit.getText() + "";
      if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty()) {
        inviteSubmitButton.setEnabled(false);
      } else {
        inviteSubmitButton.setEnabled(true);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
  }
}
