/*
 * Parcels a ticket order as its id, status, creation time, currency and nested Event, in that
 * order. CREATOR rebuilds the order with the protected constructor, which reads the same sequence.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A ticket order. status is the server's state name, e.g. AwaitingApproval or AwaitingPayment. */
public class Transaction implements Parcelable {

    public long id;
    public String status;
    public long createdOn;
    public String currency;
    public Event event;

    public Transaction() {
    }

    protected Transaction(Parcel in) {
        id = in.readLong();
        status = in.readString();
        createdOn = in.readLong();
        currency = in.readString();
        // The whole Event is embedded in this parcel in its own format and may be null; it is read
        // with Event's class loader.
        event = in.readParcelable(Event.class.getClassLoader());
    }

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(status);
        dest.writeLong(createdOn);
        dest.writeString(currency);
        dest.writeParcelable(event, flags);
    }
}
