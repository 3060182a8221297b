package com.sollerix.android.attendee.membership;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollerix.android.attendee.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertEquals("+8613900000002", me.get("phone").getAsString());
        assertEquals("FIN", me.getAsJsonObject("industry").get("code").getAsString());
        assertEquals("Hamburg", me.getAsJsonObject("address").get("cityName").getAsString());
        assertEquals("DE", me.getAsJsonObject("address").getAsJsonObject("country").get("code").getAsString());
        assertFalse(me.get("showInDirectory").getAsBoolean());
        assertEquals("Logistics", me.getAsJsonObject("formAnswers").get("if1").getAsString());
        assertEquals("en", me.getAsJsonObject("formAnswers").getAsJsonObject("if2").get("code").getAsString());

        // The membership screens show the new profile.
        clickText(list, "Corporate membership");
        Activity again = next(list);
        waitForText(again, "Ana Costa");
        assertTrue(texts(again).contains("Costa Trading"));
    }
}
