/*
 * Parcels a renewal as its id, its status string and its nested MembershipType. The type is
 * written through writeParcelable, so it may be null. The protected constructor reads the three
 * values back in the same order.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** The pending renewal of a membership; status is the renewal's state name. */
public class MembershipRenew implements Parcelable {

    public long id;
    public String status;
    public MembershipType membershipType;

    public MembershipRenew() {
    }

    protected MembershipRenew(Parcel in) {
        id = in.readLong();
        status = in.readString();
        // Uses MembershipType's class loader to resolve the nested object; whatever format
        // MembershipType defines is embedded at this point of the parcel.
        membershipType = in.readParcelable(MembershipType.class.getClassLoader());
    }

    public static final Creator<MembershipRenew> CREATOR = new Creator<MembershipRenew>() {
        @Override
        public MembershipRenew createFromParcel(Parcel in) {
            return new MembershipRenew(in);
        }

        @Override
        public MembershipRenew[] newArray(int size) {
            return new MembershipRenew[size];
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
        dest.writeParcelable(membershipType, flags);
    }
}
