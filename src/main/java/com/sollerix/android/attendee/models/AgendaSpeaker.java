/*
 * A Parcelable speaker record for agenda sessions: six strings and the int order, all public and
 * set directly. The Parcel constructor reads them in exactly the order writeToParcel writes them.
 * Reordering either side mixes up the names, position and texts.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A speaker of an agenda session. */
public class AgendaSpeaker implements Parcelable {

    public String firstName;
    public String lastName;
    public String position;
    public String orgName;
    public String summary;
    public String iconUrl;
    /**
     * Defaults to 0 when it is never set.
     */
    public int order;

    public AgendaSpeaker() {
    }

    protected AgendaSpeaker(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        position = in.readString();
        orgName = in.readString();
        summary = in.readString();
        // Null strings survive the round trip: writeString marks a null and readString returns
        // null again.
        iconUrl = in.readString();
        order = in.readInt();
    }

    public static final Creator<AgendaSpeaker> CREATOR = new Creator<AgendaSpeaker>() {
        @Override
        public AgendaSpeaker createFromParcel(Parcel in) {
            return new AgendaSpeaker(in);
        }

        @Override
        public AgendaSpeaker[] newArray(int size) {
            return new AgendaSpeaker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(position);
        dest.writeString(orgName);
        dest.writeString(summary);
        dest.writeString(iconUrl);
        dest.writeInt(order);
    }
}
