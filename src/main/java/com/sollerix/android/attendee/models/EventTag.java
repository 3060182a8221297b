/*
 * Parcels an event tag as its id, public flag, organization id and name, in that order, and
 * rebuilds it from the same order through CREATOR.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A tag of an event. */
public class EventTag implements Parcelable {

    public long id;
    public boolean isPublic;
    public long orgId;
    public String name;

    public EventTag() {
    }

    protected EventTag(Parcel in) {
        id = in.readLong();
        // The public flag sits between the two longs, so it must stay second in both methods.
        // Moving it on one side alone would shift orgId and name.
        isPublic = in.readByte() != 0;
        orgId = in.readLong();
        name = in.readString();
    }

    public static final Creator<EventTag> CREATOR = new Creator<EventTag>() {
        @Override
        public EventTag createFromParcel(Parcel in) {
            return new EventTag(in);
        }

        @Override
        public EventTag[] newArray(int size) {
            return new EventTag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeLong(orgId);
        dest.writeString(name);
    }
}
