/*
 * Groups search filters, per-key VisibilityFields entries and one Visibility object for corporate
 * and individual records, and moves them through a Parcel. The constructor reads in write order:
 * both filter lists, then the Visibility, then the corporate and individual VisibilityFields
 * lists. Swapping any pair breaks the round trip.
 */
package com.sollerix.android.attendee.models

import android.os.Parcel
import android.os.Parcelable

class MembershipDirectorySetting() : Parcelable {
    /**
     * These lists start empty, so callers can add to them without first creating the list.
     */
    var corporateFieldsVisibilityList: MutableList<VisibilityFields> = mutableListOf()
    var individualFieldsVisibility: MutableList<VisibilityFields> = mutableListOf()
    var corporateSearchFilters: MutableList<String> = mutableListOf()
    var individualSearchFilters: MutableList<String> = mutableListOf()
    var visibility: Visibility? = null

    constructor(parcel: Parcel) : this() {
        this.corporateSearchFilters = parcel.createStringArrayList()
        this.individualSearchFilters = parcel.createStringArrayList()
        // readParcelable needs Visibility's class loader to find its CREATOR, and a null written
        // by writeParcelable is read back as null.
        this.visibility = parcel.readParcelable(Visibility::class.java.classLoader)
        this.corporateFieldsVisibilityList =
                parcel.createTypedArrayList(VisibilityFields.CREATOR)

        this.individualFieldsVisibility =
                parcel.createTypedArrayList(VisibilityFields.CREATOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(this.corporateSearchFilters)
        parcel.writeStringList(this.individualSearchFilters)
        // writeParcelable stores the class name ahead of the data. That is why the read side
        // passes a class loader here but not for the typed lists that follow.
        parcel.writeParcelable(this.visibility, flags)
        parcel.writeTypedList(this.corporateFieldsVisibilityList)
        parcel.writeTypedList(this.individualFieldsVisibility)
    }

    companion object CREATOR : Parcelable.Creator<MembershipDirectorySetting> {
        override fun createFromParcel(parcel: Parcel): MembershipDirectorySetting {
            return MembershipDirectorySetting(parcel)
        }

        override fun newArray(size: Int): Array<MembershipDirectorySetting?> {
            return arrayOfNulls(size)
        }
    }
}
