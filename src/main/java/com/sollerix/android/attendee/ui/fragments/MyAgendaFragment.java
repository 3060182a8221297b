/*
 * Shows the agenda that UserAgendaRequest returns for one event as a single flat list of sessions.
 * Each onResume requests a list of rooms, and each room carries per-day start times and per-day
 * sessions. The success callback groups sessions into numbered days and labels each day with a
 * date or a numbered-day string. It stamps that label onto the sessions and feeds them day by day,
 * sorted within each day, to a new adapter. An empty response, or the adapter's empty callback,
 * switches to a no-content view.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.AgendaDay;
import com.sollerix.android.attendee.models.AgendaRoom;
import com.sollerix.android.attendee.models.Event;
import com.sollerix.android.attendee.models.Room;
import com.sollerix.android.attendee.models.Session;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.UserAgendaRequest;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class MyAgendaFragment extends BaseFragment implements com.sollerix.android.attendee.ui.adapters.MyAgendaAdapter.OnAgendaEmptyListener {

    private RecyclerView agendaList;

    private LinearLayoutManager layoutManager;

    private LinearLayout noContentContainer;

    private ImageView noContentImage;

    private TextView noContentLine1;

    private TextView noContentLine2;

    /**
     * Read from the "event" argument in onCreate, where getArguments() is used directly, so the
     * fragment needs arguments that contain it.
     */
    private Event event;

    private com.sollerix.android.attendee.ui.adapters.MyAgendaAdapter agendaAdapter;

    public static MyAgendaFragment newInstance(Bundle args) {
        MyAgendaFragment fragment = new MyAgendaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        event = getArguments().getParcelable("event");
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_agenda;
    }

    @Override
    protected void initViews(View view) {
        agendaList = (RecyclerView) view.findViewById(R.id.recyclerview_my_agenda);
        noContentContainer = (LinearLayout) view.findViewById(R.id.container_no_content);
        noContentImage = (ImageView) view.findViewById(R.id.img_no_content);
        noContentLine1 = (TextView) view.findViewById(R.id.txt_no_content_line_1);
        noContentLine2 = (TextView) view.findViewById(R.id.txt_no_content_line_2);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setToolbarTitle(getString(R.string.event_my_agenda));
        // The agenda is requested again on every onResume() call.
        setupData();
    }

    @Override
    protected void setupData() {
        // Sends the event id and start time. Each success rebuilds the whole list, while an error
        // only hides the progress indicator and leaves the current view as it is.
        UserAgendaRequest.create(event.id, event.getStartTime(), activity, new ResponseCallback<List<Room>>() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(List<Room> rooms) {
                hideProgress();
                if (rooms != null && rooms.size() > 0) {
                    // A response that arrives after the fragment is detached is dropped here,
                    // after the progress indicator has already been hidden.
                    if (!isAdded()) {
                        return;
                    }
                    agendaList.setVisibility(View.VISIBLE);
                    noContentContainer.setVisibility(View.GONE);
                    List<AgendaDay> agendaDayList = new ArrayList<>();
                    List<Session> sessionList = new ArrayList<>();
                    // The TreeSet removes days that several rooms share and orders them ascending,
                    // which fixes the order of days in the final list. Only startTimeMap keys
                    // create days.
                    Set<Integer> daySet = new TreeSet<>();
                    for (Room room : rooms) {
                        for (Map.Entry<Integer, ?> entry : room.startTimeMap.entrySet()) {
                            int dayName = entry.getKey();
                            daySet.add(dayName);
                        }
                    }
                    for (int i : daySet) {
                        AgendaDay agendaDay = new AgendaDay();
                        agendaDay.dayName = i + "";
                        // Example: when the cutoff check passes, day 3 is labelled with the start
                        // date plus two days in the long pattern; otherwise it gets the
                        // numbered-day string for 3.
                        if (CommonUtils.isAfterCutoff(event.getStartTime())) {
                            agendaDay.tabDayName = event.getStartTime().plusDays(i - 1).toString(CommonUtils.getLongDatePattern(activity));
                        } else {
                            agendaDay.tabDayName = getString(R.string.event_agenda_day_name, i + "");
                        }
                        agendaDayList.add(agendaDay);
                    }
                    // Attaches each room's sessions to the day with the same number, comparing as
                    // strings. Rooms with no sessions for that day are skipped. A sessionMap day
                    // absent from every startTimeMap matches no day, so its sessions never reach
                    // the list. The session list is the response's own list.
                    for (Room r : rooms) {
                        for (Map.Entry<Integer, List<Session>> entry : r.sessionMap.entrySet()) {

                            for (AgendaDay day : agendaDayList) {

                                if ((entry.getKey() + "").equals(day.dayName)) {
                                    AgendaRoom room = new AgendaRoom();
                                    room.id = r.id;
                                    room.roomName = r.roomName;

                                    room.sessionList = entry.getValue();

                                    if (room.sessionList != null && room.sessionList.size() > 0) {

                                        if (day.roomList == null) {
                                            day.roomList = new ArrayList<>();
                                            day.roomList.add(room);
                                        } else {
                                            day.roomList.add(room);
                                        }
                                    }

                                }
                            }
                        }
                    }

                    Map<Integer, List<Session>> sortMap = new TreeMap<>();
                    for (Room room : rooms) {
                        for (Map.Entry<Integer, ?> dayEntry : room.startTimeMap.entrySet()) {
                            sortMap.put(dayEntry.getKey(), new ArrayList<Session>());
                        }
                    }
                    Iterator<Map.Entry<Integer, List<Session>>> it = sortMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Integer, List<Session>> pairs = it.next();
                        int index = pairs.getKey();
                        for (Room room : rooms) {
                            List<Session> tmpList = pairs.getValue();
                            if (room.sessionMap.containsKey(index)) {
                                tmpList.addAll(room.sessionMap.get(index));
                                pairs.setValue(tmpList);
                            }
                        }
                    }
                    // Walks the days in ascending order. For each day it writes the day label into
                    // every session's sessionDate, joins all rooms' sessions and sorts them by
                    // Session's natural ordering. Example: a day 1 with rooms holding 2 and 3
                    // sessions and a day 2 with 1 session give 6 items, the first five labelled
                    // for day 1.
                    for (int i = 0; i < agendaDayList.size(); i++) {
                        String dateTime = agendaDayList.get(i).tabDayName;
                        if (agendaDayList.get(i).roomList != null && agendaDayList.get(i).roomList.size() > 0) {
                            List<Session> list = new ArrayList<>();
                            for (int j = 0; j < agendaDayList.get(i).roomList.size(); j++) {
                                for (int ii = 0; ii < agendaDayList.get(i).roomList.get(j).sessionList.size(); ii++) {
                                    agendaDayList.get(i).roomList.get(j).sessionList.get(ii).sessionDate = dateTime;
                                }
                                list.addAll(agendaDayList.get(i).roomList.get(j).sessionList);
                            }
                            Collections.sort(list);
                            sessionList.addAll(list);
                        }
                    }
                    // A new adapter and layout manager replace any earlier ones on each successful
                    // load; the fragment itself is passed as the empty-list listener.
                    agendaAdapter = new com.sollerix.android.attendee.ui.adapters.MyAgendaAdapter(activity, sessionList, MyAgendaFragment.this);
                    layoutManager = new LinearLayoutManager(activity);
                    agendaList.setLayoutManager(layoutManager);
                    agendaList.setItemAnimator(new DefaultItemAnimator());
                    agendaList.setAdapter(agendaAdapter);
                } else {
                    showNoAgenda();
                }

            }

            @Override
            public void onError(String message, int statusCode) {
                hideProgress();
            }
        }).enqueue();

    }

    /**
     * The texts are set only when isAdded() returns true. The image and visibility change regardless.
     */
    private void showNoAgenda() {
        noContentContainer.setVisibility(View.VISIBLE);
        noContentImage.setImageResource(R.drawable.ic_no_my_agenda);
        if (isAdded()) {
            noContentLine1.setText(getString(R.string.no_agenda_title));
            noContentLine2.setText(getString(R.string.no_agenda_content));
        }
        agendaList.setVisibility(View.GONE);
    }

    /**
     * Empty-list callback from the adapter's listener interface; shows the same empty state as an
     * empty response.
     */
    @Override
    public void onListEmpty() {
        showNoAgenda();
    }
}
