/*
 * Parcels a document's id, name, url and byte size in that order. The protected constructor reads
 * the same sequence back for CREATOR.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A downloadable document; size is in bytes. */
public class EventDocument implements Parcelable {

    public String id;
    public String name;
    public String url;
    public long size;

    public EventDocument() {
    }

    protected EventDocument(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
        // size is read as a long to match writeLong, so documents larger than 2 GB keep their
        // exact size.
        size = in.readLong();
    }

    public static final Creator<EventDocument> CREATOR = new Creator<EventDocument>() {
        @Override
        public EventDocument createFromParcel(Parcel in) {
            return new EventDocument(in);
        }

        @Override
        public EventDocument[] newArray(int size) {
            return new EventDocument[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the document is described by its url, not by an open file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeLong(size);
    }
}
