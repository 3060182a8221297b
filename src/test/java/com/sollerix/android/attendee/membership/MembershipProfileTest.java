/*
 * Exercises the individual and company profile editors of a membership end to end. Each test opens
 * an editor from the membership detail, types into the fixed fields and into the organisation's
 * own fields (found by their view tags), saves with Done, and then asserts the stored server
 * record. The file-field tests pass through a second screen. chooseFile taps the field, starts the
 * chooser from the intent the editor launched, and hands it a picked document as a picker result;
 * the chooser's result is then passed back to the editor the same way. A TemporaryFolder rule
 * supplies real files, so size checks and uploads see actual bytes.
 */
package com.sollerix.android.attendee.membership;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollerix.android.attendee.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.sollerix.android.attendee.ui.activitiesKt.ChooseFileActivity;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: edit a membership profile, individual or company, with file fields. */
public class MembershipProfileTest extends MembershipTestCase {

    @Test
    public void editsMyIndividualProfile() {
        Activity list = openMyMemberships("mei.lin@example.com");
        waitForText(list, "Corporate membership");
        clickText(list, "Corporate membership");
        Activity detail = next(list);
        waitForText(detail, "Corporate membership");
        final Activity editor = edit(detail, R.id.tv_edit_individual_profile);
        // The editor loads the profile asynchronously; waiting for the stored first name avoids
        // typing into fields that a late load would overwrite.
        waitUntil(() -> "Mei".equals(text(editor, R.id.edt_first_name_membership)));
        // The organisation's form labels the rows and adds its own fields.
        assertEquals("First name" + string(R.string.mandatory), text(editor, R.id.txt_first_name_membership));
        assertTrue(texts(editor).contains("Area of expertise"));

        type(editor, R.id.edt_first_name_membership, "Ana");
        type(editor, R.id.edt_last_name_membership, "Costa");
        type(editor, R.id.edt_email_membership, "ana.costa@example.com");
        type(editor, R.id.edt_company_membership, "Costa Trading");
        type(editor, R.id.edt_position_membership, "Director");
        type(editor, R.id.edt_phone_membership, "139 0000 0002");
        click(editor, R.id.row_industry_membership);
        clickSheetItem("Finance");
        type(editor, R.id.edt_city_membership, "Hamburg");
        click(editor, R.id.row_country_membership);
        clickSheetItem("Germany");
        click(editor, R.id.cb_individual_hide_profile);
        // The organisation's own fields have no ids and are found by the tag of their question:
        // here a text answer, and a radio group whose first option gets checked.
        View fields = editor.findViewById(R.id.layout_edit_membership_container);
        ((TextView) fields.findViewWithTag("if1")).setText("Logistics");
        RadioGroup language = fields.findViewWithTag("if2");
        ((RadioButton) language.getChildAt(0)).setChecked(true);
        done(editor, R.id.action_done_black);

        JsonObject me = storedMember(1101, 1401);
        assertEquals("Ana", me.get("givenName").getAsString());
        assertEquals("Costa", me.get("familyName").getAsString());
        assertEquals("ana.costa@example.com", me.get("email").getAsString());
        assertEquals("Costa Trading", me.get("companyName").getAsString());
        assertEquals("Director", me.get("positionTitle").getAsString());
        // The typed number is stored with its spaces dropped and prefixed with +86, so "139 0000
        // 0002" becomes "+8613900000002".
        assertEquals("+8613900000002", me.get("phone").getAsString());
        // Picking a sheet item stores the chosen entry's code, not the label the sheet showed; the
        // same holds for the country just below.
        assertEquals("FIN", me.getAsJsonObject("industry").get("code").getAsString());
        assertEquals("Hamburg", me.getAsJsonObject("address").get("cityName").getAsString());
        assertEquals("DE", me.getAsJsonObject("address").getAsJsonObject("country").get("code").getAsString());
        // Ticking the hide box stores showInDirectory as false.
        assertFalse(me.get("showInDirectory").getAsBoolean());
        assertEquals("Logistics", me.getAsJsonObject("formAnswers").get("if1").getAsString());
        // A radio answer is stored as an object carrying the chosen option's code, while a text
        // answer is stored as a plain string.
        assertEquals("en", me.getAsJsonObject("formAnswers").getAsJsonObject("if2").get("code").getAsString());

        // The membership screens show the new profile.
        clickText(list, "Corporate membership");
        Activity again = next(list);
        waitForText(again, "Ana Costa");
        assertTrue(texts(again).contains("Costa Trading"));
    }

    @Test
    public void primaryMemberEditsTheCompanyProfile() {
        Activity list = openMyMemberships("mei.lin@example.com");
        waitForText(list, "Corporate membership");
        clickText(list, "Corporate membership");
        Activity detail = next(list);
        waitForText(detail, "Corporate membership");
        final Activity editor = edit(detail, R.id.tv_edit_company_profile);
        // Waits for the company name loaded from the server; by then the tagged field c3 holds the
        // stored employee range.
        waitUntil(() -> "Northwind Trading".equals(text(editor, R.id.edt_company_name)));
        View fields = editor.findViewById(R.id.layout_edit_company_container);
        assertEquals("50-200", ((TextView) fields.findViewWithTag("c3")).getText().toString());

        type(editor, R.id.edt_company_name, "Northwind Logistics");
        type(editor, R.id.edt_website_company, "https://northwind-logistics.example");
        type(editor, R.id.edt_fax_company, "+86 21 5555 0199");
        ((TextView) fields.findViewWithTag("c3")).setText("200-500");
        ((TextView) fields.findViewWithTag("cf1")).setText("Shipping along the delta.");
        click(editor, R.id.cb_company_hide_profile);
        done(editor, R.id.action_done_black);

        JsonObject company = storedMembership(1101).getAsJsonObject("company");
        assertEquals("Northwind Logistics", company.get("name").getAsString());
        assertEquals("https://northwind-logistics.example", company.get("websiteAddress").getAsString());
        assertEquals("+86 21 5555 0199", company.get("fax").getAsString());
        // The tagged field c3 is stored under customProperties with the key "Employees", while cf1
        // goes under formAnswers, so the two kinds of company field are saved in different places.
        assertEquals("200-500", company.getAsJsonObject("customProperties").get("Employees").getAsString());
        assertEquals("Shipping along the delta.", company.getAsJsonObject("formAnswers").get("cf1").getAsString());
        assertFalse(company.get("showInDirectory").getAsBoolean());

        clickText(list, "Corporate membership");
        Activity again = next(list);
        // The reopened detail reports the company as hidden, yet its profile row still opens the
        // renamed company.
        waitForText(again, string(R.string.hidden));
        click(again, R.id.row_company_view_profile);
        waitForText(again, "Northwind Logistics");
    }

    @Test
    public void companyEditorNamesTheIndustryOfACompanyGivenOnlyItsCode() {
        // This fixture company carries only an industry code, so the editor must find the name in
        // the industry list that openMyMemberships waited for.
        Activity detail = openMembership("ken.ito@example.com", "Partner membership");
        final Activity editor = edit(detail, R.id.tv_edit_company_profile);
        waitUntil(() -> "Lakeside Logistics".equals(text(editor, R.id.edt_company_name)));
        assertEquals("Logistics", text(editor, R.id.txt_industry_name_company));
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Opens the primary member's own profile editor and waits for it to load; this is the shared
     * start of the file-field tests.
     */
    private Activity openIndividualEditor() {
        Activity detail = openMembership("mei.lin@example.com", "Corporate membership");
        final Activity editor = edit(detail, R.id.tv_edit_individual_profile);
        waitUntil(() -> "Mei".equals(text(editor, R.id.edt_first_name_membership)));
        return editor;
    }

    /** Opens the file chooser of the CV field and picks the document as the system's document picker would. */
    private Activity chooseFile(Activity editor, Uri document) {
        // Tag if3 is the CV file field. Its chooser is started for a result and only peeked, so
        // the same request stays pending and can later receive the chooser's result.
        editor.findViewById(R.id.layout_edit_membership_container).findViewWithTag("if3").performClick();
        Activity chooser = start(ChooseFileActivity.class, shadowOf(editor).peekNextStartedActivityForResult().intent);
        click(chooser, R.id.btn_choose_file);
        Intent picker = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The picked document arrives as an RESULT_OK result carrying the document's Uri,
        // answering the ACTION_OPEN_DOCUMENT request just checked.
        shadowOf(chooser).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        return chooser;
    }

    @Test
    public void attachesAFileToAFileField() throws Exception {
        Activity editor = openIndividualEditor();
        java.io.File cv = folder.newFile("cv.pdf");
        Files.write(cv.toPath(), "%PDF-1.4 curriculum vitae".getBytes(StandardCharsets.UTF_8));
        final Activity chooser = chooseFile(editor, Uri.fromFile(cv));
        // Uploaded at once; the row shows the file and its size.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(chooser).contains("cv.pdf"));
        // The newest stored resource is the one just uploaded; its id is compared later with the
        // saved answer.
        JsonObject upload = server.stored("resources").get(server.stored("resources").size() - 1).getAsJsonObject();
        assertEquals("cv.pdf", upload.get("filename").getAsString());

        // Back hands the files to the profile editor, which shows them on the field.
        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back finishes the chooser, and its result code and intent are then delivered to the
        // editor's pending request, as happens when control returns to the editor.
        assertTrue(chooser.isFinishing());
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        View field = editor.findViewById(R.id.layout_edit_membership_container).findViewWithTag("if3");
        assertEquals("cv.pdf", ((TextView) field).getText().toString());
        done(editor, R.id.action_done_black);

        JsonObject answer = storedMember(1101, 1401).getAsJsonObject("formAnswers").getAsJsonObject("if3");
        // The saved answer refers to the upload by its resource id and keeps the file name.
        assertEquals(upload.get("id").getAsString(), answer.get("id").getAsString());
        assertEquals("cv.pdf", answer.get("name").getAsString());
    }

    @Test
    public void refusesAFileOf10MegabytesOrMore() throws Exception {
        Activity editor = openIndividualEditor();
        java.io.File big = folder.newFile("scan.pdf");
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            // Grows the file to exactly 10 × 1024 × 1024 = 10485760 bytes without writing any
            // data; this is the smallest size the test name calls too large.
            out.setLength(10L * 1024 * 1024);
        }
        // Counting the stored resources before picking lets the test prove that no upload
        // happened.
        int stored = server.stored("resources").size();
        Activity chooser = chooseFile(editor, Uri.fromFile(big));
        assertEquals(string(R.string.too_large_file), ShadowToast.getTextOfLatestToast());
        assertFalse(texts(chooser).contains("scan.pdf"));
        assertEquals(stored, server.stored("resources").size());
    }

    @Test
    public void aDocumentWithoutALocalFileIsNotAttached() {
        Activity editor = openIndividualEditor();
        int stored = server.stored("resources").size();
        // A content Uri from another provider has no local file behind it, so nothing is uploaded.
        Activity chooser = chooseFile(editor, Uri.parse("content://com.example.cloud/document/7"));
        assertEquals(stored, server.stored("resources").size());
    }
}
