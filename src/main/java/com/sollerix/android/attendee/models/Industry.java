/*
 * Parcels an industry as its code followed by its name. The protected constructor reads the two
 * strings back in that order for CREATOR.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** An industry by code and display name. */
public class Industry implements Parcelable {

    public String code;
    public String name;

    public Industry() {
    }

    protected Industry(Parcel in) {
        code = in.readString();
        // Swapping these two reads would silently exchange code and name, since both are strings.
        name = in.readString();
    }

    public static final Creator<Industry> CREATOR = new Creator<Industry>() {
        @Override
        public Industry createFromParcel(Parcel in) {
            return new Industry(in);
        }

        @Override
        public Industry[] newArray(int size) {
            return new Industry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
    }
}
