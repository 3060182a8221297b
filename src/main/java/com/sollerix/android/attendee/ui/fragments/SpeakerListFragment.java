/*
 * Lists the speakers of an event in a RecyclerView and opens a profile fragment when one is
 * tapped. It is built either with an event id, in which case setupData fetches the speakers
 * through AgendaSpeakersRequest, or with a ready list, which is shown directly. Both routes end in
 * the same two outcomes: an adapter holding the speakers, or the list hidden and an empty-state
 * container shown.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.AgendaSpeakersRequest;
import com.sollerix.android.attendee.models.AgendaSpeaker;
import com.sollerix.android.attendee.ui.adapters.SpeakerAdapter;
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SpeakerListFragment extends BaseFragment
        implements SpeakerAdapter.SpeakerClickListener {

    private List<AgendaSpeaker> speakers;
    private long eventId;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SpeakerAdapter speakerAdapter;

    private RelativeLayout emptyContainer;
    private TextView emptyText;

    /**
     * The "evnet_id" key must stay spelled exactly as onCreate reads it, or the id arrives as 0.
     */
    public static SpeakerListFragment newInstance(long eventId) {
        SpeakerListFragment fragment = new SpeakerListFragment();
        Bundle args = new Bundle();
        args.putLong("evnet_id", eventId);
        fragment.setArguments(args);
        return fragment;
    }

    public static SpeakerListFragment newInstance(List<AgendaSpeaker> speakers) {
        SpeakerListFragment fragment = new SpeakerListFragment();
        Bundle args = new Bundle();
        // The cast requires the caller to pass an ArrayList. Any other List implementation throws
        // ClassCastException here.
        args.putParcelableArrayList("speaker_list", (ArrayList<? extends Parcelable>) speakers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both keys are read whichever factory was used. The event-id route leaves speakers
            // null, and the list route leaves eventId at its default of 0.
            eventId = getArguments().getLong("evnet_id", 0L);
            speakers = getArguments().getParcelableArrayList("speaker_list");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_speaker_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setToolbarTitle(getString(R.string.event_speaker));
    }

    @Override
    protected void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        emptyContainer = (RelativeLayout) rootView.findViewById(R.id.container_no_content);
        emptyText = (TextView) rootView.findViewById(R.id.txt_no_content_line_1);
    }

    @Override
    protected void setupData() {

        // A null list means the fragment came from the event-id factory, so the speakers are
        // fetched. A list that is present but empty shows the empty state and never triggers a
        // fetch.
        if (speakers == null) {
            fetchSpeakers();
        } else {
            if (speakers.size() > 0) {
                speakerAdapter = new SpeakerAdapter(activity, speakers);
                speakerAdapter.setSpeakerClickListener(this);
                recyclerView.setAdapter(speakerAdapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                emptyText.setText(getResources().getString(R.string.event_no_speaker_dialog_title));
            }
            // This path has no request whose callbacks would hide the progress indicator, so it is
            // hidden here.
            hideProgress();
        }
    }

    private void fetchSpeakers() {
        AgendaSpeakersRequest request = AgendaSpeakersRequest.create(eventId, activity, new ResponseCallback<List<AgendaSpeaker>>() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(List<AgendaSpeaker> agendaSpeakers) {
                // Same handling as the pre-supplied list in setupData: zero speakers swaps the
                // RecyclerView for the empty container.
                if (agendaSpeakers.size() > 0) {
                    speakerAdapter = new SpeakerAdapter(activity, agendaSpeakers);
                    speakerAdapter.setSpeakerClickListener(SpeakerListFragment.this);
                    recyclerView.setAdapter(speakerAdapter);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.VISIBLE);
                    emptyText.setText(getResources().getString(R.string.event_no_speaker_dialog_title));
                }
                hideProgress();
            }

            @Override
            public void onError(String error, int code) {
                // On error only the progress indicator is hidden. No adapter or empty state is
                // set, so the list area stays blank.
                hideProgress();
            }
        });

        request.fetch();
    }

    @Override
    public void onSpeakerClick(AgendaSpeaker speaker) {
        // Pushes the profile fragment onto the host activity's stack with an empty tag.
        SpeakerProfileFragment fragment = SpeakerProfileFragment.newInstance(speaker);
        activity.pushFragment(fragment, "");
    }
}
