/*
 * Parcels a social account as its long id, identifier and platform code, in that order, and
 * rebuilds it from the same order through CREATOR.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** An organization's account on a social network; platform is the network's code. */
public class SocialMediaAccount implements Parcelable {

    public long id;
    public String identifier;
    public String platform;

    public SocialMediaAccount() {
    }

    protected SocialMediaAccount(Parcel in) {
        id = in.readLong();
        // identifier and platform are both strings, so swapping their order on one side would
        // exchange them without any error.
        identifier = in.readString();
        platform = in.readString();
    }

    public static final Creator<SocialMediaAccount> CREATOR = new Creator<SocialMediaAccount>() {
        @Override
        public SocialMediaAccount createFromParcel(Parcel in) {
            return new SocialMediaAccount(in);
        }

        @Override
        public SocialMediaAccount[] newArray(int size) {
            return new SocialMediaAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(identifier);
        dest.writeString(platform);
    }
}
