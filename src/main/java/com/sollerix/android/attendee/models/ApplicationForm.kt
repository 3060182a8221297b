/*
 * Holds three flags, several nullable strings and a list of Option values, and flattens them into
 * an Android Parcel so they can be passed between components. The parcel constructor must read
 * values in exactly the order writeToParcel writes them.
 */
package com.sollerix.android.attendee.models

import android.os.Parcel
import android.os.Parcelable

class ApplicationForm() : Parcelable {
    var id: String? = null
    var key: String? = null
    var isDefault: Boolean = true
    var isPrivate: Boolean = false
    var isMandatory: Boolean = false
    var type: String? = null
    var title: String? = null

    var optionList: List<Option>? = null
    var placeholder: String? = null

    /**
     * Each read consumes the next value in the parcel, so reading one value early shifts every
     * later read onto the wrong data.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        key = parcel.readString()
        // Any nonzero byte is read as true, but writeToParcel only writes 1 or 0.
        isDefault = parcel.readByte() != 0.toByte()
        isPrivate = parcel.readByte() != 0.toByte()
        isMandatory = parcel.readByte() != 0.toByte()
        type = parcel.readString()
        title = parcel.readString()
        // Option's class loader lets readArrayList rebuild each element. A null list written by
        // writeList comes back as null, not as an empty list.
        optionList = parcel.readArrayList(Option::class.java.classLoader) as ArrayList<Option>?
        placeholder = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(key)
        parcel.writeByte((if (isDefault) 1 else 0).toByte())
        parcel.writeByte((if (isPrivate) 1 else 0).toByte())
        parcel.writeByte((if (isMandatory) 1 else 0).toByte())
        parcel.writeString(type)
        parcel.writeString(title)
        parcel.writeList(optionList)
        parcel.writeString(placeholder)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ApplicationForm> {
        override fun createFromParcel(parcel: Parcel): ApplicationForm {
            return ApplicationForm(parcel)
        }

        override fun newArray(size: Int): Array<ApplicationForm?> {
            return arrayOfNulls(size)
        }
    }
}
