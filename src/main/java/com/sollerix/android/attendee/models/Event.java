/*
 * Event holds one event's data and carries it between Android components through a Parcel. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so a field
 * added, removed or moved in one method must change the same way in the other. The start and end
 * times are stored privately as raw milliseconds. The getters wrap them in Joda DateTime values in
 * the Asia/Chongqing zone. compareTo sorts events by the raw start time, so sorted lists run from
 * earliest to latest start.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/** POJO class represents a single Event. */
public class Event implements Parcelable, Comparable<Event> {

  public long id;
  public String title;
  public String subTitle;
  public String about;
  public User publicContact;
  public Organization organization;
  public long absStartDateTime;
  public int dateType;
  /** Start time in milliseconds, also used for comparison. */
  private long startTime;
  /** End time in milliseconds. */
  private long endTime;

  public Location location;
  public String status;
  public List<EventTag> tagList;
  public EventTemplate template;
  public int totalAttendeeCount;
  public List<Attendee> attendeeList = new ArrayList<>();

  public int speakerCount;
  public int agendaItemCount;
  public int sponsorCount;
  public int organizerCount;
  public boolean isPublished;
  public EventDirectorySetting eventDirectorySetting;

  /**
   * This map is never written to the parcel, so an Event recreated from a Parcel starts with this
   * empty map whatever the sender held.
   */
  public Map<String, EventDashboardSection> eventDashboardSectionMap = new HashMap<String, EventDashboardSection>();

  public List<EventDashboardSection> eventCustomSectionList = new ArrayList<EventDashboardSection>();

  public long transactionId;

  public List<Transaction> transactionList = new ArrayList<Transaction>();

  public Event() {}

  /**
   * Reads the values in the same order writeToParcel writes them. A mismatch in order or type
   * makes every later read return the wrong value.
   */
  protected Event(Parcel in) {
    id = in.readLong();
    transactionId = in.readLong();
    title = in.readString();
    subTitle = in.readString();
    about = in.readString();
    startTime = in.readLong();
    endTime = in.readLong();
    absStartDateTime = in.readLong();
    dateType = in.readInt();
    status = in.readString();
    speakerCount = in.readInt();
    agendaItemCount = in.readInt();
    sponsorCount = in.readInt();
    organizerCount = in.readInt();
    isPublished = in.readByte() != 0;
    totalAttendeeCount = in.readInt();
    publicContact = in.readParcelable(User.class.getClassLoader());
    organization = in.readParcelable(Organization.class.getClassLoader());
    location = in.readParcelable(Location.class.getClassLoader());
    // createTypedArrayList returns null when a null list was written, so a null list stays null
    // after the trip. An empty list comes back as an empty ArrayList, which also replaces the
    // initialized defaults of attendeeList and transactionList.
    eventCustomSectionList = in.createTypedArrayList(EventDashboardSection.CREATOR);
    tagList = in.createTypedArrayList(EventTag.CREATOR);
    template = in.readParcelable(EventTemplate.class.getClassLoader());
    eventDirectorySetting = in.readParcelable(EventDirectorySetting.class.getClassLoader());
    attendeeList = in.createTypedArrayList(Attendee.CREATOR);
    transactionList = in.createTypedArrayList(Transaction.CREATOR);
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public DateTime getStartTime() {
    // Converts on every call rather than caching. For example, a stored 0 becomes
    // 1970-01-01T08:00+08:00, because the zone is eight hours ahead of UTC.
    return convertToChinaTimeZone(startTime);
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public DateTime getEndTime() {
    return convertToChinaTimeZone(endTime);
  }

  /** Converts a millisecond timestamp to a DateTime in the Asia/Chongqing time zone. */
  private DateTime convertToChinaTimeZone(long time) {
    // The zone is looked up by ID on each call. The millisecond instant is unchanged; only the
    // zone used to present it differs.
    return new DateTime(time, DateTimeZone.forID("Asia/Chongqing"));
  }

  public static final Creator<Event> CREATOR =
      new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
          return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
          return new Event[size];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Write order is the wire format shared with the Parcel constructor. Nested Parcelables get the
   * same flags, and writeParcelable records a null marker for a null field so the reader can
   * restore null.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeLong(transactionId);
    dest.writeString(title);
    dest.writeString(subTitle);
    dest.writeString(about);
    dest.writeLong(startTime);
    dest.writeLong(endTime);
    dest.writeLong(absStartDateTime);
    dest.writeInt(dateType);
    dest.writeString(status);
    dest.writeInt(speakerCount);
    dest.writeInt(agendaItemCount);
    dest.writeInt(sponsorCount);
    dest.writeInt(organizerCount);
    // Parcel has no plain boolean write here, so true/false travel as the byte 1/0 and are read
    // back as "not zero".
    dest.writeByte((byte) (isPublished ? 1 : 0));
    dest.writeInt(totalAttendeeCount);
    dest.writeParcelable(publicContact, flags);
    dest.writeParcelable(organization, flags);
    dest.writeParcelable(location, flags);
    dest.writeTypedList(eventCustomSectionList);
    dest.writeTypedList(tagList);
    dest.writeParcelable(template, flags);
    dest.writeParcelable(eventDirectorySetting, flags);
    dest.writeTypedList(attendeeList);
    dest.writeTypedList(transactionList);
  }

  @Override
  public int compareTo(Event otherEvent) {
    // Long.compare returns the sign without subtracting, so values far apart cannot overflow.
    // Equal start times compare as 0 and the end time is ignored. For example, a start of 1000
    // against 2000 gives a negative result, so the first event sorts first.
    return Long.compare(startTime, otherEvent.startTime);
  }
}
