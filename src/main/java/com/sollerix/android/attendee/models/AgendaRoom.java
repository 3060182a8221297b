/*
 * A Parcelable room entry of an AgendaDay, carrying its sessions as a typed list through
 * Session.CREATOR. id and roomName are both strings, written and read in the same order before the
 * list.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** One room's sessions on one agenda day, built from a Room for an AgendaDay. */
public class AgendaRoom implements Parcelable {

    public String id;
    public String roomName;
    public List<Session> sessionList;

    public AgendaRoom() {
    }

    protected AgendaRoom(Parcel in) {
        id = in.readString();
        roomName = in.readString();
        // Each Session is rebuilt through its own CREATOR, so Session's parcel format must also
        // stay consistent; a null list comes back null.
        sessionList = in.createTypedArrayList(Session.CREATOR);
    }

    public static final Creator<AgendaRoom> CREATOR = new Creator<AgendaRoom>() {
        @Override
        public AgendaRoom createFromParcel(Parcel in) {
            return new AgendaRoom(in);
        }

        @Override
        public AgendaRoom[] newArray(int size) {
            return new AgendaRoom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(roomName);
        dest.writeTypedList(sessionList);
    }
}
