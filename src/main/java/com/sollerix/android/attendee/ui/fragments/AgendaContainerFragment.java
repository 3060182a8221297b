/*
 * Shows an event's agenda as a tab strip and pager with one page per day. onCreate reads the event
 * and the page to open from the arguments and registers with EventBus, and onDestroy unregisters.
 * Each onResume calls loadRooms, which sends a RoomListRequest for the event. On success, if the
 * fragment is still added, buildAgendaDays turns the rooms into AgendaDay objects, installs a
 * fresh AgendaDayPagerAdapter, attaches the tabs and selects the initial page. The pager and tab
 * views come from initViews, which BaseFragment runs in onCreateView, before onResume starts a
 * request.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.AgendaDay;
import com.sollerix.android.attendee.models.AgendaRoom;
import com.sollerix.android.attendee.models.Event;
import com.sollerix.android.attendee.models.Room;
import com.sollerix.android.attendee.models.Session;
import com.sollerix.android.attendee.models.eventbus.UpdateAgendaEvent;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.RoomListRequest;
import com.sollerix.android.attendee.ui.adapters.AgendaDayPagerAdapter;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class AgendaContainerFragment extends BaseFragment {

    /**
     * Tab index to open after each load. Bundle.getInt yields 0 when the "viewpager_certain_page"
     * argument is absent, which opens the first day.
     */
    private int initialPage = 0;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Event event;

    private List<AgendaDay> agendaDays;
    /**
     * Filled by buildAgendaDays with one list per start-time key across all rooms; the TreeMap
     * keeps the keys in ascending order.
     */
    private Map<Integer, List<Session>> sessionsByTime;


    public static AgendaContainerFragment newInstance(Bundle bundle) {
        AgendaContainerFragment fragment = new AgendaContainerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the event parcelable under "event", because loadRooms
        // dereferences it for the request.
        event = getArguments().getParcelable("event");
        initialPage =  getArguments().getInt("viewpager_certain_page");
        // Registered here and unregistered in onDestroy, so the subscription spans the whole
        // fragment lifetime and not just its view.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_agenda_container;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setToolbarTitle(getString(R.string.event_agenda));

        // The rooms are refetched each time onResume() runs, and the pager adapter is replaced on every
        // success.
        loadRooms();
    }

    @Override
    protected void initViews(View rootView) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
    }

    @Override
    protected void setupData() {
    }


    private void loadRooms() {

        RoomListRequest.create(event.id, event.getStartTime(), activity, new ResponseCallback<List<Room>>() {

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(List<Room> rooms) {
                // The rooms are loaded again on the next resume.
                if (!isAdded()) {
                    return;
                }
                // The pager is built before the progress layout is hidden.
                buildAgendaDays(rooms);
                hideProgress();
            }

            @Override
            public void onError(String msg, int responseCode) {
                // On failure only the progress layout is hidden, so an adapter from an earlier
                // successful load stays in place.
                hideProgress();
            }
        }).sendRequest();
    }

    /**
     * Groups the rooms' sessions by day key in three passes. It collects the distinct day keys,
     * attaches each room's non-empty session list to the matching day, then merges all rooms'
     * sessions per key into sessionsByTime. Day keys come from startTimeMap, so a sessionMap key
     * that is missing from every room's startTimeMap matches no day, and its sessions do not
     * appear in agendaDays.
     */
    private void buildAgendaDays(List<Room> rooms) {
        agendaDays = new ArrayList<>();

        // The TreeSet drops duplicate keys and sorts them. For example, rooms with keys {2, 1} and
        // {1, 3} give days 1, 2, 3, which is three tabs in that order.
        Set<Integer> daysHash = new TreeSet<>();
        for (Room room:
             rooms) {
            for (Map.Entry<Integer, String> timeEntry:
                 room.startTimeMap.entrySet()) {
                daysHash.add(timeEntry.getKey());
            }
        }

        for (Integer day:
             daysHash) {
            AgendaDay agendaDay = new AgendaDay();
            // The key is kept as its decimal string. The matching pass below compares string
            // forms, which is equivalent to comparing the integers.
            agendaDay.dayName = day + "";
            if (CommonUtils.isAfterCutoff(event.getStartTime())){
                // Day keys are treated as 1-based offsets from the event start: day 3 becomes the
                // start date plus two days, formatted with the long date pattern.
                agendaDay.tabDayName = event.getStartTime().plusDays(day - 1).toString(CommonUtils.getLongDatePattern(activity));
            } else {

                // Otherwise the tab shows the localized day-number string, for example the format
                // filled with "2" for day 2.
                agendaDay.tabDayName = getString(R.string.event_agenda_day_name, day + "");
            }
            agendaDays.add(agendaDay);
        }

        // build roomList for dates
        for (Room room :
                rooms) {

            for (Map.Entry<Integer, List<Session>> entry: room.sessionMap.entrySet()) {

                for (AgendaDay agendaDay :
                        agendaDays) {
                    if ((entry.getKey() + "").equals(agendaDay.dayName)) {
                        AgendaRoom agendaRoom = new AgendaRoom();
                        agendaRoom.id = room.id;
                        agendaRoom.roomName = room.roomName;
                        agendaRoom.sessionList = entry.getValue();
                        // Null or empty lists are skipped, so a day whose rooms have no sessions
                        // keeps roomList null.
                        if (agendaRoom.sessionList != null && agendaRoom.sessionList.size() > 0) {

                            if (agendaDay.roomList == null) {
                                agendaDay.roomList = new ArrayList<>();
                                agendaDay.roomList.add(agendaRoom);
                            } else {
                                agendaDay.roomList.add(agendaRoom);
                            }

                        }

                    }

                }
            }

        }

        // build the sessions of all rooms for each day
        sessionsByTime = new TreeMap<>();
        // Creates one empty list for every start-time key of every room before the merge below.
        for (Room room:
             rooms) {
            for (Map.Entry<Integer, String> timeEntry:
                 room.startTimeMap.entrySet()) {
                sessionsByTime.put(timeEntry.getKey(), new ArrayList<Session>());
            }
        }

        // Walks the keys in ascending order and appends each room's sessions for that key in the
        // order of rooms. setValue stores the same list the entry already holds.
        for (Map.Entry<Integer, List<Session>> sessionEntry: sessionsByTime.entrySet()) {
            int theTime = sessionEntry.getKey();
            for (Room room:
                 rooms) {
                List<Session> sessionListTemp = sessionEntry.getValue();
                if (room.sessionMap.containsKey(theTime)) {
                    sessionListTemp.addAll(room.sessionMap.get(theTime));
                    sessionEntry.setValue(sessionListTemp);
                }
            }
        }

        // A new adapter is created on every successful load. It uses the child fragment manager,
        // so the day pages belong to this fragment.
        viewPager.setAdapter(new AgendaDayPagerAdapter(getChildFragmentManager(), agendaDays));
        tabLayout.setupWithViewPager(viewPager);
        selectInitialPage();
    }

    /**
     * Runs after each adapter install, so every reload moves the pager back to initialPage.
     */
    private void selectInitialPage(){

        // The page switches only when initialPage is below the value from the adapter's getCount();
        // otherwise the pager stays on its default page.
        if (viewPager.getAdapter().getCount() > initialPage) {
            viewPager.setCurrentItem(initialPage);
        }

    }

    /**
     * EventBus delivers this on the main thread; the message is only logged.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateAgendaEvent message){
        String msg = message.getMsg();
        Log.e("AgendaContainerFragment", "" + msg);

        if(msg.equals("delete_favourite_agenda")){
        }

    }

}
