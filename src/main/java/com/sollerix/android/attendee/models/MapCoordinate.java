/*
 * Parcels a map point as two doubles, latitude then longitude, and rebuilds it in that order
 * through CREATOR.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A point on the map of a venue. */
public class MapCoordinate implements Parcelable {

    public double latitude;
    public double longitude;

    public MapCoordinate() {
    }

    protected MapCoordinate(Parcel in) {
        // Both values are plain doubles, so a coordinate that was never set comes back as 0.0, 0.0
        // rather than null.
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Creator<MapCoordinate> CREATOR = new Creator<MapCoordinate>() {
        @Override
        public MapCoordinate createFromParcel(Parcel in) {
            return new MapCoordinate(in);
        }

        @Override
        public MapCoordinate[] newArray(int size) {
            return new MapCoordinate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
