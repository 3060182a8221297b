/*
 * Covers the membership detail screen and the card pager of MembershipActivity against the fixture
 * server. Tests reach the detail through openMembership or the list, then act through clicks,
 * dialogs and bottom sheets from MembershipTestCase. After each action they wait for the screen
 * text to change before comparing the stored membership and member records. MembershipActivity is
 * also started directly with the extras an organisation screen sends, and the identity of its
 * ViewPager adapter is used to detect a reload.
 */
package com.sollerix.android.attendee.membership;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.activities.MembershipActivity;
import com.sollerix.android.attendee.ui.widget.QrCodeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs on one membership: its info, members and cards. */
public class MembershipTest extends MembershipTestCase {

    @Test
    public void showsInfoMembersAndCards() {
        Activity list = openMyMemberships("mei.lin@example.com");
        waitForText(list, "Corporate membership");
        clickText(list, "Corporate membership");
        Activity detail = next(list);
        waitForText(detail, "Corporate membership");
        List<String> info = texts(detail);
        // The failure message is the whole text list, so a missing name shows what the screen did
        // show.
        assertTrue(info.toString(), info.contains("Mei Lin"));
        assertTrue(info.contains("mei.lin@example.com"));

        click(detail, R.id.btn_member_list);
        waitForText(detail, "Tom Baker");
        // Three members of a five-member limit, so the remaining-slot text reads 2.
        assertTrue(texts(detail).contains(string(R.string.member_list_total_member_plural, 3)));
        assertTrue(texts(detail).contains(string(R.string.member_list_rest_member, "2")));
        // Returns to the info tab, where tapping the type row brings up the type's description.
        click(detail, R.id.btn_member_info);
        click(detail, R.id.row_membership_type);
        waitForText(detail, "For companies: up to five named members.");

        // The org home's "my membership" row: every card of the user in the organisation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MembershipActivity.class);
        // Without a membership_id extra, all of the user's cards in organisation 10 are paged, and
        // the counter reads 1/2 on the first card.
        intent.putExtra("org_id", 10L);
        intent.putExtra("showMembershipDirectory", true);
        Activity cards = start(MembershipActivity.class, intent);
        waitForText(cards, "1/2");
        assertTrue(texts(cards).contains("Corporate membership"));
        // The edit action is offered on the paid corporate card, but it is hidden on the free card
        // checked after paging.
        assertTrue(shadowOf(cards).getOptionsMenu().findItem(R.id.action_edit_white).isVisible());
        // The live card carries the user's QR code, enlarged on a tap.
        click(cards, R.id.img_qr_small);
        assertTrue(ShadowDialog.getLatestDialog() instanceof QrCodeDialog);
        ShadowDialog.getLatestDialog().dismiss();

        ViewPager pager = cards.findViewById(R.id.viewpager);
        // Paging to the second card updates both the counter and the options menu.
        pager.setCurrentItem(1);
        waitForText(cards, "2/2");
        assertTrue(texts(cards).contains(string(R.string.membership_detail_free)));
        assertFalse(shadowOf(cards).getOptionsMenu().findItem(R.id.action_edit_white).isVisible());
    }

    @Test
    public void primaryMemberChangesCompanyAndPersonalListing() {
        final Activity detail = openMembership("mei.lin@example.com", "Corporate membership");
        // Hiding the company asks first, and hides the personal listing with it.
        click(detail, R.id.layout_company_visibility_in_md);
        assertTrue(dialogTexts().contains(string(R.string.hide_corporate_membership)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The title changes only after the update, so waiting on it orders the stored-flag check
        // after the save.
        waitUntil(() -> string(R.string.hidden).equals(text(detail, R.id.txt_company_visibility_title)));
        assertFalse(storedMembership(1101).getAsJsonObject("company").get("showInDirectory").getAsBoolean());
        // Hiding the company also turned the personal listing's title to hidden, with no separate
        // action.
        assertEquals(string(R.string.hidden), text(detail, R.id.txt_personal_visibility_title));

        // Showing the company again goes through a bottom sheet rather than a confirmation dialog.
        click(detail, R.id.layout_company_visibility_in_md);
        clickSheetItem(string(R.string.label_show_in_directory));
        waitUntil(() -> string(R.string.visible).equals(text(detail, R.id.txt_company_visibility_title)));
        assertTrue(storedMembership(1101).getAsJsonObject("company").get("showInDirectory").getAsBoolean());

        // The personal listing is then changed on its own, while the company stays visible.
        click(detail, R.id.layout_personal_visibility_in_md);
        clickSheetItem(string(R.string.label_hide_from_directory));
        waitUntil(() -> string(R.string.hidden).equals(text(detail, R.id.txt_personal_visibility_title)));
        assertFalse(storedMember(1101, 1401).get("showInDirectory").getAsBoolean());
    }

    @Test
    public void otherMembersChangeOnlyTheirPersonalListing() {
        // For a member who is not primary, the company visibility row is gone; only that member's
        // own flag (member 1402) changes, and the company's flag stays true.
        final Activity detail = openMembership("tom.baker@example.com", "Corporate membership");
        assertEquals(View.GONE, detail.findViewById(R.id.layout_company_visibility_in_md).getVisibility());
        click(detail, R.id.layout_personal_visibility_in_md);
        clickSheetItem(string(R.string.label_hide_from_directory));
        waitUntil(() -> string(R.string.hidden).equals(text(detail, R.id.txt_personal_visibility_title)));
        assertFalse(storedMember(1101, 1402).get("showInDirectory").getAsBoolean());
        assertTrue(storedMembership(1101).getAsJsonObject("company").get("showInDirectory").getAsBoolean());
    }

    @Test
    public void editsTheAdministrativeContact() {
        Activity detail = openMembership("mei.lin@example.com", "Corporate membership");
        Activity contact = edit(detail, R.id.tv_edit_admin_contact);
        // The editor is prefilled with the purchaser contact stored on the membership.
        waitUntil(() -> "mei.lin@example.com".equals(text(contact, R.id.edt_admin_email)));
        type(contact, R.id.edt_admin_first_name, "Ana");
        type(contact, R.id.edt_admin_last_name, "Costa");
        type(contact, R.id.edt_admin_email, "ana.costa@example.com");
        done(contact, R.id.action_done_black);
        com.google.gson.JsonObject stored = storedMembership(1101);
        assertEquals("Ana", stored.get("purchaserGivenName").getAsString());
        assertEquals("Costa", stored.get("purchaserFamilyName").getAsString());
        assertEquals("ana.costa@example.com", stored.get("purchaserEmail").getAsString());
        // The position title was not edited, and it must survive the save unchanged.
        assertEquals("Product Manager", stored.get("purchaserPositionTitle").getAsString());
    }

    @Test
    public void cardOfOneMembershipIsShownOnceAfterReturning() {
        // Only signs in; the returned list is not needed because the card screen is started
        // directly.
        openMyMemberships("mei.lin@example.com");
        // The organisation's membership types page opens the card of one membership.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MembershipActivity.class);
        intent.putExtra("org_id", 10L);
        intent.putExtra("membership_id", 1101L);
        // Built through an ActivityController so the test can pause and resume the same instance.
        ActivityController<MembershipActivity> controller = Robolectric.buildActivity(MembershipActivity.class, intent).setup();
        final Activity cards = controller.get();
        waitForText(cards, "Corporate membership");
        // Back on the screen, it loads the cards again.
        final ViewPager pager = cards.findViewById(R.id.viewpager);
        // The current adapter is kept so the reload can be detected: resuming installs a new
        // adapter.
        final Object loaded = pager.getAdapter();
        controller.pause().resume();
        waitUntil(() -> pager.getAdapter() != loaded);
        // With membership_id given, only that one card is paged, and the reload does not add a
        // duplicate.
        assertEquals(1, pager.getAdapter().getCount());
    }
}
