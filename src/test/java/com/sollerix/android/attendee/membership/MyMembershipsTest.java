/*
 * Drives the My memberships list for two fixture users. It covers renewal with and without
 * approval, the links that leave the list for a web page or the detail screen, and the collapsed
 * group of inactive memberships. Outgoing screens are checked through the next started Intent
 * rather than by running them, and assertWebPage checks the extras that every web hand-off
 * carries.
 */
package com.sollerix.android.attendee.membership;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity;
import com.sollerix.android.attendee.ui.activities.MembershipDetailActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: my memberships, grouped by renewal state, with renewal, payment and invitations. */
public class MyMembershipsTest extends MembershipTestCase {

    @Test
    public void listsMembershipsInvitationsAndRenewsForApproval() {
        Activity list = openMyMemberships("mei.lin@example.com");
        waitForText(list, "Corporate membership");
        List<String> texts = texts(list);
        // The active corporate card, the pending invitation of Lakeside, the expired one apart.
        assertTrue(texts.contains(string(R.string.orgnization_name_of_sollerix, "Lakeside Trade Council")));
        assertTrue(texts.contains("Northwind Trading"));
        // Expired memberships stay out of view until the inactive group is opened at the end of
        // the test.
        assertFalse(texts.contains("Student membership"));

        clickText(list, string(R.string.label_complete_profile));
        // A pending invitation is completed on the web for organisation 12, at a path built from
        // the membership and its invitation.
        assertWebPage(list, 12, "/membership/1105/invitation/k9x7p2q1/details");

        clickText(list, string(R.string.org_home_renew));
        assertTrue(dialogTexts().contains(string(R.string.membership_renew_need_approval)));
        // Confirming stores the renewal as AwaitingApproval, and the card then shows the waiting
        // text.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForText(list, string(R.string.membership_waiting_for_approval));
        assertEquals("AwaitingApproval", storedMembership(1101).getAsJsonObject("renewal").get("status").getAsString());

        clickText(list, "Corporate membership");
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(MembershipDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping the card hands over the membership id; the intent is only read, and the detail
        // screen is not started.
        assertEquals(1101, detail.getLongExtra("membership_id", 0));

        clickText(list, string(R.string.inactive_memberships));
        waitForText(list, "Student membership");
    }

    @Test
    public void renewalWithoutApprovalAwaitsPayment() {
        Activity list = openMyMemberships("ken.ito@example.com");
        waitForText(list, "Individual membership");
        clickText(list, string(R.string.org_home_renew));
        assertTrue(dialogTexts().contains(string(R.string.membership_renew_no_need_approval)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // This user's renewal needs no approval, so after confirming, the card offers payment
        // instead of waiting.
        waitForText(list, string(R.string.org_home_pay_now));
        assertTrue(texts(list).contains(string(R.string.membership_waiting_for_payment)));

        clickText(list, string(R.string.org_home_pay_now));
        // The payment path names membership 1102 and its renewal 1302.
        assertWebPage(list, 10, "/membership/1102/renew/1302/payment-details/");
    }

    private void assertWebPage(Activity from, long orgId, String path) {
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(EBWebviewActivity.class.getName(), web.getComponent().getClassName());
        // Every web hand-off asks the web view to add the user's token, names the organisation,
        // and gives the page as a relative path.
        assertTrue(web.getBooleanExtra("has_token", false));
        assertEquals(orgId, web.getLongExtra("org_id", 0));
        assertEquals(path, web.getStringExtra("redirect_url"));
    }
}
