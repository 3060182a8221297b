/*
 * Lists a membership organisation's members from a JSON string and opens a member's profile screen
 * when one is tapped. newInstance packs the JSON, organisation id and name, membership flag and
 * directory setting into the arguments, and onCreate reads them back. initViews prepares the
 * RecyclerView, and setupData parses the JSON and attaches the adapter. onMemberClick then passes
 * the same organisation data on to MembershipProfileActivity.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.bean.MembershipDirectory;
import com.sollerix.android.attendee.models.Image;
import com.sollerix.android.attendee.models.MembershipDirectorySetting;
import com.sollerix.android.attendee.models.MembershipMember;
import com.sollerix.android.attendee.ui.activities.MembershipProfileActivity;
import com.sollerix.android.attendee.ui.adapters.MembershipAdapter;
import com.sollerix.android.attendee.utils.ImageUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipMembersFragment extends BaseFragment implements
    MembershipAdapter.OnMemberClickListener {
  private String membersJson;
  private long orgId;
  private String orgName;
  private boolean isMember;
  private List<MembershipMember> primaryMembers = new ArrayList<MembershipMember>();
  private List<MembershipMember> otherMembers = new ArrayList<MembershipMember>();
  private MembershipDirectorySetting directorySetting;

  private RecyclerView membersRecyclerView;
  private LinearLayoutManager layoutManager;
  private MembershipAdapter adapter;

  /**
   * orgId is a boxed Long that putLong unboxes, so passing null throws a NullPointerException
   * here.
   */
  public static MembershipMembersFragment newInstance(String membersJson, Long orgId, String
      orgName, boolean isMember, MembershipDirectorySetting directorySetting) {
    MembershipMembersFragment membershipMembersFragment = new MembershipMembersFragment();
    Bundle arguments = new Bundle();
    arguments.putString("membership_members", membersJson);
    arguments.putLong("org_id", orgId);
    arguments.putString("org_name", orgName);
    arguments.putBoolean("is_member", isMember);
    arguments.putParcelable("membership_directory_setting", directorySetting);
    membershipMembersFragment.setArguments(arguments);
    return membershipMembersFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      membersJson = getArguments().getString("membership_members");
      orgId = getArguments().getLong("org_id");
      directorySetting = getArguments().getParcelable("membership_directory_setting");
      orgName = getArguments().getString("org_name");
      isMember = getArguments().getBoolean("is_member", false);
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_membership_profile_members;
  }

  @Override
  protected void initViews(View view) {
    layoutManager = new LinearLayoutManager(getActivity());
    membersRecyclerView = view.findViewById(R.id.recyclerview_members);
    membersRecyclerView.setLayoutManager(layoutManager);
    membersRecyclerView.setItemAnimator(new DefaultItemAnimator());
    // With nested scrolling off, the list stops taking part in nested scroll events with an
    // enclosing scrolling parent.
    membersRecyclerView.setNestedScrollingEnabled(false);
  }

  @Override
  protected void setupData() {
    parseMembers();
  }

  /**
   * Builds the member lists and then the adapter. Malformed JSON is caught and only printed,
   * leaving the list with no adapter, while a missing "members" array still gets an adapter over
   * empty lists. The lists are fields that are never cleared here, so each call appends to what
   * earlier calls added.
   */
  private void parseMembers() {
    try {
      JSONObject membersObject = new JSONObject(membersJson);
      JSONArray membersArray = membersObject.optJSONArray("members");

      if (membersArray != null) {
        for (int i = 0; i < membersArray.length(); i++) {
          // Each array entry must be an object, since optJSONObject gives null for anything else
          // and the next line reads from it.
          JSONObject memberObject = membersArray.optJSONObject(i);
          MembershipMember member = new MembershipMember();
          // Absent keys fall back to the opt defaults: 0 for ids and dates, an empty string for
          // text and false for isPrimary.
          member.id = memberObject.optLong("id");
          member.userId = memberObject.optLong("userId");
          member.firstName = memberObject.optString("givenName");
          member.lastName = memberObject.optString("familyName");
          member.phone = memberObject.optString("phone");
          member.companyName = memberObject.optString("companyName");
          member.email = memberObject.optString("email");
          member.status = memberObject.optString("status");
          member.position = memberObject.optString("positionTitle");
          member.createdDate = memberObject.optLong("createdOn");
          member.isPrimary = memberObject.optBoolean("isPrimary");

          if (memberObject.optBoolean("isPrimary")) {
            primaryMembers.add(member);
          } else {
            otherMembers.add(member);
          }

          Image head = new Image();
          JSONObject headObject = memberObject.optJSONObject("image");
          // A member without an image gets id "0" and an empty uri, so headImage is never null
          // when onMemberClick reads its uri.
          if (headObject != null) {
            head.id = headObject.optString("id");
            head.uri = headObject.optString("uri");
          } else {
            head.id = "0";
            head.uri = "";
          }

          member.headImage = head;

        }
      }
      // primary members are listed first
      otherMembers.addAll(0, primaryMembers);

      // After the insert above, otherMembers holds everyone: primaries [A] and others [B, C]
      // become [A, B, C], while primaryMembers still holds only [A]. A member visibility of "PM"
      // lists only the primary members, and any other value lists everyone. directorySetting and
      // its visibility must be present, as they are read without checks.
      if (directorySetting.getVisibility().getMember().equals("PM")) {
        adapter = new MembershipAdapter(activity, primaryMembers, false);
      } else {
        adapter = new MembershipAdapter(activity, otherMembers, false);
      }
      adapter.setOnMemberClickListener(this);
      membersRecyclerView.setAdapter(adapter);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onMemberClick(MembershipMember member) {
    // Copies the member's id and names into a MembershipDirectory with dataType 1 and a sized head
    // image URL. It then hands that to the profile activity together with the organisation id,
    // name, directory setting and membership flag.
    MembershipDirectory directory = new MembershipDirectory();
    directory.id = member.id;
    directory.givenName = member.firstName;
    directory.familyName = member.lastName;
    directory.dataType = 1;
    directory.headUrl = ImageUrls.getSizedImageUrl(activity, member.headImage.uri);

    Intent intent = new Intent(activity, MembershipProfileActivity.class);
    intent.putExtra("org_id", orgId);
    intent.putExtra("org_name", orgName);
    intent.putExtra("membership_directory", directory);
    intent.putExtra("membership_directory_setting", directorySetting);
    intent.putExtra("is_member", isMember);
    startActivity(intent);
  }
}
