/*
 * A Parcelable directory entry that can be compared by its pinyin key. writeToParcel and the
 * Parcel constructor must list the fields in the same order and with the same types. Adding a
 * field to one and not the other shifts every read after it.
 */
package com.sollerix.android.attendee.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollerix.android.attendee.models.MembershipMember;

import java.util.List;

/**
 * One entry of a membership directory. dataType 0 is a company (its name is in givenName, its
 * industry name in content), 1 an individual member. indexLetter is the A-Z group (or the star
 * for featured entries) and pinyin the sort key, which is the natural order. total is the size of
 * the whole directory the entry was fetched with.
 */
public class MembershipDirectory implements Parcelable, Comparable<MembershipDirectory> {

    public long id;
    public long membershipId;
    public int total;
    public int dataType;
    public String givenName;
    public String familyName;
    public String companyName;
    public String positionTitle;
    public String headUrl;
    public String content;
    public boolean featured;
    public String indexLetter;
    public String pinyin;
    public List<MembershipMember> members;
    public long startDate;

    public MembershipDirectory() {
    }

    protected MembershipDirectory(Parcel in) {
        id = in.readLong();
        membershipId = in.readLong();
        total = in.readInt();
        dataType = in.readInt();
        givenName = in.readString();
        familyName = in.readString();
        companyName = in.readString();
        positionTitle = in.readString();
        headUrl = in.readString();
        content = in.readString();
        // A boolean travels as one byte: 1 for true, 0 for false.
        featured = in.readByte() != 0;
        indexLetter = in.readString();
        pinyin = in.readString();
        // writeTypedList writes a null list as -1, and createTypedArrayList reads that back as
        // null, so a null members survives the round trip.
        members = in.createTypedArrayList(MembershipMember.CREATOR);
        startDate = in.readLong();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel.
     */
    public static final Creator<MembershipDirectory> CREATOR = new Creator<MembershipDirectory>() {
        @Override
        public MembershipDirectory createFromParcel(Parcel in) {
            return new MembershipDirectory(in);
        }

        @Override
        public MembershipDirectory[] newArray(int size) {
            return new MembershipDirectory[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors among the written fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(membershipId);
        dest.writeInt(total);
        dest.writeInt(dataType);
        dest.writeString(givenName);
        dest.writeString(familyName);
        dest.writeString(companyName);
        dest.writeString(positionTitle);
        dest.writeString(headUrl);
        dest.writeString(content);
        dest.writeByte((byte) (featured ? 1 : 0));
        dest.writeString(indexLetter);
        dest.writeString(pinyin);
        dest.writeTypedList(members);
        dest.writeLong(startDate);
    }

    /** Orders by pinyin; a missing key sorts first. */
    @Override
    public int compareTo(MembershipDirectory other) {
        String mine = pinyin == null ? "" : pinyin;
        String theirs = other.pinyin == null ? "" : other.pinyin;
        // String.compareTo compares UTF-16 code units, so case matters: "Zhang" sorts before "an"
        // because 'Z' (90) is below 'a' (97).
        return mine.compareTo(theirs);
    }
}
