/*
 * Models one agenda session of an event, parcels it for passing between components, and orders
 * sessions by start time. The kind and the two Joda LocalTime values go last in the Parcel through
 * Java serialization, while the other fields use typed Parcel calls. The constructor reads in
 * exactly the order writeToParcel writes, which differs from the field declaration order.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.sollerix.android.attendee.AppConstants;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalTime;

public class Session implements Parcelable, Comparable<Session> {
    public long eventId;
    public AppConstants.SessionKind type;
    public String id;
    public String title;
    public String desc;
    public LocalTime startTime;
    public LocalTime endTime;
    public int duration;
    public int offset;
    public String roomName;
    public List<AgendaSpeaker> speakerList;
    public ArrayList<EventDocument> documentList;
    public boolean favorite;
    public String sessionDate;
    public boolean hasDateTitle;

    public Session() {

    }

    /**
     * Mirrors writeToParcel step by step; moving one read without moving the matching write shifts
     * every later field.
     */
    protected Session(Parcel in) {
        eventId = in.readLong();
        id = in.readString();
        title = in.readString();
        desc = in.readString();
        duration = in.readInt();
        offset = in.readInt();
        roomName = in.readString();
        speakerList = in.createTypedArrayList(AgendaSpeaker.CREATOR);
        documentList = in.createTypedArrayList(EventDocument.CREATOR);
        favorite = in.readByte() != 0;
        sessionDate = in.readString();
        hasDateTitle = in.readByte() != 0;
        // readSerializable returns Object, so each value is cast back to the type that
        // writeSerializable wrote.
        type = (AppConstants.SessionKind) in.readSerializable();
        startTime = (LocalTime) in.readSerializable();
        endTime = (LocalTime) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(eventId);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeInt(duration);
        dest.writeInt(offset);
        dest.writeString(roomName);
        dest.writeTypedList(speakerList);
        dest.writeTypedList(documentList);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeString(sessionDate);
        dest.writeByte((byte) (hasDateTitle ? 1 : 0));
        // The enum and both LocalTime values go through Java serialization, which writes a null as
        // null and restores it as null.
        dest.writeSerializable(type);
        dest.writeSerializable(startTime);
        dest.writeSerializable(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    /**
     * Sorts ascending by startTime. For example, a 09:00 session compared with a 10:30 one returns
     * -1, the reverse comparison returns 1, and equal times return 0.
     */
    @Override
    public int compareTo(Session another) {
        Log.e("Robin", another.toString() + "----------------------" + this.startTime);
        // A session whose startTime is null, or the other session's startTime is null, compares
        // equal, so its place in a sort is left to the sort itself.
        if(another == null || this.startTime== null || another.startTime == null){
            return 0;
        }

        if (this.startTime.isBefore(another.startTime)) {
            return -1;
        } else if (this.startTime.isAfter(another.startTime)) {
            return 1;
        } else {
            return 0;
        }
    }
}
