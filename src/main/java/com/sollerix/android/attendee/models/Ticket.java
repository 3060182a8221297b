/*
 * Holds one ticket order's attendee details, ticket title and price, payment status and check-in
 * state, and parcels them so a ticket can be handed between Android components. Every field is
 * written in declaration order and read back in that same order. A Parcel has no field names, so
 * adding a field means inserting its write and its read at the same position in both methods.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Ticket implements Parcelable {
    public String userFirstName;
    public String userLastName;
    public String userPosition;
    public String userCompanyName;
    public String userPhone;
    public String userEmail;
    public String ticketTitle;
    /**
     * The price crosses the Parcel as a double, and writeDouble and readDouble keep its exact
     * bits.
     */
    public double ticketPrice;
    public String ticketCurrency;
    public String paidStatus;
    public String qrCode;
    public boolean hasCheckedIn;
    /**
     * Time fields are stored as raw longs that this class neither converts nor checks; an unset
     * one stays 0.
     */
    public long checkedinDateTime;
    public boolean isMemberOnly;
    public long ticketRegistrationExpirationDateTime;
    public String paymentWay;
    public String status;
    public String orderId;
    public long orderDate;

    public Ticket() {
    }


    /**
     * Used by CREATOR below; it must consume exactly what writeToParcel produced, in the same
     * order.
     */
    protected Ticket(Parcel in) {
        userFirstName = in.readString();
        userLastName = in.readString();
        userPosition = in.readString();
        userCompanyName = in.readString();
        userPhone = in.readString();
        userEmail = in.readString();
        ticketTitle = in.readString();
        ticketPrice = in.readDouble();
        ticketCurrency = in.readString();
        paidStatus = in.readString();
        qrCode = in.readString();
        // Each boolean is one byte; any nonzero byte restores as true.
        hasCheckedIn = in.readByte() != 0;
        checkedinDateTime = in.readLong();
        isMemberOnly = in.readByte() != 0;
        ticketRegistrationExpirationDateTime = in.readLong();
        paymentWay = in.readString();
        status = in.readString();
        orderId = in.readString();
        orderDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userFirstName);
        dest.writeString(userLastName);
        dest.writeString(userPosition);
        dest.writeString(userCompanyName);
        dest.writeString(userPhone);
        dest.writeString(userEmail);
        dest.writeString(ticketTitle);
        dest.writeDouble(ticketPrice);
        dest.writeString(ticketCurrency);
        dest.writeString(paidStatus);
        dest.writeString(qrCode);
        dest.writeByte((byte) (hasCheckedIn ? 1 : 0));
        dest.writeLong(checkedinDateTime);
        dest.writeByte((byte) (isMemberOnly ? 1 : 0));
        dest.writeLong(ticketRegistrationExpirationDateTime);
        dest.writeString(paymentWay);
        dest.writeString(status);
        dest.writeString(orderId);
        dest.writeLong(orderDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel in) {
            return new Ticket(in);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };
}
