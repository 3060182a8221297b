/*
 * Carries one dashboard page's type, title, visibility and page id through a Parcel. The protected
 * constructor reads the strings and the visibility byte back in the order writeToParcel writes
 * them, and CREATOR hands that constructor to the framework.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** One page of an event's dashboard; eventSectionType is the page kind. */
public class EventDashboardSection implements Parcelable {

    public String eventSectionType;
    public String title;
    public boolean isVisible;
    public String pageId;

    public EventDashboardSection() {
    }

    protected EventDashboardSection(Parcel in) {
        eventSectionType = in.readString();
        title = in.readString();
        // Any nonzero byte means visible; writeToParcel stores 1 or 0.
        isVisible = in.readByte() != 0;
        pageId = in.readString();
    }

    public static final Creator<EventDashboardSection> CREATOR = new Creator<EventDashboardSection>() {
        @Override
        public EventDashboardSection createFromParcel(Parcel in) {
            return new EventDashboardSection(in);
        }

        @Override
        public EventDashboardSection[] newArray(int size) {
            return new EventDashboardSection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventSectionType);
        dest.writeString(title);
        dest.writeByte((byte) (isVisible ? 1 : 0));
        dest.writeString(pageId);
    }
}
