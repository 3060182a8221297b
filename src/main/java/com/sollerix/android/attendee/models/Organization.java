/*
 * Holds an organization's profile, contact details, membership flags, location and three related
 * lists, and flattens them into an Android Parcel so the object can pass between components.
 * writeToParcel and the Parcel constructor must visit the fields in the same order and with the
 * same types, because a Parcel carries no field names. CREATOR is the entry point the platform
 * uses to rebuild an instance.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Organization implements Parcelable {


    public long id;
    public String name;
    public String pinyin;
    public String logoUrl;
    public String squareLogoUrl;
    public String about;
    public String email;
    public String phone;
    public String webAddress;
    public boolean isMember;
    public boolean membershipEnabled;
    public Location location;
    public List<Membership> membershipList;
    public List<SocialMediaAccount> socialMediaAccountList;
    public List<MembershipInvitation> membershipInvitationList;


    public Organization() {
    }


    /**
     * Rebuilds an instance from a Parcel written by writeToParcel. A list written as null comes
     * back null from createTypedArrayList, so any of the three list fields may be null after
     * unparcelling.
     */
    protected Organization(Parcel in) {
        id = in.readLong();
        name = in.readString();
        pinyin = in.readString();
        logoUrl = in.readString();
        squareLogoUrl = in.readString();
        about = in.readString();
        email = in.readString();
        phone = in.readString();
        webAddress = in.readString();
        // Each boolean travels as one byte: any nonzero byte reads as true, matching the 1 or 0
        // written below.
        isMember = in.readByte() != 0;
        membershipEnabled = in.readByte() != 0;
        // Location is read with its own class loader so the platform can find its CREATOR.
        location = in.readParcelable(Location.class.getClassLoader());
        membershipList = in.createTypedArrayList(Membership.CREATOR);
        socialMediaAccountList = in.createTypedArrayList(SocialMediaAccount.CREATOR);
        membershipInvitationList = in.createTypedArrayList(MembershipInvitation.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(pinyin);
        dest.writeString(logoUrl);
        dest.writeString(squareLogoUrl);
        dest.writeString(about);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(webAddress);
        dest.writeByte((byte) (isMember ? 1 : 0));
        dest.writeByte((byte) (membershipEnabled ? 1 : 0));
        // flags are passed on so the nested Location is written in the same context as its parent.
        dest.writeParcelable(location, flags);
        dest.writeTypedList(membershipList);
        dest.writeTypedList(socialMediaAccountList);
        dest.writeTypedList(membershipInvitationList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };
}
