/*
 * Shows one speaker's profile: a rounded photo loaded by Picasso, the joined name, position,
 * organisation and summary. The speaker arrives as a Parcelable argument through newInstance,
 * onCreate reads it, and setupData binds it to the views that initViews found.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.AgendaSpeaker;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.sollerix.android.attendee.utils.RoundedTransformation;
import com.squareup.picasso.Picasso;

public class SpeakerProfileFragment extends BaseFragment {

    private AgendaSpeaker speaker;

    private ImageView photoView;
    private TextView nameText;
    private TextView positionText;
    private TextView orgText;
    private TextView summaryText;

    /**
     * This factory is the only shown way to supply the speaker. Without the "event_speaker"
     * argument, speaker stays null.
     */
    public static SpeakerProfileFragment newInstance(AgendaSpeaker speaker) {
        SpeakerProfileFragment fragment = new SpeakerProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("event_speaker", speaker);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // setupData reads fields from speaker without a null check, so this argument must be
            // present.
            speaker = (AgendaSpeaker) getArguments().getParcelable("event_speaker");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_speaker_profile;
    }

    @Override
    protected void initViews(View rootView) {
        photoView = (ImageView) rootView.findViewById(R.id.img_speaker_icon);
        nameText = (TextView) rootView.findViewById(R.id.txt_speaker_name);
        positionText = (TextView) rootView.findViewById(R.id.txt_speaker_position);
        orgText = (TextView) rootView.findViewById(R.id.txt_speaker_org);
        summaryText = (TextView) rootView.findViewById(R.id.txt_speaker_summary);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setToolbarTitle(getResources().getString(R.string.speaker_profile));
    }

    @Override
    protected void setupData() {
        // The raw icon URL is first passed through ImageUrls.getSizedImageUrl, and the result is
        // what Picasso loads.
        String iconUrl = ImageUrls.getSizedImageUrl(activity, speaker.iconUrl);
        Picasso.with(activity).load(iconUrl)
                .placeholder(R.drawable.ic_login_user)
                .error(R.drawable.ic_login_user)
                .transform(new RoundedTransformation(15, 0))
                .into(photoView);

        nameText.setText(CommonUtils.joinNames(speaker.firstName, speaker.lastName));
        positionText.setText(speaker.position);
        orgText.setText(speaker.orgName);

        String summary = speaker.summary;
        // A null or empty summary is replaced by the speaker_profile_no_summary text, so the field
        // never appears blank.
        if (summary != null && !summary.isEmpty()) {
            summaryText.setText(summary);
        } else {
            summaryText.setText(getString(R.string.speaker_profile_no_summary));
        }
    }
}
