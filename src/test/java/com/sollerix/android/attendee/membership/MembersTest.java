/*
 * Robolectric tests of the member list of a company membership, driven by its primary member. Each
 * test works through the UI (the invite dialog, each row's popup menu and the confirm dialogs),
 * then checks both the screen and the server's stored copy of membership 1101. openMembers must
 * run first: it opens the membership's detail screen and waits until the member list has loaded.
 * storedMembers counts only members whose status is not Inactive, because removing a member marks
 * it Inactive and leaves it in the array.
 */
package com.sollerix.android.attendee.membership;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.sollerix.android.attendee.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the primary member manages the members of a company membership. */
public class MembersTest extends MembershipTestCase {

    private Activity openMembers() {
        Activity detail = openMembership("mei.lin@example.com", "Corporate membership");
        click(detail, R.id.btn_member_list);
        // Waiting for a known member makes sure the rows exist before memberMenu searches them.
        waitForText(detail, "Tom Baker");
        return detail;
    }

    private void invite(Activity detail, String firstName, String lastName, String email) {
        click(detail, R.id.btn_invite);
        // The invite form is the window of the latest dialog; its three fields are filled before
        // the positive button is pressed.
        View form = dialog().getWindow().getDecorView();
        ((android.widget.TextView) form.findViewById(R.id.edt_first_name)).setText(firstName);
        ((android.widget.TextView) form.findViewById(R.id.edt_last_name)).setText(lastName);
        ((android.widget.TextView) form.findViewById(R.id.edt_email)).setText(email);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private int storedMembers() {
        int count = 0;
        for (com.google.gson.JsonElement e : storedMembership(1101).getAsJsonArray("members")) {
            // Inactive members stay in the array but count 0; for example, three active members
            // plus one Inactive give 3.
            count += "Inactive".equals(e.getAsJsonObject().get("status").getAsString()) ? 0 : 1;
        }
        return count;
    }

    @Test
    public void invitesMembersUpToTheLimit() {
        Activity detail = openMembers();
        invite(detail, "Ana", "Costa", "ana.costa@example.com");
        waitForText(detail, "Ana Costa");
        // The seed has three counted members, so one invitation makes 4. The remaining-seat text
        // then reads 1, which puts the limit at five.
        assertEquals(4, storedMembers());
        assertTrue(texts(detail).contains(string(R.string.member_list_rest_member, "1")));

        invite(detail, "Bo", "Chen", "bo.chen@example.com");
        waitForText(detail, "Bo Chen");
        // Five of five: no more invitations.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_invite).getVisibility());
    }

    @Test
    public void invitationNeedsAValidEmail() {
        Activity detail = openMembers();
        // The address has no dot after the @ part, so the app refuses it with a toast.
        invite(detail, "Ana", "Costa", "ana.costa@example");
        assertEquals(string(R.string.login_emailaddress_invalid), ShadowToast.getTextOfLatestToast());
        // Nothing is stored: the count stays at the seeded 3.
        assertEquals(3, storedMembers());
        assertFalse(texts(detail).contains("Ana Costa"));
    }

    @Test
    public void removesAMember() {
        Activity detail = openMembers();
        // Lucy Grant is member 1403 of membership 1101.
        memberMenu(detail, "Lucy Grant", R.id.menu_remove_member);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The row goes away only after the server has answered, so the test waits for that.
        waitUntil(() -> !texts(detail).contains("Lucy Grant"));
        assertEquals("Inactive", storedMember(1101, 1403).get("status").getAsString());
        // Three active members minus one leaves a total of 2, shown with the plural string.
        assertTrue(texts(detail).contains(string(R.string.member_list_total_member_plural, 2)));
    }

    @Test
    public void transfersThePrimaryRole() {
        Activity detail = openMembers();
        memberMenu(detail, "Tom Baker", R.id.menu_transfer_primary);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The reloaded membership lists the new primary member first; the former one may not invite.
        waitUntil(() -> detail.findViewById(R.id.btn_invite).getVisibility() == View.GONE);
        // Tom Baker is member 1402 and now primary; 1401, the signed-in user, no longer is.
        assertTrue(storedMember(1101, 1402).get("primary").getAsBoolean());
        assertFalse(storedMember(1101, 1401).get("primary").getAsBoolean());
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        // Row 0 is checked because the reloaded list puts the new primary first.
        assertEquals("Tom Baker", text(rows.getChildAt(0), R.id.txt_member_name));
        assertEquals(string(R.string.membership_transfer_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedTransferIsNotReportedAsDone() {
        Activity detail = openMembers();
        memberMenu(detail, "Tom Baker", R.id.menu_transfer_primary);
        // The connection is lost before the transfer is confirmed.
        server.stop();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The confirm dialog closes even though the call failed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Member 1401 is still primary, and no toast at all was shown, not even the success text.
        assertTrue(storedMember(1101, 1401).get("primary").getAsBoolean());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Opens the row's menu and picks the item; the transfer item is offered to active members only. */
    private void memberMenu(Activity detail, String name, int item) {
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(text(row, R.id.txt_member_name))) {
                row.findViewById(R.id.btn_menu).performClick();
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                // Asserting visibility first makes a hidden item fail the test instead of being
                // clicked. The item's click listener is then called directly, as a tap on the item
                // would.
                assertTrue(popup.getMenu().findItem(item).isVisible());
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
                return;
            }
        }
        // No laid-out row carries that name.
        throw new AssertionError("no member " + name);
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
