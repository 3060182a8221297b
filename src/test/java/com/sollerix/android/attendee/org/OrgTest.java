/*
 * Exercises the organisation screens end to end under Robolectric: the home page reached from the
 * Communities tab, the profile, membership types, news and subject subscriptions, and the Me tab's
 * organisation lists. Helpers open screens in the order a user would (sign in, tab, row, next
 * activity) and wait for known text before a test inspects views. row and textsOf find views by
 * their visible text, and stored checks the fake server for a record of user 1, so each test
 * asserts both what is shown and what was saved. Intents that are only checked are read with
 * getNextStartedActivity, which takes each started intent off the queue once.
 */
package com.sollerix.android.attendee.org;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollerix.android.attendee.AppTestCase;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity;
import com.sollerix.android.attendee.ui.activities.OrgHomeActivity;
import com.sollerix.android.attendee.ui.activitiesKt.MembershipDirectoryActivityKt;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Organisations: home page, profile, membership types, subscriptions and my organisations. */
public class OrgTest extends AppTestCase {

    /**
     * The signed-in screen, set by openHome or directly by the tests that start from the Me tab.
     */
    private Activity main;

    /** The user opens the home page of their first community from the Communities tab. */
    private OrgHomeActivity openHome(String email, String name) {
        // Only the first community row is opened, so the signed-in user's first community must be
        // the one named, or waitForText below fails.
        main = signIn(email, "password1");
        click(main, R.id.action_navigation_communities);
        final RecyclerView communities = (RecyclerView) main.findViewById(R.id.rv_memebership);
        // The community list fills after its data arrives, so the test waits for a first child
        // before clicking it.
        waitUntil(() -> communities.getChildCount() > 0);
        communities.getChildAt(0).findViewById(R.id.tv_org_name).performClick();
        OrgHomeActivity home = next(main);
        waitForText(home, name);
        return home;
    }

    /** Mei, a member of the Riverside chamber, opens its home page. */
    private OrgHomeActivity openChamberHome() {
        return openHome("mei.lin@example.com", "Riverside Business Chamber");
    }

    /**
     * The chamber's e-mail address appears only once the profile's contact data has loaded, so the
     * test waits for it before any profile rows are clicked.
     */
    private Activity openChamberProfile() {
        OrgHomeActivity home = openChamberHome();
        click(home, R.id.row_org_profile);
        Activity profile = next(home);
        waitForText(profile, "office@riverside-chamber.example");
        return profile;
    }

    /** The row (a direct child of a list or container) that shows the text. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textsOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth first, in child order. A view that is not VISIBLE hides its whole subtree, and empty
     * TextViews are skipped. Buttons and checkboxes are TextViews, so their labels count too. For
     * a subscription row that shows only a name this gives exactly ["Harbor Tech Forum"].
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

    /**
     * True when some record of user 1 has both field/value pairs. Values are compared as strings,
     * so stored("newsSubscriptions", "organizationId", 10, "type", "Event") matches a record with
     * organizationId 10 and type "Event" whether the 10 is stored as a number or as text.
     */
    private boolean stored(String collection, String field, Object value, String field2, Object value2) {
        for (JsonElement e : server.stored(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userId").getAsLong() == 1 && o.get(field).getAsString().equals(String.valueOf(value))
                    && o.get(field2).getAsString().equals(String.valueOf(value2))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeShowsTheOrganisationItsNewsAndTheDirectoryWithItsMemberCount() {
        OrgHomeActivity home = openChamberHome();
        // The directory's member count, 4 for the chamber, shows in this label.
        waitForText(home, "View 4 members");
        assertTrue(texts(home).contains("A chamber of commerce for companies trading along the river delta. We run events, committees and a member directory."));
        final RecyclerView feed = (RecyclerView) home.findViewById(R.id.recycler_view);
        // The feed fills after loading, so the test waits for an adapter that holds exactly 3
        // items before looking for the campaign row.
        waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 3);
        View campaign = row(feed, "Spring trade update");
        assertTrue(textsOf(campaign).contains("# Trade policy"));
        campaign.performClick();
        // This call takes the campaign intent off the queue, so the call after the directory click
        // sees the directory's intent rather than this one.
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("redirect_url").contains("/organization/10/campaign/"));

        click(home, R.id.layout_directory_yellow);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The directory is opened as the Kotlin activity class, compared by its name.
        assertEquals(MembershipDirectoryActivityKt.class.getName(), intent.getComponent().getClassName());
        assertEquals(10, intent.getLongExtra("org_id", 0));
        assertEquals("Riverside Business Chamber", intent.getStringExtra("org_name"));
    }

    @Test
    public void anOrganisationWithoutALogoShowsItsHome() {
        main = signIn("mei.lin@example.com", "password1");
        // Organisation 12 is started straight from an intent instead of through the list. Reaching
        // its description shows that the home renders without a logo.
        OrgHomeActivity home = start(OrgHomeActivity.class, new Intent(main, OrgHomeActivity.class).putExtra("org_id", 12L));
        waitForText(home, "Trade council of logistics companies.");
    }

    @Test
    public void nonMembersAreOfferedTheMembershipTypesAndCompleteTheirInvitation() {
        OrgHomeActivity home = openHome("sara.novak@example.com", "Hillside Makers Guild");
        waitForText(home, "Workshop membership");
        // The price label must match exactly, including the two spaces after the currency code.
        assertTrue(texts(home).contains("EUR  80.0 / 12 month"));
        click(home, R.id.btn_join);
        Intent apply = shadowOf(home).getNextStartedActivity();
        assertEquals(EBWebviewActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("/membership/905/apply/", apply.getStringExtra("redirect_url"));
        assertEquals(13, apply.getLongExtra("org_id", 0));

        // The complete-profile link is added to the layout later than the rest, so the test waits
        // until findViewById can find it.
        waitUntil(() -> home.findViewById(R.id.tv_complete_member_profile) != null);
        click(home, R.id.tv_complete_member_profile);
        Intent invitation = shadowOf(home).getNextStartedActivity();
        assertEquals("/membership/1106/invitation/e5f6a7b8/details", invitation.getStringExtra("redirect_url"));
        // The default of false means a missing has_token extra fails the assertion.
        assertTrue(invitation.getBooleanExtra("has_token", false));
    }

    @Test
    public void profileShowsContactAndSocialAccountsThatOpenAsPagesOrText() {
        Activity profile = openChamberProfile();
        List<String> texts = texts(profile);
        assertTrue(texts.containsAll(Arrays.asList("https://riverside-chamber.example", "+86 21 5555 0100", "1 Bund Road", "Shanghai",
                "China", "LinkedIn", "WeChat")));

        ViewGroup accounts = (ViewGroup) profile.findViewById(R.id.container_social_media);
        // A social account with a web address opens the web view on that address, while WeChat,
        // below, shows its account name in a dialog instead.
        row(accounts, "LinkedIn").performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(EBWebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://social.example/riverside-chamber", intent.getStringExtra("web_view_url"));

        row(accounts, "WeChat").performClick();
        // The latest dialog is the one the WeChat row just opened, and its message view holds the
        // account name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("riverside_chamber", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void membershipTypesRenewWithAConfirmationAndApplyOnTheWebPage() {
        Activity profile = openChamberProfile();
        click(profile, R.id.row_membership_type);
        final RecyclerView types = (RecyclerView) profile.findViewById(R.id.recyclerView_membership_type);
        // The membership types load asynchronously; the chamber offers 3 of them.
        waitUntil(() -> types.getAdapter() != null && types.getAdapter().getItemCount() == 3);

        row(types, "Corporate membership").findViewById(R.id.membershiptype_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog sends the renewal. The wait that follows passes only once
        // membership renewal 1301 has the status AwaitingApproval on the server.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> {
            for (JsonElement m : server.stored("memberships")) {
                JsonObject renewal = m.getAsJsonObject().getAsJsonObject("renewal");
                if (renewal != null && renewal.get("id").getAsLong() == 1301) {
                    return "AwaitingApproval".equals(renewal.get("status").getAsString());
                }
            }
            // No membership with renewal 1301 yet, so the test keeps polling.
            return false;
        });
        // Reloaded: a renewal awaiting approval leaves the type marked as held, with no button.
        waitUntil(() -> row(types, "Corporate membership").findViewById(R.id.membershiptype_btn).getVisibility() == View.GONE);

        View individual = row(types, "Individual membership");
        // A type the user does not hold offers "Apply", and tapping it goes to the web form
        // instead of a confirmation dialog.
        assertEquals("Apply", ((TextView) individual.findViewById(R.id.membershiptype_btn)).getText().toString());
        individual.findViewById(R.id.membershiptype_btn).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(EBWebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/membership/902/apply/", intent.getStringExtra("redirect_url"));
        // The apply page gets has_token, so the web view opens it signed in.
        assertTrue(intent.getBooleanExtra("has_token", false));
    }

    @Test
    public void newsTypesOfAnOrganisationAreSwitchedOffAndOn() {
        Activity profile = openChamberProfile();
        click(profile, R.id.row_subscript_setting);
        Activity settings = next(profile);
        waitForText(settings, "New events");
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.events_subscribe_container);
        CheckBox events = (CheckBox) row(rows, "New events").findViewById(R.id.cb_subscribl_setting);
        // Event news starts switched on for the chamber, so the first click switches it off.
        assertTrue(events.isChecked());

        // Each click waits for the server change before the next click, so switching off and on
        // cannot overlap. The record for organisation 10 and type Event first disappears, then
        // comes back.
        events.performClick();
        waitUntil(() -> !stored("newsSubscriptions", "organizationId", 10, "type", "Event"));
        events.performClick();
        waitUntil(() -> stored("newsSubscriptions", "organizationId", 10, "type", "Event"));
    }

    @Test
    public void mySubscriptionsListOrganisationsAndTheirSubjectsAreSubscribed() {
        main = signIn("mei.lin@example.com", "password1");
        click(main, R.id.action_navigation_me);
        click(main, R.id.layout_me_subscriptions);
        Activity mine = next(main);
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycler_view);
        // Mei follows exactly two organisations, and the forum is listed first.
        waitUntil(() -> list.getChildCount() == 2);
        // Comparing whole lists proves each row shows nothing but the organisation's name.
        assertEquals(Arrays.asList("Harbor Tech Forum"), textsOf(list.getChildAt(0)));
        assertEquals(Arrays.asList("Riverside Business Chamber"), textsOf(list.getChildAt(1)));

        // The forum has no subject lists: only the empty state shows.
        list.getChildAt(0).findViewById(R.id.item_my_subscribe_org_list).performClick();
        Activity none = next(mine);
        waitUntil(() -> none.findViewById(R.id.container_no_content) != null
                && none.findViewById(R.id.container_no_content).getVisibility() == View.VISIBLE);
        // The forum's page must not offer a newsletter entry at all.
        assertFalse(texts(none).contains(none.getString(R.string.label_newsletter_subscriptions)));

        list.getChildAt(1).findViewById(R.id.item_my_subscribe_org_list).performClick();
        Activity settings = next(mine);
        // The chamber has a member-only working group, so the user first picks the newsletter.
        waitUntil(() -> settings.findViewById(R.id.layout_newsletter_setting) != null);
        click(settings, R.id.layout_newsletter_setting);
        waitForText(settings, "Events and networking");
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.newsletter_subscribe_container);
        // The chamber's newsletter has exactly two subjects, of which only Trade policy starts
        // subscribed.
        assertEquals(2, rows.getChildCount());
        CheckBox trade = (CheckBox) row(rows, "Trade policy").findViewById(R.id.cb_subscribl_setting);
        CheckBox events = (CheckBox) row(rows, "Events and networking").findViewById(R.id.cb_subscribl_setting);
        assertTrue(trade.isChecked());
        assertFalse(events.isChecked());

        events.performClick();
        // The test ties Events and networking to subject 803 and Trade policy to subject 801 by
        // waiting for the matching record of user 1 to appear or go.
        waitUntil(() -> stored("subjectSubscriptions", "subjectId", 803, "userId", 1));
        trade.performClick();
        waitUntil(() -> !stored("subjectSubscriptions", "subjectId", 801, "userId", 1));
    }

    @Test
    public void myOrganisationsGroupMembershipsFirstAndOpenAnOrganisationsHome() {
        main = signIn("mei.lin@example.com", "password1");
        click(main, R.id.action_navigation_me);
        click(main, R.id.layout_me_organization);
        Activity mine = next(main);
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycler_view);
        // Four rows are two headings and one organisation under each: memberships first, then
        // other subscriptions.
        waitUntil(() -> list.getChildCount() == 4);
        assertEquals(Arrays.asList("My memberships"), textsOf(list.getChildAt(0)));
        assertTrue(textsOf(list.getChildAt(1)).contains("Riverside Business Chamber"));
        assertEquals(Arrays.asList("Other subscriptions"), textsOf(list.getChildAt(2)));
        assertTrue(textsOf(list.getChildAt(3)).contains("Harbor Tech Forum"));

        // Only the organisation row is clicked, not a heading. It opens the home of organisation
        // 11, and is_member is false because the user only subscribes there.
        list.getChildAt(3).performClick();
        Intent intent = shadowOf(mine).getNextStartedActivity();
        assertEquals(OrgHomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(11, intent.getLongExtra("org_id", 0));
        // The default of true means a missing is_member extra fails the assertion.
        assertFalse(intent.getBooleanExtra("is_member", true));
    }
}
