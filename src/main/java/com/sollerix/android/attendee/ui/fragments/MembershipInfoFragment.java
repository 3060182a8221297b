/*
 * Shows one membership's type, fee, duration, start and expiry dates and primary contact, and lets
 * the signed-in user change whether the company entry or their own entry is listed in the
 * membership directory. The membership and organisation id arrive through the arguments bundle and
 * are read in onCreate. initViews binds the views, wires their clicks and builds the bottom sheet,
 * and setupData fills the text and then calls updateVisibilityViews. A click on a visibility row
 * records in isCompanyVisibility which listing it targets, then opens the sheet or a confirmation
 * dialog. The chosen option goes to updateCompanyVisibility or updatePersonalVisibility, which
 * send a request and, on success, refresh the labels and post an UpdateShowInDirectoryEvent on the
 * default EventBus.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Membership;
import com.sollerix.android.attendee.models.MembershipPrice;
import com.sollerix.android.attendee.models.eventbus.UpdateShowInDirectoryEvent;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.PublishedCompanyMemberRequest;
import com.sollerix.android.attendee.request.PublishedIndividualMemberRequest;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MembershipInfoFragment extends BaseFragment implements View.OnClickListener {
  private Membership membership;
  private long orgId;

  private LinearLayout membershipTypeRow;
  private TextView membershipTypeView;
  private TextView membershipFeeView;
  private TextView membershipExpiryView;
  private TextView membershipDurationView;
  private TextView membershipStartDateView;

  private TextView contactNameView;
  private TextView contactEmailView;
  private TextView contactPhoneView;
  private TextView contactCompanyView;
  private TextView contactPositionView;

  private TextView companyApplicationDateView;
  private TextView memberApplicationDateView;

  private ImageView notPrimaryIcon;

  private CardView companyInfoCard;
  private CardView memberInfoCard;

  private LinearLayout companyProfileRow;
  private LinearLayout individualProfileRow;
  private View dividerView;
  private RelativeLayout companyVisibilityLayout;
  private TextView companyVisibilityTitle;
  private ImageView companyVisibilityArrow;
  private RelativeLayout personalVisibilityLayout;
  private TextView personalVisibilityTitle;
  private ImageView personalVisibilityArrow;

  /**
   * Built once by setupVisibilityMenu during initViews and shown again on each qualifying
   * visibility click. Its listener reads isCompanyVisibility at selection time, not at build time.
   */
  private BottomSheet.Builder visibilityMenu;
  // true when the visibility sheet changes the company listing, false for the personal one
  private boolean isCompanyVisibility;

  /**
   * Packs the arguments that onCreate reads back. The membership must carry its type, primary
   * member and member list, and for company memberships its company, because setupData and the
   * click handling read them without null checks.
   */
  public static MembershipInfoFragment newInstance(Membership membership, long orgId, boolean isMember) {

    Bundle arguments = new Bundle();
    arguments.putParcelable("membership", membership);
    arguments.putLong("org_id", orgId);
    arguments.putBoolean("showMembershipDirectory", isMember);
    MembershipInfoFragment membershipInfoFragment = new MembershipInfoFragment();
    membershipInfoFragment.setArguments(arguments);
    return membershipInfoFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      membership = getArguments().getParcelable("membership");
      orgId = getArguments().getLong("org_id");
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_membership_info;
  }

  @Override
  protected void initViews(View view) {
    membershipTypeView = view.findViewById(R.id.txt_membership_type);
    membershipFeeView = view.findViewById(R.id.txt_membership_fee);
    membershipExpiryView = view.findViewById(R.id.txt_membership_expiry_date);
    membershipDurationView = view.findViewById(R.id.txt_membership_duration);
    membershipStartDateView = view.findViewById(R.id.txt_membership_start_date);
    contactNameView = view.findViewById(R.id.txt_contact_name);
    contactEmailView = view.findViewById(R.id.txt_contact_email);
    contactPhoneView = view.findViewById(R.id.txt_contact_phone);
    contactCompanyView = view.findViewById(R.id.txt_contact_company);
    contactPositionView = view.findViewById(R.id.txt_contact_position);
    companyApplicationDateView = view.findViewById(R.id.txt_company_info_application_date);
    memberApplicationDateView = view.findViewById(R.id.txt_member_info_application_date);
    companyInfoCard = view.findViewById(R.id.card_company_info);
    memberInfoCard = view.findViewById(R.id.card_member_info);
    membershipTypeRow = view.findViewById(R.id.row_membership_type);
    companyProfileRow = view.findViewById(R.id.row_company_view_profile);
    individualProfileRow = view.findViewById(R.id.row_individual_view_profile);
    companyVisibilityLayout = view.findViewById(R.id.layout_company_visibility_in_md);
    companyVisibilityTitle = view.findViewById(R.id.txt_company_visibility_title);
    companyVisibilityArrow = view.findViewById(R.id.iv_company_visibility_arrow);
    dividerView = view.findViewById(R.id.line_between_company_personal);
    personalVisibilityLayout = view.findViewById(R.id.layout_personal_visibility_in_md);
    personalVisibilityTitle = view.findViewById(R.id.txt_personal_visibility_title);
    personalVisibilityArrow = view.findViewById(R.id.iv_personal_visibility_arrow);
    notPrimaryIcon = view.findViewById(R.id.iv_not_primary_member);

    membershipTypeRow.setOnClickListener(this);
    companyProfileRow.setOnClickListener(this);
    individualProfileRow.setOnClickListener(this);
    companyVisibilityLayout.setOnClickListener(this);
    personalVisibilityLayout.setOnClickListener(this);
    notPrimaryIcon.setOnClickListener(this);

    // The sheet has to exist before any visibility row can be tapped, since onClick calls show on
    // it directly.
    setupVisibilityMenu();

  }

  @Override
  protected void setupData() {
    membershipTypeView.setText(membership.membershipType.title);
    if (membership.membershipType.free) {
      membershipFeeView.setText(getString(R.string.membership_detail_free));
    } else {
      // Each price is appended as symbol, space, amount, space, so two prices of 100 and 90 give
      // "<symbol> 100 <symbol> 90 " with a trailing space, and an empty price list leaves the fee
      // blank. Currency.getInstance throws IllegalArgumentException for a code that is not a valid
      // ISO 4217 code.
      String priceText = "";
      for (MembershipPrice membershipPrice : membership.membershipType.priceList) {
        priceText += java.util.Currency.getInstance(membershipPrice.currency).getSymbol()
            + " " + membershipPrice.price + " ";
      }
      membershipFeeView.setText(priceText);
    }
    membershipExpiryView.setText(CommonUtils.formatDateMillis(getActivity(), membership.endDate));

    String singular = getString(R.string.membership_detail_duration_month);
    // Only a duration above 1 takes the plural string, so 12 gives "12 " plus the plural text,
    // while 1 and also 0 use the singular.
    String plural = membership.duration > 1 ? getString(
        R.string.membership_detail_duration_months) : singular;
    membershipDurationView.setText(membership.duration + " " + plural);

    membershipStartDateView
        .setText(CommonUtils.formatDateMillis(getActivity(), membership.startDate));

    // The contact card always describes the primary member, whoever is signed in.
    contactNameView.setText(
        CommonUtils.joinNames(membership.primaryMember.firstName,
            membership.primaryMember.lastName));
    contactEmailView.setText(membership.primaryMember.email);
    contactPhoneView.setText(membership.primaryMember.phone);
    contactCompanyView.setText(membership.primaryMember.companyName);
    contactPositionView.setText(membership.primaryMember.position);

    CommonUtils.formatDateMillis(getActivity(), membership.createdDate);

    updateVisibilityViews();
  }

  /**
   * Decides which directory rows appear and what they say by two tests: whether the signed-in user
   * is the primary member, and whether the membership type is "Company" or "People". For example,
   * a primary member of a company membership whose company is hidden sees both rows marked hidden,
   * with the personal arrow invisible. Any other type string leaves the rows as the layout defines
   * them, apart from the personal row, which a non-primary user always gets.
   */
  private void updateVisibilityViews() {
    if (membership.primaryMember.userId
        == AppPreferences.getInstance(getActivity()).getUser().id) {
      if (membership.type.equals("Company")) {
        companyVisibilityLayout.setVisibility(View.VISIBLE);
        personalVisibilityLayout.setVisibility(View.VISIBLE);
        if (membership.company.showInDirectory) {
          companyVisibilityTitle.setText(getActivity().getString(R.string.visible));
          companyVisibilityArrow.setVisibility(View.VISIBLE);
          // Finds the signed-in user's own entry to label the personal row. If several entries
          // match, the last one wins, and if none matches, the label keeps its previous text.
          for (int i = 0; i < membership.memberList.size(); i++) {
            if (AppPreferences.getInstance(getActivity()).getUser().id
                == membership.memberList.get(i).userId) {
              if (membership.memberList.get(i).showInDirectory) {
                personalVisibilityTitle.setText(getActivity().getString(R.string.visible));
              } else {
                personalVisibilityTitle.setText(getActivity().getString(R.string.hidden));
              }
            }
          }
          personalVisibilityArrow.setVisibility(View.VISIBLE);
        } else {
          companyVisibilityTitle.setText(getActivity().getString(R.string.hidden));
          companyVisibilityArrow.setVisibility(View.VISIBLE);
          personalVisibilityTitle.setText(getActivity().getString(R.string.hidden));
          // While the company is hidden the personal arrow is hidden too; onClick ignores the
          // personal row in this state, so the setting cannot be changed here.
          personalVisibilityArrow.setVisibility(View.INVISIBLE);
        }
      } else if (membership.type.equals("People")) {
        personalVisibilityLayout.setVisibility(View.VISIBLE);
        personalVisibilityArrow.setVisibility(View.VISIBLE);
        for (int i = 0; i < membership.memberList.size(); i++) {
          if (AppPreferences.getInstance(getActivity()).getUser().id
              == membership.memberList.get(i).userId) {
            if (membership.memberList.get(i).showInDirectory) {
              personalVisibilityTitle.setText(getActivity().getString(R.string.visible));
            } else {
              personalVisibilityTitle.setText(getActivity().getString(R.string.hidden));
            }
          }
        }
      }
    } else {
      // A non-primary user only ever gets the personal row; this branch never makes the company
      // row visible.
      personalVisibilityLayout.setVisibility(View.VISIBLE);
      if (membership.type.equals("Company")) {
        if (!membership.company.showInDirectory) {
          // With the company hidden, a non-primary user cannot change their own listing, so the
          // info icon is shown instead; tapping it opens the not-accessible dialog.
          notPrimaryIcon.setVisibility(View.VISIBLE);
          personalVisibilityTitle.setText(getActivity().getString(R.string.hidden));
          personalVisibilityArrow.setVisibility(View.INVISIBLE);
        } else {
          personalVisibilityArrow.setVisibility(View.VISIBLE);
          for (int i = 0; i < membership.memberList.size(); i++) {
            if (AppPreferences.getInstance(getActivity()).getUser().id
                == membership.memberList.get(i).userId) {
              if (membership.memberList.get(i).showInDirectory) {
                personalVisibilityTitle.setText(getActivity().getString(R.string.visible));
              } else {
                personalVisibilityTitle.setText(getActivity().getString(R.string.hidden));
              }
            }
          }
        }
      } else if (membership.type.equals("People")) {
        personalVisibilityArrow.setVisibility(View.VISIBLE);
        for (int i = 0; i < membership.memberList.size(); i++) {
          if (AppPreferences.getInstance(getActivity()).getUser().id
              == membership.memberList.get(i).userId) {
            if (membership.memberList.get(i).showInDirectory) {
              personalVisibilityTitle.setText(getActivity().getString(R.string.visible));
            } else {
              personalVisibilityTitle.setText(getActivity().getString(R.string.hidden));
            }
          }
        }

      }
    }

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's home button goes back through the activity; other items fall through to the
    // base handling.
    if (item.getItemId() == android.R.id.home) {
      getActivity().onBackPressed();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onClick(View view) {
    MembershipCompanyFragment membershipCompanyFragment;
    MembershipTypeFragment membershipTypeFragment;
    MembershipIndividualProfileFragment membershipIndividualProfileFragment;
    switch (view.getId()) {
      case R.id.row_company_view_profile:
        membershipCompanyFragment = MembershipCompanyFragment.newInstance(membership.company);
        activity.showFragment(membershipCompanyFragment, getResources()
            .getString(R.string.membership_company_profile));
        break;

      case R.id.row_membership_type:
        membershipTypeFragment = MembershipTypeFragment.newInstance(membership.membershipType);
        activity.showFragment(membershipTypeFragment, getResources()
            .getString(R.string.membership_type_description));
        break;

      // Opens the profile of the first entry in memberList, which therefore must not be empty;
      // that entry's joined names also become the screen title.
      case R.id.row_individual_view_profile:
        membershipIndividualProfileFragment = MembershipIndividualProfileFragment
            .newInstance(membership.memberList.get(0));
        activity.showFragment(membershipIndividualProfileFragment, CommonUtils.joinNames(
            membership.memberList.get(0).firstName, membership.memberList.get(0).lastName
        ));
        break;
      // Only the primary member can act here. A shown company goes through a confirmation dialog
      // that can only hide it, while a hidden company opens the sheet offering both choices.
      // isCompanyVisibility is set first so the sheet applies the choice to the company.
      case R.id.layout_company_visibility_in_md:
        isCompanyVisibility = true;
        if (membership.primaryMember.userId
            == AppPreferences.getInstance(getActivity()).getUser().id) {
          if (membership.company.showInDirectory) {
            showHideCompanyDialog();
          } else {
            visibilityMenu.show();
          }
        }
        break;
      // For a company membership the personal listing can change only while the company is shown;
      // for any other type the sheet always opens. Clearing isCompanyVisibility routes the sheet's
      // choice to the personal update.
      case R.id.layout_personal_visibility_in_md:
        isCompanyVisibility = false;
        if (membership.type.equals("Company")) {
          if (membership.company.showInDirectory) {
            visibilityMenu.show();
          }
        } else {
          visibilityMenu.show();
        }
        break;
      case R.id.iv_not_primary_member:
        showVisibilityNotAccessibleDialog();
        break;
      default:
        break;
    }
  }

  /**
   * The sheet is built from a menu resource, and its listener receives the chosen item's id as
   * which. The hide and show items map to false and true for whichever listing isCompanyVisibility
   * names at that moment.
   */
  private void setupVisibilityMenu() {
    visibilityMenu = new BottomSheet.Builder(getActivity())
        .title(getString(R.string.change_visibility))
        .sheet(R.menu.menu_show_in_directory)
        .listener(new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case R.id.action_hidden_in_directory:
                if (isCompanyVisibility) {
                  updateCompanyVisibility(false);
                } else {
                  updatePersonalVisibility(false);
                }
                break;
              case R.id.action_show_in_directory:
                if (isCompanyVisibility) {
                  updateCompanyVisibility(true);
                } else {
                  updatePersonalVisibility(true);
                }
                break;
              default:
                break;
            }
          }
        });
  }

  /**
   * Targets the signed-in user's own member record. The id and email start as the membership id
   * and an empty string, and are replaced by the matching memberList entry, the last one if there
   * are several. On success the personal label follows the server's answer rather than the
   * requested value.
   */
  private void updatePersonalVisibility(final boolean showInDirectory) {
    long membershipId = membership.id;
    String email = "";
    for (int i = 0; i < membership.memberList.size(); i++) {
      if (AppPreferences.getInstance(getActivity()).getUser().id
          == membership.memberList.get(i).userId) {
        membershipId = membership.memberList.get(i).id;
        email = membership.memberList.get(i).email;
      }
    }
    ResponseCallback<JSONObject> callback = new ResponseCallback<JSONObject>() {
      @Override
      public void onStart() {
      }

      @Override
      public void onSuccess(JSONObject jsonObject) {
        // optBoolean yields false when the key is missing, so a reply without showInDirectory
        // shows as hidden.
        if (jsonObject.optBoolean("showInDirectory")) {
          personalVisibilityTitle.setText(getResources().getString(R.string.visible));
        } else {
          personalVisibilityTitle.setText(getResources().getString(R.string.hidden));
        }
        // Lets any other subscriber on the default bus learn that a directory setting changed.
        EventBus.getDefault().post(new UpdateShowInDirectoryEvent("showInDirectory"));
      }

      @Override
      public void onError(String code, int statusCode) {

      }
    };
    PublishedIndividualMemberRequest.create(membershipId,
        showInDirectory,
        email,
        getActivity(),
        callback).send();
  }

  /**
   * Changes the company listing by company id. On success it stores the server's answer in
   * membership.company.showInDirectory, which the next onClick reads to choose between the
   * confirmation dialog and the sheet.
   */
  private void updateCompanyVisibility(final boolean showInDirectory) {
    ResponseCallback<JSONObject> callback = new ResponseCallback<JSONObject>() {
      @Override
      public void onStart() {

      }

      @Override
      public void onSuccess(JSONObject jsonObject) {
        if (jsonObject.optBoolean("showInDirectory")) {
          membership.company.showInDirectory = true;
          companyVisibilityTitle.setText(getResources().getString(R.string.visible));

          // Showing the company also marks the personal listing visible and brings back its arrow,
          // without a separate personal request.
          personalVisibilityArrow.setVisibility(View.VISIBLE);
          personalVisibilityTitle.setText(getResources().getString(R.string.visible));


        } else {
          membership.company.showInDirectory = false;
          companyVisibilityTitle.setText(getResources().getString(R.string.hidden));

          // Hiding the company also labels the personal listing hidden and removes its arrow.
          // onClick then ignores the personal row until the company is shown again.
          personalVisibilityTitle.setText(getResources().getString(R.string.hidden));
          personalVisibilityArrow.setVisibility(View.GONE);

        }
        EventBus.getDefault().post(new UpdateShowInDirectoryEvent("showInDirectory"));
      }

      @Override
      public void onError(String code, int statusCode) {

      }
    };
    PublishedCompanyMemberRequest.create(membership.company.id, showInDirectory, getActivity(),
        callback).send();
  }

  /**
   * Asks for confirmation before hiding the company. Only the positive button sends the request
   * with false; cancel just closes the dialog.
   */
  private void showHideCompanyDialog() {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
    alertDialog.setMessage(getString(
        R.string.hide_corporate_membership));
    alertDialog.setNegativeButton(android.R.string.cancel, new
        DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    alertDialog.setPositiveButton(R.string.dialog_hide, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        updateCompanyVisibility(false);
      }
    });
    alertDialog.create().show();
  }

  /**
   * Shows the not-accessible title and message; OK only closes the dialog.
   */
  private void showVisibilityNotAccessibleDialog() {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
    alertDialog.setTitle(getString(R.string.visibility_not_accessible_title));
    alertDialog.setMessage(getString(R.string.visibility_not_accessible_content));
    alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    alertDialog.create().show();
  }
}
