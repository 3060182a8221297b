/*
 * Reads a subscribable subject from JSON and carries it between Android components as a
 * Parcelable. Missing numbers read as 0 and flags as false. The Parcel constructor reads back
 * exactly the order writeToParcel writes: two ints, two strings, then three flag bytes.
 */
package com.sollerix.android.attendee.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A subject of an organization the user can subscribe to. Read from {id, organizationId, name,
 * description, subscribed, memberOnly, workingGroup}; absent texts become "".
 */
public class SubscribeSetting implements Parcelable {

    public int id;
    public int orgId;
    public String name;
    public String description;
    public boolean subscribed;
    public boolean memberOnly;
    public boolean workingGroup;

    public SubscribeSetting(JSONObject obj) {
        id = obj.optInt("id");
        // Taken from the JSON key organizationId, whose name differs from this field's.
        orgId = obj.optInt("organizationId");
        name = obj.optString("name");
        description = obj.optString("description");
        subscribed = obj.optBoolean("subscribed");
        memberOnly = obj.optBoolean("memberOnly");
        workingGroup = obj.optBoolean("workingGroup");
    }

    protected SubscribeSetting(Parcel in) {
        id = in.readInt();
        orgId = in.readInt();
        name = in.readString();
        description = in.readString();
        // Each flag is one byte, 1 for true and 0 for false. Reading the flags in another order
        // would swap their values.
        subscribed = in.readByte() != 0;
        memberOnly = in.readByte() != 0;
        workingGroup = in.readByte() != 0;
    }

    public static final Creator<SubscribeSetting> CREATOR = new Creator<SubscribeSetting>() {
        @Override
        public SubscribeSetting createFromParcel(Parcel in) {
            return new SubscribeSetting(in);
        }

        @Override
        public SubscribeSetting[] newArray(int size) {
            return new SubscribeSetting[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors among the fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(orgId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeByte((byte) (subscribed ? 1 : 0));
        dest.writeByte((byte) (memberOnly ? 1 : 0));
        dest.writeByte((byte) (workingGroup ? 1 : 0));
    }
}
