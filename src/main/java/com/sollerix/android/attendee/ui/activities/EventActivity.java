/*
 * Hosts an event's dashboard fragment next to a right-side navigation drawer whose entries depend
 * on the loaded event. onCreate reads a Transaction from the launching intent, adds the dashboard
 * fragment and looks up the drawer views. setupDrawer must then be called with the Event; it
 * stores the event and fills the drawer list. A tap on an entry reaches onItemClick, which starts
 * the matching activity with extras built from the stored event and then closes the drawer.
 */
package com.sollerix.android.attendee.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import com.sollerix.android.attendee.AppConstants;
import com.sollerix.android.attendee.AppConstants.EventTab;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.enums.VisibilityMode;
import com.sollerix.android.attendee.models.DrawerItem;
import com.sollerix.android.attendee.models.Event;
import com.sollerix.android.attendee.models.EventDashboardSection;
import com.sollerix.android.attendee.models.Transaction;
import com.sollerix.android.attendee.ui.adapters.DrawerAdapter;
import com.sollerix.android.attendee.ui.fragments.EventDashboardFragment;
import com.sollerix.android.attendee.ui.widget.EventDirectoryNavigator;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EventActivity extends AppCompatActivity implements DrawerAdapter.DrawerItemListener {

    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    /**
     * Set only in setupDrawer. Every open... method reads it, and that works because drawer
     * entries, and so clicks, exist only after setupDrawer has stored it.
     */
    private Event event;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font handling to views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        // Without extras, neither the dashboard fragment nor the drawer views are set up, so a
        // later setupDrawer call would find recyclerView still null.
        if (getIntent().getExtras() != null) {
            Transaction transaction = (Transaction) getIntent().getExtras().getParcelable(AppConstants.TRANSACTION_EXTRA_KEY);
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(R.id.fragment_container, EventDashboardFragment.newInstance(transaction));
            t.commit();
            initViews();
        }

    }

    /**
     * Called from onCreate only when extras exist. The top padding comes from getStatusBarHeight,
     * which is 0 on API 19 and below.
     */
    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        recyclerView = (RecyclerView) findViewById(R.id.drawer_recycler_view);
        // Leave room for the status bar above the drawer list
        recyclerView.setPadding(0, getStatusBarHeight(), 0, 0);
    }


    /**
     * Builds the entries in a fixed order: details first, then community, agenda, map, speakers,
     * organizers, sponsors, documents and custom sections. Each entry is added only when the event
     * has content for it. For example, a visible agenda section with agendaItemCount 0 gives no
     * agenda entry. Must run after initViews, because it uses recyclerView.
     */
    public void setupDrawer(Event event) {
        this.event = event;
        List<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(R.drawable.btn_bg_eventdashboard_drawer_detail, getString(R.string.event_details), EventTab.details));

        // Community appears only when the directory visibility string equals the name of
        // VisibilityMode.Show.
        if (event.eventDirectorySetting.getVisibility().equals(VisibilityMode.Show.name())) {
            items.add(new DrawerItem(R.drawable.btn_bg_eventdashboard_drawer_community, getString(R.string.main_bottom_tag_communities), EventTab.community));
        }

        EventDashboardSection agendaSection = event.eventDashboardSectionMap.get(EventTab.agenda.name());
        if (agendaSection != null && agendaSection.isVisible && event.agendaItemCount > 0) {
            items.add(new DrawerItem(R.drawable.btn_bg_eventdashboard_drawer_agenda, getString(R.string.event_agenda), EventTab.agenda));
        }
        // Either a non-empty formatted address or a coordinate alone is enough to show the map
        // entry.
        if(!CommonUtils.formatAddress(event.location).isEmpty() || event.location.coordinate != null)
            items.add(new DrawerItem(R.drawable.btn_bg_eventdashboard_drawer_location, getString(R.string.event_map), EventTab.map));
        EventDashboardSection section = event.eventDashboardSectionMap.get(EventTab.speakers.name());
        if (section != null && section.isVisible && event.speakerCount > 0) {
            items.add(new DrawerItem(R.drawable.btn_bg_eventdashboard_drawer_speaker, getString(R.string.event_speaker), EventTab.speakers));
        }

        // Organizers depend only on the count; no dashboard section is checked.
        if (event.organizerCount > 0) {
            items.add(new DrawerItem(R.drawable.btn_bg_eventdashboard_drawer_organizer, getString(R.string.event_organizers), EventTab.organizers));
        }

        // The sponsor entry is gated by the collaborators section together with sponsorCount.
        section = event.eventDashboardSectionMap.get(EventTab.collaborators.name());
        if (section != null && section.isVisible && event.sponsorCount > 0) {
            items.add(new DrawerItem(R.drawable.btn_bg_eventdashboard_drawer_sponsor, getString(R.string.event_sponsor), EventTab.collaborators));
        }
        section = event.eventDashboardSectionMap.get(EventTab.documents.name());
        // Documents need only a visible section; no count is checked.
        if (section != null && section.isVisible) {
            items.add(new DrawerItem(R.drawable.btn_bg_eventdashboard_drawer_doc, getString(R.string.event_document), EventTab.documents));
        }

        // Adds one entry per visible custom section, titled with the section's own title. All of
        // them carry the same custom tab.
        for (EventDashboardSection section1 : event.eventCustomSectionList) {
            if(section1.isVisible) {
                String title = section1.title;
                items.add(new DrawerItem(R.drawable.btn_bg_eventdashboard_drawer_custom, title, EventTab.custom));
            }
        }

        DrawerAdapter adapter = new DrawerAdapter(items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Registering this activity routes every entry tap to onItemClick.
        adapter.setItemClickListener(this);
    }

    public void closeDrawer() {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    @Override
    public void onItemClick(DrawerItem item) {
        // Each tab maps to exactly one launcher method.
        switch (item.section) {
            case details:
                openEventDetail();
                break;
            case community:
                openCommunity();
                break;
            case agenda:
                openAgenda();
                break;
            case map:
                openMap();
                break;
            case speakers:
                openSpeakers();
                break;
            case organizers:
                openOrganizers();
                break;
            case collaborators:
                openCollaborators();
                break;
            case documents:
                openDocuments();
                break;
            case custom:
                openCustomWebview();
                break;
        }
        // Runs after the target activity has been started, for every tab.
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    private void openEventDetail() {
        Intent intent = new Intent(this, EventDetailActivity.class);
        // Passes the event id under the key "evnet_id", which EventDetailActivity reads back with
        // the same spelling.
        intent.putExtra("evnet_id", event.id);
        startActivity(intent);
    }

    private void openCommunity() {
        // Community navigation is handed to EventDirectoryNavigator, which loads the event's
        // directory setting itself.
        new EventDirectoryNavigator(this, event).loadEventDirectorySetting();
    }

    private void openAgenda() {
        Bundle bundle = new Bundle();
        // AgendaActivity receives the whole Event parcelable along with the view flag.
        bundle.putBoolean("view_agenda_flag", true);
        bundle.putParcelable("event", event);
        Intent intent = new Intent(this, AgendaActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void openMap() {
        Bundle bundle = new Bundle();
        // MapActivity reads this Event back from the "event" key.
        bundle.putParcelable("event", event);
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openSpeakers() {
        Intent intent = new Intent(this, SpeakerActivity.class);
        intent.putExtra("evnet_id", event.id);
        startActivity(intent);
    }

    private void openOrganizers() {
        openOrganizerSponsor(true);
    }

    private void openCollaborators() {
        openOrganizerSponsor(false);
    }

    private void openDocuments() {
        Intent intent = new Intent(this, DocumentActivity.class);
        intent.putExtra("evnet_id", event.id);
        intent.putExtra("evnet_document_id", "a");
        startActivity(intent);
    }

    private void openCustomWebview() {
        // For an event id of 42 this gives "/event/42". Which custom section was tapped is not
        // passed on, so every custom entry opens the same path.
        String redirectUrl = "/event/" + event.id;
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_token", true);
        bundle.putLong("org_id", event.organization.id);
        bundle.putString("redirect_url", redirectUrl);
        Intent intent = new Intent(this, EBWebviewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Shared by organizers (true) and collaborators (false). The IS_ORGANIZER flag is the only
     * difference in what is sent.
     */
    private void openOrganizerSponsor(boolean isOrganizer) {
        Bundle bundle = new Bundle();
        bundle.putLong("evnet_id", event.id);
        bundle.putLong("org_id", event.organization.id);
        bundle.putBoolean("IS_ORGANIZER", isOrganizer);
        bundle.putLong("org_id", event.organization.id);
        Intent intent = new Intent(this, OrganizerSponsorActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Looks up the platform "status_bar_height" dimension by name. An id of 0 means it was not
     * found, and the result stays 0 pixels.
     */
    public int getStatusBarHeight() {
        int result = 0;
        if (isTranslucentSupported()) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * True from API 20 upward, that is, strictly above KITKAT (19).
     */
    public boolean isTranslucentSupported() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }
}
