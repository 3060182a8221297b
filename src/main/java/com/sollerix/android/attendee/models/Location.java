/*
 * Parcels an address as six strings in a fixed order, then the nested Country and MapCoordinate.
 * Each nested object is written through writeParcelable, so a null one round-trips as null. The
 * protected constructor, reached through CREATOR, reads the same order back and loads each nested
 * class with its own class loader.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** An address or event venue. country and coordinate may be null. */
public class Location implements Parcelable {

    public String name;
    public String streetAddress;
    public String cityName;
    public String province;
    public String zipCode;
    public String timezone;
    public Country country;
    public MapCoordinate coordinate;

    public Location() {
    }

    protected Location(Parcel in) {
        name = in.readString();
        streetAddress = in.readString();
        cityName = in.readString();
        province = in.readString();
        zipCode = in.readString();
        timezone = in.readString();
        // Country's own parcel format, including its index keys, is embedded at this point, so a
        // change to Country changes what this constructor reads.
        country = in.readParcelable(Country.class.getClassLoader());
        coordinate = in.readParcelable(MapCoordinate.class.getClassLoader());
    }

    /** Getter form used by the home feed's event venue. */
    public String getProvince() {
        return province;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(streetAddress);
        dest.writeString(cityName);
        dest.writeString(province);
        dest.writeString(zipCode);
        dest.writeString(timezone);
        // The nested objects are written after every string, matching the order of the
        // constructor's reads.
        dest.writeParcelable(country, flags);
        dest.writeParcelable(coordinate, flags);
    }
}
