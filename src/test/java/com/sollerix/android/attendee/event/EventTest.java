/*
 * Robolectric tests that sign in, open a registered event from the Events tab and walk its
 * dashboard and drawer pages: details, location, organisers, sponsors, documents, agenda and
 * speakers. openSummit reaches the dashboard, and page opens the drawer and taps the entry with
 * the given title. row and find locate a list row by its text so that a control inside that row
 * can be clicked. Outgoing intents are read from Robolectric's shadow of the starting activity,
 * with chosen unwrapping chooser intents, and server.stored exposes what the test server persisted
 * so agenda changes can be checked there.
 */
package com.sollerix.android.attendee.event;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.sollerix.android.attendee.AppConstants;
import com.sollerix.android.attendee.AppTestCase;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Transaction;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The registered event the Events tab opens: its dashboard and the pages of its drawer. A tall
 * screen keeps every row of the short lists laid out.
 */
@Config(qualifiers = "h2000dp")
public class EventTest extends AppTestCase {

    /** Signs in, taps the summit on the Events tab and waits for the dashboard to be built. */
    private Activity openSummit() {
        Activity main = signIn("mei.lin@example.com", "password1");
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view_reg_event);
        waitUntil(() -> list.getChildCount() > 0);
        // The tap goes to the row's container_event_item view, not the row root.
        list.getChildAt(0).findViewById(R.id.container_event_item).performClick();
        Activity event = next(main);
        // The dashboard is treated as ready once this text appears; the sections that load later
        // are awaited individually by the tests.
        waitForText(event, "View attendees");
        return event;
    }

    /** The drawer's entries, after the menu button opened it. */
    private List<String> openDrawer(Activity event) {
        shadowOf(event).clickMenuItem(R.id.action_drawer);
        // Texts are read at once, with no wait, so every drawer entry must already be attached to
        // the list.
        return textsOf(event.findViewById(R.id.drawer_recycler_view));
    }

    /** Taps the drawer entry and starts the page it opens. */
    private <T extends Activity> T page(Activity event, String title) {
        openDrawer(event);
        row(event.findViewById(R.id.drawer_recycler_view), title).performClick();
        return next(event);
    }

    /** The list row that shows the text. */
    private static View row(View root, String text) {
        View view = find(root, text);
        // This climbs from the matching TextView until its parent is a RecyclerView, which yields
        // the whole row item. If no view shows the text, find returns null and this loop throws a
        // NullPointerException.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Depth-first, this returns the first TextView whose entire text equals the given text,
     * ignoring visibility, or null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void clickIn(Activity activity, String rowText, int id) {
        row(activity.getWindow().getDecorView(), rowText).findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as a dialog or a list
        // refresh, before the test continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Unlike the visibility-aware walk in the directory tests, hidden views' texts are included
     * here.
     */
    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The activity's chooser wraps this Intent. */
    private static Intent chosen(Activity activity) {
        // Each call consumes the next started activity, so two calls in a row read two successive
        // starts; the assertion fails if that start was not a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static List<String> userAgenda(JsonArray stored) {
        // Stored records map to their agenda item ids as strings in stored order, so a test can
        // compare order exactly.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < stored.size(); i++) {
            items.add(stored.get(i).getAsJsonObject().get("eventAgendaItemId").getAsString());
        }
        return items;
    }

    @Test
    public void dashboardShowsTheEventItsSectionsAndPages() {
        final Activity event = openSummit();
        waitForText(event, "Lena Park");
        waitForText(event, "Workshop: customs basics");
        // Each section comes from its own request, answered in any order.
        for (String text : Arrays.asList("Annual Trade Summit", "Riverside Convention Centre at Shanghai",
                "Speakers (3)", "Omar Haddad", "Opening keynote", "Gold sponsors")) {
            waitForText(event, text);
        }
        final ViewGroup faces = (ViewGroup) event.findViewById(R.id.container_attendee);
        // Attendee faces arrive through their own request; three child views are expected in the
        // container.
        waitUntil(() -> faces.getChildCount() == 3);
        // The organiser's logo is the organisation's, fetched apart from the categories.
        final ImageView logo = (ImageView) ((ViewGroup) event.findViewById(R.id.flow_layout)).getChildAt(0)
                .findViewById(R.id.img_logo);
        // Both conditions are needed: a loaded bitmap alone could still sit in a hidden view.
        waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable && logo.getVisibility() == View.VISIBLE);

        // The access pass row hands the transaction to the ticket screen.
        click(event, R.id.row_ticket);
        Intent ticket = shadowOf(event).getNextStartedActivity();
        assertEquals("com.sollerix.android.attendee.ui.activities.TicketActivity", ticket.getComponent().getClassName());
        // The ticket screen gets the registration's Transaction as a Parcelable; id 3001
        // identifies the seeded one.
        assertEquals(3001, ((Transaction) ticket.getParcelableExtra(AppConstants.TRANSACTION_EXTRA_KEY)).id);

        // The entries and their order are compared exactly, so adding, removing or reordering a
        // drawer page changes this list.
        assertEquals(Arrays.asList("Event details", "Communities", "Agenda", "Location", "Speakers", "Organizers",
                "Sponsors", "Documents", "Travel and hotels"), openDrawer(event));
    }

    @Test
    public void detailsPageBuildsCalendarShareAndContactIntents() {
        Activity details = page(openSummit(), "Event details");
        waitForText(details, "Trade across the delta");
        assertTrue(texts(details).containsAll(Arrays.asList("Annual Trade Summit", "Trade", "Networking")));

        click(details, R.id.container_add_to_calendar);
        Intent calendar = chosen(details);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Annual Trade Summit", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The expected begin time comes from the server's stored event rather than a literal, so
        // the extra must carry that same epoch value unchanged.
        long start = server.stored("events").get(0).getAsJsonObject().get("startDateTime").getAsLong();
        assertEquals(start, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        click(details, R.id.container_share_event);
        // The share text is the title, a newline, then a link on the test host ending in the event
        // id 100.
        assertEquals("Annual Trade Summit\nhttp://" + host + "/event/100",
                chosen(details).getStringExtra(Intent.EXTRA_TEXT));

        click(details, R.id.btn_email);
        Intent mail = shadowOf(details).getNextStartedActivity();
        // For a mailto URI the scheme-specific part is the bare address.
        assertEquals("tom.baker@example.com", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void detailsWithoutAPublicContactStartNoMail() {
        Activity main = signIn("mei.lin@example.com", "password1");
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view_reg_event);
        waitUntil(() -> find(list, "Cloud Meetup") != null);
        row(list, "Cloud Meetup").findViewById(R.id.container_event_item).performClick();
        Activity event = next(main);
        // Readiness here is the progress bar turning GONE, not a dashboard text.
        waitUntil(() -> event.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        Activity details = page(event, "Event details");
        waitForText(details, "Evening talks");
        click(details, R.id.btn_email);
        // A null next activity shows that tapping email started nothing.
        assertEquals(null, shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void locationNavigatesToTheVenue() {
        Activity map = page(openSummit(), "Location");
        assertTrue(texts(map).contains("Riverside Convention Centre"));
        click(map, R.id.btn_navigation);
        Intent geo = chosen(map);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The URI keeps 0,0 as coordinates and puts latitude, longitude and the venue label in q,
        // with spaces encoded as %20.
        assertEquals("geo:0,0?q=31.2304,121.4737(Riverside%20Convention%20Centre)", geo.getData().toString());
    }

    @Test
    public void organisersAndSponsorsShowTheirPublicCollaborators() {
        Activity event = openSummit();
        Activity organizers = page(event, "Organizers");
        waitForText(organizers, "Riverside Business Chamber");
        // The page lists organisers without a heading row, whereas the sponsors page shows its
        // category heading.
        assertFalse(texts(organizers).contains("Organizers"));

        Activity sponsors = page(event, "Sponsors");
        waitForText(sponsors, "Bluebird Bank");
        assertTrue(texts(sponsors).contains("Gold sponsors"));
        // A sponsor held in the server data but not public is left out of the list.
        assertFalse(texts(sponsors).contains("Unannounced Sponsor"));
        row(sponsors.getWindow().getDecorView(), "Bluebird Bank").performClick();
        // The description appears in the same activity after the row is tapped; no new activity is
        // started.
        waitForText(sponsors, "Trade finance.");
    }

    @Test
    public void documentDownloadsFromTheServerAndOpensInAViewer() throws Exception {
        Activity documents = page(openSummit(), "Documents");
        waitForText(documents, "summit-programme.txt");
        // Session-only documents are listed with their session, not here.
        assertFalse(texts(documents).contains("keynote-notes.txt"));

        clickIn(documents, "summit-programme.txt", R.id.btn_download);
        // Over mobile data the download is confirmed first.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The device's download service fetches the file into the destination and reports it.
        DownloadManager downloads = (DownloadManager) documents.getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the first download enqueued with the system DownloadManager.
        Uri uri = shadowOf(shadowOf(downloads).getRequest(0)).getUri();
        assertEquals("http://" + host + "/v1/resource/files/doc401/summit-programme.txt", uri.toString());
        File file = new File(documents.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "summit-programme.txt");
        // Robolectric's download manager only records requests, so the test fetches the URL
        // itself, writes the bytes into the app's external downloads directory and then sends the
        // completion broadcast.
        try (InputStream in = new URL(uri.toString()).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        // The broadcast carries no download id extra, so the app must react to the action alone.
        documents.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        clickIn(documents, "summit-programme.txt", R.id.btn_open);
        Intent view = shadowOf(documents).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The viewer receives a content URI under the app's provider authority, not a file path,
        // together with the MIME type resolved for the .txt file.
        assertEquals("content://com.sollerix.android.attendee.provider/downloads/summit-programme.txt",
                view.getData().toString());
        // Reading the file back confirms the bytes fetched from the server are the programme text.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("Annual Trade Summit - programme"));
    }

    @Test
    public void agendaSessionAddedToMyAgendaIsStored() {
        Activity agenda = page(openSummit(), "Agenda");
        waitForText(agenda, "Opening keynote");
        assertTrue(texts(agenda).containsAll(Arrays.asList("Main Hall", "Room B", "Workshop: customs basics",
                "Panel: supply chains")));

        clickIn(agenda, "Opening keynote", R.id.iv_favorite);
        waitUntil(() -> userAgenda(server.stored("userAgenda")).contains("5001"));
        // The new item 5001 is stored after the previously saved 5003, so the order shows it was
        // appended.
        assertEquals(Arrays.asList("5003", "5001"), userAgenda(server.stored("userAgenda")));
    }

    @Test
    public void myAgendaSessionRemovedIsDroppedByTheServer() {
        Activity agenda = page(openSummit(), "Agenda");
        click(agenda, R.id.btn_my_agenda);
        waitForText(agenda, "Market outlook");
        assertFalse(texts(agenda).contains("Opening keynote"));

        clickIn(agenda, "Market outlook", R.id.iv_delete_session);
        // Completion is judged on the server side: the stored user agenda becomes empty.
        waitUntil(() -> server.stored("userAgenda").size() == 0);
        // The page loads my agenda twice as it opens (create and resume); coming back to it shows
        // the server's list whichever of those answers came last.
        click(agenda, R.id.btn_agenda);
        click(agenda, R.id.btn_my_agenda);
        waitForText(agenda, "Your agenda is empty");
        assertFalse(texts(agenda).contains("Market outlook"));
    }

    @Test
    public void speakersListOpensAProfile() {
        Activity speakers = page(openSummit(), "Speakers");
        waitForText(speakers, "Julia Weber");
        assertTrue(texts(speakers).containsAll(Arrays.asList("Lena Park", "Omar Haddad", "Partner, Haddad Logistics")));

        row(speakers.getWindow().getDecorView(), "Omar Haddad").performClick();
        waitForText(speakers, "Omar runs a freight forwarder.");
        // The profile replaces the list inside the same activity, which retitles itself.
        assertEquals("Speaker profile", speakers.getTitle().toString());
    }
}
