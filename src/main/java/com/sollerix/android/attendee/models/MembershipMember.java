/*
 * MembershipMember holds one member's identity and contact details, status, flags, image,
 * industry, address and two lists of Field entries. Membership stores these as its primary member
 * and in its member list. The Parcel constructor and writeToParcel share one field order, which
 * must be kept the same in both.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MembershipMember implements Parcelable{

    public long id;
    public long userId;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String companyName;
    public String position;
    public String status;
    public long createdDate; //long
    public boolean isPrimary;
    public boolean showInDirectory;
    public Image headImage;
    public Industry industry;
    public Location address;

    public List<Field> customPropertiesList = new ArrayList<>();
    public List<Field> formAnswersList = new ArrayList<>();

    public MembershipMember() {
    }

    /**
     * Reads in writeToParcel's order. The two leading longs are the member's own id and the user
     * id; swapping them would silently exchange the two values.
     */
    protected MembershipMember(Parcel in) {
        id = in.readLong();
        userId = in.readLong();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        companyName = in.readString();
        position = in.readString();
        status = in.readString();
        createdDate = in.readLong();
        // isPrimary and showInDirectory are each one byte, written as 1/0 and read as "not zero",
        // in this fixed order.
        isPrimary = in.readByte() != 0;
        showInDirectory = in.readByte() != 0;
        headImage = in.readParcelable(Image.class.getClassLoader());
        industry = in.readParcelable(Industry.class.getClassLoader());
        address = in.readParcelable(Location.class.getClassLoader());
        // Replaces the initialized empty lists. A list written as null becomes null here rather
        // than empty.
        customPropertiesList = in.createTypedArrayList(Field.CREATOR);
        formAnswersList = in.createTypedArrayList(Field.CREATOR);
    }

    public static final Creator<MembershipMember> CREATOR = new Creator<MembershipMember>() {
        @Override
        public MembershipMember createFromParcel(Parcel in) {
            return new MembershipMember(in);
        }

        @Override
        public MembershipMember[] newArray(int size) {
            return new MembershipMember[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(userId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(companyName);
        dest.writeString(position);
        dest.writeString(status);
        dest.writeLong(createdDate);
        dest.writeByte((byte) (isPrimary ? 1 : 0));
        dest.writeByte((byte) (showInDirectory ? 1 : 0));
        dest.writeParcelable(headImage, flags);
        dest.writeParcelable(industry, flags);
        dest.writeParcelable(address, flags);
        dest.writeTypedList(customPropertiesList);
        dest.writeTypedList(formAnswersList);
    }
}
