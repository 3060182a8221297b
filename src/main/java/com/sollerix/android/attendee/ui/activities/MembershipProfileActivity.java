/*
 * Shows a membership directory entry: a header with image, name and start year, plus a profile
 * fragment and, when the directory setting allows it, a member list fragment switched by two tab
 * buttons. Loading is a chain of asynchronous requests started from onCreate: first the directory
 * setting, then an application form list chosen by dataType, whose keys together with the setting
 * decide the visibility flags, then a profile request whose callback builds the fragments and
 * calls updateHeader. The setting, the flags and membershipDirectory are shared across these
 * callbacks, so each step relies on the one before it having stored its result.
 */
package com.sollerix.android.attendee.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.bean.MembershipDirectory;
import com.sollerix.android.attendee.models.ApplicationForm;
import com.sollerix.android.attendee.models.MembershipDirectorySetting;
import com.sollerix.android.attendee.models.VisibilityFields;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.ApplicationFormListRequest;
import com.sollerix.android.attendee.request.CompanyApplicationFormRequest;
import com.sollerix.android.attendee.request.CorporateMembershipRequest;
import com.sollerix.android.attendee.request.MembershipDirectorySettingRequest;
import com.sollerix.android.attendee.request.MembershipMemberRequest;
import com.sollerix.android.attendee.ui.fragments.MembershipMembersFragment;
import com.sollerix.android.attendee.ui.fragments.MembershipProfileFragment;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built from the latest profile response and reused by the tab buttons in onClick; both stay
     * null until the matching show method has run.
     */
    protected Fragment memberProfileFragment;
    protected Fragment memberListFragment;

    private RoundedImageView headImage;
    private TextView nameText;
    private TextView memberSinceText;
    private TextView startDateText;
    private LinearLayout buttonRow;
    private Button memberProfileButton;
    private Button memberListButton;

    private RelativeLayout progressBar;
    /**
     * Directory setting stored by loadMembershipSetting; the visibility methods, the member-list
     * check and both fragments read it, so it has to be set before any profile request.
     */
    private MembershipDirectorySetting setting;

    private long orgId;
    private String orgName;
    /**
     * Entry read from the intent. Its dataType picks the loading chain and its ids key the profile
     * requests. The callbacks write startDate back into this same object and may blank its names.
     */
    private MembershipDirectory membershipDirectory;
    private boolean isMember;

    /**
     * These flags start false and are only ever set to true by applyCorporateVisibility or
     * applyIndividualVisibility, so a field the setting does not list stays hidden; updateHeader
     * and showProfileFragment read them.
     */
    private boolean headVisible = false;
    private boolean nameVisible = false;
    private boolean startDateVisible = false;
    private boolean givenNameVisible = false;
    private boolean familyNameVisible = false;

    private TextView interestedInMembershipLabel;
    private TextView interestedInMembershipButton;

    /**
     * Replaced by each form list response; the visibility methods loop over it, so an empty list
     * leaves every flag false.
     */
    private List<ApplicationForm> applicationForms = new ArrayList<ApplicationForm>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_profile;
    }

    @Override
    protected int getContainerId() {
        // Returns 0 because fragments here are placed by replaceFragment into container_member,
        // not through this container id.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getResources().getString(R.string.member_profile));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            applyToolbarColors();
        }

        // readIntentExtras also looks up the views. It has to run before bindClickListeners, which
        // uses the two tab buttons, and before loadData, whose callbacks use the header views and
        // the progress view.
        readIntentExtras();
        bindClickListeners();
        loadData();
    }

    /**
     * Missing extras fall back to orgId 0, a null name or directory, and isMember false; a null
     * directory makes loadProfileByDataType end the chain.
     */
    private void readIntentExtras() {
        orgId = getIntent().getLongExtra("org_id", 0);
        orgName = getIntent().getStringExtra("org_name");
        membershipDirectory = getIntent().getParcelableExtra("membership_directory");
        isMember = getIntent().getBooleanExtra("is_member", false);
        headImage = (RoundedImageView) findViewById(R.id.iv_member_head);
        nameText = (TextView) findViewById(R.id.tv_profile_name);
        memberSinceText = (TextView) findViewById(R.id.tv_member_since);
        startDateText = (TextView) findViewById(R.id.tv_profile_start_date);
        buttonRow = (LinearLayout) findViewById(R.id.row_buttons);
        memberProfileButton = (Button) findViewById(R.id.btn_member_profile);
        memberListButton = (Button) findViewById(R.id.btn_member_list);
        interestedInMembershipLabel = (TextView) findViewById(R.id.tv_interested_in_membership);
        interestedInMembershipButton = (TextView) findViewById(R.id.btn_interested_in_membership);
        progressBar = (RelativeLayout) findViewById(R.id.progressbar);
    }

    private void bindClickListeners() {
        memberProfileButton.setOnClickListener(this);
        memberListButton.setOnClickListener(this);
    }

    private void loadData() {
        loadMembershipSetting();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_member_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_subscribe) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void applyToolbarColors() {
        setToolbarColor(ContextCompat.getColor(this, R.color.eb_col_14));
        setTitleColor(ContextCompat.getColor(this, R.color.eb_col_7));
        setIconColor(ContextCompat.getColor(this, R.color.eb_col_7));
    }

    @Override
    public void onClick(View v) {
        // The interested-in-membership case only fires once a profile callback has attached this
        // listener to that button, which happens only for non-members; it opens
        // MembershipTypeActivity with the same org_id.
        switch (v.getId()) {
            case R.id.btn_member_profile:
                setTabSelected(true);
                replaceFragment(memberProfileFragment);
                break;
            case R.id.btn_member_list:
                setTabSelected(false);
                replaceFragment(memberListFragment);
                break;
            case R.id.btn_interested_in_membership:
                Intent intent = new Intent(MembershipProfileActivity.this, MembershipTypeActivity.class);
                intent.putExtra("org_id", orgId);
                this.startActivity(intent);
                break;
        }
    }

    /**
     * dataType 0 goes through loadIndividualForms, which runs applyCorporateVisibility and then
     * loadMembershipProfile. Any other value goes through loadCorporateForms, which runs
     * applyIndividualVisibility and then loadUserProfile. In both chains the flags are set before
     * the profile request, so its callback sees them.
     */
    private void loadProfileByDataType() {
        if (membershipDirectory == null){
            return;
        }

        if (membershipDirectory.dataType == 0) {
            loadIndividualForms();
        } else {
            loadCorporateForms();
        }
    }

    private void loadMembershipProfile() {
        // Requests the entry by membershipId; the response supplies startDate and is also the raw
        // data handed to the fragments.
        CorporateMembershipRequest.create(orgId, membershipDirectory.membershipId, this, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject profileJsonObject = new JSONObject(response);
                    // optLong gives 0 when startDate is missing, and updateHeader then passes that
                    // 0 to isAfterCutoff.
                    membershipDirectory.startDate = profileJsonObject.optLong("startDate");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When the member visibility is "Hide", only the profile fragment is built and the
                // button row keeps its layout visibility. Otherwise the list fragment is built
                // first and the profile fragment second, so the later replace leaves the profile
                // on screen with its tab selected, while the list fragment stays ready for the tab
                // button.
                if (setting.getVisibility().getMember().equals("Hide")) {
                    showProfileFragment(response,false,"");
                }
                else {
                    buttonRow.setVisibility(View.VISIBLE);
                    showMemberListFragment(response);
                    showProfileFragment(response, false, "");
                }

                // Non-members get the interest label and button, and this is where the button
                // receives its click listener.
                if (isMember == false){
                    interestedInMembershipLabel.setVisibility(View.VISIBLE);
                    interestedInMembershipButton.setVisibility(View.VISIBLE);
                    interestedInMembershipButton.setOnClickListener(MembershipProfileActivity.this);
                }
                updateHeader();
            }

            @Override
            public void onError(String errMsg, int errCode) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {

            }
        }).send();
    }

    private void loadUserProfile() {

        // Requests the member by the directory entry id. The nested membership object supplies
        // startDate here and the group id in loadMembershipDetail, which receives the raw
        // response.
        MembershipMemberRequest.create(orgId, membershipDirectory.id, this, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject profileJsonObject = new JSONObject(response);
                    JSONObject membershipObject = profileJsonObject.optJSONObject("membership");
                    membershipDirectory.startDate= membershipObject.optLong("startDate");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadMembershipDetail(response);
            }

            @Override
            public void onError(String errMsg, int errCode) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {

            }
        }).send();
    }


    /**
     * hasId and memberId come from the group lookup in loadMembershipDetail; the other caller
     * passes false and an empty id. nameVisible must already be set, because the fragment receives
     * its current value.
     */
    private void showProfileFragment(String response, boolean hasId, String memberId) {
        setTabSelected(true);
        memberProfileFragment = MembershipProfileFragment.newInstance(response, orgId,
                membershipDirectory.dataType, isMember, hasId, setting, memberId,nameVisible);
        replaceFragment(memberProfileFragment);
    }

    private void showMemberListFragment(String response) {
        setTabSelected(false);
        memberListFragment = MembershipMembersFragment.newInstance(response,orgId,orgName,isMember, setting);
        replaceFragment(memberListFragment);
    }

    /**
     * commitAllowingStateLoss lets a network callback that arrives after the activity has saved
     * its state still swap fragments without an IllegalStateException, at the cost that this
     * change may not be restored.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_member, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Keeps exactly one of the two tab buttons selected.
     */
    private void setTabSelected(boolean profileSelected) {
        memberProfileButton.setSelected(profileSelected);
        memberListButton.setSelected(!profileSelected);
    }

    /**
     * Runs at the end of each successful profile chain and is where the progress view is hidden on
     * success.
     */
    private void updateHeader() {

        if (headVisible){
            headImage.setVisibility(View.VISIBLE);
        }
        else{
            headImage.setVisibility(View.GONE);
        }

        String abvName = "";
        // Initials are taken before the names may be blanked below, so they still use the names as
        // received; dataType 0 uses givenName alone.
        if (membershipDirectory.dataType == 0) {
            abvName = CommonUtils.getInitials(membershipDirectory.givenName,"");
        } else {
            abvName = CommonUtils.getInitials(membershipDirectory.givenName,membershipDirectory.familyName);
        }
        // A 200 by 200 rectangle with bold initials at font size 80 on the toolbar color is
        // Picasso's placeholder while headUrl loads.
        com.amulyakhare.textdrawable.TextDrawable textDrawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(200).height(200).fontSize(80).bold().endConfig()
                .buildRect(abvName, ContextCompat.getColor(this, R.color.eb_col_14));


        if (membershipDirectory.dataType == 0) {
            headImage.setOval(false);
            Picasso.with(this)
                    .load(membershipDirectory.headUrl).placeholder(textDrawable).into(headImage);

            if (nameVisible){
                nameText.setText(membershipDirectory.givenName);
            }
            else{
                nameText.setText("");
            }

        } else {
            headImage.setOval(true);
            Picasso.with(this)
                    .load(membershipDirectory.headUrl).placeholder(textDrawable).into(headImage);

            // Hidden names are cleared on membershipDirectory itself, not only in the view, so
            // later readers of this object see the blanks; with both names hidden the text is a
            // single space.
            if (givenNameVisible == false){
                membershipDirectory.givenName = "";
            }
            if (familyNameVisible == false){
                membershipDirectory.familyName = "";
            }
            nameText.setText(membershipDirectory.givenName + " " + membershipDirectory.familyName);
        }

        // Only the year of startDate is shown, taken by Joda's DateTime in the default time zone.
        // A startDate of 0, or one that isAfterCutoff rejects, leaves both views at their layout
        // visibility.
        if (startDateVisible && CommonUtils.isAfterCutoff(membershipDirectory.startDate)){
            memberSinceText.setVisibility(View.VISIBLE);
            startDateText.setVisibility(View.VISIBLE);
            startDateText.setText(""+new DateTime(membershipDirectory.startDate).getYear());
        }
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Reads membership.id from the member response as the group id and requests that group. The
     * profile fragment receives the member response, not the group response.
     */
    private void loadMembershipDetail(final String memberProfile) {
        try {
            JSONObject profileJsonObject = new JSONObject(memberProfile);
            JSONObject membershipObject = profileJsonObject.optJSONObject("membership");
            long groupId = membershipObject.optLong("id");

            CorporateMembershipRequest.create(orgId, groupId, this, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    // A response of four characters or fewer, such as "{}" or "null", counts as no
                    // group and gives hasId false. Otherwise the group's name string becomes
                    // memberId, and hasId is still true if parsing fails and the id stays empty.
                    if (!response.equals("") && response.length() > 4) {
                        String id = "";
                        try {
                            JSONObject memberIdJsonObject = new JSONObject(response);
                            id = memberIdJsonObject.optString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showProfileFragment(memberProfile, true, id);
                    }
                    else {
                        showProfileFragment(memberProfile, false, "");
                    }

                    if (isMember == false){
                        interestedInMembershipLabel.setVisibility(View.VISIBLE);
                        interestedInMembershipButton.setVisibility(View.VISIBLE);
                        interestedInMembershipButton.setOnClickListener(MembershipProfileActivity.this);
                    }

                    updateHeader();
                }

                @Override
                public void onError(String errMsg, final int errCode) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {

                }
            }).send();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadCorporateForms() {

        ApplicationFormListRequest.FACTORY.create(orgId, this, new ResponseCallback<List<ApplicationForm>>() {
            @Override
            public void onSuccess(List<ApplicationForm> list) {
                // Two forms with keys givenName and familyName are appended to the server list.
                // The givenName, familyName and startDate checks in applyIndividualVisibility
                // ignore form keys but only run inside the loop over forms, so these entries keep
                // that loop from being skipped when the server returns no forms.
                ApplicationForm form = new ApplicationForm();
                form.setId("012344");
                form.setKey("givenName");
                form.setDefault(true);
                list.add(form);

                ApplicationForm form2 = new ApplicationForm();
                form2.setId("012345");
                form2.setKey("familyName");
                form2.setDefault(true);
                list.add(form2);
                applicationForms = list;
                applyIndividualVisibility();
                loadUserProfile();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(final String errMsg, final int errCode) {

            }
        }).send();
    }

    private void loadIndividualForms() {
        // Unlike the other requests this one is started with request(). The returned list replaces
        // applicationForms before the flags are computed.
        CompanyApplicationFormRequest.factory.create(orgId, this, new ResponseCallback<List<ApplicationForm>>() {
            @Override
            public void onSuccess(List<ApplicationForm> list) {
                applicationForms = list;
                applyCorporateVisibility();
                loadMembershipProfile();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(final String errMsg, final int errCode) {
            }
        }).request();
    }

    /**
     * For each visibility field and each form, a logo form lets an image field set headVisible, a
     * name form lets a name field set nameVisible, and a startDate field sets startDateVisible
     * whatever the form key. "Public" always counts, and "Member" counts only when isMember is
     * true. For example, an image/Member field with a logo form sets headVisible for a member and
     * leaves it false for a non-member.
     */
    private void applyCorporateVisibility(){
        if (setting.getCorporateFieldsVisibilityList().isEmpty() == false){
            for (int m = 0; m < setting.getCorporateFieldsVisibilityList().size();m++){
                VisibilityFields fields = (VisibilityFields) setting.getCorporateFieldsVisibilityList().get(m);

                if (applicationForms.isEmpty() == false) {
                    for (int i = 0; i < applicationForms.size(); i++) {
                        ApplicationForm form = applicationForms.get(i);
                        if (form.getKey().equals("logo")){
                            if (fields.getKey().equals("image") && fields.getVisibility().equals("Public")){
                                headVisible = true;
                            }
                            if (fields.getKey().equals("image") && fields.getVisibility().equals("Member") && isMember == true){
                                headVisible = true;
                            }
                        }
                        if (form.getKey().equals("name")){
                            if (fields.getKey().equals("name") && fields.getVisibility().equals("Public")){
                                nameVisible = true;
                            }
                            if (fields.getKey().equals("name") && fields.getVisibility().equals("Member") && isMember == true){
                                nameVisible = true;
                            }
                        }
                        if (fields.getKey().equals("startDate") && fields.getVisibility().equals("Public")){
                            startDateVisible = true;
                        }
                        if (fields.getKey().equals("startDate") && fields.getVisibility().equals("Member") && isMember == true){
                            startDateVisible = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the same pattern as applyCorporateVisibility. Image forms decide the head and
     * company forms are checked against companyName for the name, while startDate, givenName and
     * familyName fields are checked without regard to form key. Since flags never reset, one
     * matching pair among all forms is enough.
     */
    private void applyIndividualVisibility(){
        if (setting.getIndividualFieldsVisibility().isEmpty() == false){
            for (int m = 0; m < setting.getIndividualFieldsVisibility().size();m++){
                VisibilityFields fields = (VisibilityFields) setting.getIndividualFieldsVisibility().get(m);

                if (applicationForms.isEmpty() == false) {
                    for (int i = 0; i < applicationForms.size(); i++) {
                        ApplicationForm form = applicationForms.get(i);
                        if (form.getKey().equals("image")){
                            if (fields.getKey().equals("image") && fields.getVisibility().equals("Public")){
                                headVisible = true;
                            }
                            if (fields.getKey().equals("image") && fields.getVisibility().equals("Member") && isMember == true){
                                headVisible = true;
                            }
                        }
                        if (form.getKey().equals("company")){
                            if (fields.getKey().equals("companyName") && fields.getVisibility().equals("Public")){
                                nameVisible = true;
                            }
                            if (fields.getKey().equals("companyName") && fields.getVisibility().equals("Member") && isMember == true){
                                nameVisible = true;
                            }
                        }
                        if (fields.getKey().equals("startDate") && fields.getVisibility().equals("Public")){
                            startDateVisible = true;
                        }
                        if (fields.getKey().equals("startDate") && fields.getVisibility().equals("Member") && isMember == true){
                            startDateVisible = true;
                        }

                        if (fields.getKey().equals("givenName") && fields.getVisibility().equals("Public")){
                            givenNameVisible = true;
                        }
                        if (fields.getKey().equals("givenName") && fields.getVisibility().equals("Member") && isMember == true){
                            givenNameVisible = true;
                        }

                        if (fields.getKey().equals("familyName") && fields.getVisibility().equals("Public")){
                            familyNameVisible = true;
                        }
                        if (fields.getKey().equals("familyName") && fields.getVisibility().equals("Member") && isMember == true){
                            familyNameVisible = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Success continues to loadProfileByDataType; error continues only when a previous setting
     * exists, which it keeps, and otherwise hides the progress view.
     */
    private void loadMembershipSetting(){
        MembershipDirectorySettingRequest.create(orgId, this, new ResponseCallback<MembershipDirectorySetting>() {
            @Override
            public void onSuccess(MembershipDirectorySetting t) {
                // Stored before continuing because the visibility methods and both fragments read
                // setting.
                setting = t;
                loadProfileByDataType();
            }

            @Override
            public void onError(String errMsg, int errCode) {
                if (setting == null) {
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                loadProfileByDataType();
            }

            @Override
            public void onStart() {

            }
        }).enqueue();
    }
}
