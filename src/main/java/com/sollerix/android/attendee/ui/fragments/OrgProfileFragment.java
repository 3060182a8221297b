/*
 * Shows an organization's profile: name, contact and address fields, an about text that expands
 * and collapses, social media links, and entry points to membership types and subscription
 * settings. setupData starts loadOrganization; its success callback stores the Organization and
 * calls bindOrganization, which fills the views and, through bindSocialMedia, builds one row per
 * social media account. Clicks on the about container and on the two rows all go to the fragment's
 * onClick, which tells them apart by view id. aboutExpanded records which way the about text last
 * animated, and the subscription row does nothing until the organization has loaded.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.OrganizationDetailRequest;
import com.sollerix.android.attendee.models.Organization;
import com.sollerix.android.attendee.models.SocialMediaAccount;
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity;
import com.sollerix.android.attendee.ui.activities.OrgSubscribeSettingActivity;

import org.apache.commons.lang3.tuple.ImmutablePair;

import java.util.HashMap;
import java.util.Map;

public class OrgProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Maps each social media platform code to a pair whose left is the label string resource and
     * whose right is the icon drawable; bindSocialMedia looks accounts up by their platform field.
     * The map is filled once, in the instance initializer of an anonymous HashMap subclass.
     */
    private static final Map<String, ImmutablePair<Integer, Integer>> socialMediaIcons = new HashMap<String, ImmutablePair<Integer, Integer>>() {{
        put("FB", new ImmutablePair<>(R.string.social_media_facebook, R.drawable.ic_facebook));
        put("GP", new ImmutablePair<>(R.string.social_media_google, R.drawable.ic_google));
        put("IN", new ImmutablePair<>(R.string.social_media_instagram, R.drawable.ic_instagram));
        put("LK", new ImmutablePair<>(R.string.social_media_linkedin, R.drawable.ic_linkedin));
        put("TW", new ImmutablePair<>(R.string.social_media_twitter, R.drawable.ic_twitter));
        put("WB", new ImmutablePair<>(R.string.social_media_weibo, R.drawable.ic_weibo));
        put("YT", new ImmutablePair<>(R.string.social_media_youtube, R.drawable.ic_youtube));
        put("YK", new ImmutablePair<>(R.string.social_media_youku, R.drawable.ic_youku));
        put("OO", new ImmutablePair<>(R.string.social_media_other, R.drawable.ic_other));
        put("LN", new ImmutablePair<>(R.string.social_media_line, R.drawable.ic_line));
        put("WX", new ImmutablePair<>(R.string.social_media_wechat, R.drawable.ic_wechat));
    }};

    /**
     * Number of lines the about text shrinks back to when collapsed.
     */
    private static final int DEFAULT_COLLAPSE_LINE_NUMBER = 3;
    private long orgId;
    private Organization organization;
    private TextView orgNameView;
    private TextView websiteView;
    private TextView emailView;
    private TextView phoneView;
    private TextView addressView;
    private TextView cityView;
    private TextView provinceView;
    private TextView countryView;
    private TextView zipCodeView;
    private TextView readMoreButton;
    private TextView aboutText;
    private LinearLayout aboutContainer;
    /**
     * Starts false, matching the collapsed state, and is flipped by each click on the about
     * container.
     */
    private boolean aboutExpanded;
    private CardView socialMediaCard;
    private LinearLayout socialMediaContainer;
    private CardView membershipCard;
    private LinearLayout membershipRow;
    private LinearLayout subscriptSettingRow;

    /**
     * Stores the organization id under "org_id" for onCreate to read back.
     */
    public static OrgProfileFragment newInstance(long orgId) {
        Bundle arguments = new Bundle();
        arguments.putLong("org_id", orgId);

        OrgProfileFragment orgProfileFragment = new OrgProfileFragment();
        orgProfileFragment.setArguments(arguments);
        return orgProfileFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            orgId = getArguments().getLong("org_id");
        }
    }

    @Override
    protected void initViews(View vg) {
        aboutContainer = (LinearLayout) vg.findViewById(R.id.container_about);
        aboutText = (TextView) vg.findViewById(R.id.txt_about);
        readMoreButton = (TextView) vg.findViewById(R.id.btn_read_more);
        orgNameView = (TextView) vg.findViewById(R.id.txt_org_name);
        websiteView = (TextView) vg.findViewById(R.id.txt_website);
        emailView = (TextView) vg.findViewById(R.id.txt_email);
        phoneView = (TextView) vg.findViewById(R.id.txt_phone);
        addressView = (TextView) vg.findViewById(R.id.txt_address);
        cityView = (TextView) vg.findViewById(R.id.txt_city);
        provinceView = (TextView) vg.findViewById(R.id.txt_province);
        countryView = (TextView) vg.findViewById(R.id.txt_country);
        zipCodeView = (TextView) vg.findViewById(R.id.txt_zip_code);
        socialMediaCard = (CardView) vg.findViewById(R.id.card_social_media);
        membershipCard = (CardView) vg.findViewById(R.id.cardview_membership_type);
        membershipRow = (LinearLayout) vg.findViewById(R.id.row_membership_type);
        subscriptSettingRow=(LinearLayout) vg.findViewById(R.id.row_subscript_setting);
        socialMediaContainer = (LinearLayout) vg.findViewById(R.id.container_social_media);

        // The about container gets its listener later, in bindOrganization, once the text's line
        // count is known.
        subscriptSettingRow.setOnClickListener(this);
        membershipRow.setOnClickListener(this);
    }

    @Override
    protected void setupData() {
        loadOrganization();
    }


    /**
     * Reads organization, its location and the location's country, so it is called only from the
     * load success callback. Address and contact fields go through setTextOrHide, so null or empty
     * values show as blank text. The membership card is visible only when membershipEnabled is
     * set.
     */
    private void bindOrganization() {
        /** Title change, when a org profile loaded. */
        activity.setToolbarTitle(organization.name);

        aboutText.setText(organization.about);
        orgNameView.setText(organization.name);

        setTextOrHide(websiteView, organization.webAddress);
        setTextOrHide(emailView, organization.email);
        setTextOrHide(phoneView, organization.phone);
        setTextOrHide(addressView, organization.location.streetAddress);
        setTextOrHide(cityView, organization.location.cityName);
        setTextOrHide(provinceView, organization.location.province);
        setTextOrHide(countryView, organization.location.country.name);
        setTextOrHide(zipCodeView, organization.location.zipCode);

        if (organization.membershipEnabled) {
            membershipCard.setVisibility(View.VISIBLE);
        } else {
            membershipCard.setVisibility(View.GONE);
        }

        bindSocialMedia();

        // The line count is not known until the TextView has been laid out, so the check is posted
        // to run after layout. Example: a 5-line about text shows the read-more button and makes
        // the container toggle it. A 2-line text hides the button and clears the listener, so
        // clicks do nothing.
        aboutText.post(new Runnable() {
            @Override
            public void run() {
                if (aboutText.getLineCount() > 3) {
                    readMoreButton.setVisibility(View.VISIBLE);
                    aboutContainer.setOnClickListener(OrgProfileFragment.this);
                } else {
                    readMoreButton.setVisibility(View.GONE);
                    aboutContainer.setOnClickListener(null);
                }
            }
        });

    }

    /**
     * Each account adds an inflated item followed by a divider line, and the trailing divider is
     * removed afterwards. Rows are appended and never cleared, so the container must start empty.
     * With no accounts, the whole card is hidden.
     */
    private void bindSocialMedia() {
        if(organization.socialMediaAccountList.size() > 0) {
            for(SocialMediaAccount socialMediaAccount : organization.socialMediaAccountList) {
                final View newItem = LayoutInflater.from(activity).inflate(
                        R.layout.item_social_media, null, false);
                ImageView imgIcon = (ImageView) newItem.findViewById(R.id.img_social_media_icon);
                TextView txtName = (TextView) newItem.findViewById(R.id.txt_social_media_name);
                final ImmutablePair<Integer, Integer> pair = socialMediaIcons.get(socialMediaAccount.platform);
                imgIcon.setImageDrawable(ContextCompat.getDrawable(activity, pair.right));
                txtName.setText(getString(pair.left));
                socialMediaContainer.addView(newItem);

                // Captured as final so the click listener below can use it.
                final String identifier = socialMediaAccount.identifier;

                newItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An identifier starting with "http" opens in the in-app web view. Any
                        // other value is shown in a dialog whose title contains the platform
                        // label.
                        if (identifier.startsWith("http")) {
                            Intent i = new Intent(activity, EBWebviewActivity.class);
                            i.putExtra("web_view_url", identifier);
                            startActivity(i);
                            return;
                        }
                        String title = String.format(getString(R.string.org_profile_social_media_account), getString(pair.left));
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(title);
                        builder.setMessage(identifier);
                        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                });

                final View lineView = LayoutInflater.from(activity).inflate(
                        R.layout.view_line, null, false);
                socialMediaContainer.addView(lineView);
            }
            // Removes the divider after the last item. Two accounts give four children (item,
            // line, item, line), and removing index 3 leaves item, line, item.
            if (socialMediaContainer.getChildCount() > 0)
                socialMediaContainer.removeViewAt(socialMediaContainer.getChildCount() - 1);
        } else {
            socialMediaCard.setVisibility(View.GONE);
        }
    }

    private void loadOrganization() {
        OrganizationDetailRequest.create(orgId, activity, new ResponseCallback<Organization>() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(Organization organization) {
                // Stored before binding because bindOrganization and the subscription row read the
                // field. On error it stays null, so the subscription row does nothing.
                OrgProfileFragment.this.organization = organization;
                bindOrganization();
                hideProgress();
            }

            @Override
            public void onError(String errorMessage, int code) {
                hideProgress();
            }
        }).enqueue();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_org_profile;
    }

    @Override
    public void onClick(View v) {
        // aboutExpanded is flipped after each animation starts, so the next click runs the
        // opposite one. The membership row pushes the types screen with an empty tag. The
        // subscription row passes flag 0, the org id and the organization's isMember value.
        switch (v.getId()) {
            case R.id.container_about:
                if (!aboutExpanded) {
                    expandAbout(aboutText);
                    aboutExpanded = true;
                } else {
                    collapseAbout(aboutText, DEFAULT_COLLAPSE_LINE_NUMBER);
                    aboutExpanded = false;
                }
                break;
            case R.id.row_membership_type:
                OrgMembershipTypeFragment fragment=OrgMembershipTypeFragment.newInstance(orgId);
                activity.pushFragment(fragment, "");
                break;

            case R.id.row_subscript_setting:
                if (organization == null) {
                    break;
                }
                Intent intent = new Intent(activity, OrgSubscribeSettingActivity.class);
                intent.putExtra("flag", 0);
                intent.putExtra("org_id", orgId);
                intent.putExtra("is_member", organization.isMember);
                startActivity(intent);
                break;

        }
    }

    /**
     * Null and empty both end up as empty text; the view itself stays visible.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (text == null || text.isEmpty()) {
            textView.setText("");
        } else {
            textView.setText(text);
        }
    }

    /**
     * Animates the maxLines property from its current value up to the full line count over 200 ms.
     * The button is relabelled for collapsing right away, without waiting for the animation to
     * finish.
     */
    private void expandAbout(View view) {
        TextView txt = (TextView) view;
        ObjectAnimator animation = ObjectAnimator.ofInt(txt, "maxLines",
                txt.getLineCount());
        animation.setDuration(200).start();
        readMoreButton.setText(getString(R.string.org_detail_pack_up));
    }

    /**
     * Animates maxLines back down to n over 200 ms. onClick passes DEFAULT_COLLAPSE_LINE_NUMBER,
     * so the text shrinks to 3 lines and the button shows the read-more label again.
     */
    private void collapseAbout(View view, int n) {
        TextView txt = (TextView) view;
        ObjectAnimator animation = ObjectAnimator.ofInt(txt, "maxLines", n);
        animation.setDuration(200).start();
        readMoreButton.setText(getString(R.string.org_home_read_more));
    }

}
