/*
 * Parcels a country's name, code and two index keys in one fixed order, and lets lists of
 * countries be sorted by the last-name index.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country by code and name. indexLetter and indexLastName are the sort keys of the country
 * pickers; the natural order is by indexLastName.
 */
public class Country implements Parcelable, Comparable<Country> {

    public String name;
    public String code;
    public String indexLetter;
    public String indexLastName;

    public Country() {
    }

    protected Country(Parcel in) {
        name = in.readString();
        code = in.readString();
        indexLetter = in.readString();
        indexLastName = in.readString();
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(indexLetter);
        dest.writeString(indexLastName);
    }

    /** Orders by indexLastName; a missing key sorts first. */
    @Override
    public int compareTo(Country other) {
        String mine = indexLastName == null ? "" : indexLastName;
        // other must not be null, because its field is read directly.
        String theirs = other.indexLastName == null ? "" : other.indexLastName;
        // String.compareTo compares UTF-16 code units, so the order is case-sensitive. "Zhang"
        // sorts before "li" because 'Z' (90) is below 'l' (108), and two missing keys compare
        // equal.
        return mine.compareTo(theirs);
    }
}
