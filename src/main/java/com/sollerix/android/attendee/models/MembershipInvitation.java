/*
 * MembershipInvitation carries an invitation's own id, the membership id it refers to and a
 * verification code. It is parceled as an int, a string and a long in that order.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MembershipInvitation  implements Parcelable {

    public int membershipId;
    public String verificationCode;
    public long id;

    public MembershipInvitation() {
    }

    /**
     * The reads follow the write order int, string, long. Reading them with other types or in
     * another order would misread every following value.
     */
    protected MembershipInvitation(Parcel in) {
        membershipId = in.readInt();
        verificationCode = in.readString();
        id = in.readLong();
    }

    public static final Creator<MembershipInvitation> CREATOR = new Creator<MembershipInvitation>() {
        @Override
        public MembershipInvitation createFromParcel(Parcel in) {
            return new MembershipInvitation(in);
        }

        @Override
        public MembershipInvitation[] newArray(int size) {
            return new MembershipInvitation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(membershipId);
        dest.writeString(verificationCode);
        dest.writeLong(id);
    }
}
