/*
 * Carries an event id, two mode names and two field lists through a Parcel. The mode defaults are
 * the enum constant names VisibilityMode.Show and ReminderTiming.AfterPublished. The parcel
 * constructor reads the five values in the same order writeToParcel writes them.
 */
package com.sollerix.android.attendee.models

import android.os.Parcel
import android.os.Parcelable
import com.sollerix.android.attendee.enums.ReminderTiming
import com.sollerix.android.attendee.enums.VisibilityMode

class EventDirectorySetting(
        var eventId: Long = 0,
        var visibility: String = VisibilityMode.Show.name,
        var availableTime: String = ReminderTiming.AfterPublished.name,
        var visibilityFields: MutableList<String>? = null,
        var finalVisibilityFields: List<Field>? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.createTypedArrayList(Field.CREATOR)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(eventId)
        parcel.writeString(visibility)
        parcel.writeString(availableTime)
        parcel.writeStringList(visibilityFields)
        // Each Field is written through its own writeToParcel, and Field.CREATOR rebuilds it on
        // the read side.
        parcel.writeTypedList(finalVisibilityFields)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EventDirectorySetting> {
        override fun createFromParcel(parcel: Parcel): EventDirectorySetting {
            return EventDirectorySetting(parcel)
        }

        override fun newArray(size: Int): Array<EventDirectorySetting?> {
            return arrayOfNulls(size)
        }
    }
}
