/*
 * Membership holds one membership record: its status, dates, type, company, renewal, primary
 * member and member list, plus organization and purchaser details. It crosses component boundaries
 * as a Parcel. The Parcel constructor and writeToParcel walk the same field sequence, so both must
 * change together. Nested objects are written through their own writeToParcel. Since
 * MembershipType holds a MyMembershipListObj, which holds a Membership, a write or read follows
 * that chain until a null reference.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Membership  implements Parcelable {

    public long id;
    public String status;
    public long startDate;
    public long endDate;
    public long createdDate;
    public int duration;
    public String type;
    public MembershipType membershipType;
    public MembershipCompany company;
    public MembershipRenew renew;

    public MembershipMember primaryMember;
    public ArrayList<MembershipMember> memberList;

    public String orgName;
    public boolean showInDirectory;
    public String orgLogoUrl;
    public long orgId;
    public String purchaserEmail;
    public String purchaserPhone;
    public String purchaserGivenName;
    public String purchaserFamilyName;
    public String purchaserPositionTitle;

    public Membership() {
    }

    /**
     * Each value is read in the order writeToParcel wrote it. The long dates are taken back as raw
     * numbers, with no unit or zone applied here.
     */
    protected Membership(Parcel in) {
        id = in.readLong();
        status = in.readString();
        startDate = in.readLong();
        endDate = in.readLong();
        createdDate = in.readLong();
        duration = in.readInt();
        type = in.readString();
        // Each nested Parcelable is rebuilt through its own class's Parcel constructor. A null
        // written on the other side comes back as null.
        membershipType = in.readParcelable(MembershipType.class.getClassLoader());
        company = in.readParcelable(MembershipCompany.class.getClassLoader());
        renew = in.readParcelable(MembershipRenew.class.getClassLoader());
        primaryMember = in.readParcelable(MembershipMember.class.getClassLoader());
        // Returns null if memberList was null when written, and otherwise a new ArrayList of
        // rebuilt members.
        memberList = in.createTypedArrayList(MembershipMember.CREATOR);
        orgName = in.readString();
        showInDirectory = in.readByte() != 0;
        orgLogoUrl = in.readString();
        orgId = in.readLong();
        purchaserEmail = in.readString();
        purchaserPhone = in.readString();
        purchaserGivenName = in.readString();
        purchaserFamilyName = in.readString();
        purchaserPositionTitle = in.readString();
    }

    public static final Creator<Membership> CREATOR = new Creator<Membership>() {
        @Override
        public Membership createFromParcel(Parcel in) {
            return new Membership(in);
        }

        @Override
        public Membership[] newArray(int size) {
            return new Membership[size];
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
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeLong(createdDate);
        dest.writeInt(duration);
        dest.writeString(type);
        dest.writeParcelable(membershipType, flags);
        dest.writeParcelable(company, flags);
        dest.writeParcelable(renew, flags);
        dest.writeParcelable(primaryMember, flags);
        dest.writeTypedList(memberList);
        dest.writeString(orgName);
        // showInDirectory travels as the byte 1 or 0 and is read back as "not zero".
        dest.writeByte((byte) (showInDirectory ? 1 : 0));
        dest.writeString(orgLogoUrl);
        dest.writeLong(orgId);
        dest.writeString(purchaserEmail);
        dest.writeString(purchaserPhone);
        dest.writeString(purchaserGivenName);
        dest.writeString(purchaserFamilyName);
        dest.writeString(purchaserPositionTitle);
    }
}
