/*
 * Drives the signed-in notification list and a campaign push under Robolectric, checking both the
 * screens and what the fake server has stored. openNotifications must run first in the list tests,
 * because it fills the notifications and list fields that invitationChoices reads. The invitation
 * tests look up server records by id through stored and invitedMemberStatus. Both fail the test
 * with an AssertionError naming the missing id rather than returning null.
 */
package com.sollerix.android.attendee.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollerix.android.attendee.AppTestCase;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity;
import com.sollerix.android.attendee.utils.PushReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification list behind the bell, and campaign pushes. */
public class NotificationTest extends AppTestCase {

    /**
     * Set by openNotifications and null until it runs; tests that never call it must not touch
     * these fields.
     */
    private Activity notifications;
    private ListView list;

    /**
     * Waiting for a known organisation name before reading the ListView makes sure the list has
     * loaded. Without that wait the row lookups in invitationChoices could find no children.
     */
    private void openNotifications() {
        Activity main = signIn("mei.lin@example.com", "password1");
        click(main, R.id.container_notification);
        notifications = next(main);
        waitForText(notifications, "Lakeside Trade Council");
        list = (ListView) notifications.findViewById(R.id.custom_listview);
    }

    /** The Yes and No buttons of the first row (the invitation, the newest). */
    private View invitationChoices() {
        // Makes the shadow build the ListView's rows so that getChildAt(0) has a child to search.
        // It is called again on each waitUntil poll, so after the list reloads it reads the fresh
        // first row, not a stale one.
        shadowOf(list).populateItems();
        return list.getChildAt(0).findViewById(R.id.notification_fragment_list_item_response);
    }

    /**
     * Scans the collection in order and returns the first record with the id; the message on
     * failure is, for example, "notifications 1501".
     */
    private JsonObject stored(String collection, long id) {
        for (JsonElement e : server.stored(collection)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(collection + " " + id);
    }

    /**
     * Member 1406 is looked up inside the members array of membership 1105, so the test sees the
     * status the server stored for the invited user.
     */
    private String invitedMemberStatus() {
        for (JsonElement m : stored("memberships", 1105).getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("id").getAsLong() == 1406) {
                return m.getAsJsonObject().get("status").getAsString();
            }
        }
        throw new AssertionError("member 1406");
    }

    @Test
    public void yesAcceptsTheInvitationAndTheListReloadsItRead() {
        openNotifications();
        assertEquals(View.VISIBLE, invitationChoices().getVisibility());
        invitationChoices().findViewById(R.id.notification_fragment_list_item_yes).performClick();
        // Both conditions must hold together: the server has the notification 1501 as read, and
        // the reloaded row has hidden its Yes and No buttons.
        waitUntil(() -> !stored("notifications", 1501).get("unread").getAsBoolean()
                && invitationChoices().getVisibility() == View.GONE);
        // The contrast with the No test, which leaves "Pending", shows that only Yes changes the
        // membership.
        assertEquals("Active", invitedMemberStatus());
    }

    @Test
    public void noMarksTheInvitationReadWithoutJoining() {
        openNotifications();
        invitationChoices().findViewById(R.id.notification_fragment_list_item_no).performClick();
        waitUntil(() -> !stored("notifications", 1501).get("unread").getAsBoolean()
                && invitationChoices().getVisibility() == View.GONE);
        assertEquals("Pending", invitedMemberStatus());
    }

    @Test
    public void campaignPushOpensTheCampaignPageSignedIn() {
        signIn("mei.lin@example.com", "password1");
        Context app = RuntimeEnvironment.getApplication();
        // Every extra is sent as a string. The test still expects organizationId "10" to come out
        // as the long extra org_id with value 10 on the notification's intent.
        app.sendBroadcast(new Intent(app, PushReceiver.class)
                .putExtra("title", "Spring mixer")
                .putExtra("body", "Join us on the terrace")
                .putExtra("campaignId", "77")
                .putExtra("organizationId", "10")
                .putExtra("familyName", "Lin")
                .putExtra("givenName", "Mei"));
        // Running the main looper's queued work lets the receiver post its notification before the
        // manager is read below.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) relies on this push being the only notification posted in the test.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Spring mixer", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // The default of 0 means a missing org_id fails as 0 against 10 instead of throwing.
        assertEquals(10, open.getLongExtra("org_id", 0));

        EBWebviewActivity web = start(EBWebviewActivity.class, open);
        final WebView view = (WebView) web.findViewById(R.id.webview);
        // The WebView's URL is set after the activity starts, so the test polls until a load has
        // happened.
        waitUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        // The page loads an /sso/ address on the test host rather than the campaign itself; the
        // campaign address travels as the target of the SSO token the server stored.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://" + host + "/sso/"));
        JsonObject token = server.stored("ssoTokens").get(0).getAsJsonObject();
        // The push's givenName "Mei" and familyName "Lin" reach the target as first_name=Mei and
        // last_name=Lin after campaign 77 of organisation 10.
        assertTrue(token.get("target").getAsString().contains("/organization/10/campaign/77?first_name=Mei&last_name=Lin"));
    }
}
