/*
 * Parcels an image's id and uri, both strings that may be null, and rebuilds the image in the same
 * order through CREATOR.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** An uploaded image: its server id and its uri. */
public class Image implements Parcelable {

    public String id;
    public String uri;

    public Image() {
    }

    protected Image(Parcel in) {
        id = in.readString();
        // uri is read second because writeToParcel writes it after id.
        uri = in.readString();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uri);
    }
}
