/*
 * Builds the dashboard screen for one ticket transaction: a collapsing header, the event's title,
 * place and date, a bottom row with the ticket status and a favorites link, and a stack of
 * optional sections under it. setupData starts two independent loads. The template request sets
 * the header image. The event chain runs detail, pages, collaborator categories, organization
 * logo, directory setting, attendee list and attendee profile, and only then calls
 * renderEventHome. renderEventHome rebuilds the sections from the current event and the fields the
 * chain filled; the speaker and agenda sections then fire their own requests. EventBus messages
 * either re-render the home or restart the chain from the attendee list, and the static fields on
 * AppConstants carry the event and attendee to FavoriteActivity.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollerix.android.attendee.AppConstants;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.enums.VisibilityMode;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.AgendaSpeakersRequest;
import com.sollerix.android.attendee.request.AttendeeListRequest2;
import com.sollerix.android.attendee.request.AttendeeListRequest3;
import com.sollerix.android.attendee.request.CollaboratorCategoryListRequest;
import com.sollerix.android.attendee.request.EventDetailRequest;
import com.sollerix.android.attendee.request.EventDirectoryRequest3;
import com.sollerix.android.attendee.request.EventPagesRequest;
import com.sollerix.android.attendee.request.EventTemplateRequest;
import com.sollerix.android.attendee.request.OrganizationLogoRequest;
import com.sollerix.android.attendee.request.RoomListRequest;
import com.sollerix.android.attendee.models.AgendaSpeaker;
import com.sollerix.android.attendee.models.Attendee;
import com.sollerix.android.attendee.models.Collaborator;
import com.sollerix.android.attendee.models.Event;
import com.sollerix.android.attendee.models.EventDashboardSection;
import com.sollerix.android.attendee.models.EventDirectorySetting;
import com.sollerix.android.attendee.models.EventTemplate;
import com.sollerix.android.attendee.models.Image;
import com.sollerix.android.attendee.models.OrganizerSponsorCategory;
import com.sollerix.android.attendee.models.Room;
import com.sollerix.android.attendee.models.Session;
import com.sollerix.android.attendee.models.Transaction;
import com.sollerix.android.attendee.models.eventbus.FetchAttendeeListEvent;
import com.sollerix.android.attendee.models.eventbus.UpdateAgendaEvent;
import com.sollerix.android.attendee.ui.activities.AgendaActivity;
import com.sollerix.android.attendee.ui.activities.EventActivity;
import com.sollerix.android.attendee.ui.activities.MapActivity;
import com.sollerix.android.attendee.ui.activities.OrganizerSponsorActivity;
import com.sollerix.android.attendee.ui.activities.SpeakerActivity;
import com.sollerix.android.attendee.ui.activities.SpeakerProfileActivity;
import com.sollerix.android.attendee.ui.activities.TicketActivity;
import com.sollerix.android.attendee.ui.activitiesKt.FavoriteActivity;
import com.sollerix.android.attendee.ui.widget.EventDirectoryNavigator;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apmem.tools.layouts.FlowLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Acts as its own click listener for every clickable view and as the day spinner's selection
 * listener. The onClick and onItemSelected dispatch is therefore shared by the header, the bottom
 * row and the rebuilt sections.
 */
public class EventDashboardFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private Toolbar toolbar;
    private NestedScrollView scrollView;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private ImageView headerImage;
    private LinearLayout detailsContainer;
    private TextView titleText;
    private TextView locationText;
    private TextView dateText;
    /**
     * The bottom row contains both the ticket row and the favorite row; the scroll listener slides
     * the whole bottom row in and out.
     */
    private LinearLayout bottomRow, ticketRow, favoriteRow;
    private View bottomLine;

    private ImageView ticketIcon;
    private TextView statusText;

    private LinearLayout agendaContainer;
    private Spinner dateSpinner;
    private TextView singleDateText;
    private TextView viewAllAgendaText;

    /**
     * Set only in onAttach, and only when the host is an EventActivity. The rest of the fragment
     * uses it without a null check, so the fragment must be hosted by that activity.
     */
    private EventActivity eventActivity;
    private Transaction transaction;
    private Event event;
    /**
     * Starts as an empty list, so renderEventHome draws no avatars if the attendee list request
     * fails before any success.
     */
    private List<Attendee> attendees = new ArrayList<>();
    /**
     * Filled by loadOrganizerSponsors and read by both the organizer section and the sponsor
     * section of renderEventHome. Those sections iterate it directly, so it must be set before
     * they render.
     */
    private List<OrganizerSponsorCategory> organizerSponsorCategories;
    /**
     * Maps each agenda day key to all sessions of that day across every room. A TreeMap keeps the
     * keys in ascending day order.
     */
    private Map<Integer, List<Session>> sessionsByStartTime;
    /**
     * The day keys of sessionsByStartTime in ascending order. A spinner position is an index into
     * this list, so position 0 is the smallest day key.
     */
    private List<Integer> startTimeKeys;

    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    /**
     * Cleared by every section except the organizer section. Nothing in this class sets it back to
     * true, so once any such section has shown, later renders skip the summary too.
     */
    private boolean showAboutSummary = true;
    private TextView summaryText;
    private TextView summaryReadMoreButton;
    /**
     * Tracks whether the read-more toggle last expanded or collapsed the summary; onClick flips it
     * after each animation starts.
     */
    private boolean summaryExpanded;
    /**
     * Lets the scroll listener start each slide animation once per change of direction instead of
     * on every scroll callback.
     */
    private boolean bottomRowVisible = true;
    /**
     * Holds the spinner position, not the day key. openAgendaWithFlag passes it as the page to
     * open, so it stays 0 until the user picks another day.
     */
    private int selectedDayIndex = 0;

    /**
     * The signed-in user's attendee record from loadAttendeeProfile. It decides the community
     * button label and is handed to FavoriteActivity; it is null until that request succeeds.
     */
    private Attendee attendee;

    /**
     * The transaction travels in the arguments bundle under TRANSACTION_EXTRA_KEY and is read back
     * in onCreate(Bundle).
     */
    public static EventDashboardFragment newInstance(Transaction transaction) {
        Bundle args = new Bundle();
        args.putParcelable(AppConstants.TRANSACTION_EXTRA_KEY, transaction);
        EventDashboardFragment fragment = new EventDashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EventActivity) {
            eventActivity = (EventActivity) context;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_event_dashboard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, transaction and event stay null and setupData fails on
        // transaction.status. The fragment has to be built through newInstance.
        if (getArguments() != null) {
            transaction = getArguments().getParcelable(AppConstants.TRANSACTION_EXTRA_KEY);
            // This Event comes from the transaction, and it is used only until loadEvent and
            // loadEventDetail replace the field with server copies.
            event = transaction.event;
        }

        // Registration is undone in onDestroy(). Keep the two calls paired so events are not delivered to
        // a dead fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. Both subscriber methods touch views and start
        // requests, so they must stop arriving once the fragment is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews(View v) {
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        // The fragment's toolbar becomes the activity's action bar. The home button it shows is
        // handled in onOptionsItemSelected, which finishes the activity.
        eventActivity.setSupportActionBar(toolbar);
        eventActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        eventActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_event_dashboard);

        scrollView = (NestedScrollView) v.findViewById(R.id.nested_scrollView);
        collapsingToolbar = (CollapsingToolbarLayout) v.findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) v.findViewById(R.id.app_bar_layout);
        headerImage = (ImageView) v.findViewById(R.id.img_bg_header);
        detailsContainer = (LinearLayout) v.findViewById(R.id.container_event_details);
        titleText = (TextView) v.findViewById(R.id.txt_event_title);
        locationText = (TextView) v.findViewById(R.id.txt_event_location);
        dateText = (TextView) v.findViewById(R.id.txt_event_date);
        bottomRow = (LinearLayout) v.findViewById(R.id.row_bottom);
        ticketRow = (LinearLayout) v.findViewById(R.id.row_ticket);
        bottomLine = (View) v.findViewById(R.id.line_bottom);
        favoriteRow = (LinearLayout) v.findViewById(R.id.row_favorite);
        ticketIcon = (ImageView) v.findViewById(R.id.img_ticket);
        statusText = (TextView) v.findViewById(R.id.txt_event_status);

        // These three views route to onClick, which tells them apart by view id. The ticket row
        // gets its listener later in setupData, depending on the transaction status.
        dateText.setOnClickListener(this);
        locationText.setOnClickListener(this);
        favoriteRow.setOnClickListener(this);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A downward scroll (scrollY larger than oldScrollY) hides the row. Equal values
                // fall into the else branch and count as upward, so a zero-distance callback shows
                // the row again if it was hidden.
                if (scrollY > oldScrollY) {
                    if (bottomRowVisible) {
                        // GONE is set before the slide-down animation starts, so the row leaves
                        // the layout at once and the animation only plays out visually.
                        bottomRow.setVisibility(View.GONE);
                        bottomRow.startAnimation(slideDownAnimation);
                        bottomRowVisible = false;
                    }
                }
                else {
                    if (!bottomRowVisible) {
                        bottomRow.setVisibility(View.VISIBLE);
                        bottomRow.startAnimation(slideUpAnimation);
                        bottomRowVisible = true;
                    }
                }
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // Marks the total scroll range as not yet measured. It is read once, on the first
            // offset callback, and then kept for the life of the listener.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when fully expanded to minus the total range when
                // fully collapsed. For example, with a range of 400, an offset of -400 sums to 0
                // and sets the title; a later offset of -399 clears it.
                if (scrollRange + verticalOffset == 0) {
                    // Uses the event field at callback time, which by then may be the server copy
                    // set by loadEvent rather than the transaction's event.
                    collapsingToolbar.setTitle(event.title);
                    isShow = true;
                } else if (isShow) {
                    // The title is blanked with a single space, and only when it was shown. isShow
                    // stops this from running on every offset change while the bar is open.
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    @Override
    protected void setupData() {
        // The slide animations are loaded here before any request starts, because the scroll
        // listener from initViews passes them to startAnimation.
        slideUpAnimation = AnimationUtils.loadAnimation(eventActivity, R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(eventActivity, R.anim.slide_down);

        // The two loads are independent. loadEventTemplate writes event.template onto whichever
        // Event object the field holds when its response arrives.
        loadEvent();
        loadEventTemplate();

        // The status string must match exactly, case included. A null status would throw
        // NullPointerException in a string switch.
        switch (transaction.status) {
            // Awaiting approval: all three rows get the not-paid color, the ticket row loses its
            // click listener and the ticket icon is hidden, so the access pass cannot be opened.
            case "AwaitingApproval":
                bottomRow.setBackgroundColor(ContextCompat.getColor(eventActivity, R.color.bg_event_dashboard_ticket_not_pay));
                favoriteRow.setBackgroundColor(ContextCompat.getColor(eventActivity, R.color.bg_event_dashboard_ticket_not_pay));
                ticketRow.setBackgroundColor(ContextCompat.getColor(eventActivity, R.color.bg_event_dashboard_ticket_not_pay));
                ticketRow.setOnClickListener(null);
                ticketIcon.setVisibility(View.GONE);
                statusText.setText(getString(R.string.ticket_waiting_approval));
                break;
            // Awaiting payment gets the same locked-down treatment as awaiting approval; only the
            // status text differs.
            case "AwaitingPayment":
                bottomRow.setBackgroundColor(ContextCompat.getColor(eventActivity, R.color.bg_event_dashboard_ticket_not_pay));
                favoriteRow.setBackgroundColor(ContextCompat.getColor(eventActivity, R.color.bg_event_dashboard_ticket_not_pay));
                ticketRow.setBackgroundColor(ContextCompat.getColor(eventActivity, R.color.bg_event_dashboard_ticket_not_pay));
                ticketRow.setOnClickListener(null);
                ticketIcon.setVisibility(View.GONE);
                statusText.setText(getString(R.string.ticket_not_paid));
                break;
            // Any other status makes the ticket row open the ticket. The colors depend on whether
            // the event's end time, as held right now, is still in the future.
            default:
                if (new DateTime(event.getEndTime()).isAfterNow()) {
                    bottomRow.setBackgroundColor(ContextCompat.getColor(eventActivity, R.color.bg_event_dashboard_ticket_not_pay));
                    ticketRow.setBackgroundColor(ContextCompat.getColor(eventActivity, R.color.eb_col_14));
                    ticketRow.setBackgroundColor(ContextCompat.getColor(eventActivity, R.color.eb_col_14));
                    ticketRow.setOnClickListener(this);
                    ticketIcon.setVisibility(View.VISIBLE);
                    statusText.setText(getString(R.string.event_dashboard_my_access_pass));

                }
                else {
                    // Past event: the favorite and ticket rows take the past-event color, but the
                    // pass can still be opened.
                    bottomRow.setBackgroundColor(ContextCompat.getColor(eventActivity, R.color.bg_event_dashboard_ticket_not_pay));
                    favoriteRow.setBackgroundColor(ContextCompat.getColor(eventActivity, R.color.bg_event_dashboard_ticket_past_event));
                    ticketRow.setBackgroundColor(ContextCompat.getColor(eventActivity, R.color.bg_event_dashboard_ticket_past_event));
                    ticketRow.setOnClickListener(this);
                    ticketIcon.setVisibility(View.VISIBLE);
                    statusText.setText(getString(R.string.event_dashboard_my_access_pass));

                }
        }
    }

    /**
     * Rebuilds every dashboard section from scratch in this order: community, speakers, agenda,
     * organizers, sponsors, then the optional summary at the top. It is called when the attendee
     * profile loads and when an agenda favorite changes. It expects event.eventDirectorySetting
     * and event.eventDashboardSectionMap to be set, and organizerSponsorCategories to be set
     * whenever organizers or sponsors are shown.
     */
    public void renderEventHome() {
        // Clearing first keeps repeated renders from stacking duplicate sections.
        detailsContainer.removeAllViews();

        // The community section is shown only when the directory setting's visibility string
        // equals the name of VisibilityMode.Show; any other value hides it.
        if (event.eventDirectorySetting.getVisibility().equals(VisibilityMode.Show.name())) {
            showAboutSummary = false;
            View view = LayoutInflater.from(eventActivity).inflate(R.layout.section_event_home_community, null, false);
            TextView viewAttendeesText = (TextView) view.findViewById(R.id.txt_view_attendees);
            LinearLayout attendeeContainer = (LinearLayout) view.findViewById(R.id.container_attendee);

            detailsContainer.addView(view);

            // A null attendee, for example when a render comes from an agenda event before the
            // profile has loaded, gets the join label, as does an attendee who is not listed in
            // the directory.
            if (attendee != null && attendee.showInDirectory) {
                viewAttendeesText.setText(R.string.btn_view_attendees);
            }
            else {
                viewAttendeesText.setText(R.string.btn_join_community);
            }

            // Draws at most five circles. Indices 0 to 3 show attendee photos, and index 4, if
            // present, becomes a "+N" tile instead of a fifth face.
            if (attendees != null && attendees.size() > 0) {
                for (int i = 0; i < attendees.size(); i++) {
                    // Stops after index 4. The list is requested with a limit of 5, but this caps
                    // the circles at five even if more come back.
                    if (i > 4) {
                        break;
                    }
                    final Attendee attendee = attendees.get(i);
                    if (i == 4) {
                        View v = LayoutInflater.from(eventActivity).inflate(R.layout.item_attendee_head_image, null, false);
                        RoundedImageView imageView = (RoundedImageView) v.findViewById(R.id.iv_attendee_head);
                        imageView.setImageResource(R.color.eb_col_14);
                        // N is the fifth attendee's totalCount minus the four faces already drawn.
                        // For example, totalCount 37 gives "+33".
                        int remainAttendee = attendee.totalCount - 4;

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // A negative left margin of 25 pixels makes each circle overlap the one
                        // before it; the first circle keeps its default params so the row starts
                        // flush.
                        params.setMargins(-25, 0, 0, 0);
                        v.setLayoutParams(params);

                        // The "+N" text tile replaces the color resource set just above, as an 80
                        // by 80 rectangle in the eb_col_14 color.
                        Drawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(80).height(80).fontSize(24).bold().endConfig().buildRect("+" + remainAttendee, ContextCompat.getColor(eventActivity, R.color.eb_col_14));

                        imageView.setImageDrawable(drawable);
                        attendeeContainer.addView(v);

                    }
                    else {
                        View v = LayoutInflater.from(eventActivity).inflate(R.layout.item_attendee_head_image, null, false);
                        final RoundedImageView imageView = (RoundedImageView) v.findViewById(R.id.iv_attendee_head);

                        // The initials tile is the Picasso placeholder, so it shows while the
                        // photo loads. attendee.icon must be non-null here.
                        String letter = CommonUtils.getInitials(attendee.firstName, attendee.lastName);
                        final Drawable mDrawableBuilder = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().width(80).height(80).fontSize(24).bold().endConfig().buildRect(letter, ContextCompat.getColor(eventActivity, R.color.eb_col_14));
                        String imageUrl = ImageUrls.getSizedImageUrl(eventActivity, attendee.icon.uri);

                        if (i > 0) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(-25, 0, 0, 0);
                            v.setLayoutParams(params);
                        }

                        Picasso.with(eventActivity).load(imageUrl).placeholder(mDrawableBuilder).into(imageView);
                        attendeeContainer.addView(v);
                    }
                }
            }
            // A tap anywhere on the community section hands the current event to
            // EventDirectoryNavigator, which loads the directory setting itself.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new EventDirectoryNavigator(eventActivity, event).loadEventDirectorySetting();
                }
            });
        }

        // Sections are looked up by fixed keys in eventDashboardSectionMap ("speakers", "agenda",
        // "collaborators"); a missing key hides the section like isVisible false.
        EventDashboardSection speakerSection = event.eventDashboardSectionMap.get("speakers");

        if (speakerSection != null && speakerSection.isVisible && event.speakerCount > 0) {
            showAboutSummary = false;
            View view = LayoutInflater.from(eventActivity).inflate(R.layout.section_event_home_speaker, null, false);
            detailsContainer.addView(view);
            // The section view is added before its content exists. bindSpeakers fills it
            // asynchronously and shows its progress bar meanwhile.
            bindSpeakers(view);
        }

        EventDashboardSection agendaSection = event.eventDashboardSectionMap.get("agenda");
        // The same three conditions gate the date text in onClick, so tapping the date opens the
        // agenda only when this section is shown.
        if (agendaSection != null && agendaSection.isVisible && event.agendaItemCount > 0) {
            showAboutSummary = false;
            View view = LayoutInflater.from(eventActivity).inflate(R.layout.section_event_home_agenda, null, false);
            // These are kept in fields because showAgenda and onClick use them after the request
            // returns. Each render points them at the newest agenda section.
            dateSpinner = (Spinner) view.findViewById(R.id.spinner_change_date);
            singleDateText = (TextView) view.findViewById(R.id.txt_single_date);
            viewAllAgendaText = (TextView) view.findViewById(R.id.btn_view_all_agenda);
            viewAllAgendaText.setOnClickListener(this);

            detailsContainer.addView(view);
            bindAgenda(view);
        }

        // Organizers are gated only by the count, not by a section entry, and this is the one
        // section that leaves showAboutSummary unchanged.
        if (event.organizerCount > 0) {
            View view = LayoutInflater.from(eventActivity).inflate(R.layout.section_event_home_organizer, null, false);
            detailsContainer.addView(view);
            FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.flow_layout);

            for (final OrganizerSponsorCategory category : organizerSponsorCategories) {
                int logoWidth = 0, logoHeight = 0;
                // Logo boxes are 96x48, 144x72 or 192x96 before scaling by
                // CommonUtils.scaleByDensity, for S, M and XL. Any other size leaves both at 0,
                // and a null logoSize would throw in the enum switch.
                switch (category.logoSize) {
                    case S:
                        logoWidth = CommonUtils.scaleByDensity(eventActivity, 96);
                        logoHeight = CommonUtils.scaleByDensity(eventActivity, 48);
                        break;
                    case M:
                        logoWidth = CommonUtils.scaleByDensity(eventActivity, 144);
                        logoHeight = CommonUtils.scaleByDensity(eventActivity, 72);
                        break;
                    case XL:
                        logoWidth = CommonUtils.scaleByDensity(eventActivity, 192);
                        logoHeight = CommonUtils.scaleByDensity(eventActivity, 96);
                        break;
                }
                // Only organizer categories are drawn here; the sponsor section later takes the
                // remaining categories.
                if (category.isOrganizer) {
                    for (Object col : category.collaboratorList.toArray()) {
                        final Collaborator collaborator = (Collaborator) col;
                        RelativeLayout organizerlogoLayout =
                                (RelativeLayout) LayoutInflater.from(eventActivity).inflate(R.layout.item_organizer_sponsor_icon, null, false);
                        // One LayoutParams object sized to the logo box, with a 50 pixel bottom
                        // margin, is set on the container, the logo and the name, so all three
                        // take the same box.
                        RelativeLayout.LayoutParams rpParam =
                                new RelativeLayout.LayoutParams(logoWidth, logoHeight);
                        rpParam.setMargins(0, 0, 0, 50);
                        organizerlogoLayout.setGravity(Gravity.CENTER);
                        organizerlogoLayout.setLayoutParams(rpParam);
                        flowLayout.addView(organizerlogoLayout);

                        final TextView organizerName = (TextView) organizerlogoLayout.findViewById(R.id.txt_org_name);
                        final ImageView organizerlogo = (ImageView) organizerlogoLayout.findViewById(R.id.img_logo);

                        organizerlogo.setLayoutParams(rpParam);
                        organizerName.setLayoutParams(rpParam);

                        String imageUrl = ImageUrls.getSizedImageUrl(eventActivity, collaborator.icon.uri);
                        // Picasso's callback toggles between the two views: a loaded logo hides
                        // the name, and a failed load hides the logo and shows the collaborator's
                        // name as text.
                        Picasso.with(eventActivity).load(imageUrl).into(organizerlogo, new Callback() {
                            @Override
                            public void onSuccess() {
                                organizerlogo.setVisibility(View.VISIBLE);
                                organizerName.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                organizerlogo.setVisibility(View.GONE);
                                organizerName.setVisibility(View.VISIBLE);
                                organizerName.setText(collaborator.name);
                            }
                        });
                        // Opens OrganizerSponsorActivity with the collaborator parcel and
                        // IS_ORGANIZER true; the sponsor section sends the same keys with false.
                        organizerlogoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("collaborator", collaborator);
                                bundle.putBoolean("IS_ORGANIZER", true);

                                Intent intent = new Intent(eventActivity, OrganizerSponsorActivity.class);
                                intent.putExtras(bundle);
                                eventActivity.startActivity(intent);
                            }
                        });
                    }
                }

            }
        }

        // The sponsor section draws every non-organizer category as its own titled block with its
        // own FlowLayout of logos, sized by the same S, M and XL table.
        EventDashboardSection collaboratorSection = event.eventDashboardSectionMap.get("collaborators");

        if (collaboratorSection != null && collaboratorSection.isVisible && event.sponsorCount > 0) {
            showAboutSummary = false;
            View view = LayoutInflater.from(eventActivity).inflate(R.layout.section_event_home_sponsor, null, false);
            LinearLayout sponsorContainer = (LinearLayout) view.findViewById(R.id.container_logo);

            detailsContainer.addView(view);

            for (final OrganizerSponsorCategory category : organizerSponsorCategories) {
                int logoWidth = 0, logoHeight = 0;

                switch (category.logoSize) {
                    case S:
                        logoWidth = CommonUtils.scaleByDensity(eventActivity, 96);
                        logoHeight = CommonUtils.scaleByDensity(eventActivity, 48);
                        break;
                    case M:
                        logoWidth = CommonUtils.scaleByDensity(eventActivity, 144);
                        logoHeight = CommonUtils.scaleByDensity(eventActivity, 72);
                        break;
                    case XL:
                        logoWidth = CommonUtils.scaleByDensity(eventActivity, 192);
                        logoHeight = CommonUtils.scaleByDensity(eventActivity, 96);
                        break;
                }

                if (!category.isOrganizer) {
                    View v = LayoutInflater.from(eventActivity).inflate(R.layout.container_sponsor_category_name, null, false);
                    TextView txt_category_name = (TextView) v.findViewById(R.id.txt_category_name);
                    FlowLayout sponsorFlowLayout = (FlowLayout) v.findViewById(R.id.flow_layout);
                    txt_category_name.setText(category.title);
                    sponsorContainer.addView(v);

                    // Each logo gets the same container, sizing, load fallback and click handling
                    // as the organizer logos above.
                    for (final Object col : category.collaboratorList.toArray()) {
                        final Collaborator collaborator = (Collaborator) col;
                        RelativeLayout sponsorlogoLayout =
                                (RelativeLayout) LayoutInflater.from(eventActivity).inflate(R.layout.item_organizer_sponsor_icon, null, false);
                        RelativeLayout.LayoutParams rpParam =
                                new RelativeLayout.LayoutParams(logoWidth, logoHeight);
                        rpParam.setMargins(0, 0, 0, 50);
                        sponsorlogoLayout.setGravity(Gravity.CENTER);
                        sponsorlogoLayout.setLayoutParams(rpParam);
                        sponsorFlowLayout.addView(sponsorlogoLayout);

                        final TextView organizerName = (TextView) sponsorlogoLayout.findViewById(R.id.txt_org_name);
                        final ImageView organizerlogo = (ImageView) sponsorlogoLayout.findViewById(R.id.img_logo);

                        organizerlogo.setLayoutParams(rpParam);
                        organizerName.setLayoutParams(rpParam);

                        String imageUrl = ImageUrls.getSizedImageUrl(eventActivity, collaborator.icon.uri);
                        Picasso.with(eventActivity).load(imageUrl).into(organizerlogo, new Callback() {
                            @Override
                            public void onSuccess() {
                                organizerlogo.setVisibility(View.VISIBLE);
                                organizerName.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                organizerlogo.setVisibility(View.GONE);
                                organizerName.setVisibility(View.VISIBLE);
                                organizerName.setText(collaborator.name);
                            }
                        });
                        sponsorlogoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("collaborator", collaborator);
                                bundle.putBoolean("IS_ORGANIZER", false);

                                Intent intent = new Intent(eventActivity, OrganizerSponsorActivity.class);
                                intent.putExtras(bundle);
                                eventActivity.startActivity(intent);
                            }
                        });
                    }
                }
            }
        }


        // The summary appears only when no section above cleared showAboutSummary. event.about
        // must be non-null, because isEmpty is called on it.
        if (showAboutSummary && !event.about.isEmpty()) {
            View view = LayoutInflater.from(eventActivity).inflate(R.layout.section_event_home_summary, null, false);
            summaryText = (TextView) view.findViewById(R.id.txt_summary);
            summaryReadMoreButton = (TextView) view.findViewById(R.id.btn_summary_read_more);
            summaryText.setText(Html.fromHtml(event.about));

            // Inserted at index 0, so it sits above the organizer section, which can coexist with
            // it.
            detailsContainer.addView(view, 0);

            // The line count is known only after the text view has been laid out, so the check is
            // posted to run after layout. The threshold of 10 lines matches the line count that
            // onClick collapses back to.
            summaryText.post(new Runnable() {
                @Override
                public void run() {
                    if (summaryText.getLineCount() > 10) {
                        summaryReadMoreButton.setVisibility(View.VISIBLE);
                        summaryReadMoreButton.setOnClickListener(EventDashboardFragment.this);
                    }
                    else {
                        summaryReadMoreButton.setVisibility(View.GONE);
                        summaryReadMoreButton.setOnClickListener(null);
                    }
                }
            });
        }
    }

    /**
     * ObjectAnimator.ofInt with a single target animates the "maxLines" property from its current
     * value up to the text's line count over 200 ms, and the button then offers to collapse.
     */
    private void expandSummary(TextView v) {
        ObjectAnimator.ofInt(v, "maxLines", v.getLineCount()).setDuration(200).start();
        summaryReadMoreButton.setText(getString(R.string.org_detail_pack_up));
    }

    /**
     * Animates maxLines back down to collapsedMaxLines over 200 ms; onClick passes 10, the same
     * threshold that decides whether the button shows.
     */
    private void collapseSummary(TextView v, int collapsedMaxLines) {
        ObjectAnimator.ofInt(v, "maxLines", collapsedMaxLines).setDuration(200).start();
        summaryReadMoreButton.setText(getString(R.string.org_home_read_more));
    }

    // Loads the event, then its pages, sponsors, organizer logo, directory setting and attendees in turn.
    private void loadEvent() {
        // Progress is shown once here and hidden either by any step's onError or by
        // loadAttendeeProfile at the end of the chain. The steps in between leave onStart empty so
        // the spinner stays up.
        EventDetailRequest.forEvent(event, eventActivity, new ResponseCallback<Event>() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(Event event) {
                // The parameter shadows the field, hence the qualified access. The field now holds
                // the server's copy, and every later step in the chain reads its id and related
                // data.
                EventDashboardFragment.this.event = event;
                titleText.setText(EventDashboardFragment.this.event.title);

                String location = CommonUtils.joinWithSeparator(eventActivity, new String[]{EventDashboardFragment.this.event.location.name, EventDashboardFragment.this.event.location.cityName});
                // An empty joined location hides the text view. The text is still set, but it
                // stays hidden for this fragment's life because nothing makes it visible again.
                if (location.isEmpty()) {
                    locationText.setVisibility(View.GONE);
                }
                locationText.setText(location);

                // A date range is shown only when both start and end pass
                // CommonUtils.isAfterCutoff; otherwise a fixed no-date string replaces it.
                if (CommonUtils.isAfterCutoff(EventDashboardFragment.this.event.getStartTime()) && CommonUtils.isAfterCutoff(EventDashboardFragment.this.event.getEndTime())) {
                    DateTime startTime = new DateTime(EventDashboardFragment.this.event.getStartTime());
                    DateTime endTime = new DateTime(EventDashboardFragment.this.event.getEndTime());
                    dateText.setText(CommonUtils.formatDateTimeRange(eventActivity, startTime, endTime));
                }
                else {
                    dateText.setText(getString(R.string.event_no_date));
                }

                loadEventDetail();
            }

            @Override
            public void onError(String message, int statusCode) {
                hideProgress();
            }
        }).load();
    }

    /**
     * Second link of the chain: the pages response replaces the event field again before the
     * collaborator categories are fetched, and any failure ends the chain with the progress
     * hidden.
     */
    private void loadEventDetail() {
        EventPagesRequest.create(event, eventActivity, new ResponseCallback<Event>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Event event) {
                EventDashboardFragment.this.event = event;
                loadOrganizerSponsors();
            }

            @Override
            public void onError(String message, int statusCode) {
                hideProgress();
            }
        }).send();
    }

    /**
     * Runs alongside the event chain and is not part of it. Errors are ignored, so the header
     * keeps whatever the layout shows.
     */
    private void loadEventTemplate() {
        EventTemplateRequest.forEventTemplate(event.id, eventActivity, new ResponseCallback<EventTemplate>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(EventTemplate template) {
                event.template = template;
                // The template ID decides whether the header image or the banner image is used.
                // Either way, a missing image falls back to the bundled drawable that the template
                // ID names.
                if (template.isUseHeaderImage(template.templateID)) {
                    if (template.headerImage != null) {
                        String imageUrl = ImageUrls.getSizedImageUrl(eventActivity, template.headerImage.uri);
                        Picasso.with(eventActivity).load(imageUrl).into(headerImage);
                    }
                    else {
                        headerImage.setImageDrawable(ContextCompat.getDrawable(eventActivity, template.templateID.getDrawableRes()));
                    }
                }
                else {
                    if (template.bannerImage != null) {
                        String imageUrl = ImageUrls.getSizedImageUrl(eventActivity, template.bannerImage.uri);
                        Picasso.with(eventActivity).load(imageUrl).into(headerImage);
                    }
                    else {
                        headerImage.setImageDrawable(ContextCompat.getDrawable(eventActivity, template.templateID.getDrawableRes()));
                    }
                }
            }

            @Override
            public void onError(String message, int statusCode) {
            }
        }).load();
    }

    /**
     * Third link: stores the categories that the organizer and sponsor sections iterate, then
     * fetches the organization logo.
     */
    private void loadOrganizerSponsors() {
        CollaboratorCategoryListRequest.create(eventActivity, event.id, new ResponseCallback<List<OrganizerSponsorCategory>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<OrganizerSponsorCategory> organizerSponsorList) {
                organizerSponsorCategories = organizerSponsorList;
                loadOrganizerIcon();
            }

            @Override
            public void onError(String message, int statusCode) {
                hideProgress();
            }
        }).enqueue();
    }

    /**
     * Fourth link. It needs event.organization to be non-null, because its id keys the logo
     * request.
     */
    private void loadOrganizerIcon() {
        OrganizationLogoRequest.create(event.organization.id, eventActivity, new ResponseCallback<Image>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Image image) {
                // In each organizer category, the first collaborator marked isMainOrganizer gets
                // the organization's logo as its icon. The break leaves only the inner loop, so
                // every organizer category is checked.
                for (final OrganizerSponsorCategory category : organizerSponsorCategories) {
                    if (category.isOrganizer) {
                        for (final Collaborator collaborator : category.collaboratorList) {
                            if (collaborator.isMainOrganizer) {
                                collaborator.icon = image;
                                break;
                            }
                        }
                    }
                }

                loadDirectorySetting();
            }

            @Override
            public void onError(String message, int statusCode) {
                hideProgress();
            }
        }).enqueue();
    }

    /**
     * Fifth link: the directory setting is stored on the event before the drawer is set up and
     * before renderEventHome reads it.
     */
    private void loadDirectorySetting() {
        EventDirectoryRequest3.factory.create(event.id, eventActivity, new ResponseCallback<EventDirectorySetting>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(EventDirectorySetting eventDirectorySetting) {
                event.eventDirectorySetting = eventDirectorySetting;
                eventActivity.setupDrawer(event);
                loadAttendeeList();
            }

            @Override
            public void onError(String message, int statusCode) {
                hideProgress();
            }
        }).send();
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id, so each case must match an id that was given this fragment
        // as listener.
        switch (v.getId()) {
            case R.id.btn_summary_read_more:
                // Toggles between the full text and the 10-line view; the flag flips after the
                // animation starts.
                if (!summaryExpanded) {
                    expandSummary(summaryText);
                    summaryExpanded = true;
                }
                else {
                    collapseSummary(summaryText, 10);
                    summaryExpanded = false;
                }
                break;
            case R.id.btn_view_all_agenda:
                openAgendaWithFlag(true);
                break;
            case R.id.row_favorite:
                openFavorites();
                break;
            case R.id.row_ticket:
                openTicket();
                break;
            case R.id.txt_event_date:
                // Uses the same section and count checks as renderEventHome, so the date text
                // opens the agenda only when the agenda section is shown.
                EventDashboardSection agendaSection = event.eventDashboardSectionMap.get("agenda");
                if (agendaSection != null && agendaSection.isVisible && event.agendaItemCount > 0) {
                    openAgenda();
                }
                break;
            case R.id.txt_event_location:
                // The map opens if there is either a formatted address or a coordinate; only when
                // both are missing does the tap do nothing.
                if (CommonUtils.formatAddress(event.location).isEmpty() && event.location.coordinate == null) {
                    break;
                }
                openMap();
                break;
        }
    }

    /**
     * Fetches the event's speakers and fills the speaker section with up to ten cards, plus a "+N"
     * card when there are more. For example, 14 speakers give ten cards and "+4". The title shows
     * the full count when there is more than one speaker.
     */
    private void bindSpeakers(View view) {
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        final LinearLayout speakerContainer = (LinearLayout) view.findViewById(R.id.container_speaker);
        final TextView speakerTitleView = (TextView) view.findViewById(R.id.txt_speaker_title);
        AgendaSpeakersRequest.create(event.id, eventActivity, new ResponseCallback<List<AgendaSpeaker>>() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<AgendaSpeaker> speakers) {
                // The response can arrive after the fragment is detached; skipping then avoids
                // getString and layout work without a host. The progress bar is then left as it
                // was.
                if (isAdded()) {
                    // One LayoutParams, 100 wide after scaling with 3 pixel side margins, is
                    // shared by every card, including the "+N" card.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.scaleByDensity(eventActivity, 100), LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(3, 0, 3, 0);
                    int count = Math.min(10, speakers.size());
                    for (int i = 0; i < count; i++) {
                        View v = LayoutInflater.from(eventActivity).inflate(R.layout.item_event_home_speaker, null, false);
                        v.setLayoutParams(params);
                        final CircleImageView speakerImageView = (CircleImageView) v.findViewById(R.id.img_speaker_icon);
                        final TextView speakerInitialView = (TextView) v.findViewById(R.id.txt_speaker_name_initial);
                        TextView speakerNameTextView = (TextView) v.findViewById(R.id.txt_speaker_name);
                        TextView speakerPositionTextView = (TextView) v.findViewById(R.id.txt_speaker_position);
                        TextView speakerOrgNameTextView = (TextView) v.findViewById(R.id.txt_speaker_company);

                        final AgendaSpeaker speaker = speakers.get(i);
                        String imageUrl = ImageUrls.getSizedImageUrl(eventActivity, speaker.iconUrl);
                        // On a failed photo load, the photo view is hidden and replaced by the
                        // speaker's initials.
                        Picasso.with(eventActivity).load(imageUrl).into(speakerImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                speakerImageView.setVisibility(View.GONE);
                                speakerInitialView.setVisibility(View.VISIBLE);
                                speakerInitialView.setText(CommonUtils.getInitials(speaker.firstName, speaker.lastName));
                            }
                        });
                        speakerNameTextView.setText(CommonUtils.joinNames(speaker.firstName, speaker.lastName));
                        speakerPositionTextView.setText(speaker.position);
                        speakerOrgNameTextView.setText(speaker.orgName);
                        speakerContainer.addView(v);

                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("event_speaker", speaker);
                                Intent intent = new Intent(eventActivity, SpeakerProfileActivity.class);
                                intent.putExtras(bundle);
                                eventActivity.startActivity(intent);
                            }
                        });
                    }

                    if (speakers.size() > 10) {
                        int moreNo = speakers.size() - 10;
                        View v = LayoutInflater.from(eventActivity).inflate(R.layout.item_view_more_speaker_large, null, false);
                        v.setLayoutParams(params);
                        TextView morenoTextView = (TextView) v.findViewById(R.id.txt_more_speaker_no);
                        morenoTextView.setText("+" + moreNo);
                        // The "+N" card opens SpeakerActivity with the event id under the key
                        // "evnet_id", which the receiving screen must read with the same spelling.
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(eventActivity, SpeakerActivity.class);
                                intent.putExtra("evnet_id", event.id);
                                startActivity(intent);
                            }
                        });
                        speakerContainer.addView(v);
                    }

                    if (speakers.size() > 1) {
                        // The string gets the speaker total as text, not the number of cards
                        // drawn, so 14 speakers show 14 even though ten cards appear.
                        speakerTitleView.setText(getString(R.string.event_speaker_section_title, speakers.size() + ""));
                    }
                    else {
                        speakerTitleView.setText(getString(R.string.event_speaker));
                    }

                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String message, int statusCode) {
                progressBar.setVisibility(View.GONE);
            }
        }).fetch();
    }

    /**
     * Stores the agenda container for showSessionsForDay, then loads the rooms for the event and
     * its start time. On success, showAgenda builds the day index from them.
     */
    private void bindAgenda(View view) {
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        agendaContainer = (LinearLayout) view.findViewById(R.id.container_agenda);
        RoomListRequest.create(event.id, event.getStartTime(), eventActivity, new ResponseCallback<List<Room>>() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<Room> rooms) {
                showAgenda(rooms);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message, int statusCode) {
                progressBar.setVisibility(View.GONE);
            }
        }).sendRequest();
    }

    /**
     * Groups every room's sessions by day key. For example, room A with days 1 and 2 and room B
     * with day 2 give the keys [1, 2]; day 2 holds A's sessions then B's, and the list is then
     * sorted. The isAdded guard skips the work when the response arrives after detach.
     */
    private void showAgenda(List<Room> rooms) {
        if (isAdded()) {
            sessionsByStartTime = new TreeMap<>();
            for (Room room : rooms) {
                for (Map.Entry<Integer, String> session : room.startTimeMap.entrySet()) {
                    // Each key from every room's startTimeMap creates an empty list. A day seen in
                    // several rooms is created again with an empty list, which is harmless since
                    // filling happens after this loop.
                    sessionsByStartTime.put(session.getKey(), new ArrayList<>());
                }
            }

            for (Map.Entry<Integer, List<Session>> byStartTime : sessionsByStartTime.entrySet()) {
                int dayIndex = byStartTime.getKey().intValue();

                for (Room room : rooms) {
                    List<Session> sessions = byStartTime.getValue();
                    if (room.sessionMap.containsKey(dayIndex)) {
                        sessions.addAll(room.sessionMap.get(dayIndex));
                        // The list is the same object already stored, so this write-back leaves
                        // the map unchanged.
                        byStartTime.setValue(sessions);
                    }
                }
            }

            startTimeKeys = new ArrayList<>();
            for (Map.Entry<Integer, List<Session>> session : sessionsByStartTime.entrySet()) {
                startTimeKeys.add(session.getKey());
                // Sorts each day's sessions by the natural order of Session, so sessions from
                // different rooms end up interleaved.
                Collections.sort(session.getValue());
            }

            // More than one day gets a spinner; a single day gets a fixed label instead: the
            // event's start date when it passes the cutoff, otherwise "Day 1".
            if (startTimeKeys.size() > 1) {
                dateSpinner.setVisibility(View.VISIBLE);
                singleDateText.setVisibility(View.GONE);
                setupDaySpinner();
            }
            else {
                dateSpinner.setVisibility(View.GONE);
                singleDateText.setVisibility(View.VISIBLE);

                if (CommonUtils.isAfterCutoff(event.getStartTime())) {
                    DateTime startDate = new DateTime(event.getStartTime());
                    singleDateText.setText(startDate.toString(getString(R.string.date_format_with_day_of_week)));
                }
                else {
                    singleDateText.setText(getString(R.string.event_agenda_day_name, "1"));
                }
            }
            viewAllAgendaText.setText(getString(R.string.event_dashboard_view_all_agenda));

            // The first render always asks for day key 1, so the rooms must supply a day 1;
            // otherwise get returns null and the loop in showSessionsForDay fails.
            showSessionsForDay(1);
        }
    }

    /**
     * Builds one spinner label per day key, in the same order as startTimeKeys, so a spinner
     * position maps back to its key. A dated event shows start date plus (key − 1) days, so key 3
     * is two days after the start; otherwise it shows "Day N".
     */
    private void setupDaySpinner() {
        if (isAdded()) {
            List<String> dateList = new ArrayList<>();
            for (Object obj : startTimeKeys.toArray()) {
                int dayIndex = (Integer) obj;
                if (CommonUtils.isAfterCutoff(event.getStartTime())) {
                    DateTime startDate = new DateTime(event.getStartTime());
                    dateList.add(startDate.plusDays(dayIndex - 1).toString(getString(R.string.date_format_with_day_of_week)));
                }
                else {
                    dateList.add(getString(R.string.event_agenda_day_name, dayIndex + ""));
                }
            }
            ArrayAdapter adapter = new ArrayAdapter<>(eventActivity, R.layout.item_spinner, dateList);
            adapter.setDropDownViewResource(R.layout.item_spinner);
            dateSpinner.setAdapter(adapter);
            dateSpinner.setOnItemSelectedListener(this);
        }
    }

    /**
     * Does nothing until bindAgenda has set the container. It then redraws the timeline for one
     * day key, skipping Gap sessions and linking the dots with top and bottom lines.
     */
    private void showSessionsForDay(int dayIndex) {
        if (agendaContainer != null) {
            agendaContainer.removeAllViews();
            List<Session> sessions = new ArrayList<>();
            for (Session session : sessionsByStartTime.get(dayIndex)) {
                if (session.type != AppConstants.SessionKind.Gap) {
                    sessions.add(session);
                }
            }

            // Filtering comes first, so first and last below refer to positions among the non-Gap
            // sessions only.
            for (int i = 0; i < sessions.size(); i++) {
                final Session session = sessions.get(i);
                View sessionView = LayoutInflater.from(eventActivity).inflate(R.layout.item_event_dashboard_agenda, null, false);
                ImageView sessionIndicatorImageView = (ImageView) sessionView.findViewById(R.id.img_dot);
                View topLine = sessionView.findViewById(R.id.view_top_line);
                View bottomLine = sessionView.findViewById(R.id.view_bottom_line);
                TextView timeTextView = (TextView) sessionView.findViewById(R.id.txt_time);
                TextView sessionNameTextView = (TextView) sessionView.findViewById(R.id.txt_session_name);
                ImageView isFav = (ImageView) sessionView.findViewById(R.id.iv_favorite);
                TextView roomNameTextView = (TextView) sessionView.findViewById(R.id.txt_room_name);
                LinearLayout speakerContainer = (LinearLayout) sessionView.findViewById(R.id.row_speaker);

                timeTextView.setText(session.startTime.toString(CommonUtils.getTimePattern(eventActivity)) + " - " + session.endTime.toString(CommonUtils.getTimePattern(eventActivity)));
                sessionNameTextView.setText(session.title);
                roomNameTextView.setText(session.roomName);
                if (session.favorite) {
                    isFav.setVisibility(View.VISIBLE);
                }
                else {
                    isFav.setVisibility(View.INVISIBLE);
                }
                // A tap on the title opens the agenda with the flag set to the opposite of the
                // session's favorite state, so a favorite session passes false.
                sessionNameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAgendaWithFlag(!session.favorite);
                    }
                });

                // The connecting lines form a timeline: the first item hides its top line and the
                // last hides its bottom line. A lone item hides both, so with three sessions only
                // the middle one shows both lines.
                if (sessions.size() > 1) {
                    if (i == 0) {
                        topLine.setVisibility(View.INVISIBLE);
                        bottomLine.setVisibility(View.VISIBLE);
                    }
                    else if (i == sessions.size() - 1) {
                        topLine.setVisibility(View.VISIBLE);
                        bottomLine.setVisibility(View.INVISIBLE);
                    }
                    else {
                        topLine.setVisibility(View.VISIBLE);
                        bottomLine.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    topLine.setVisibility(View.INVISIBLE);
                    bottomLine.setVisibility(View.INVISIBLE);
                }

                // Only Session and Break items are added, with blue and orange dots. Other kinds
                // are inflated and filled, but never added to the container.
                switch (session.type) {
                    case Session:
                        sessionIndicatorImageView.setImageDrawable(ContextCompat.getDrawable(eventActivity, R.drawable.ic_dot_blue));
                        agendaContainer.addView(sessionView);
                        break;
                    case Break:
                        sessionIndicatorImageView.setImageDrawable(ContextCompat.getDrawable(eventActivity, R.drawable.ic_dot_orange));
                        agendaContainer.addView(sessionView);
                        break;
                    default:
                        break;
                }

                // At most four speaker avatars per session; a fifth or later speaker is counted in
                // the "+N" card below.
                int speakerCount = Math.min(4, session.speakerList.size());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // One LayoutParams with 16 pixel side margins is shared by every avatar and by the
                // "+N" card.
                params.setMargins(16, 0, 16, 0);
                for (int j = 0; j < speakerCount; j++) {
                    final AgendaSpeaker speaker = session.speakerList.get(j);
                    View v = LayoutInflater.from(eventActivity).inflate(R.layout.item_speaker, null, false);
                    v.setLayoutParams(params);
                    final TextView speakerInitialLabel = (TextView) v.findViewById(R.id.txt_speaker_name_initial);
                    final ImageView speakerImageView = (ImageView) v.findViewById(R.id.img_speaker_icon);
                    final String imageUrl = ImageUrls.getSizedImageUrl(eventActivity, speaker.iconUrl);
                    // Placeholder and error both show the generic user icon. The error callback
                    // then hides the image view entirely in favor of the initials label.
                    Picasso.with(eventActivity).load(imageUrl).placeholder(R.drawable.ic_login_user).error(R.drawable.ic_login_user).into(speakerImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            speakerImageView.setVisibility(View.GONE);
                            speakerInitialLabel.setVisibility(View.VISIBLE);
                            speakerInitialLabel.setText(CommonUtils.getInitials(speaker.firstName, speaker.lastName));
                        }
                    });
                    TextView speakerNameTextView = (TextView) v.findViewById(R.id.txt_speaker_name);
                    speakerNameTextView.setText(CommonUtils.joinNames(speaker.firstName, speaker.lastName));
                    speakerContainer.addView(v);

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("event_speaker", speaker);
                            Intent intent = new Intent(eventActivity, SpeakerProfileActivity.class);
                            intent.putExtras(bundle);
                            eventActivity.startActivity(intent);
                        }
                    });
                }

                // For example, six speakers give four avatars and a "+2" card that opens
                // SpeakerActivity with the full speaker list.
                if (session.speakerList.size() > 4) {
                    int moreNO = session.speakerList.size() - 4;

                    View v = LayoutInflater.from(eventActivity).inflate(R.layout.item_view_more_speaker_small, null, false);
                    v.setLayoutParams(params);
                    TextView morenoTextView = (TextView) v.findViewById(R.id.txt_more_speaker_no);
                    morenoTextView.setText("+" + moreNO);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(eventActivity, SpeakerActivity.class);
                            // The cast needs session.speakerList to be an ArrayList at runtime;
                            // any other List type would throw ClassCastException here.
                            intent.putParcelableArrayListExtra("speaker_list", (ArrayList<AgendaSpeaker>) session.speakerList);
                            startActivity(intent);
                        }
                    });
                    speakerContainer.addView(v);

                }
            }
        }
    }

    private void openTicket() {
        Bundle bundle = new Bundle();
        // Uses the same key that newInstance uses, so the ticket screen receives the transaction
        // this fragment was built with.
        bundle.putParcelable(AppConstants.TRANSACTION_EXTRA_KEY, transaction);
        Intent intent = new Intent(eventActivity, TicketActivity.class);
        intent.putExtras(bundle);

        eventActivity.startActivity(intent);
    }

    private void openAgenda() {
        Bundle bundle = new Bundle();
        // Opens the agenda with only the event; openAgendaWithFlag also passes the view flag and
        // the selected spinner page.
        bundle.putParcelable("event", event);
        Intent intent = new Intent(eventActivity, AgendaActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void openMap() {
        Bundle bundle = new Bundle();
        // The map screen gets the whole event and reads the location from it; onClick opens it
        // only when an address or a coordinate exists.
        bundle.putParcelable("event", event);
        Intent intent = new Intent(eventActivity, MapActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so the dashboard menu does not stack on
        // top of them.
        menu.clear();
        inflater.inflate(R.menu.menu_event_dashboard, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The drawer item calls closeDrawer on the activity and reports the item as handled.
            case R.id.action_drawer:
                eventActivity.closeDrawer();
                result = true;
                break;
            case android.R.id.home:
                eventActivity.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position indexes startTimeKeys. For example, with keys [1, 3], position 1
        // shows day 3 and stores 1 as selectedDayIndex.
        int dayIndex = startTimeKeys.get(position);
        showSessionsForDay(dayIndex);
        selectedDayIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateAgendaEvent event) {
        // Appending an empty string lets a null message log as "null", but equals below still
        // needs a non-null message.
        String msg = event.getMsg();
        Log.e("EventDashbordFragment", msg + "");
        // Both favorite messages rebuild the whole home. That makes a new agenda request, so the
        // favorite marks refresh; any other message is only logged.
        if (msg.equals("delete_favourite_agenda")) {
            detailsContainer.removeAllViews();
            renderEventHome();
        }
        else if (msg.equals("favourite_agenda")) {
            detailsContainer.removeAllViews();
            renderEventHome();
        }
    }

    /**
     * Every path into the agenda from this screen passes the current event and the spinner
     * position. The flag is true from "view all" and the inverted favorite state from a session
     * title.
     */
    private void openAgendaWithFlag(boolean viewAgendaFlag) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("view_agenda_flag", viewAgendaFlag);
        bundle.putParcelable("event", event);
        bundle.putInt("viewpager_certain_page", selectedDayIndex);
        Intent intent = new Intent(eventActivity, AgendaActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openFavorites() {
        Intent intent = new Intent();
        intent.setClass(eventActivity, FavoriteActivity.class);
        // Event and attendee reach FavoriteActivity through static fields on AppConstants, not the
        // intent. Both are cleared again in onDestroyView().
        AppConstants.currentEvent = event;
        AppConstants.currentAttendee = attendee;

        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppConstants.currentEvent = null;
        AppConstants.currentAttendee = null;
    }

    private void loadAttendeeProfile() {
        // Last link of the chain: success stores the profile, renders every section and hides the
        // progress. A failure only hides the progress, so the sections stay empty.
        AttendeeListRequest3.factory.create(event.id, eventActivity, new ResponseCallback<Attendee>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Attendee attendee) {
                EventDashboardFragment.this.attendee = attendee;
                renderEventHome();
                hideProgress();
            }

            @Override
            public void onError(String message, int statusCode) {
                hideProgress();
            }
        }).request();
    }

    private void loadAttendeeList() {
        // Asks for five attendees, the number of circles the community section can fill. A failure
        // still continues to the profile, keeping the previous list, which is empty at first.
        AttendeeListRequest2.FACTORY.create(5, event.id, eventActivity, new ResponseCallback<List<Attendee>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<Attendee> attendeelist) {
                attendees = attendeelist;
                loadAttendeeProfile();
            }

            @Override
            public void onError(String message, int statusCode) {
                loadAttendeeProfile();
            }
        }).send();
    }

    /**
     * Restarts the chain from the attendee list, so the list, the profile and a full re-render
     * follow, ending with hideProgress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FetchAttendeeListEvent e) {
        loadAttendeeList();
    }
}
