/*
 * Pairs a visibility string with a key and round-trips both through a Parcel as two strings, with
 * visibility first.
 */
package com.sollerix.android.attendee.models

import android.os.Parcel
import android.os.Parcelable

class VisibilityFields(var visibility: String = "", var key: String = "") : Parcelable {
    /**
     * Reads in the same order writeToParcel writes, so the two values never trade places.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(visibility)
        parcel.writeString(key)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VisibilityFields> {
        override fun createFromParcel(parcel: Parcel): VisibilityFields {
            return VisibilityFields(parcel)
        }

        override fun newArray(size: Int): Array<VisibilityFields?> {
            return arrayOfNulls(size)
        }
    }
}
