/*
 * Describes one uploaded or picked file and parcels all six fields, the strings and the int size,
 * in a single fixed order that the protected constructor mirrors. In this package the class name
 * hides java.io.File, so code here must use the qualified name to reach the JDK class.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** An uploaded file of a form answer. absolutePath is the local path of a file picked on this device; sizeName is its size as shown to the user. */
public class File implements Parcelable {

    public String id;
    public String name;
    public String uri;
    public String absolutePath;
    public int size;
    public String sizeName;

    public File() {
    }

    protected File(Parcel in) {
        id = in.readString();
        name = in.readString();
        uri = in.readString();
        absolutePath = in.readString();
        // size is an int, written and read with the int methods; changing its type means changing
        // both sides together.
        size = in.readInt();
        sizeName = in.readString();
    }

    public static final Creator<File> CREATOR = new Creator<File>() {
        @Override
        public File createFromParcel(Parcel in) {
            return new File(in);
        }

        @Override
        public File[] newArray(int size) {
            return new File[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(uri);
        dest.writeString(absolutePath);
        dest.writeInt(size);
        dest.writeString(sizeName);
    }
}
