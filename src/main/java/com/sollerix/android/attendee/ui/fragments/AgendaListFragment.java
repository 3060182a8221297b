/*
 * Lists one agenda day's sessions in a RecyclerView. The AgendaDay arrives as a parcelable
 * argument. initViews merges the session lists of all its rooms, sorts them and hands them to an
 * AgendaAdapter. As an item-selected listener it can later replace the list with a single room's
 * sessions, ignoring the first selection callback.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.AgendaDay;
import com.sollerix.android.attendee.models.Session;
import com.sollerix.android.attendee.ui.adapters.AgendaAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AgendaListFragment extends BaseFragment implements AdapterView.OnItemSelectedListener{

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AgendaAdapter adapter;

    /**
     * True until the first onItemSelected call. That call is swallowed, so the merged list shown
     * at start is not replaced by the first room's sessions.
     */
    private boolean skipFirstSelection = true;

    private AgendaDay agendaDay;

    public static AgendaListFragment newInstance(AgendaDay agendaDay){
        Bundle bundle = new Bundle();
        bundle.putParcelable("agenda_day", agendaDay);

        AgendaListFragment fragment = new AgendaListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agendaDay = (AgendaDay) getArguments().getParcelable("agenda_day");
    }

    @Override
    protected void initViews(View rootView) {
        // With no rooms, the adapter, layout manager and recycler view are never set, so the list
        // stays empty.
        if (agendaDay.roomList != null && agendaDay.roomList.size() > 0) {
            //get all the session list
            List<Session> allSessions = new ArrayList<>();
            for (int i = 0; i < agendaDay.roomList.size(); i++) {
                allSessions.addAll(agendaDay.roomList.get(i).sessionList);
            }

            if (allSessions != null && allSessions.size() > 0) {
                // Sorts by Session's natural ordering. allSessions is never null here, so only the
                // size check has any effect.
                Collections.sort(allSessions);
            }

            adapter = new AgendaAdapter(activity, allSessions);

            layoutManager = new LinearLayoutManager(activity);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!skipFirstSelection) {
            // The position is used as an index into roomList, and the chosen room's list is shown
            // as it is, without sorting.
            List<Session> clickedSessions = agendaDay.roomList.get(position).sessionList;
            adapter.setSessions(clickedSessions);
            adapter.notifyDataSetChanged();
        } else {
            skipFirstSelection = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void setupData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_agenda;
    }

}
