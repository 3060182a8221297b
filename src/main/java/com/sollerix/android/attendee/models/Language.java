/*
 * Parcels a language as its single code string, which may be null. CREATOR rebuilds it with the
 * protected constructor.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A language by code. */
public class Language implements Parcelable {

    public String code;

    public Language() {
    }

    protected Language(Parcel in) {
        // Reads the only value writeToParcel writes, so adding a field means appending it in both
        // methods.
        code = in.readString();
    }

    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
    }
}
