/*
 * MembershipType describes a kind of membership offered by an organization: limits, grace period,
 * price list, duration, status and display flags. It also holds an optional MyMembershipListObj.
 * It is parceled with matching read and write order, and the price list and nested object are
 * written through their own Parcelable code.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MembershipType implements Parcelable {

    public int orgId;
    public String type;
    public int id;
    public String title;
    public boolean approvalRequired;
    public boolean free;
    public String description;
    public int memberLimit;
    public int gracePeriod;
    public List<MembershipPrice> priceList;
    public int duration;
    public String status;
    public boolean isOwn;
    public boolean isShowDescription;
    public MyMembershipListObj mObj;

    public MembershipType() {
    }

    protected MembershipType(Parcel in) {
        orgId = in.readInt();
        type = in.readString();
        id = in.readInt();
        title = in.readString();
        approvalRequired = in.readByte() != 0;
        free = in.readByte() != 0;
        description = in.readString();
        memberLimit = in.readInt();
        gracePeriod = in.readInt();
        // Rebuilt through MembershipPrice.CREATOR. A null priceList is read back as null, and an
        // empty one as an empty list.
        priceList = in.createTypedArrayList(MembershipPrice.CREATOR);
        duration = in.readInt();
        status = in.readString();
        isOwn = in.readByte() != 0;
        isShowDescription = in.readByte() != 0;
        // mObj is read last because it is written last. It can itself hold a Membership, whose
        // type can hold another MyMembershipListObj, so the read continues down that chain until
        // it reaches a null.
        mObj = in.readParcelable(MyMembershipListObj.class.getClassLoader());
    }

    public static final Creator<MembershipType> CREATOR = new Creator<MembershipType>() {
        @Override
        public MembershipType createFromParcel(Parcel in) {
            return new MembershipType(in);
        }

        @Override
        public MembershipType[] newArray(int size) {
            return new MembershipType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orgId);
        dest.writeString(type);
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeByte((byte) (approvalRequired ? 1 : 0));
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeString(description);
        dest.writeInt(memberLimit);
        dest.writeInt(gracePeriod);
        dest.writeTypedList(priceList);
        dest.writeInt(duration);
        dest.writeString(status);
        dest.writeByte((byte) (isOwn ? 1 : 0));
        dest.writeByte((byte) (isShowDescription ? 1 : 0));
        dest.writeParcelable(mObj, flags);
    }
}
