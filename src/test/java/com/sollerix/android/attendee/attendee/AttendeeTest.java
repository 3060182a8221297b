/*
 * Scenario tests of the event community screens, run against the server as seeded accounts. Each
 * test signs in, reaches the Communities tab or an event, and follows the intents the screens
 * start into the event list, directory gate, directory, favourites, profile, search and edit
 * screens. It then checks the rows and texts shown and the attendee, favourite and resource
 * records the server holds. The tall-screen qualifier lays out every row of these short lists as a
 * child view, because the row helpers count only child views. Helpers read a subtree's visible
 * texts, find a row by its text, take each row's first text as its name and look up stored
 * attendees by id.
 */
package com.sollerix.android.attendee.attendee;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sollerix.android.attendee.AppTestCase;
import com.sollerix.android.attendee.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollerix.android.attendee.ui.activitiesKt.AttendeeActivity;
import com.sollerix.android.attendee.ui.activitiesKt.AttendeeProfileActivity;
import com.sollerix.android.attendee.ui.activitiesKt.EditAttendeeActivity;
import com.sollerix.android.attendee.ui.activitiesKt.FavoriteActivity;
import com.sollerix.android.attendee.ui.activitiesKt.SearchAttendeeActivity;
import com.sollerix.android.attendee.ui.membership.SearchAttendeeFragment;
import com.sollerix.android.attendee.ui.activitiesKt.EventDirectoryActivity;
import com.sollerix.android.attendee.ui.activitiesKt.EventDirectoryInactiveActivity;
import com.sollerix.android.attendee.ui.activitiesKt.RegCommunityInfoActivity;
import com.sollerix.android.attendee.ui.adapter.AttendeeListAdapter;
import com.sollerix.android.attendee.ui.membership.AttendeeListFragment;
import com.sollerix.android.attendee.ui.membership.FavoriteAttendeesFragment;
import com.sollerix.android.attendee.ui.membership.PastEventsFragment;
import com.sollerix.android.attendee.ui.membership.UpcomingEventsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event attendee community: communities list, directory gate, directory, profiles. */
@Config(qualifiers = "h2000dp")
public class AttendeeTest extends AppTestCase {

    /**
     * The screen that signIn reached. The community helpers click on it and read the screens it
     * starts.
     */
    private Activity main;

    private void signInAs(String email) {
        main = signIn(email, "password1");
    }

    /** The Communities tab, once its event communities have loaded. */
    private RecyclerView communities() {
        // Tapping the tab starts the load, and the list has children only once the answer has been
        // bound.
        click(main, R.id.action_navigation_communities);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view_event_directory);
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Works like the base class's texts but for one subtree: invisible branches are skipped, empty
     * texts are dropped, and the order follows the layout.
     */
    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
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

    /** Taps the event community with the title on the Communities tab. */
    private void tapCommunity(String title) {
        RecyclerView list = communities();
        // The named row may be bound after the list's first rows, so it is waited for on its own.
        waitUntil(() -> rowWith(list, title) != null);
        rowWith(list, title).performClick();
    }

    /** Taps the event community with the title; waits for the gate to open a screen. */
    private <T extends Activity> T openCommunity(String title) {
        tapCommunity(title);
        // T is inferred from the caller's variable; if the gate opens a different screen, the
        // assignment fails with ClassCastException.
        return waitForNext(main);
    }

    private static View rowWith(RecyclerView list, String text) {
        // Only children that are laid out are searched. The first row whose subtree shows the text
        // is returned, or null if there is none.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textsOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The rows of the fragment's list, each as the texts it shows. */
    private List<List<String>> rows(Fragment page, int listId) {
        // Only rows laid out as children of the RecyclerView are read, each as its visible texts
        // in layout order.
        RecyclerView list = (RecyclerView) page.getView().findViewById(listId);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(textsOf(list.getChildAt(i)));
        }
        return rows;
    }

    private static List<String> names(List<List<String>> rows) {
        List<String> names = new ArrayList<>();
        for (List<String> row : rows) {
            // A row's first visible text is taken as its name, so an empty row throws
            // IndexOutOfBoundsException.
            names.add(row.get(0));
        }
        return names;
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // The class must match exactly, so a subclass is not returned; the helper throws when the
        // activity holds no such fragment.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void communitiesListShowsUpcomingAndPastEventsWithADirectory() {
        signInAs("mei.lin@example.com");
        communities();
        // View all on the main screen opens the list of events that have a directory.
        click(main, R.id.btn_view_all);
        final EventDirectoryActivity list = next(main);
        // The page's own view is searched, so events on the past page cannot satisfy the checks on
        // the upcoming page.
        final View upcoming = fragment(list, UpcomingEventsFragment.class).getView();
        waitUntil(() -> textsOf(upcoming).contains("Annual Trade Summit"));
        assertTrue(textsOf(upcoming).contains("Cloud Meetup"));
        assertFalse(textsOf(upcoming).contains("New Year Reception"));

        click(list, R.id.btn_past);
        assertTrue(list.findViewById(R.id.btn_past).isSelected());
        final View past = fragment(list, PastEventsFragment.class).getView();
        waitUntil(() -> textsOf(past).contains("New Year Reception"));
        assertFalse(textsOf(past).contains("Cloud Meetup"));
    }

    @Test
    public void theDirectoryStaysWhenTheScreenTurns() {
        signInAs("mei.lin@example.com");
        tapCommunity("Annual Trade Summit");
        // The directory intent is taken by hand so that the controller is kept and recreate() can
        // be called on it.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<AttendeeActivity> directory =
                Robolectric.buildActivity(AttendeeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final AttendeeListFragment shown = fragment(directory.get(), AttendeeListFragment.class);
        waitUntil(() -> rows(shown, R.id.recycler_view).size() == 3);
        // recreate() destroys and re-creates the activity as a rotation does, so a new fragment
        // instance is fetched afterwards.
        directory.recreate();
        final AttendeeListFragment turned = fragment(directory.get(), AttendeeListFragment.class);
        waitUntil(() -> rows(turned, R.id.recycler_view).size() == 3);
    }

    @Test
    public void directoryListsTheShownAttendeesBySurnameAndMarksTheFavourites() {
        signInAs("mei.lin@example.com");
        AttendeeActivity directory = openCommunity("Annual Trade Summit");
        final AttendeeListFragment full = fragment(directory, AttendeeListFragment.class);
        waitUntil(() -> rows(full, R.id.recycler_view).size() == 3);
        // Hidden and unapproved attendees are left out; each row shows the position at the company.
        assertEquals(Arrays.asList("Tom Baker", "Mei Lin", "Sara Novak"), names(rows(full, R.id.recycler_view)));
        // The third row shows the attendee's position and company joined into one line.
        assertTrue(rows(full, R.id.recycler_view).get(2).contains("Analyst at Bluebird Bank"));
        AttendeeListAdapter adapter = (AttendeeListAdapter) ((RecyclerView) full.getView().findViewById(R.id.recycler_view)).getAdapter();
        // The surnames starting with B, L and N sort to rows 0, 1 and 2, so the N index letter
        // points at row 2.
        assertEquals(2, adapter.getPositionForLetter("N"));

        click(directory, R.id.btn_marked_list);
        // The marked page lists only the favourite stored for this user before the test.
        FavoriteAttendeesFragment marked = fragment(directory, FavoriteAttendeesFragment.class);
        assertEquals(Arrays.asList("Tom Baker"), names(rows(marked, R.id.recycler_view)));
    }

    @Test
    public void directoryOfAnEventThatHasNotStartedIsNotOpenYet() {
        signInAs("sara.novak@example.com");
        // The event has not started, so the gate opens the inactive screen instead of the
        // directory.
        EventDirectoryInactiveActivity inactive = openCommunity("Export Workshop");
        assertTrue(texts(inactive).contains("Community not active"));
    }

    @Test
    public void aHiddenAttendeeJoinsCompletesTheProfileAndSeesTheDirectory() throws Exception {
        signInAs("mei.lin@example.com");
        tapCommunity("Cloud Meetup");
        // The gate's alert offers a hidden attendee the choice to join, and the positive button
        // accepts.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Shown now, but without a picture, company or position: the profile comes first.
        RegCommunityInfoActivity info = waitForNext(main);
        assertTrue(attendee(2101).get("showInDirectory").getAsBoolean());

        // Once the registration form is in, the blank company is filled in from my account.
        waitUntil(() -> "Northwind Trading".equals(((TextView) info.findViewById(R.id.et_attendee_company)).getText().toString()));
        // The position is cleared so that the second check has a blank field to report once the
        // picture is in.
        type(info, R.id.et_attendee_position, "");
        click(info, R.id.btn_view_community);
        // The checks stop at the first blank field, and the picture is asked for before the
        // position.
        assertEquals(info.getString(R.string.community_blank_field_picture), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pickPhoto(info);
        // Waits until the upload is stored and its progress dialog has closed, using the count
        // that pickPhoto recorded.
        waitUntil(() -> server.stored("resources").size() > resources && !ShadowDialog.getLatestDialog().isShowing());
        click(info, R.id.btn_view_community);
        assertEquals(info.getString(R.string.community_blank_field_position), ShadowToast.getTextOfLatestToast());
        // Both fields are filled, so the third tap passes every check and submits.
        type(info, R.id.et_attendee_company, "Lin Design");
        type(info, R.id.et_attendee_position, "Founder");
        click(info, R.id.btn_view_community);

        AttendeeActivity directory = waitForNext(info);
        JsonObject me = attendee(2101);
        assertEquals("Founder", me.get("positionTitle").getAsString());
        assertEquals("Lin Design", me.get("companyName").getAsString());
        // The stored image is the newest resource, the one just uploaded.
        assertEquals(newest(server.stored("resources")), me.getAsJsonObject("image").get("id").getAsString());
        // The form asks no industry: none is stored, and the one I had stays.
        assertFalse(String.valueOf(me.get("industry")).contains("Industry"));
        assertEquals("IT", me.getAsJsonObject("industry").get("code").getAsString());
        // Grouped by the surname's initial; a Han surname by its pinyin.
        final AttendeeListFragment full = fragment(directory, AttendeeListFragment.class);
        waitUntil(() -> rows(full, R.id.recycler_view).size() == 3);
        assertEquals(Arrays.asList("Ken Ito", "Mei Lin", "王小明"), names(rows(full, R.id.recycler_view)));
        AttendeeListAdapter adapter = (AttendeeListAdapter) ((RecyclerView) full.getView().findViewById(R.id.recycler_view)).getAdapter();
        // The two Latin surnames take rows 0 and 1, so the W section begins at row 2.
        assertEquals(2, adapter.getPositionForLetter("W"));
    }

    @Test
    public void aBuyerWithoutAnAttendeeRecordIsAskedToRegister() {
        signInAs("sara.novak@example.com");
        tapCommunity("Cloud Meetup");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The alert shows the register-to-join text, and no screen is started behind it.
        assertTrue(textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.purchase_join_dialog_content)));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** Mei's directory of the Annual Trade Summit, once its three rows have loaded. */
    private AttendeeActivity summitDirectory() {
        signInAs("mei.lin@example.com");
        AttendeeActivity directory = openCommunity("Annual Trade Summit");
        final AttendeeListFragment full = fragment(directory, AttendeeListFragment.class);
        waitUntil(() -> rows(full, R.id.recycler_view).size() == 3);
        return directory;
    }

    private static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Collects the attendee ids from stored favourites whose userId is 1 and ignores entries of
     * every other user.
     */
    private List<Long> favourites() {
        List<Long> ids = new ArrayList<>();
        for (JsonElement f : server.stored("favorites")) {
            if (f.getAsJsonObject().get("userId").getAsLong() == 1) {
                ids.add(f.getAsJsonObject().get("attendeeId").getAsLong());
            }
        }
        return ids;
    }

    @Test
    public void theStarMarksAnAttendeeAndUnmarksAMarkedOne() {
        AttendeeActivity directory = summitDirectory();
        AttendeeListFragment full = fragment(directory, AttendeeListFragment.class);
        // The star toggles the mark on the server, and waiting on the stored list confirms that
        // the request was made.
        rowWith(list(full), "Sara Novak").findViewById(R.id.img_favorite).performClick();
        waitUntil(() -> favourites().contains(2003L));

        click(directory, R.id.btn_marked_list);
        final FavoriteAttendeesFragment marked = fragment(directory, FavoriteAttendeesFragment.class);
        waitUntil(() -> names(rows(marked, R.id.recycler_view)).equals(Arrays.asList("Tom Baker", "Sara Novak")));
        // Unmarking from the marked page removes both the row and the stored favourite, leaving
        // only the attendee marked above.
        rowWith(list(marked), "Tom Baker").findViewById(R.id.img_favorite).performClick();
        waitUntil(() -> names(rows(marked, R.id.recycler_view)).equals(Arrays.asList("Sara Novak")));
        assertEquals(Arrays.asList(2003L), favourites());
    }

    @Test
    public void myFavouritesPageShowsMyContactsAndMyAgenda() {
        signInAs("mei.lin@example.com");
        final RecyclerView events = (RecyclerView) main.findViewById(R.id.recycler_view_reg_event);
        waitUntil(() -> rowWith(events, "Annual Trade Summit") != null);
        // The click goes to the row's container view and not to the row itself.
        rowWith(events, "Annual Trade Summit").findViewById(R.id.container_event_item).performClick();
        Activity event = next(main);
        // The dashboard renders once it has my attendee record.
        waitForText(event, "View attendees");
        click(event, R.id.row_favorite);
        FavoriteActivity favourites = next(event);
        waitForText(favourites, "Market outlook");
        View contacts = favourites.findViewById(R.id.container_attendee);
        // The contact card's visible texts are name, company and position, in layout order.
        assertEquals(Arrays.asList("Tom Baker", "Northwind Trading", "Delegate"), textsOf(contacts));

        ((ViewGroup) contacts).getChildAt(0).performClick();
        // The card's first child opens that contact's profile.
        AttendeeProfileActivity profile = next(favourites);
        waitForText(profile, "Sales Director");
    }

    @Test
    public void anAttendeesProfileShowsTheVisibleFieldsAndMarksAsLead() {
        AttendeeActivity directory = summitDirectory();
        // Tapping a directory row opens that attendee's profile.
        rowWith(list(fragment(directory, AttendeeListFragment.class)), "Tom Baker").performClick();
        AttendeeProfileActivity profile = next(directory);
        waitForText(profile, "Finding new customers");
        List<String> texts = texts(profile);
        assertTrue(texts.containsAll(Arrays.asList("Tom Baker", "Northwind Trading", "Sales Director", "Marked as lead")));
        // The phone number is not among the directory's visible fields.
        assertFalse(texts.contains("+86 138 0000 0002"));

        // The attendee starts marked as a lead; one tap brings back the unmarked label and removes
        // the stored favourite.
        click(profile, R.id.layout_mark_as_lead);
        waitForText(profile, "Mark as lead");
        assertFalse(favourites().contains(2002L));
    }

    @Test
    public void markingAndUnmarkingALeadKeepsItsDirectoryRow() {
        // Ken, sent to onboarding at sign-in, restarts the app: signed in, it opens the main screen.
        signIn("ken.ito@example.com", "password1");
        main = next(start(com.sollerix.android.attendee.ui.activities.SplashActivity.class));
        AttendeeActivity directory = openCommunity("Cloud Meetup");
        AttendeeListFragment full = fragment(directory, AttendeeListFragment.class);
        waitUntil(() -> rowWith(list(full), "王小明") != null);
        // The row count is taken before marking, so the list can be checked again after the round
        // trip through the profile.
        int shown = rows(full, R.id.recycler_view).size();
        rowWith(list(full), "王小明").performClick();
        AttendeeProfileActivity profile = next(directory);
        waitForText(profile, "Wang Trading");
        click(profile, R.id.layout_mark_as_lead);
        waitForText(profile, "Marked as lead");
        click(profile, R.id.layout_mark_as_lead);
        waitForText(profile, "Mark as lead");
        // The profile's copy of the attendee has replaced the list's: same row, same index letter.
        assertEquals(shown, rows(full, R.id.recycler_view).size());
        AttendeeListAdapter adapter = (AttendeeListAdapter) list(full).getAdapter();
        assertEquals(names(rows(full, R.id.recycler_view)).indexOf("王小明"), adapter.getPositionForLetter("W"));
    }

    @Test
    public void searchFindsAttendeesByTheVisibleFields() {
        AttendeeActivity directory = summitDirectory();
        // The search action in the directory's menu opens search, which first lists all three
        // attendees.
        shadowOf(directory).clickMenuItem(R.id.action_search_attendee);
        SearchAttendeeActivity search = next(directory);
        final Fragment results = fragment(search, SearchAttendeeFragment.class);
        waitUntil(() -> rows(results, R.id.recycler_view_search_attendee).size() == 3);
        type(search, R.id.et_search_attendee, "bank");
        // The Enter key submits the query, and only one attendee shows the word in a visible
        // field.
        search.findViewById(R.id.et_search_attendee).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> names(rows(results, R.id.recycler_view_search_attendee)).equals(Arrays.asList("Sara Novak")));
    }

    /** My own profile in the summit's directory, then its edit screen. */
    private EditAttendeeActivity editMyProfile() {
        // This is the position that the signed-in user's record holds before any edit.
        return editMyProfile(summitDirectory(), "Product Manager");
    }

    private EditAttendeeActivity editMyProfile(AttendeeActivity directory, String position) {
        // The profile and then the edit form are opened from the menus, and each one is waited on
        // because both load their data after they start.
        shadowOf(directory).clickMenuItem(R.id.action_attendee_profile);
        AttendeeProfileActivity profile = next(directory);
        waitForText(profile, position);
        shadowOf(profile).clickMenuItem(R.id.action_edit_attendee);
        EditAttendeeActivity edit = next(profile);
        // Returning only once the form is filled means the test types into loaded fields.
        waitUntil(() -> position.equals(((TextView) edit.findViewById(R.id.edt_position)).getText().toString()));
        return edit;
    }

    @Test
    public void editingMyAttendeeProfileSavesIt() {
        AttendeeActivity directory = summitDirectory();
        EditAttendeeActivity edit = editMyProfile(directory, "Product Manager");
        type(edit, R.id.edt_position, "Head of Product");
        // Done saves, and the screen finishes only after a successful save, which the wait relies
        // on.
        shadowOf(edit).clickMenuItem(R.id.action_done_white);
        waitUntil(edit::isFinishing);
        JsonObject me = attendee(2001);
        assertEquals("Head of Product", me.get("positionTitle").getAsString());
        // Each save raises the stored version by one: it is 2 here and 3 after the second save.
        assertEquals(2, me.get("version").getAsInt());
        // The registration answer f2, which the test never touches, keeps its stored code through
        // both saves.
        assertEquals("veg", me.getAsJsonObject("registration").getAsJsonObject("f2").get("code").getAsString());
        // The directory row shows the saved profile, and a second edit starts from it.
        AttendeeListFragment full = fragment(directory, AttendeeListFragment.class);
        // The directory row already shows the saved position, without the directory being opened
        // again.
        assertTrue(textsOf(rowWith(list(full), "Mei Lin")).contains("Head of Product at Northwind Trading"));
        // The second edit opens with the saved position, not the earlier one.
        EditAttendeeActivity again = editMyProfile(directory, "Head of Product");
        shadowOf(again).clickMenuItem(R.id.action_done_white);
        waitUntil(again::isFinishing);
        assertEquals(3, attendee(2001).get("version").getAsInt());
        assertEquals("veg", attendee(2001).getAsJsonObject("registration").getAsJsonObject("f2").get("code").getAsString());
    }

    @Test
    public void aMissingMandatoryFieldIsNotSaved() {
        EditAttendeeActivity edit = editMyProfile();
        type(edit, R.id.edt_company, "");
        shadowOf(edit).clickMenuItem(R.id.action_done_white);
        // A blank company is caught on the device: the toast appears, the screen stays open and
        // the stored company is unchanged.
        assertEquals(edit.getString(R.string.please_input_mandatory_field), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("Northwind Trading", attendee(2001).get("companyName").getAsString());
    }

    @Test
    public void hidingMyselfTakesMeOutOfTheDirectory() {
        AttendeeActivity directory = summitDirectory();
        shadowOf(directory).clickMenuItem(R.id.action_attendee_profile);
        AttendeeProfileActivity profile = next(directory);
        waitForText(profile, "Product Manager");
        // Ticking hide asks for confirmation; the positive button hides the attendee and finishes
        // both the profile and the directory.
        click(profile, R.id.cb_hide_attendee);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(profile::isFinishing);
        assertFalse(attendee(2001).get("showInDirectory").getAsBoolean());
        assertTrue(directory.isFinishing());
    }

    /**
     * Holds the resource count before the latest pickPhoto, which tests use to wait for that
     * upload.
     */
    private int resources;

    /** Picks a small picture from the gallery through the screen's photo sheet. */
    private void pickPhoto(Activity activity) throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[2048]);
        out.close();
        resources = server.stored("resources").size();
        click(activity, R.id.btn_take_photo);
        AdapterView<?> sheet = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class);
        sheet.performItemClick(sheet.getChildAt(1), 1, sheet.getItemIdAtPosition(1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Removes the next plain start, if there is one, so it is not taken later for the screen
        // that follows.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /**
     * Returns the id of the last element, and throws on an empty array.
     */
    private static String newest(JsonArray items) {
        return items.get(items.size() - 1).getAsJsonObject().get("id").getAsString();
    }

    /**
     * Scans the stored attendees in order for the id, and fails the test when none matches.
     */
    private JsonObject attendee(long id) {
        for (JsonElement a : server.stored("attendees")) {
            if (a.getAsJsonObject().get("id").getAsLong() == id) {
                return a.getAsJsonObject();
            }
        }
        throw new AssertionError("no attendee " + id);
    }
}
