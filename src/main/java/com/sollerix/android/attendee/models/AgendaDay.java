/*
 * A Parcelable agenda day that holds its rooms, each with its sessions, so a whole day can pass in
 * one Parcel. Fields are written and read in the same order: two strings, then the typed room
 * list.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One day of an agenda: dayName is the day number as text, tabDayName the tab's label. roomList
 * stays null until a room with sessions on that day is added.
 */
public class AgendaDay implements Parcelable {

    public String dayName;
    public String tabDayName;
    public List<AgendaRoom> roomList;

    public AgendaDay() {
    }

    protected AgendaDay(Parcel in) {
        dayName = in.readString();
        tabDayName = in.readString();
        // A roomList that was null is written as -1 and comes back null, so readers must still
        // check it for null.
        roomList = in.createTypedArrayList(AgendaRoom.CREATOR);
    }

    public static final Creator<AgendaDay> CREATOR = new Creator<AgendaDay>() {
        @Override
        public AgendaDay createFromParcel(Parcel in) {
            return new AgendaDay(in);
        }

        @Override
        public AgendaDay[] newArray(int size) {
            return new AgendaDay[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dayName);
        dest.writeString(tabDayName);
        dest.writeTypedList(roomList);
    }
}
