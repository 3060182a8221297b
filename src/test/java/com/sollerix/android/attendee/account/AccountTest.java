/*
 * Scenario tests of the account screens against the server: tutorial paging, sign-up, sign-in
 * field checks and refusal, password recovery, verification resend, and onboarding with a photo
 * upload and an industry choice. Each test checks what the screens show and what the server
 * stored. Private helpers page to the last tutorial slide and wait for a toast or an alert. They
 * pick a photo through the photo sheet and the gallery result, and answer the industry picker by
 * handing its result back. Photos are zero-filled files of a chosen size in the cache directory.
 */
package com.sollerix.android.attendee.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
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
import com.sollerix.android.attendee.api.SharedState;
import com.sollerix.android.attendee.ui.activities.SearchOptionsActivity;
import com.sollerix.android.attendee.ui.activities.SignInActivity;
import com.sollerix.android.attendee.ui.activities.SignUpActivity;
import com.sollerix.android.attendee.ui.activities.SplashActivity;
import com.sollerix.android.attendee.ui.activitiesKt.MainActivityKt;
import com.sollerix.android.attendee.ui.activitiesKt.OnBoardingActivity;
import com.sollerix.android.attendee.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

    @Test
    public void freshInstallShowsTheTutorialOnceThenSignIn() {
        SplashActivity splash = start(SplashActivity.class);
        ViewPager pager = (ViewPager) splash.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(texts(splash).contains(splash.getString(R.string.slide_title0)));
        assertFalse(texts(splash).contains(splash.getString(R.string.label_sign_up)));

        // Paging to the end brings up both account buttons.
        toLastPage(splash);
        assertTrue(texts(splash).contains(splash.getString(R.string.label_sign_up)));
        assertTrue(texts(splash).contains(splash.getString(R.string.label_sign_in)));

        // A second launch goes straight to sign-in, so viewing the tutorial to the end recorded it
        // as seen.
        assertEquals(SignInActivity.class, next(start(SplashActivity.class)).getClass());
    }

    @Test
    public void signUpStoresTheAccountThenOpensSignIn() {
        SplashActivity splash = start(SplashActivity.class);
        toLastPage(splash);
        // The sign-up button on the last tutorial slide starts sign-up, and next() builds that
        // screen from the intent.
        click(splash, R.id.btn_signup);
        Activity signUp = next(splash);
        assertEquals(SignUpActivity.class, signUp.getClass());
        // The region spinner has picked its example host; the host setting points at this server.
        assertTrue(SharedState.sharedValue.endsWith(".example"));
        SharedState.sharedValue = host;

        type(signUp, R.id.edt_firstname, "Ana");
        type(signUp, R.id.edt_lastname, "Ruiz");
        type(signUp, R.id.edt_email, "ana.ruiz@example.com");
        type(signUp, R.id.edt_password, "secret123");
        click(signUp, R.id.btn_signup);
        // The confirmation alert comes only after the server has answered, so the new account is
        // already stored when this returns.
        AlertDialog done = waitForAlert();
        assertTrue(server.stored("users").toString().contains("ana.ruiz@example.com"));

        // The negative button continues to sign-in; idling the looper lets the start be recorded
        // before next() reads it.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(SignInActivity.class, next(signUp).getClass());
    }

    @Test
    public void shortSignUpPasswordIsRefusedBeforeAnyRequest() {
        SplashActivity splash = start(SplashActivity.class);
        toLastPage(splash);
        click(splash, R.id.btn_signup);
        Activity signUp = next(splash);
        SharedState.sharedValue = host;
        // The stored count is taken before the attempt, so the check below shows that no account
        // was added, whatever the server held already.
        int users = server.stored("users").size();
        type(signUp, R.id.edt_firstname, "Ana");
        type(signUp, R.id.edt_lastname, "Ruiz");
        type(signUp, R.id.edt_email, "ana.ruiz@example.com");
        // A five-character password is refused on the field itself.
        type(signUp, R.id.edt_password, "short");
        click(signUp, R.id.btn_signup);

        assertEquals(signUp.getString(R.string.login_password_tooshort),
                String.valueOf(((EditText) signUp.findViewById(R.id.edt_password)).getError()));
        // The user count is unchanged, so no sign-up request reached the server.
        assertEquals(users, server.stored("users").size());
    }

    @Test
    public void signInOpensTheMainScreenAndKeepsTheHost() {
        Activity next = signIn("mei.lin@example.com", "password1");
        assertEquals(MainActivityKt.class, next.getClass());
        AppPreferences preferences = AppPreferences.getInstance(next);
        assertTrue(preferences.isLoggedIn());
        // The saved server is still this test's host after sign-in, so later requests keep
        // reaching the test server.
        assertEquals(host, preferences.getUserLoginSavedServer());
    }

    @Test
    public void signInChecksTheFieldsThenShowsTheServersRefusal() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setHasSawTutorial(true);
        Activity signIn = next(start(SplashActivity.class));
        type(signIn, R.id.edt_signin_email, "mei.lin@example.com");
        click(signIn, R.id.btn_signin);
        assertEquals(signIn.getString(R.string.sign_in_error_empty_password),
                String.valueOf(((EditText) signIn.findViewById(R.id.edt_signin_password)).getError()));
        // No session was stored, because the empty password is caught before any request is made.
        assertEquals(0, server.stored("sessions").size());

        type(signIn, R.id.edt_signin_password, "wrong-password");
        click(signIn, R.id.btn_signin);
        // The refusal arrives as a toast once the server's answer has been handled, and no screen
        // is started.
        waitUntil(toastShown());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("wrong e-mail or password"));
        assertEquals(null, shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordSendsTheAddressToTheServer() {
        Activity signIn = signInScreen("tom.baker@example.com");
        click(signIn, R.id.txt_forgot_password);
        waitUntil(toastShown());
        assertEquals(signIn.getString(R.string.sign_in_recover_sent), ShadowToast.getTextOfLatestToast());
        // The request carries the address typed in the e-mail field, the only field that was
        // filled.
        assertTrue(server.stored("passwordRecoveries").toString().contains("tom.baker@example.com"));
    }

    @Test
    public void resendVerificationSendsTheAddressToTheServer() {
        Activity signIn = signInScreen("tom.baker@example.com");
        click(signIn, R.id.txt_resend_verification);
        waitUntil(toastShown());
        assertEquals(signIn.getString(R.string.sign_in_verification_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(server.stored("verificationRequests").toString().contains("tom.baker@example.com"));
    }

    @Test
    public void onboardingUploadsThePhotoAndSavesTheProfile() throws Exception {
        // This account is sent to onboarding at sign-in, not to the main screen.
        final Activity onBoarding = signIn("tom.baker@example.com", "password1");
        assertEquals(OnBoardingActivity.class, onBoarding.getClass());
        // Reading the picked file needs the storage permission, which is granted here on the
        // shadow application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        int resources = server.stored("resources").size();

        // A photo of 501 × 1024 bytes is refused with the too-large toast, and the resource count
        // stays the same.
        pickPhoto(onBoarding, file("big.jpg", 501 * 1024));
        assertEquals(onBoarding.getString(R.string.too_larg_image), ShadowToast.getTextOfLatestToast());
        assertEquals(resources, server.stored("resources").size());
        // A 2048-byte photo then passes, so the profile has an image to save.
        uploadPhoto(onBoarding);

        // The industry list comes from the server, fetched by the app at sign-in.
        tapIndustryRow(onBoarding, 1);
        // The label of row 1 is read back from the field instead of being assumed, so the check
        // below holds for any list the server returns.
        String picked = ((TextView) onBoarding.findViewById(R.id.tv_attendee_industry)).getText().toString();
        // Clearing the ticked row hands back no choice: the picked industry stays.
        tapIndustryRow(onBoarding, 1);
        assertEquals(picked, ((TextView) onBoarding.findViewById(R.id.tv_attendee_industry)).getText().toString());

        type(onBoarding, R.id.et_attendee_company, "Contoso");
        type(onBoarding, R.id.et_attendee_position, "Buyer");
        click(onBoarding, R.id.btn_view_community);
        assertEquals(MainActivityKt.class, waitForNext(onBoarding).getClass());
        // The second stored user is the onboarding account, and its fields show what the form
        // sent.
        JsonObject tom = server.stored("users").get(1).getAsJsonObject();
        assertEquals("Contoso", tom.get("companyName").getAsString());
        assertEquals("Buyer", tom.get("positionTitle").getAsString());
        // In the server's list, row 1 carries the code FIN.
        assertEquals("FIN", tom.getAsJsonObject("industry").get("code").getAsString());
        // The profile refers to the id of the newest stored resource, which is the upload made
        // above.
        assertTrue(tom.get("profile").toString().contains(
                server.stored("resources").get(server.stored("resources").size() - 1).getAsJsonObject().get("id").getAsString()));
    }

    @Test
    public void onboardingKeepsTheIndustryWhenNoneIsPicked() throws Exception {
        Activity onBoarding = signIn("tom.baker@example.com", "password1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        uploadPhoto(onBoarding);
        click(onBoarding, R.id.btn_view_community);
        assertEquals(MainActivityKt.class, waitForNext(onBoarding).getClass());
        // When no industry is picked, the account's earlier code IT is saved unchanged.
        assertEquals("IT", server.stored("users").get(1).getAsJsonObject().getAsJsonObject("industry").get("code").getAsString());
    }

    private void toLastPage(SplashActivity splash) {
        ViewPager pager = (ViewPager) splash.findViewById(R.id.viewpager);
        // The loop starts at page 1 because page 0 is already current. Idling after each step lets
        // the page-change handling update the buttons.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    private Activity signInScreen(String email) {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setHasSawTutorial(true);
        Activity signIn = next(start(SplashActivity.class));
        type(signIn, R.id.edt_signin_email, email);
        return signIn;
    }

    private Callable<Boolean> toastShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any toast shown so far in the test counts, so callers wait on this only where no
                // earlier toast could satisfy it.
                return ShadowToast.getLatestToast() != null;
            }
        };
    }

    private AlertDialog waitForAlert() {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed: a dialog that was built but not shown, or one already
                // dismissed, does not count.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A small photo picked and uploaded; the choosers, started for results, are not the next screen. */
    private void uploadPhoto(Activity activity) throws IOException {
        // The count is taken before the pick, so any growth comes from this upload.
        final int resources = server.stored("resources").size();
        pickPhoto(activity, file("me.jpg", 2048));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The upload's answer has reached the screen once its progress dialog is gone.
                return server.stored("resources").size() > resources && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Each call removes one recorded start, and the loop ends when none is left.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Industry, a tap on the row and Done in the picker, whose answer onboarding receives. */
    private void tapIndustryRow(Activity onBoarding, int row) {
        // Tapping the field starts the picker for a result. Its intent is used both to build the
        // picker and to match the result sent back.
        click(onBoarding, R.id.tv_attendee_industry);
        Intent pick = shadowOf(onBoarding).getNextStartedActivityForResult().intent;
        SearchOptionsActivity picker = (SearchOptionsActivity) start(SearchOptionsActivity.class, pick);
        ((ListView) picker.findViewById(R.id.lv_search_options)).getChildAt(row).performClick();
        // Done in the picker's menu sets its result and finishes it; the result code and data are
        // then read from the shadow.
        shadowOf(picker).clickMenuItem(R.id.action_done_black);
        // receiveResult calls onboarding's onActivityResult with the picker's answer, as the
        // system would after the picker closes.
        shadowOf(onBoarding).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        while (shadowOf(onBoarding).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Photo, then "choose from library" in the sheet, then the picked file as the gallery returns it. */
    private void pickPhoto(Activity activity, File photo) {
        click(activity, R.id.btn_take_photo);
        // The sheet is the latest dialog, and its choices are the first AdapterView in that
        // dialog's window.
        AdapterView<?> sheet = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class);
        // performItemClick calls the sheet's item listener directly with the view, position and id
        // of row 1.
        sheet.performItemClick(sheet.getChildAt(1), 1, sheet.getItemIdAtPosition(1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The chooser was started for a result and is answered with RESULT_OK and the file Uri of
        // the written photo.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Idling runs the result handling, which checks the file's size and, for a small file,
        // starts the upload.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static File file(String name, int size) throws IOException {
        // The content is all zeros; these tests change only its length.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }
}
