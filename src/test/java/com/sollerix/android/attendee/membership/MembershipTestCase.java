/*
 * Base for the membership tests. It signs in, reaches My memberships as a user would, and offers
 * helpers that find views by their shown text, act on the latest dialog or bottom sheet, open
 * editors, and read the server's stored JSON. Helpers that click also idle the main looper, so
 * posted work runs before the next step, and asynchronous loads are awaited with waitUntil on a
 * condition. The tall screen lets lists lay out more rows at once; this matters because the
 * searches below only see views that exist and are visible.
 */
package com.sollerix.android.attendee.membership;

import android.app.Activity;
import android.content.Intent;

import com.sollerix.android.attendee.AppTestCase;
import com.sollerix.android.attendee.ui.activities.MyMembershipActivity;
import com.sollerix.android.attendee.ui.activitiesKt.MainActivityKt;
import com.sollerix.android.attendee.utils.AppPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.sollerix.android.attendee.R;

/** Opens the signed-in member's screens of the membership area as the app does, on a tall screen. */
@Config(qualifiers = "w360dp-h1200dp")
public abstract class MembershipTestCase extends AppTestCase {

    /**
     * Signs in from the app's start and opens My memberships from the Me tab's Membership row. A
     * user whose profile is incomplete lands on onboarding instead: My memberships then opens with
     * the Intent the Me tab builds.
     */
    protected Activity openMyMemberships(String email) {
        // Every fixture user signs in with the same password.
        final Activity main = signIn(email, "password1");
        // The main screen, or sign-in before onboarding, fetches the industry and country lists
        // the profile editors offer.
        final AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Waits until both lists are non-empty, so that editors opened later can fill their sheets
        // and name the stored codes.
        waitUntil(() -> !prefs.getIndustry().isEmpty() && !prefs.getCountry().isEmpty());
        // Any first screen other than MainActivityKt is treated as onboarding, which has no Me
        // tab, so My memberships is started directly.
        if (!(main instanceof MainActivityKt)) {
            return start(MyMembershipActivity.class, new Intent(main, MyMembershipActivity.class));
        }
        click(main, R.id.action_navigation_me);
        // The Me tab's content is built after the tab switch, so the membership row may not exist
        // right after the click.
        waitUntil(() -> main.findViewById(R.id.layout_me_membership) != null);
        click(main, R.id.layout_me_membership);
        return next(main);
    }

    /**
     * Formats a resource string with arguments in the same way the app builds the texts that the
     * tests compare against.
     */
    protected String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Clicks the first visible view showing the text, or its nearest clickable parent. */
    protected void clickText(Activity activity, String text) {
        // The search is depth first from the window's root and stops at the first match, so a text
        // shown twice resolves to the one earlier in the view tree.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        // Texts inside rows are usually not clickable themselves, so the loop climbs to the first
        // clickable ancestor and taps that, as a tap on the text would.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling runs whatever the click posted, such as starting an activity, before the caller
        // looks at the result.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Invisible and gone views are skipped together with their whole subtree, and only an
        // exact match of the full text counts.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    /** The dialog shown last; the test fails when none is showing. */
    protected Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of the support alert shown last. */
    protected void clickDialogButton(int which) {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(which).performClick();
        // Idles the main looper so the button's handler, and anything it posts, completes before
        // the next step.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The texts the dialog shown last shows. */
    protected java.util.List<String> dialogTexts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collectTexts(dialog().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, java.util.List<String> texts) {
        // Empty texts are skipped; unlike find, hidden views are collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The stored membership with the id. */
    protected com.google.gson.JsonObject storedMembership(long id) {
        // Scans the server's stored memberships; an unknown id fails the test instead of returning
        // null.
        for (com.google.gson.JsonElement e : server.stored("memberships")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no membership " + id);
    }

    /** Opens the membership of the card with the title from My memberships. */
    protected Activity openMembership(String email, String title) {
        Activity list = openMyMemberships(email);
        waitForText(list, title);
        clickText(list, title);
        Activity detail = next(list);
        waitForText(detail, title);
        return detail;
    }

    /** Picks the item with the title in the bottom sheet shown last. */
    protected void clickSheetItem(String title) {
        // The sheet's items are taken from the first AdapterView found in the dialog.
        android.widget.AdapterView<?> items = findList(dialog().getWindow().getDecorView());
        assertNotNull("no sheet items", items);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each item view is built fresh from the adapter, so items that are scrolled out of
            // view still match. performItemClick then reaches the sheet's item listener, as a tap
            // would.
            View item = items.getAdapter().getView(i, null, items);
            if (find(item, title) != null) {
                items.performItemClick(item, i, items.getAdapter().getItemId(i));
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no sheet item " + title);
    }

    private static android.widget.AdapterView<?> findList(View view) {
        // Depth first, so when lists are nested the outermost one is returned.
        if (view instanceof android.widget.AdapterView) {
            return (android.widget.AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same lookup as storedMembership, one level down in the members array; an unknown member
     * fails the test.
     */
    protected com.google.gson.JsonObject storedMember(long membershipId, long memberId) {
        for (com.google.gson.JsonElement e : storedMembership(membershipId).getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("id").getAsLong() == memberId) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no member " + memberId);
    }

    /**
     * Searches the whole activity, and the cast requires that the id names a TextView.
     */
    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the choice of the membership edit menu (the primary member of a company gets a chooser). */
    protected Activity edit(Activity membership, int choice) {
        // The edit action always opens from the options menu. A choice of 0 means no chooser
        // appears, and the editor starts straight away.
        shadowOf(membership).clickMenuItem(R.id.action_edit_white);
        if (choice != 0) {
            dialog().getWindow().getDecorView().findViewById(choice).performClick();
        }
        return next(membership);
    }

    /** Taps Done and waits for the editor to close once the server took the change. */
    protected void done(final Activity editor, int doneId) {
        shadowOf(editor).clickMenuItem(doneId);
        waitUntil(() -> editor.isFinishing());
    }
}
