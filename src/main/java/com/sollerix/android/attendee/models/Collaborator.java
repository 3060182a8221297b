/*
 * Moves an event organizer or sponsor through a Parcel. writeToParcel writes the string id and
 * name, the two flags as 1 or 0 bytes, then the website and description, and finally the icon. The
 * protected constructor, called from CREATOR, reads them back in that same order.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** An organizer or sponsor of an event. */
public class Collaborator implements Parcelable {

    public String id;
    public String name;
    public boolean isMainOrganizer;
    public boolean isPublic;
    public String website;
    public String description;
    public Image icon;

    public Collaborator() {
    }

    protected Collaborator(Parcel in) {
        id = in.readString();
        name = in.readString();
        isMainOrganizer = in.readByte() != 0;
        isPublic = in.readByte() != 0;
        website = in.readString();
        description = in.readString();
        // The icon is read with Image's class loader and is null when none was written.
        icon = in.readParcelable(Image.class.getClassLoader());
    }

    public static final Creator<Collaborator> CREATOR = new Creator<Collaborator>() {
        @Override
        public Collaborator createFromParcel(Parcel in) {
            return new Collaborator(in);
        }

        @Override
        public Collaborator[] newArray(int size) {
            return new Collaborator[size];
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
        dest.writeByte((byte) (isMainOrganizer ? 1 : 0));
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeString(website);
        dest.writeString(description);
        // The icon is written last, so it must also stay the last read in the constructor.
        dest.writeParcelable(icon, flags);
    }
}
