/*
 * Extends FieldOption with a source key, a display order and linked documents. These are parceled
 * after FieldOption's own data, because both directions call super first. Collections.sort orders
 * a list of options by order.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * A FieldOption that also serves as a titled row: key names the source field, order is the
 * natural (display) order and documentList holds the files a row links to.
 */
public class Option extends FieldOption implements Comparable<Option> {

    public String key;
    public int order;
    public ArrayList<EventDocument> documentList;

    public Option() {
    }

    /** FieldOption's fields come first, then this class's, as writeToParcel writes them. */
    protected Option(Parcel in) {
        super(in);
        key = in.readString();
        order = in.readInt();
        // createTypedArrayList rebuilds the list with EventDocument.CREATOR; a null list written
        // by writeTypedList comes back as null.
        documentList = in.createTypedArrayList(EventDocument.CREATOR);
    }

    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
        dest.writeInt(order);
        dest.writeTypedList(documentList);
    }

    @Override
    public int compareTo(Option other) {
        // Integer.compare is used instead of subtraction so that very large or negative orders
        // cannot overflow.
        return Integer.compare(order, other.order);
    }
}
