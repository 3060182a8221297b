/*
 * Holds the app's shared enums for session kinds, image sizes, event tabs, payment states,
 * notification and campaign types, and notification targets. It also holds three string keys and
 * two static fields for the current attendee and event.
 */
package com.sollerix.android.attendee;

import com.sollerix.android.attendee.models.Attendee;
import com.sollerix.android.attendee.models.Event;

public class AppConstants {

    public enum SessionKind {
        Session,
        Break,
        Gap,
    }

    public enum ImageSize {
        XL,     // Extra Large
        M,      // Medium
        S,      // Small
    }

    public enum EventTab {
        details,
        community,
        agenda,
        map,
        speakers,
        organizers,
        collaborators,
        documents,
        tickets,
        custom,
    }

    public enum PaymentType {
        PaidOnline,
        PaidByCheque,
        PaidByBankTrans,
        NotPaid,
        PaidAtdoorCash,
        PaidAtdoorCreditCard,
        Free,
        Comped,
    }

    public enum NotificationType {
        EVENT_BANNER_TEMP_WIDE,
        EVENT_BANNER_TEMP_SQUARE,
        NEW_SUBSCRIBED_EVENT_WIDE,
        NEW_SUBSCRIBED_EVENT_SQUARE,
        NEW_SUBSCRIBED_SUBJECT,
        NEW_CAMPAIGN_REGULAR,
        NEW_CAMPAIGN_REGULAR_EVENT,
        NEW_CAMPAIGN_INVITATION;
    }

    public enum CampaignType {
        RegularCampaign,
        RegularEventCampaign,
        EventInvitationCampaign
    }

    public enum NotificationTarget {
        Event,
        Campaign,
        Subject,
    }

    public static String TRANSACTION_EXTRA_KEY= "TRANSACTION";
    public static String TRANSACTION_ID_EXTRA_KEY= "TRANSACTION_ID";
    public static String TICKET_SALE_ID_EXTRA_KEY = "TICKET_SALE_ID";
    /**
     * These two fields are mutable process-wide state that any code can reassign. They stay null
     * until something assigns them, so readers must allow for null.
     */
    public static Attendee currentAttendee;
    public static Event currentEvent;
}
