/*
 * MyMembershipListObj pairs an organization's id, name and logo with one Membership for use in a
 * list. It is parceled as a long, a string, the nested Membership and a final string, read back in
 * that same order.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MyMembershipListObj implements Parcelable {

    public long orgId;
    public String orgName;
    public Membership membership;
    public String orgLogo;

    public MyMembershipListObj() {
    }

    protected MyMembershipListObj(Parcel in) {
        orgId = in.readLong();
        orgName = in.readString();
        // The nested Membership is rebuilt through its own Parcel constructor. orgLogo comes after
        // it, so any change to Membership's format shifts this last read as well.
        membership = in.readParcelable(Membership.class.getClassLoader());
        orgLogo = in.readString();
    }

    public static final Creator<MyMembershipListObj> CREATOR = new Creator<MyMembershipListObj>() {
        @Override
        public MyMembershipListObj createFromParcel(Parcel in) {
            return new MyMembershipListObj(in);
        }

        @Override
        public MyMembershipListObj[] newArray(int size) {
            return new MyMembershipListObj[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(orgId);
        dest.writeString(orgName);
        dest.writeParcelable(membership, flags);
        dest.writeString(orgLogo);
    }
}
