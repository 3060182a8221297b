/*
 * Carries one person's profile between Android components as a Parcelable, and its public fields
 * double as the saved JSON form. The nested Image, Industry and Location values travel as their
 * own Parcelables, so each of them must implement Parcelable too. The parcel constructor and
 * writeToParcel form one protocol and must change together.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A user profile, also an event's public contact. Stored as JSON by AppPreferences, so every
 * field here is part of the saved form.
 */
public class User implements Parcelable {

    public long id;
    public String firstName;
    public String lastName;
    public String position;
    public String company;
    public String email;
    public List<String> emailList;
    /**
     * Only the no-arg constructor keeps this empty default; unparceling overwrites it with
     * whatever was written, null included.
     */
    public String phone = "";
    public Image icon;
    public Industry industry;
    public Location location;
    public String defaultLanguage;

    public User() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel has no field names, so
     * adding, removing or reordering a field on one side only shifts every later read.
     */
    protected User(Parcel in) {
        id = in.readLong();
        firstName = in.readString();
        lastName = in.readString();
        position = in.readString();
        company = in.readString();
        email = in.readString();
        emailList = in.createStringArrayList();
        phone = in.readString();
        icon = in.readParcelable(Image.class.getClassLoader());
        industry = in.readParcelable(Industry.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
        defaultLanguage = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(position);
        dest.writeString(company);
        dest.writeString(email);
        dest.writeStringList(emailList);
        dest.writeString(phone);
        dest.writeParcelable(icon, flags);
        dest.writeParcelable(industry, flags);
        dest.writeParcelable(location, flags);
        dest.writeString(defaultLanguage);
    }
}
