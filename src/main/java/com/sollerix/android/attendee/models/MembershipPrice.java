/*
 * Parcels one membership price as its int id, the price as a double and the currency string, in
 * that order. CREATOR calls the protected constructor to read them back.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** One price of a membership type. */
public class MembershipPrice implements Parcelable {

    public int id;
    public double price;
    public String currency;

    public MembershipPrice() {
    }

    protected MembershipPrice(Parcel in) {
        id = in.readInt();
        // The price is a plain double with no scaling, so it round-trips as exactly the same
        // binary value.
        price = in.readDouble();
        currency = in.readString();
    }

    public static final Creator<MembershipPrice> CREATOR = new Creator<MembershipPrice>() {
        @Override
        public MembershipPrice createFromParcel(Parcel in) {
            return new MembershipPrice(in);
        }

        @Override
        public MembershipPrice[] newArray(int size) {
            return new MembershipPrice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeDouble(price);
        dest.writeString(currency);
    }
}
