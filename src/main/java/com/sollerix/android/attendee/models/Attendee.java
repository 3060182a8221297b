/*
 * Holds one event attendee and carries it across Android component boundaries through Parcelable.
 * writeToParcel flattens every field into a Parcel, and the protected constructor, reached through
 * CREATOR, rebuilds an Attendee by reading the fields back in the same sequence. Booleans travel
 * as single bytes (1 or 0). Nested objects go through writeParcelable, so each carries its own
 * class and may be null, and strings may be null too. A new field has to be added to both methods
 * at the same position, or every later field is read from the wrong offset.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attendee of an event. indexLetter and indexLastName are the A-Z (pinyin for Chinese
 * names) keys the attendee lists group and sort by; totalCount is the size of the whole list the
 * attendee was fetched with.
 */
public class Attendee implements Parcelable {

    public long id;
    public long eventId;
    /** Boxed so Kotlin callers may assign an Int? they read back from an attendee. */
    public Integer version = 0;
    public long createdOn;
    public String firstName;
    public String lastName;
    public String companyName;
    public String position;
    public String email;
    public String phone;
    public String indexLetter;
    public String indexLastName;
    public boolean showInDirectory;
    public boolean isFavorite;
    public int totalCount;
    public AttendeeCategory category;
    public Image icon;
    public Location location;
    public Industry industry;
    public RegistrationForm registrationForm;
    public String approvalStatus;
    public String paidStatus;
    public String barcode;
    public String note;
    public boolean hasCanceled;
    public boolean isMember;
    public boolean hasCheckedIn;
    public long checkedinDateTime;
    public long lastModifiedTime;
    public User checkedInBy;
    public Language preferredLanguage;

    public Attendee() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected Attendee(Parcel in) {
        id = in.readLong();
        eventId = in.readLong();
        // readInt returns a primitive that is boxed into version, so an attendee rebuilt from a
        // parcel always has a non-null version.
        version = in.readInt();
        createdOn = in.readLong();
        firstName = in.readString();
        lastName = in.readString();
        companyName = in.readString();
        position = in.readString();
        email = in.readString();
        phone = in.readString();
        indexLetter = in.readString();
        indexLastName = in.readString();
        // Any nonzero byte reads back as true, which matches the 1 or 0 written for each flag.
        showInDirectory = in.readByte() != 0;
        isFavorite = in.readByte() != 0;
        totalCount = in.readInt();
        // Each nested parcelable is read with its own class's loader, which the parcel needs to
        // resolve the class name stored beside the object; a null written on the other side comes
        // back as null.
        category = in.readParcelable(AttendeeCategory.class.getClassLoader());
        icon = in.readParcelable(Image.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
        industry = in.readParcelable(Industry.class.getClassLoader());
        registrationForm = in.readParcelable(RegistrationForm.class.getClassLoader());
        approvalStatus = in.readString();
        paidStatus = in.readString();
        barcode = in.readString();
        note = in.readString();
        hasCanceled = in.readByte() != 0;
        isMember = in.readByte() != 0;
        hasCheckedIn = in.readByte() != 0;
        checkedinDateTime = in.readLong();
        lastModifiedTime = in.readLong();
        checkedInBy = in.readParcelable(User.class.getClassLoader());
        preferredLanguage = in.readParcelable(Language.class.getClassLoader());
    }

    /**
     * The framework uses this to rebuild attendees from a Parcel, and to size arrays of them
     * through newArray.
     */
    public static final Creator<Attendee> CREATOR = new Creator<Attendee>() {
        @Override
        public Attendee createFromParcel(Parcel in) {
            return new Attendee(in);
        }

        @Override
        public Attendee[] newArray(int size) {
            return new Attendee[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(eventId);
        dest.writeInt(version);
        dest.writeLong(createdOn);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(companyName);
        dest.writeString(position);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(indexLetter);
        dest.writeString(indexLastName);
        dest.writeByte((byte) (showInDirectory ? 1 : 0));
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeInt(totalCount);
        // flags is passed down, so nested objects are written with the same setting as the
        // attendee itself.
        dest.writeParcelable(category, flags);
        dest.writeParcelable(icon, flags);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(industry, flags);
        dest.writeParcelable(registrationForm, flags);
        dest.writeString(approvalStatus);
        dest.writeString(paidStatus);
        dest.writeString(barcode);
        dest.writeString(note);
        dest.writeByte((byte) (hasCanceled ? 1 : 0));
        dest.writeByte((byte) (isMember ? 1 : 0));
        dest.writeByte((byte) (hasCheckedIn ? 1 : 0));
        dest.writeLong(checkedinDateTime);
        dest.writeLong(lastModifiedTime);
        dest.writeParcelable(checkedInBy, flags);
        dest.writeParcelable(preferredLanguage, flags);
    }
}
