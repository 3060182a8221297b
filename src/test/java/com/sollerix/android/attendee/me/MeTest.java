/*
 * Exercises the Me tab and the screens reached from it: viewing and editing the profile, uploading
 * a picture, settings with log out and password change, and the about page. Tests sign in through
 * AppTestCase, then drive views with clicks, typing and menu clicks. Outcomes are read from three
 * places: intents queued on activity shadows, toasts and field errors, and JSON that the test
 * server stored. Helpers build state in order, meTab first and then editor or settings on top of
 * it; each stores or returns the activity the next step needs. Asynchronous work is awaited with
 * waitUntil or waitForText, or flushed by idling the main looper.
 */
package com.sollerix.android.attendee.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollerix.android.attendee.AppTestCase;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.activities.AboutActivity;
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity;
import com.sollerix.android.attendee.ui.activities.EditUserProfileActivity;
import com.sollerix.android.attendee.ui.activities.MyAccessPassActivity;
import com.sollerix.android.attendee.ui.activities.MyMembershipActivity;
import com.sollerix.android.attendee.ui.activities.MyOrganizationActivity;
import com.sollerix.android.attendee.ui.activities.ProfileActivity;
import com.sollerix.android.attendee.ui.activities.SearchOptionsActivity;
import com.sollerix.android.attendee.ui.activities.SelectMembershipActivity;
import com.sollerix.android.attendee.ui.activities.SignInActivity;
import com.sollerix.android.attendee.ui.activitiesKt.EditMembershipActivity;
import com.sollerix.android.attendee.ui.activitiesKt.MySubscribeActivityKt;
import com.sollerix.android.attendee.ui.activitiesKt.SettingActivityKt;
import com.sollerix.android.attendee.utils.AppPreferences;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: my profile, editing it, my picture, settings (log out, password) and about. */
public class MeTest extends AppTestCase {

    /**
     * Main screen from the last meTab or signIn call. Helpers that click on it require that call
     * first.
     */
    private Activity main;

    private void meTab() {
        main = signIn("mei.lin@example.com", "password1");
        click(main, R.id.action_navigation_me);
    }

    /**
     * Clicks a row on the main screen and returns the class of the activity it started.
     * getNextStartedActivity removes the intent it returns, so consecutive calls each see the one
     * just started. A click that starts nothing gives a null intent and a NullPointerException in
     * classOf.
     */
    private Class<?> opened(int rowId) {
        click(main, rowId);
        return classOf(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Resolves the started component by name so it can be compared with a class literal. A class
     * that cannot be loaded becomes an AssertionError, so callers need no throws clause.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the first stored user. This relies on the signed-in user being first in the server's
     * users collection.
     */
    private static JsonObject mei(com.google.gson.JsonArray users) {
        return users.get(0).getAsJsonObject();
    }

    @Test
    public void meTabShowsMySavedUserAndEachRowOpensItsScreen() {
        meTab();
        List<String> texts = texts(main);
        assertTrue(texts.contains("Mei Lin"));
        assertTrue(texts.contains("Product Manager at Northwind Trading"));
        // The expected text shows two values joined with " at ", the same joining as the job line
        // above.
        assertTrue(texts.contains("Shanghai at Shanghai"));
        // Each row must start its own activity; otherwise the next call would read a leftover
        // intent and mismatch.
        assertEquals(ProfileActivity.class, opened(R.id.btn_my_profile));
        assertEquals(MyAccessPassActivity.class, opened(R.id.layout_me_access));
        assertEquals(MyMembershipActivity.class, opened(R.id.layout_me_membership));
        assertEquals(MyOrganizationActivity.class, opened(R.id.layout_me_organization));
        assertEquals(MySubscribeActivityKt.class, opened(R.id.layout_me_subscriptions));
        assertEquals(SettingActivityKt.class, opened(R.id.btn_my_settings));
    }

    @Test
    public void myProfileShowsMyAccount() {
        meTab();
        click(main, R.id.btn_my_profile);
        Activity profile = next(main);
        // The account is bound asynchronously. Waiting for the email means it has been bound
        // before the other texts are read.
        waitForText(profile, "mei.lin@example.com");
        List<String> texts = texts(profile);
        assertTrue(texts.contains("+86 138 0000 0001"));
        assertTrue(texts.contains("Information Technology"));
        assertTrue(texts.contains("88 Century Avenue"));
        assertTrue(texts.contains("200120"));
        assertTrue(texts.contains("China"));
    }

    @Test
    public void myProfileShowsNaForAMissingPhone() {
        // This account is expected to have no phone, so its phone row falls back to N/A.
        main = signIn("sara.novak@example.com", "password1");
        click(main, R.id.action_navigation_me);
        click(main, R.id.btn_my_profile);
        Activity profile = next(main);
        waitForText(profile, "sara.novak@example.com");
        assertTrue(texts(profile).contains("N/A"));
    }

    /** My profile, edit: with no active membership, straight to the editor for the saved user. */
    private Activity editor() {
        meTab();
        click(main, R.id.btn_my_profile);
        final Activity profile = next(main);
        // Waiting for the account first means the edit action runs against loaded data.
        waitForText(profile, "mei.lin@example.com");
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        Activity editor = next(profile);
        // Asserts the direct path. An account with an active membership goes through a dialog
        // instead, as the membership test shows.
        assertEquals(EditUserProfileActivity.class, editor.getClass());
        return editor;
    }

    @Test
    public void editedProfileIsSavedOnTheServerAndShownOnTheMeTab() {
        Activity editor = editor();
        type(editor, R.id.edt_first_name, "May");
        type(editor, R.id.edt_company, "Contoso");
        type(editor, R.id.edt_phone, "13800000009");
        // The country field opens a picker for a result rather than taking typed text.
        click(editor, R.id.edt_country);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Robolectric does not launch the requested activity, so the picker is started by hand
        // with the same intent.
        SearchOptionsActivity picker = (SearchOptionsActivity) start(SearchOptionsActivity.class, pick);
        ListView options = (ListView) picker.findViewById(R.id.lv_search_options);
        // Option 1 is the second row. The stored-country assertion below expects it to map to code
        // DE.
        options.getChildAt(1).performClick();
        shadowOf(picker).clickMenuItem(R.id.action_done_black);
        // Delivering the picker's result with RESULT_OK is what sets the editor's country, so it
        // must come before save.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(editor).clickMenuItem(R.id.action_save_black);

        // Saving is asynchronous; polling the stored given name shows when the server has written
        // the update.
        waitUntil(() -> "May".equals(mei(server.stored("users")).get("givenName").getAsString()));
        JsonObject user = mei(server.stored("users"));
        assertEquals("Contoso", user.get("companyName").getAsString());
        assertEquals("DE", user.getAsJsonObject("address").getAsJsonObject("country").get("code").getAsString());
        // The typed 13800000009 is stored as +8613800000009, with +86 put before the digits.
        assertEquals("+8613800000009", user.getAsJsonArray("phoneNumbers").get(0).getAsJsonObject().get("value").getAsString());
        // Waits until the editor closes itself after the save.
        waitUntil(editor::isFinishing);
        android.app.Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming main, then idling the looper, runs what the Me tab does on resume,
        // after which it must show the new first name.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(texts(main).contains("May Lin"));
    }

    @Test
    public void withAnActiveMembershipEditOffersTheMembershipProfiles() {
        signIn("ken.ito@example.com", "password1");
        // Opens the profile screen directly instead of through the Me tab.
        Activity profile = start(ProfileActivity.class);
        waitForText(profile, "ken.ito@example.com");
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        // With an active membership the edit action shows a dialog; this option leads to the
        // membership profile list.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_edit_md_profile).performClick();
        Activity select = next(profile);
        assertEquals(SelectMembershipActivity.class, select.getClass());
        waitForText(select, "Lakeside Logistics");
        ViewGroup cards = (ViewGroup) select.findViewById(R.id.linearlayout_process);
        // Cards are matched by organization name rather than position, so fixture order does not
        // matter. Only the matching card's item is clicked.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (((TextView) card.findViewById(R.id.txt_org_name)).getText().toString().equals("Lakeside Logistics")) {
                card.findViewById(R.id.linearlayout_membership_item).performClick();
            }
        }
        Intent edit = shadowOf(select).getNextStartedActivity();
        assertEquals(EditMembershipActivity.class, classOf(edit));
        // The chosen membership id and its organization id travel as long extras, where 0 would
        // mean missing.
        assertEquals(1105, edit.getLongExtra("membership_id", 0));
        assertEquals(12, edit.getLongExtra("org_id", 0));
    }

    @Test
    public void profileWithoutFirstNameIsNotSaved() {
        Activity editor = editor();
        // A single space must count as empty, so whitespace-only names are rejected too.
        type(editor, R.id.edt_first_name, " ");
        shadowOf(editor).clickMenuItem(R.id.action_save_black);
        assertEquals(editor.getString(R.string.please_input_mandatory_field), ShadowToast.getTextOfLatestToast());
        // The failed check keeps the editor open and leaves the stored given name unchanged.
        assertFalse(editor.isFinishing());
        assertEquals("Mei", mei(server.stored("users")).get("givenName").getAsString());
    }

    /** The picture's Gallery option, the chooser answering with the picture. */
    private void pickPicture(Uri picture) {
        // Granting read access first keeps a runtime permission prompt out of the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(main, R.id.img_user_icon);
        // The picture options sheet is the first AdapterView found in the dialog's window.
        // Position 1 is the gallery option.
        AdapterView<?> sheet = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class);
        sheet.performItemClick(sheet.getChildAt(1), 1, sheet.getItemIdAtPosition(1));
        // Runs the work posted by the item click, which starts the chooser read next.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void newProfilePictureIsUploadedAndSet() throws Exception {
        meTab();
        // Remembering the count lets the new resource be found at index resources, the first entry
        // added after it.
        final int resources = server.stored("resources").size();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // 2048 zero bytes: the picture only needs to exist as a readable local file.
            out.write(new byte[2048]);
        }
        pickPicture(Uri.fromFile(photo));

        // Waits for both the upload and the user update: a new stored resource, and profile JSON
        // that no longer mentions img1.
        waitUntil(() -> server.stored("resources").size() > resources
                && !mei(server.stored("users")).get("profile").toString().contains("\"img1\""));
        String id = server.stored("resources").get(resources).getAsJsonObject().get("id").getAsString();
        assertTrue(mei(server.stored("users")).get("profile").toString().contains(id));
        // The locally cached user must pick up the same id. This is checked separately because it
        // can update after the server does.
        waitUntil(() -> id.equals(AppPreferences.getInstance(main).getUser().icon.id));
    }

    @Test
    public void aPictureWithoutALocalFileIsNotUploaded() {
        meTab();
        final int resources = server.stored("resources").size();
        // A content URI with no local file behind it; picking it must add no resource.
        pickPicture(Uri.parse("content://com.example.cloud/photo/1"));
        // Idling first lets any posted work run, so an unchanged count means nothing was uploaded.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(resources, server.stored("resources").size());
    }

    /**
     * Opens Settings from the Me tab and returns it. main is set as a side effect, and the log-out
     * test checks it.
     */
    private Activity settings() {
        meTab();
        click(main, R.id.btn_my_settings);
        return next(main);
    }

    @Test
    public void logOutAfterConfirmOpensSignInAndClosesTheMainScreen() {
        Activity settings = settings();
        click(settings, R.id.btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Flushes posted work so the started sign-in screen and the finish calls are recorded.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(SignInActivity.class, classOf(shadowOf(settings).getNextStartedActivity()));
        assertTrue(settings.isFinishing());
        // Log out must finish the main screen as well as Settings.
        assertTrue(main.isFinishing());
        assertFalse(AppPreferences.getInstance(settings).isLoggedIn());
    }

    /** Change password dialog with the three fields filled in, OK pressed. */
    private AlertDialog changePassword(Activity settings, String old, String neu, String confirm) {
        click(settings, R.id.btn_change_password);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_old_password)).setText(old);
        ((EditText) dialog.findViewById(R.id.edt_new_password1)).setText(neu);
        ((EditText) dialog.findViewById(R.id.edt_new_password2)).setText(confirm);
        // Returns the dialog so callers can check whether it stayed open and read its field
        // errors.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void changedPasswordIsStoredOnTheServer() {
        Activity settings = settings();
        final AlertDialog dialog = changePassword(settings, "password1", "password2", "password2");
        // Closing of the dialog marks completion, after which the success toast is expected.
        waitUntil(() -> !dialog.isShowing());
        assertEquals(settings.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
        // The server stores the MD5 hex of the new password in passphrase, not the plain text.
        assertEquals(com.sollerix.android.attendee.utils.CommonUtils.md5Hex("password2"),
                mei(server.stored("users")).get("passphrase").getAsString());
    }

    @Test
    public void wrongOldPasswordIsShownOnItsField() {
        Activity settings = settings();
        final AlertDialog dialog = changePassword(settings, "password9", "password2", "password2");
        final EditText old = (EditText) dialog.findViewById(R.id.edt_old_password);
        // The error appears asynchronously, so it is awaited before comparing.
        waitUntil(() -> old.getError() != null);
        assertEquals(settings.getString(R.string.change_password_incorrect_old_password), old.getError().toString());
        // On this failure the dialog stays open for correction.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void newPasswordsThatDifferAreNotSent() {
        Activity settings = settings();
        AlertDialog dialog = changePassword(settings, "password1", "password2", "password3");
        // No wait here: the mismatch error is already set when the OK click returns.
        EditText confirm = (EditText) dialog.findViewById(R.id.edt_new_password2);
        assertEquals(settings.getString(R.string.change_password_not_match), confirm.getError().toString());
        assertTrue(dialog.isShowing());
    }

    /** Taps the row that shows this text, as the layout's onClick rows are tapped. */
    private static void tap(Activity activity, int textId) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText can match several views with the same label. The last match in
        // traversal order is tapped, and no match throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        // Idling lets the tap's started activity or view change take effect before the caller
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutOpensTheAppPageContactRowsAndLegalPages() {
        Activity settings = settings();
        click(settings, R.id.btn_about_ed);
        AboutActivity about = next(settings);
        assertTrue(texts(about).contains("2.1.2"));

        tap(about, R.string.label_privacy_policy);
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(EBWebviewActivity.class, classOf(web));
        assertEquals("http://" + host + "/legal/privacy-policy/", web.getStringExtra("web_view_url"));
        tap(about, R.string.label_terms_of_use);
        // Each legal row starts the web view with its own URL under the test host.
        assertEquals("http://" + host + "/legal/user-agreement/", shadowOf(about).getNextStartedActivity().getStringExtra("web_view_url"));
        tap(about, R.string.label_about_the_app);
        // About the app changes content in the same activity, seen through the action bar title,
        // and back returns from it.
        assertEquals(about.getString(R.string.about_eb_app), about.getSupportActionBar().getTitle());
        about.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Contact us reveals the email, phone and website rows that are clicked next.
        tap(about, R.string.contact_us);
        click(about, R.id.tv_about_email_support);
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The support address is the scheme-specific part of the SENDTO data.
        assertEquals(about.getString(R.string.label_support_example_com), mail.getData().getSchemeSpecificPart());
        click(about, R.id.tv_about_tel_china);
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL carries the number as the data's scheme-specific part.
        assertEquals(about.getString(R.string.label_86_555_0103), dial.getData().getSchemeSpecificPart());
        click(about, R.id.tv_about_website);
        // The website opens in the app's web view through the web_view_url extra.
        assertEquals(about.getString(R.string.label_https_www_example_com),
                shadowOf(about).getNextStartedActivity().getStringExtra("web_view_url"));
    }
}
