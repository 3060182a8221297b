/*
 * Loads one event by id and fills in its title, dates, tags and HTML description. A read-more
 * button toggles the description between three lines and its full length with an animation. The
 * email, phone, calendar, share and browser actions all read the loaded event, so onClick ignores
 * them until the fetch has succeeded. Sharing builds a public web link by mapping the API host to
 * a web host, while the browser action opens an in-app web view with a relative redirect path.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.api.SharedState;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.EventDetailRequest;
import com.sollerix.android.attendee.models.Event;
import com.sollerix.android.attendee.models.EventTag;
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.IntentUtils;

import org.apmem.tools.layouts.FlowLayout;

public class EventDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the same misspelled "evnet_id" key that newInstance writes, so both must change
     * together.
     */
    private long eventId;
    /**
     * Stays null until fetchEvent succeeds, and also stays null after an error.
     */
    private Event event;
    private TextView titleView;
    private TextView subtitleView;
    private TextView startDateView;
    private TextView endDateView;
    private FlowLayout tagLayout;
    private View tagDivider;
    private TextView aboutView;
    private TextView readMoreButton;
    private ImageView emailButton;
    private ImageView phoneButton;
    private CardView addToCalendarCard;
    private CardView shareEventCard;
    private CardView openBrowserCard;
    private View summaryDivider;

    /**
     * Tracks whether the description is currently expanded, and decides which animation the next
     * read-more tap runs.
     */
    private boolean expanded;

    public static EventDetailFragment newInstance(long eventId) {
        Bundle args = new Bundle();
        args.putLong("evnet_id", eventId);
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is not null-checked, so this fragment has to be created through
        // newInstance.
        eventId = getArguments().getLong("evnet_id");
    }

    @Override
    protected void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.txt_event_title);
        subtitleView = (TextView) view.findViewById(R.id.txt_event_subtitle);
        startDateView = (TextView) view.findViewById(R.id.txt_start_date);
        endDateView = (TextView) view.findViewById(R.id.txt_end_date);
        tagLayout = (FlowLayout) view.findViewById(R.id.flow_layout);
        tagDivider = (View) view.findViewById(R.id.line_tag);
        summaryDivider = (View) view.findViewById(R.id.line_event_summary);
        aboutView = (TextView) view.findViewById(R.id.txt_about);
        readMoreButton = (TextView) view.findViewById(R.id.btn_read_more);
        emailButton = (ImageView) view.findViewById(R.id.btn_email);
        phoneButton = (ImageView) view.findViewById(R.id.btn_phone);
        addToCalendarCard = (CardView) view.findViewById(R.id.container_add_to_calendar);
        shareEventCard = (CardView) view.findViewById(R.id.container_share_event);
        openBrowserCard = (CardView) view.findViewById(R.id.container_open_browser);

        // This listener is replaced in bindEvent once the description's line count is known.
        readMoreButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        addToCalendarCard.setOnClickListener(this);
        shareEventCard.setOnClickListener(this);
        openBrowserCard.setOnClickListener(this);
    }

    @Override
    protected void setupData() {
        fetchEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setToolbarTitle(getString(R.string.event_details));
    }

    private void bindEvent() {
        titleView.setText(event.title);
        // subTitle and about are dereferenced directly, so the model must supply non-null strings.
        if (event.subTitle.isEmpty()) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setText(event.subTitle);
        }

        // Start date and end date
        if (CommonUtils.isAfterCutoff(event.getStartTime())) {
            startDateView.setText(CommonUtils.formatDateMillis(activity, event.getStartTime().getMillis()));
        } else {
            addToCalendarCard.setVisibility(View.GONE);
            startDateView.setText(getString(R.string.event_no_date));
        }

        if (CommonUtils.isAfterCutoff(event.getEndTime())) {
            endDateView.setText(CommonUtils.formatDateMillis(activity, event.getEndTime().getMillis()));
        } else {
            endDateView.setText(getString(R.string.event_no_date));
        }

        if (event.tagList != null && event.tagList.size() > 0) {
            for (EventTag tag : event.tagList) {
                // Inflated with a null parent, so each tag view gets its layout params from the
                // FlowLayout when it is added.
                View v = LayoutInflater.from(activity).inflate(R.layout.item_event_tag, null, false);
                TextView tagName = (TextView) v.findViewById(R.id.txt_tag);
                tagName.setText(tag.name);
                tagLayout.addView(v);
            }
        } else {
            tagLayout.setVisibility(View.GONE);
            tagDivider.setVisibility(View.GONE);
        }

        if (!event.about.isEmpty()) {
            aboutView.setText(Html.fromHtml(event.about));
            // getLineCount is only valid after layout, so the check is posted to run once the text
            // has been measured.
            aboutView.post(new Runnable() {
                @Override
                public void run() {
                    // The threshold 3 matches the collapse target in onClick, so both must change
                    // together.
                    if (aboutView.getLineCount() > 3) {
                        readMoreButton.setVisibility(View.VISIBLE);
                        readMoreButton.setOnClickListener(EventDetailFragment.this);
                    } else {
                        readMoreButton.setVisibility(View.GONE);
                        readMoreButton.setOnClickListener(null);
                    }
                }
            });
        } else {
            aboutView.setVisibility(View.GONE);
            summaryDivider.setVisibility(View.GONE);
        }
    }

    private void fetchEvent() {
        // onStart shows the spinner, and both outcomes hide it. On error the views keep their
        // layout defaults.
        EventDetailRequest.forId(eventId, activity, new ResponseCallback<Event>() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(Event result) {
                event = result;
                bindEvent();
                hideProgress();
            }

            @Override
            public void onError(String message, int statusCode) {
                hideProgress();
            }
        }).load();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_event_detail;
    }

    @Override
    public void onClick(View v) {
        // Read-more only animates the view, so it is still allowed before the event has loaded.
        if (event == null && v.getId() != R.id.btn_read_more) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_email:
                IntentUtils.sendEmail(activity, event.publicContact.email);
                break;
            case R.id.btn_phone:
                IntentUtils.callPhone(activity, event.publicContact.phone);
                break;
            case R.id.btn_read_more:
                if (!expanded) {
                    expandAbout(aboutView);
                    expanded = true;
                } else {
                    collapseAbout(aboutView, 3);
                    expanded = false;
                }
                break;
            case R.id.container_add_to_calendar:
                // The location is joined from name, street, city, province and country. Begin and
                // end times are passed as epoch milliseconds.
                Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.Events.TITLE, event.title)
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, CommonUtils.joinWithSeparator(activity, event.location.name, event.location.streetAddress, event.location.cityName, event.location.province, event.location.country.name))
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTime().getMillis())
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTime().getMillis());

                startActivity(Intent.createChooser(calendarIntent, getString(R.string.event_add_to_calendar)));
                break;
            case R.id.container_share_event:
                shareEvent();
                break;
            case R.id.container_open_browser:
                openInBrowser();
                break;
        }
    }

    private void expandAbout(TextView textView) {
        // ObjectAnimator calls setMaxLines, stepping from the current value to the full line count
        // over 200 ms.
        ObjectAnimator animation = ObjectAnimator.ofInt(textView, "maxLines", textView.getLineCount());
        animation.setDuration(200).start();

        readMoreButton.setText(getString(R.string.org_detail_pack_up));
    }

    private void collapseAbout(TextView textView, final int lines) {
        ObjectAnimator animation = ObjectAnimator.ofInt(textView, "maxLines", lines);
        animation.setDuration(200).start();

        readMoreButton.setText(getString(R.string.org_home_read_more));
    }

    private void shareEvent() {
        String fakeDomain;
        String apiDomain = SharedState.sharedValue;

        // API hosts are mapped to the matching web hosts
        if (apiDomain.equals("api.host-cn.example")) {
            fakeDomain = "www.host-cn.example";
        } else if (apiDomain.equals("api.host-com.example")) {
            fakeDomain = "www.host-com.example";
        } else {
            fakeDomain = apiDomain;
        }

        String redirectUrl = CommonUtils.getApiScheme() + "://" + fakeDomain + "/event/" + eventId;
        final String textToShare = event.title + "\n" + redirectUrl;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getText(R.string.event_share_event)));
    }

    private void openInBrowser() {
        // Only a path is sent. The web view activity receives it as "redirect_url", along with the
        // organization id and has_token set to true.
        String redirectUrl = "/event/" + eventId;

        Bundle extras = new Bundle();
        extras.putBoolean("has_token", true);
        extras.putLong("org_id", event.organization.id);
        extras.putString("redirect_url", redirectUrl);
        Intent intent = new Intent(activity, EBWebviewActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }
}
