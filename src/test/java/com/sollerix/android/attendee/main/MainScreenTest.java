/*
 * Robolectric tests of the main screen that a signed-in user reaches. Each test signs in as the
 * same seeded user, then reads the screen's lists, title and dialogs, or taps a view and checks
 * which activity the next started intent names. The rows helper waits for a RecyclerView to lay
 * out children and turns each row into the visible, non-empty texts of its view tree, so most
 * assertions check that a row contains a text rather than checking exact layout. The main field
 * must be set by signInAsMei before rows or title is called.
 */
package com.sollerix.android.attendee.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollerix.android.attendee.AppConstants;
import com.sollerix.android.attendee.AppStatusManager;
import com.sollerix.android.attendee.AppTestCase;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Transaction;
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity;
import com.sollerix.android.attendee.ui.activities.EventActivity;
import com.sollerix.android.attendee.ui.activities.OrgHomeActivity;
import com.sollerix.android.attendee.ui.activities.SplashActivity;
import com.sollerix.android.attendee.ui.activitiesKt.MainActivityKt;
import com.sollerix.android.attendee.ui.widget.QrCodeDialog;
import com.sollerix.android.attendee.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen a signed-in user lands on: its four tabs, title bar and background lists. */
public class MainScreenTest extends AppTestCase {

    /**
     * The activity returned by sign-in; rows, title and the click checks all read from it.
     */
    private Activity main;

    private void signInAsMei() {
        main = signIn("mei.lin@example.com", "password1");
    }

    /** Waits until the list shows rows, then gives the texts of each row. */
    private List<List<String>> rows(int listId) {
        // Only children that are currently laid out are read, so rows beyond the visible area are
        // missing; the news test asks the adapter when it needs the full count.
        final RecyclerView list = (RecyclerView) main.findViewById(listId);
        // The list is filled after the screen appears, so reading at once could give no rows.
        waitUntil(() -> list.getChildCount() > 0);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(textsOf(list.getChildAt(i)));
        }
        return rows;
    }

    /**
     * Walks the view tree depth first, parent before children, so texts come in layout order. A
     * view group that is not VISIBLE hides its whole subtree, and empty TextViews are left out.
     * For example, a row with a title, an empty subtitle and a GONE badge gives just [title].
     */
    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.txt_main_title)).getText().toString();
    }

    @Test
    public void eventsTabShowsMyRegisteredEventsWithFacesAndOpensOne() {
        signInAsMei();
        // Two registered events, in the order shown: row 0 is the trade summit and row 1 is the
        // meetup.
        List<List<String>> rows = rows(R.id.recycler_view_reg_event);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).contains("Annual Trade Summit"));
        assertTrue(rows.get(1).contains("Cloud Meetup"));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view_reg_event);
        // The first row's container_attendee group holds three child views for the seeded event.
        ViewGroup faces = (ViewGroup) list.getChildAt(0).findViewById(R.id.container_attendee);
        assertEquals(3, faces.getChildCount());
        // A row bound again, as when it scrolls back into view, shows the same faces.
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 0);
        // Binding the same holder again must not add views to the three already there; a count of
        // 6 would mean the old children were kept.
        assertEquals(3, faces.getChildCount());

        // The inner container_event_item of the second row is clicked, not the row root.
        list.getChildAt(1).findViewById(R.id.container_event_item).performClick();
        // Robolectric records each started intent, and this call takes the next one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped row's transaction travels as a Parcelable extra: 3002 is the meetup's seeded
        // transaction and 101 is its event.
        Transaction transaction = intent.getParcelableExtra(AppConstants.TRANSACTION_EXTRA_KEY);
        assertEquals(3002, transaction.id);
        assertEquals(101, transaction.event.id);
    }

    @Test
    public void aScreenRestoredInANewProcessGoesBackThroughTheLauncher() {
        signInAsMei();
        // The process died: the task's screens come back without the launcher having run.
        AppStatusManager.getInstance().setValue(0);
        // Starting the main activity directly, with the status set to 0, makes it forward to
        // SplashActivity instead of showing the tabs.
        Activity restored = start(MainActivityKt.class);
        assertEquals(SplashActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void discoverEventOpensItsSignedInWebPage() {
        signInAsMei();
        List<List<String>> rows = rows(R.id.recycler_view_discover_event);
        // Row 0 is a section header whose only text is the period label, so the whole text list is
        // compared for equality.
        assertEquals(Arrays.asList("In the next 7 days"), rows.get(0));
        assertTrue(rows.get(1).contains("Developer Day"));
        // Events of each subscribed organisation are found.
        assertTrue(rows.get(2).contains("Annual Trade Summit"));

        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view_discover_event);
        // Row 1 is the Developer Day event. Clicking it opens EBWebviewActivity, which next
        // returns.
        list.getChildAt(1).performClick();
        EBWebviewActivity web = next(main);
        final WebView view = (WebView) web.findViewById(R.id.webview);
        // The web view gets its URL only after the app has talked to the server, so the test waits
        // for a loaded URL.
        waitUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        // The page goes through the server's /sso/ path. The token stored for it names the event
        // page to reach after sign-in, /event/103, and the broker php.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://" + host + "/sso/"));
        // Index 0 assumes this click created the only stored sso token.
        JsonObject token = server.stored("ssoTokens").get(0).getAsJsonObject();
        assertEquals("/event/103", token.get("target").getAsString());
        assertEquals("php", token.get("broker").getAsString());
    }

    @Test
    public void newsTabShowsTheCampaignsNewestFirstAndOpensOne() {
        signInAsMei();
        click(main, R.id.action_navigation_news);
        List<List<String>> rows = rows(R.id.recycler_view);
        // Three campaigns in all; the adapter count is used because laid-out rows need not be all
        // of them.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Newest first: row 0 is the latest campaign, shown with its organisation's name.
        assertTrue(rows.get(0).containsAll(Arrays.asList("Spring trade update", "Riverside Business Chamber")));
        assertTrue(rows.get(1).contains("Join us at the Cloud Meetup"));

        ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EBWebviewActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries organisation 10 and the campaign URL, with the user's names added as
        // query parameters: first_name=Mei and last_name=Lin.
        assertEquals(10, intent.getLongExtra("org_id", 0));
        assertEquals("http://" + host + "/organization/10/campaign/7001?first_name=Mei&last_name=Lin",
                intent.getStringExtra("redirect_url"));
    }

    @Test
    public void communitiesTabShowsMyDirectoriesAndEventCommunities() {
        signInAsMei();
        click(main, R.id.action_navigation_communities);
        // The tab holds two lists: event communities (the meetup before the summit) and
        // memberships.
        List<List<String>> events = rows(R.id.recycler_view_event_directory);
        assertTrue(events.get(0).contains("Cloud Meetup"));
        assertTrue(events.get(1).contains("Annual Trade Summit"));
        List<List<String>> communities = rows(R.id.rv_memebership);
        // Exactly one membership row, for the single organisation the user belongs to.
        assertEquals(1, communities.size());
        assertTrue(communities.get(0).contains("Riverside Business Chamber"));

        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_memebership);
        // The tap goes on the organisation name text, which opens OrgHomeActivity for organisation
        // 10.
        list.getChildAt(0).findViewById(R.id.tv_org_name).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OrgHomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(10, intent.getLongExtra("org_id", 0));
    }

    @Test
    public void qrButtonShowsMyQrCode() {
        signInAsMei();
        click(main, R.id.img_qr_code);
        // The QR button opens a QrCodeDialog that is already showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QrCodeDialog && dialog.isShowing());
        // The id img_qr_code also names the button on the main screen; here it is looked up inside
        // the dialog.
        final ImageView code = (ImageView) dialog.findViewById(R.id.img_qr_code);
        // The server's QR code is 300 px square; the placeholder and the error image are not.
        waitUntil(() -> {
            Drawable d = code.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 300;
        });
    }

    @Test
    public void industryAndCountryListsAreFetchedIntoPreferences() {
        signInAsMei();
        final AppPreferences prefs = AppPreferences.getInstance(main);
        // Both lists arrive after sign-in, so the test waits until each contains a known entry.
        waitUntil(() -> prefs.getIndustry().contains("Information Technology")
                && prefs.getCountry().contains("China"));
        // The code IT maps to its display name through the fetched industry list.
        assertEquals("Information Technology", prefs.getIndustryName("IT"));
    }

    @Test
    public void titleAndQrButtonFollowTheTabByNavigationAndByPaging() {
        signInAsMei();
        View qr = main.findViewById(R.id.img_qr_code);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals("Events", title());

        // Pager indices give the tab order: Events 0, Communities 2, Me 3.
        click(main, R.id.action_navigation_me);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Me", title());
        // The QR button is hidden on the Me tab.
        assertEquals(View.GONE, qr.getVisibility());
        // The profile loads separately, so the test waits for the user's name to appear.
        waitForText(main, "Mei Lin");

        // Paging, not tapping the bar, must also update the title and the bottom bar's selected
        // item.
        pager.setCurrentItem(2);
        assertEquals("Communities", title());
        BottomNavigationView nav = (BottomNavigationView) main.findViewById(R.id.bottom_nav_view);
        assertEquals(R.id.action_navigation_communities, nav.getSelectedItemId());

        pager.setCurrentItem(0);
        assertEquals("Events", title());
        // Back on Events, the QR button shows again.
        assertEquals(View.VISIBLE, qr.getVisibility());
    }
}
