/*
 * Carries an attendee category's id and name through a Parcel. The protected constructor reads the
 * long id and then the name in exactly the order writeToParcel writes them, and CREATOR exposes
 * that constructor to the framework.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** The category of an attendee (speaker, sponsor, VIP, ...). */
public class AttendeeCategory implements Parcelable {

    public long id;
    public String name;

    public AttendeeCategory() {
    }

    protected AttendeeCategory(Parcel in) {
        id = in.readLong();
        name = in.readString();
    }

    public static final Creator<AttendeeCategory> CREATOR = new Creator<AttendeeCategory>() {
        @Override
        public AttendeeCategory createFromParcel(Parcel in) {
            return new AttendeeCategory(in);
        }

        @Override
        public AttendeeCategory[] newArray(int size) {
            return new AttendeeCategory[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 since neither field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }
}
