/*
 * Holds three string settings, each defaulting to "All", and writes them to a Parcel as three
 * strings in member, directory, company order. The parcel constructor reads them back in that same
 * order.
 */
package com.sollerix.android.attendee.models

import android.os.Parcel
import android.os.Parcelable

class Visibility(var member: String = "All",
                 var directory: String = "All",
                 var company: String = "All") : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * This order defines the parcel layout, so a new field must be appended both here and in the
     * parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(member)
        parcel.writeString(directory)
        parcel.writeString(company)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Visibility> {
        override fun createFromParcel(parcel: Parcel): Visibility {
            return Visibility(parcel)
        }

        override fun newArray(size: Int): Array<Visibility?> {
            return arrayOfNulls(size)
        }
    }
}
