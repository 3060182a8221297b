/*
 * Shows the home screen of one organization, chosen by the "org_id" and "is_member" intent extras.
 * It displays a collapsing header, the organization's news feed, directory counts, membership
 * offers and pending invitations. onCreate reads the extras, builds the views, then loadData
 * starts separate asynchronous requests. The organization-detail request chains into the header
 * binding, the first feed page and the invitations. The directory-setting request may chain into
 * the public and member directory totals. Non-members also get a request for membership types. The
 * organization field stays null until its details arrive, and click handling and onResume check it
 * first, so nothing navigates or reloads before then. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.sollerix.android.attendee.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.AppConstants;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.bean.CampaignFeedBean;
import com.sollerix.android.attendee.bean.EventFeedBean;
import com.sollerix.android.attendee.bean.MembershipDirectory;
import com.sollerix.android.attendee.bean.NewFeedBaseBean;
import com.sollerix.android.attendee.models.HomeListObject;
import com.sollerix.android.attendee.models.MembershipDirectorySetting;
import com.sollerix.android.attendee.models.MembershipInvitation;
import com.sollerix.android.attendee.models.MembershipType;
import com.sollerix.android.attendee.models.Organization;
import com.sollerix.android.attendee.models.eventbus.UpdateShowInDirectoryEvent;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.MembershipDirectoryRequest;
import com.sollerix.android.attendee.request.MembershipDirectorySettingRequest;
import com.sollerix.android.attendee.request.MembershipInvitationRequest;
import com.sollerix.android.attendee.request.MembershipTypeListRequest;
import com.sollerix.android.attendee.request.NewsFeedRequest;
import com.sollerix.android.attendee.request.OrganizationDetailRequest;
import com.sollerix.android.attendee.request.CorporateMembershipDirectoryRequest;
import com.sollerix.android.attendee.ui.activitiesKt.MembershipDirectoryActivityKt;
import com.sollerix.android.attendee.ui.adapters.HomeFeedAdapter;
import com.sollerix.android.attendee.utils.BlurTransformation;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click listener for the profile row and the three membership and
 * directory containers, and onClick dispatches on the view id.
 */
public class OrgHomeActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout progressBar;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private ImageView headerBackground;
    private ImageView orgLogo;
    private RelativeLayout orgProfileRow;
    private TextView aboutTitle;
    private TextView aboutText;
    private LinearLayout myMembershipYellowContainer;
    private LinearLayout directoryYellowContainer;
    private LinearLayout directoryBlueContainer;
    private HorizontalScrollView membershipTypeScroll;
    private LinearLayout membershipTypeBlueContainer;
    private LinearLayout notificationContainer;
    private RecyclerView recyclerView;
    private TextView membershipCountYellow;
    private TextView membershipCountBlue;
    private View lineYellow;
    private View lineBlue;
    private LinearLayout completeProfileContainer;
    private HomeFeedAdapter feedAdapter;
    /**
     * Read from the "org_id" extra, or 0 when the extra is absent; every request and every
     * launched screen receives this id.
     */
    private long orgId;
    /**
     * Null until OrganizationDetailRequest succeeds; loadInvitations dereferences it, which is why
     * onResume checks it before calling.
     */
    private Organization organization;
    private LinearLayoutManager layoutManager;
    /**
     * Offset for the next feed page: set to 50 after the first page and increased by 20 after each
     * further page. For example, after the first load and two more pages it is 90.
     */
    private int feedOffset;
    /**
     * From the "is_member" extra; true shows the yellow member widgets, false shows the blue
     * directory widgets and the membership type cards.
     */
    private boolean isMember;
    /**
     * This one list instance is shared with HomeFeedAdapter: setFeedItems clears and refills it,
     * and appendFeedItems adds to it and notifies the adapter.
     */
    private List<HomeListObject> homeItems = new ArrayList<>();
    /**
     * Taken from the first directory entry's total, and summed with memberDirectoryTotal for the
     * count label; stays 0 when the request fails or returns nothing.
     */
    private int publicDirectoryTotal = 0;
    private int memberDirectoryTotal = 0;
    /**
     * Last invitation response, one entry per organization, each with its own invitation list.
     */
    private List<Organization> organizations;

    /**
     * Filled with the screen metrics in onCreate; widthPixels later sets the width of the
     * membership type cards.
     */
    DisplayMetrics displayMetrics=new DisplayMetrics();
    /**
     * Becomes true only when the directory visibility setting is "All"; nothing here resets it to
     * false. It is forwarded to MembershipActivity.
     */
    private boolean showMembershipDirectory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_home);
        // The metrics are read before loadData, because the membership type callback sizes its
        // cards from widthPixels.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        orgId = getIntent().getLongExtra("org_id", 0);
        isMember = getIntent().getBooleanExtra("is_member", false);
        // initViews must run before loadData, which sets myMembershipYellowContainer's visibility
        // directly and whose callbacks use the other views.
        initViews();
        loadData();
        // Events for this subscriber are delivered on the main thread, as declared on
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus stops delivering to and referencing
        // this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        progressBar = (RelativeLayout) findViewById(R.id.progressbar);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar is present after setSupportActionBar; a tap on the up arrow reaches
        // onOptionsItemSelected as android.R.id.home and finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_org_home_navi_icon_back);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        headerBackground = (ImageView) findViewById(R.id.img_bg_header);
        orgLogo = (ImageView) findViewById(R.id.img_org_logo);
        orgProfileRow = (RelativeLayout) findViewById(R.id.row_org_profile);
        aboutTitle = (TextView) findViewById(R.id.txt_about_title);
        aboutText = (TextView) findViewById(R.id.txt_about);
        completeProfileContainer = (LinearLayout) findViewById(R.id.layout_complete_profile);
        myMembershipYellowContainer = (LinearLayout) findViewById(R.id.layout_my_membership_yellow);
        directoryYellowContainer = (LinearLayout) findViewById(R.id.layout_directory_yellow);
        notificationContainer = (LinearLayout) findViewById(R.id.layout_notification_container);
        membershipCountYellow = (TextView) findViewById(R.id.tv_membership_count_yellow);
        lineYellow = findViewById(R.id.line_yellow);

        membershipTypeScroll = (HorizontalScrollView) findViewById(R.id.hs_layout_blue);
        membershipTypeBlueContainer = (LinearLayout) findViewById(R.id.layout_membership_type_blue);
        directoryBlueContainer = (LinearLayout) findViewById(R.id.layout_directory_blue);
        membershipCountBlue = (TextView) findViewById(R.id.tv_membership_count_blue);
        lineBlue = findViewById(R.id.line_blue);

        // These three containers and the profile row start intent-based navigation in onClick.
        myMembershipYellowContainer.setOnClickListener(this);
        directoryYellowContainer.setOnClickListener(this);
        directoryBlueContainer.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Load the next feed page once the list comes to rest on its last item
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // totalItemCount holds the index of the last item, not the count. With 50 items it
                // is 49, so the next page loads when scrolling stops with position 49 visible.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = recyclerView.getAdapter().getItemCount() - 1;
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                // visibleItemCount > 0 covers an empty list: there findLastVisibleItemPosition
                // returns -1, which would otherwise equal the count minus one, 0 - 1 = -1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount && visibleItemCount > 0) {
                    loadMoreFeed();
                }
            }
        });

        orgProfileRow.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-null organization means loadOrganization has already succeeded. On the first
        // resume the field is still null, and its onSuccess loads the invitations itself.
        if (organization != null) {
            loadInvitations();
        }
    }

    private void loadData() {
        // The three requests run asynchronously and their callbacks can finish in any order. They
        // share only the progress bar, and each updates its own views.
        loadOrganization();
        loadDirectorySetting();
        // Members get the "my membership" entry right away; only non-members are shown membership
        // types to join.
        if (!isMember) {// if is not member yet , load membership type list
            loadMembershipTypes();
        } else {
            myMembershipYellowContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the organization details, then its feed and invitations
     */
    private void loadOrganization() {
        // The progress bar shown in onStart is hidden by the feed callbacks on the success path,
        // and directly here on error.
        OrganizationDetailRequest.create(orgId, this, new ResponseCallback<Organization>() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Organization response) {
                // Assigned before bindOrganization and loadInvitations, which both read this
                // field.
                organization = response;
                bindOrganization();
                loadFeed();
                loadInvitations();
            }

            @Override
            public void onError(String message, int code) {
                progressBar.setVisibility(View.GONE);
            }
        }).enqueue();
    }

    private void loadFeed() {
        // First page: 50 items from offset 0. On success the offset moves to 50 and the adapter is
        // rebuilt from scratch.
        NewsFeedRequest.forNewsFeed(50, 0, orgId, this, new ResponseCallback<List<NewFeedBaseBean>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<NewFeedBaseBean> response) {
                feedOffset = 50;
                setFeedItems(response);
                // Hides the progress bar that loadOrganization's onStart showed, ending the
                // initial load.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message, int code) {
                progressBar.setVisibility(View.GONE);
            }
        }).load();
    }

    private void loadMoreFeed() {
        // Next page of 20 items starting at feedOffset. The offset advances only on success, so
        // after a failure the same page is requested the next time the list settles at its end.
        NewsFeedRequest.forNewsFeed(20, feedOffset, orgId, this, new ResponseCallback<List<NewFeedBaseBean>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<NewFeedBaseBean> response) {
                feedOffset += 20;
                appendFeedItems(response);
            }

            @Override
            public void onError(String message, int code) {

            }
        }).load();
    }

    private void bindOrganization() {
        // The same sized logo URL is loaded twice: blurred as the header background and plain as
        // the logo.
        String logoImageUrl = ImageUrls.getSizedImageUrl(this, organization.logoUrl);
        BlurTransformation blurTransformation = new BlurTransformation(this, 21.0F);

        // If the image fails to load, the header shows the default header drawable instead of the
        // blurred logo.
        Picasso.with(this)
                .load(logoImageUrl)
                .transform(blurTransformation)
                .error(R.drawable.bg_org_home_header)
                .into(headerBackground);

        Picasso.with(this)
                .load(logoImageUrl)
                .placeholder(R.drawable.ic_org_default)
                .error(R.drawable.ic_org_default)
                .into(orgLogo);

        // Show the organization name as title only while the toolbar is fully collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Per-listener state: -1 marks that the scroll range has not been read yet; it is read
            // on the first callback and reused afterwards.
            boolean isCollapsed = false;
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded to minus the scroll range when
                // collapsed. With a range of 300, an offset of -300 gives 0 and sets the name; an
                // offset of -120 gives 180 and resets the title if it was collapsed.
                if (totalScrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(organization.name);
                    isCollapsed = true;
                } else if (isCollapsed) {
                    collapsingToolbar.setTitle(" ");
                    isCollapsed = false;
                }
            }
        });

        aboutTitle.setText(organization.name);
        // A null or empty about text falls back to the generic organization-details string.
        if (organization.about == null || organization.about.equals("")) {
            aboutText.setText(getResources().getString(R.string.organization_details));
        } else {
            aboutText.setText(organization.about);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case does nothing while organization is null, so taps before the detail load
        // finishes are ignored.
        switch (v.getId()) {
            case R.id.layout_directory_blue:
                if (organization != null) {
                    Intent directoryIntent = new Intent(this, MembershipDirectoryActivityKt.class);
                    directoryIntent.putExtra("org_id", orgId);
                    directoryIntent.putExtra("org_name", organization.name);
                    directoryIntent.putExtra("org_logo", organization.logoUrl);
                    // This blue entry passes the server's organization.isMember, while the yellow
                    // entry below passes the isMember value from the intent.
                    directoryIntent.putExtra("is_member", organization.isMember);
                    startActivity(directoryIntent);
                }
                break;
            case R.id.layout_directory_yellow:
                if (organization != null) {
                    Intent directoryYellowIntent = new Intent(this, MembershipDirectoryActivityKt.class);
                    directoryYellowIntent.putExtra("org_id", orgId);
                    directoryYellowIntent.putExtra("org_name", organization.name);
                    directoryYellowIntent.putExtra("org_logo", organization.logoUrl);
                    directoryYellowIntent.putExtra("is_member", isMember);
                    startActivity(directoryYellowIntent);
                }
                break;
            case R.id.layout_my_membership_yellow:
                if (organization != null) {
                    Intent membershipIntent = new Intent(this, MembershipActivity.class);
                    membershipIntent.putExtra("org_id", orgId);
                    membershipIntent.putExtra("org_logo", organization.logoUrl);
                    membershipIntent.putExtra("is_member", isMember);
                    // Forwards the flag from the latest directory-setting response; it stays false
                    // if that request has not succeeded yet.
                    membershipIntent.putExtra("showMembershipDirectory", showMembershipDirectory);
                    startActivity(membershipIntent);
                }
                break;
            case R.id.row_org_profile:
                if (organization != null) {
                    Intent organizationIntent = new Intent(this, OrgProfileActivity.class);
                    organizationIntent.putExtra("org_id", orgId);
                    startActivity(organizationIntent);
                }
                break;
        }

    }

    /**
     * Fill feed items into recyclerView
     *
     * @param newFeedBaseBeans feed items
     */
    private void setFeedItems(List<NewFeedBaseBean> newFeedBaseBeans) {
        // Clearing rather than replacing keeps the homeItems instance, and a new adapter is built
        // over it for each full load.
        homeItems.clear();

        for (NewFeedBaseBean bean : newFeedBaseBeans) {
            // Picks the view type: events default to the wide layout and switch to square when
            // their template uses a header image, Subject maps to the subject layout, and any
            // other type is cast to CampaignFeedBean. Both regular campaign kinds map to the
            // regular campaign layout, and other campaign kinds keep the wide-event default.
            int notificationType = AppConstants.NotificationType.NEW_SUBSCRIBED_EVENT_WIDE.ordinal();
            if (bean.getType().equals(AppConstants.NotificationTarget.Event.name())) {
                EventFeedBean eventFeedBean = (EventFeedBean) bean;
                if (eventFeedBean.template.isUseHeaderImage(eventFeedBean.template.templateID)) {
                    notificationType = AppConstants.NotificationType.NEW_SUBSCRIBED_EVENT_SQUARE.ordinal();
                }
            } else if (bean.getType().equals(AppConstants.NotificationTarget.Subject.name())) {
                notificationType = AppConstants.NotificationType.NEW_SUBSCRIBED_SUBJECT.ordinal();
            } else {
                // Any bean whose type is neither Event nor Subject must be a CampaignFeedBean, or
                // this cast throws ClassCastException.
                CampaignFeedBean campaignFeedBean = (CampaignFeedBean) bean;
                if (campaignFeedBean.getCampaignType().equals(AppConstants.CampaignType.RegularCampaign.name()))
                    notificationType = AppConstants.NotificationType.NEW_CAMPAIGN_REGULAR.ordinal();
                else if (campaignFeedBean.getCampaignType().equals(AppConstants.CampaignType.RegularEventCampaign.name()))
                    notificationType = AppConstants.NotificationType.NEW_CAMPAIGN_REGULAR.ordinal();
            }

            // The enum ordinal is stored as the item's type, which HomeFeedAdapter receives
            // through the item.
            HomeListObject homeListObject = new HomeListObject(notificationType);
            homeListObject.feedBean = bean;
            homeItems.add(homeListObject);
        }

        // A fresh adapter replaces any earlier one, so a full reload also resets the list's scroll
        // state.
        feedAdapter = new HomeFeedAdapter(this, homeItems);
        recyclerView.setAdapter(feedAdapter);
    }

    /**
     * Append feed items into recyclerView
     *
     * @param newFeedBaseBeans feed items
     */
    private void appendFeedItems(List<NewFeedBaseBean> newFeedBaseBeans) {
        // Uses the same type mapping as setFeedItems; a change to one mapping must be made in
        // both.
        for (NewFeedBaseBean bean : newFeedBaseBeans) {
            int notificationType = AppConstants.NotificationType.NEW_SUBSCRIBED_EVENT_WIDE.ordinal();
            if (bean.getType().equals(AppConstants.NotificationTarget.Event.name())) {
                EventFeedBean eventFeedBean = (EventFeedBean) bean;
                if (eventFeedBean.template.isUseHeaderImage(eventFeedBean.template.templateID)) {
                    notificationType = AppConstants.NotificationType.NEW_SUBSCRIBED_EVENT_SQUARE.ordinal();
                }
            } else if (bean.getType().equals(AppConstants.NotificationTarget.Subject.name())) {
                notificationType = AppConstants.NotificationType.NEW_SUBSCRIBED_SUBJECT.ordinal();
            } else {
                CampaignFeedBean campaignFeedBean = (CampaignFeedBean) bean;
                if (campaignFeedBean.getCampaignType().equals(AppConstants.CampaignType.RegularCampaign.name()))
                    notificationType = AppConstants.NotificationType.NEW_CAMPAIGN_REGULAR.ordinal();
                else if (campaignFeedBean.getCampaignType().equals(AppConstants.CampaignType.RegularEventCampaign.name()))
                    notificationType = AppConstants.NotificationType.NEW_CAMPAIGN_REGULAR.ordinal();
            }

            HomeListObject homeListObject = new HomeListObject(notificationType);
            homeListObject.feedBean = bean;
            homeItems.add(homeListObject);
        }

        // Requires feedAdapter to exist, which setFeedItems guarantees before scrolling can
        // trigger paging. notifyDataSetChanged rebinds every row, not only the appended ones.
        feedAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_org_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Handles the up arrow set up in initViews by closing this screen.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_subscribe:
                // Like the click handlers, subscribe settings open only after the organization
                // details have arrived.
                if (organization != null) {
                    Intent subscribeIntent = new Intent(this, OrgSubscribeSettingActivity.class);
                    subscribeIntent.putExtra("org_id", orgId);
                    subscribeIntent.putExtra("is_member", isMember);
                    startActivity(subscribeIntent);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Load public directory total, then the member directory total
     */
    private void loadPublicDirectoryTotal() {
        // Only the total field of the first returned entry is used. The progress bar shown here is
        // hidden only when the member-total request succeeds.
        CorporateMembershipDirectoryRequest.create(orgId, 0, 1, null, null, this, new ResponseCallback<ArrayList<MembershipDirectory>>() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ArrayList<MembershipDirectory> response) {
                if (response != null && response.size() > 0) {
                    // An empty or null response leaves the previous value, which is 0 on first
                    // load.
                    publicDirectoryTotal = response.get(0).total;
                }
                // The member total is chained on both success and error, so the count label is
                // always updated after this request.
                loadMemberDirectoryTotal();
            }

            @Override
            public void onError(String message, int code) {
                loadMemberDirectoryTotal();
            }
        }).fetch();
    }


    /**
     * Load member directory total
     */
    private void loadMemberDirectoryTotal() {

        // Second step of the chain: reads the member total the same way, then refreshes the label.
        MembershipDirectoryRequest.create(orgId, 0, 1, null, null, this, new ResponseCallback<ArrayList<MembershipDirectory>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ArrayList<MembershipDirectory> response) {
                if (response != null && response.size() > 0) {
                    memberDirectoryTotal = response.get(0).total;
                }
                // On success the label shows the new sum and the progress bar from
                // loadPublicDirectoryTotal is hidden.
                updateDirectoryCountText();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message, int code) {
                updateDirectoryCountText();
            }
        }).send();
    }

    /**
     * update directory count text
     */
    private void updateDirectoryCountText() {
        // Members see the yellow widgets; non-members see the blue ones. The label puts the sum
        // between the "view" and "members" strings; for example, public 12 and member 30 show 42.
        // A sum of 0 shows the "view all members" text instead.
        if (isMember) {
            myMembershipYellowContainer.setVisibility(View.VISIBLE);
            directoryYellowContainer.setVisibility(View.VISIBLE);
            lineYellow.setVisibility(View.VISIBLE);
            if (publicDirectoryTotal + memberDirectoryTotal > 0) {
                membershipCountYellow.setText(Html.fromHtml("<font color=\"#999999\">" + getString(R.string.view) + "</font>" +
                        "<font color=\"#F5C242\">" + (publicDirectoryTotal + memberDirectoryTotal) + "</font>" +
                        "<font color=\"#999999\">" + getString(R.string.members) + "</font>"));
            } else {
                membershipCountYellow.setText(Html.fromHtml("<font color=\"#999999\">" + getString(R.string.view_all_members) + "</font>"));
            }
        } else {
            // Same label as the member branch, but in the blue container, with its own accent
            // colour for the number.
            lineBlue.setVisibility(View.VISIBLE);
            directoryBlueContainer.setVisibility(View.VISIBLE);
            if (publicDirectoryTotal + memberDirectoryTotal > 0) {
                membershipCountBlue.setText(Html.fromHtml("<font color=\"#999999\">" + getString(R.string.view) + "</font>" +
                        "<font color=\"#00A1DE\">" + (publicDirectoryTotal + memberDirectoryTotal) + "</font>" +
                        "<font color=\"#999999\">" + getString(R.string.members) + "</font>"));
            } else {
                membershipCountBlue.setText(Html.fromHtml("<font color=\"#999999\">" + getString(R.string.view_all_members) + "</font>"));
            }
        }
    }

    /**
     * load membership type list
     */
    private void loadMembershipTypes() {
        MembershipTypeListRequest.create(orgId, this, new ResponseCallback<List<MembershipType>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<MembershipType> response) {
                // With more than three types, only three become cards and the fourth slot is the
                // "more" tile that opens MembershipTypeActivity. For example, with 5 types, cards
                // are made for indexes 0 to 2 and index 3 is the tile.
                if (response.size() > 3) {
                    membershipTypeScroll.setVisibility(View.VISIBLE);
                    View view = LayoutInflater.from(OrgHomeActivity.this).inflate(
                            R.layout.item_orghome_membership_type, null);

                    // The tile's params copy the container's FrameLayout params, with the width
                    // set to the full screen width.
                    FrameLayout.LayoutParams firstLp = (FrameLayout.LayoutParams) membershipTypeBlueContainer.getLayoutParams();
                    FrameLayout.LayoutParams moreLp = new FrameLayout.LayoutParams(firstLp);
                    moreLp.width=displayMetrics.widthPixels;
                    view.findViewById(R.id.child_membership_type).setLayoutParams(moreLp);

                    membershipTypeBlueContainer.setVisibility(View.VISIBLE);
                    // Clears earlier cards before adding; the branch for one to three types does
                    // not clear first.
                    membershipTypeBlueContainer.removeAllViews();

                    for (int i = 0; i < 4; i++) {
                        // Fetched for every index, including 3, where the tile does not use it.
                        final MembershipType membershipType = response.get(i);

                        if (i == 3) { // the fourth slot opens the full membership type list
                            membershipTypeBlueContainer.addView(view);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (organization != null) {
                                        Intent membershipTypeIntent = new Intent(OrgHomeActivity.this, MembershipTypeActivity.class);
                                        membershipTypeIntent.putExtra("org_id", orgId);
                                        startActivity(membershipTypeIntent);
                                    }
                                }
                            });
                        } else {
                            View itemTypeContainer = LayoutInflater.from(OrgHomeActivity.this).inflate(
                                    R.layout.item_orghome_membership_type_blue, null);

                            final TextView membershipTypeNameText = (TextView) itemTypeContainer.findViewById(R.id.tv_membership_type_name);
                            TextView membershipTypePriceText = (TextView) itemTypeContainer.findViewById(R.id.tv_membership_type_price);
                            TextView joinButton = (TextView) itemTypeContainer.findViewById(R.id.btn_join);

                            membershipTypeNameText.setText(membershipType.title);

                            // A type counts as free when its flag is set or its first price is 0.
                            // Otherwise the text is currency, price, "/", duration and the month
                            // string. A non-free type must have at least one entry in priceList.
                            if (membershipType.free || !(membershipType.priceList.get(0).price != 0)) {
                                membershipTypePriceText.setText(getString(R.string.my_tickets_free));
                            } else {
                                membershipTypePriceText.setText(membershipType.priceList.get(0).currency + "  " + membershipType.priceList.get(0).price + " / " + membershipType.duration + getString(R.string.month));
                            }

                            FrameLayout.LayoutParams itemLp = new FrameLayout.LayoutParams(firstLp);
                            // Each card is the screen width minus 100 pixels; for example, a 1080
                            // pixel screen gives 980 pixel cards.
                            itemLp.width=displayMetrics.widthPixels-100;
                            itemTypeContainer.findViewById(R.id.child_membership_type_blue).setLayoutParams(itemLp);

                            membershipTypeBlueContainer.addView(itemTypeContainer);

                            joinButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each join button captures its own final membershipType, so
                                    // it applies for the type shown on that card.
                                    openMembershipApply(membershipType.id);
                                }
                            });
                        }
                    }
                } else if (response.size() > 0) {
                    // With one to three types, every type gets a card and there is no "more" tile.
                    membershipTypeScroll.setVisibility(View.VISIBLE);
                    membershipTypeBlueContainer.setVisibility(View.VISIBLE);

                    for (int i = 0; i < response.size(); i++) {
                        View itemTypeContainer = LayoutInflater.from(OrgHomeActivity.this).inflate(
                                R.layout.item_orghome_membership_type_blue, null);

                        final TextView membershipTypeNameText = (TextView) itemTypeContainer.findViewById(R.id.tv_membership_type_name);
                        TextView membershipTypePriceText = (TextView) itemTypeContainer.findViewById(R.id.tv_membership_type_price);
                        TextView joinButton = (TextView) itemTypeContainer.findViewById(R.id.btn_join);

                        final MembershipType membershipType = response.get(i);

                        membershipTypeNameText.setText(membershipType.title);

                        if (membershipType.free || !(membershipType.priceList.get(0).price != 0)) {
                            membershipTypePriceText.setText(getString(R.string.my_tickets_free));
                        } else {
                            membershipTypePriceText.setText(membershipType.priceList.get(0).currency + "  " + membershipType.priceList.get(0).price + " / " + membershipType.duration + getString(R.string.month));
                        }

                        // This branch edits the container's own LayoutParams object and assigns it
                        // to each card, unlike the copies made above. The width is the full screen
                        // for exactly one type, otherwise the screen minus 100: for a 1080 pixel
                        // screen, 1080 for one type or 980 each for two.
                        FrameLayout.LayoutParams firstLp = (FrameLayout.LayoutParams) membershipTypeBlueContainer.getLayoutParams();
                        if(response.size()==1){
                            firstLp.width=displayMetrics.widthPixels;
                        }else{
                            firstLp.width=displayMetrics.widthPixels-100;
                        }
                        itemTypeContainer.findViewById(R.id.child_membership_type_blue).setLayoutParams(firstLp);

                        membershipTypeBlueContainer.addView(itemTypeContainer);
                        joinButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openMembershipApply(membershipType.id);
                            }
                        });
                    }
                } else {
                    // No types, or a failed request in onError, hides the whole horizontal
                    // scroller.
                    membershipTypeScroll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String message, int code) {
                membershipTypeScroll.setVisibility(View.GONE);
            }
        }).enqueue();
    }

    /**
     * open membership apply
     *
     * @param membershipTypeId membership type id
     */
    private void openMembershipApply(int membershipTypeId) {
        // For example, type id 7 gives "/membership/7/apply/". The web view screen receives this
        // path together with the org id and has_token true.
        String redirectUrl = "/membership/" + membershipTypeId + "/apply/";
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_token", true);
        bundle.putLong("org_id", orgId);
        bundle.putString("redirect_url", redirectUrl);

        Intent intent = new Intent(OrgHomeActivity.this, EBWebviewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void loadDirectorySetting() {
        MembershipDirectorySettingRequest.create(orgId, this, new ResponseCallback<MembershipDirectorySetting>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(MembershipDirectorySetting response) {
                // Only a directory visibility of "All" enables the directory and loads its totals;
                // the visibility object must be non-null here.
                if (response.getVisibility().getDirectory().equals("All")) {
                    showMembershipDirectory = true;
                }

                // Runs the public-then-member total chain, which ends in updateDirectoryCountText.
                if (showMembershipDirectory) {
                    loadPublicDirectoryTotal();
                }
            }

            @Override
            public void onError(String message, int code) {

            }
        }).enqueue();
    }

    /**
     * Event Bus callback
     *
     * @param targetEvent UpdateShowInDirectoryEvent object
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateShowInDirectoryEvent targetEvent) {
        targetEvent.getMsg();

        // Any UpdateShowInDirectoryEvent re-reads the directory setting, which may reload the
        // counts.
        loadDirectorySetting();
    }

    private void loadInvitations() {
        // Fetches invitations across organizations; rows are added only for the entry whose id
        // matches the displayed organization.
        MembershipInvitationRequest.create(this, new ResponseCallback<List<Organization>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<Organization> response) {
                organizations = response;
                // Clearing first keeps repeated loads from onResume from duplicating rows.
                completeProfileContainer.removeAllViews();
                if (organizations.size() > 0) {
                    for (int k = 0; k < organizations.size(); k++) {
                        final Organization organization = organizations.get(k);
                        // The local organization is the invitation entry, while
                        // OrgHomeActivity.this.organization is the displayed one. Both callers
                        // ensure the latter is non-null.
                        if (organization.id == OrgHomeActivity.this.organization.id) {
                            if (organization.membershipInvitationList != null && organization.membershipInvitationList.size() > 0) {
                                completeProfileContainer.setVisibility(View.VISIBLE);
                                // Adds one row per invitation, each with a link to complete the
                                // member profile.
                                for (int j = 0; j < organization.membershipInvitationList.size(); j++) {
                                    final MembershipInvitation invitation = organization.membershipInvitationList.get(j);
                                    View itemContainer = LayoutInflater.from(OrgHomeActivity.this).inflate(
                                            R.layout.item_org_member_profile_list, null);

                                    completeProfileContainer.addView(itemContainer);
                                    TextView orgNameText = (TextView) itemContainer.findViewById(R.id.tv_org_name);
                                    TextView completeMemberProfileText = (TextView) itemContainer.findViewById(R.id.tv_complete_member_profile);
                                    orgNameText.setText(String.format(getString(R.string.orgnization_name_of_sollerix), organization.name));
                                    completeMemberProfileText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The click passes the invitation's membership id and
                                            // verification code, and the matching entry's org id.
                                            openInvitationDetails(invitation.membershipId, organization.id, invitation.verificationCode);
                                        }
                                    });
                                }
                            } else {
                                completeProfileContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    completeProfileContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String message, int code) {

            }
        }).enqueue();
    }

    private void openInvitationDetails(int membershipId, long orgId, String verificationCode) {
        // For example, membership 5 with code c gives "/membership/5/invitation/c/details". The
        // orgId parameter hides the field and comes from the matched invitation entry.
        String redirectUrl = "/membership/" + membershipId + "/invitation/" + verificationCode + "/details";
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_token", true);
        bundle.putLong("org_id", orgId);
        bundle.putString("redirect_url", redirectUrl);

        Intent intent = new Intent(OrgHomeActivity.this, EBWebviewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
