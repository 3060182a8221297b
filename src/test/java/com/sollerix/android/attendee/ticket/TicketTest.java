/*
 * Checks the Me tab's access pass list, one registration's ticket, and the dashboard of a pass
 * bought for someone else. openAccessPasses signs a user in, opens the pass list and waits for an
 * event title that user is known to have before anything is read. row then picks that list's child
 * by its exact title. Mei is used for her own passes, and Sara for the pass bought for another
 * attendee.
 */
package com.sollerix.android.attendee.ticket;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollerix.android.attendee.AppTestCase;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.activities.MyAccessPassActivity;
import com.sollerix.android.attendee.ui.activities.TicketActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My access passes (Me tab) and one registration's ticket. */
public class TicketTest extends AppTestCase {

    /**
     * Mei's passes, using New Year Reception as the title that proves the list has loaded.
     */
    private MyAccessPassActivity openAccessPasses() {
        return openAccessPasses("mei.lin@example.com", "New Year Reception");
    }

    private MyAccessPassActivity openAccessPasses(String email, String shownEvent) {
        Activity main = signIn(email, "password1");
        click(main, R.id.action_navigation_me);
        click(main, R.id.layout_me_access);
        MyAccessPassActivity passes = next(main);
        waitForText(passes, shownEvent);
        return passes;
    }

    /** The pass list's row for the event. */
    private static View row(MyAccessPassActivity passes, String eventTitle) {
        RecyclerView list = (RecyclerView) passes.findViewById(R.id.recycler_view);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.txt_event_title);
            if (title.getText().toString().equals(eventTitle)) {
                row = list.getChildAt(i);
            }
        }
        return row;
    }

    @Test
    public void myAccessPassesListUpcomingAndPastRegistrations() {
        List<String> texts = texts(openAccessPasses());
        assertTrue(texts.contains("Annual Trade Summit"));
        assertTrue(texts.contains("Cloud Meetup"));
        assertTrue(texts.contains("New Year Reception"));
    }

    @Test
    public void myTicketShowsTheOrderTicketsQrCodeAndEventColour() {
        MyAccessPassActivity passes = openAccessPasses();
        // The registration image opens the ticket, while tapping the row itself opens the event
        // dashboard, as the last test does.
        row(passes, "Annual Trade Summit").findViewById(R.id.img_registration).performClick();
        TicketActivity ticket = next(passes);
        // The text 3001 shows that the ticket's data has arrived before its views are read.
        waitForText(ticket, "3001");

        List<String> texts = texts(ticket);
        assertTrue(texts.contains("Mei Lin"));
        assertTrue(texts.contains("Full pass"));
        assertTrue(texts.contains("USD 199.00"));
        final ImageView qr = (ImageView) ticket.findViewById(R.id.img_qr_code);
        assertEquals(View.VISIBLE, qr.getVisibility());
        // The QR bitmap is set after the ticket loads, so the test polls until a 300-pixel-wide
        // bitmap is shown.
        waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 300);
        GradientDrawable line = (GradientDrawable) ticket.findViewById(R.id.ticket_top_line).getBackground();
        // The event colour tints the top line's GradientDrawable and is compared as a parsed
        // colour int.
        assertEquals(Color.parseColor("#1E5AA8"), line.getColor().getDefaultColor());
    }

    @Test
    public void aPassBoughtForSomeoneElseOpensItsTicketAndDashboard() {
        MyAccessPassActivity passes = openAccessPasses("sara.novak@example.com", "Cloud Meetup");
        row(passes, "Cloud Meetup").findViewById(R.id.img_registration).performClick();
        // Calling next here takes the ticket activity, so the later next call returns the
        // dashboard started by the row click.
        waitForText(next(passes), "3004");
        row(passes, "Cloud Meetup").performClick();
        // The dashboard's loading overlay goes once the event's attendee list has come.
        Activity dashboard = next(passes);
        waitUntil(() -> dashboard.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertTrue(texts(dashboard).contains("My access pass"));
    }
}
