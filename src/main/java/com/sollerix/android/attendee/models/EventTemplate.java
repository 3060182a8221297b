package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollerix.android.attendee.enums.BannerTemplate;

/**
 * POJO class represents event banner template. {@link #headerImage} is only used by particular
 * templates, see {@link #isUseHeaderImage(BannerTemplate)}.
 */
public class EventTemplate implements Parcelable {

  public BannerTemplate templateID;

  public Image bannerImage;

  public Image headerImage;

  public EventTemplate() {}

  /**
   * Reads the two images and the template ID in the same order writeToParcel writes them.
   */
  protected EventTemplate(Parcel in) {
    bannerImage = in.readParcelable(Image.class.getClassLoader());
    headerImage = in.readParcelable(Image.class.getClassLoader());
    templateID = (BannerTemplate) in.readSerializable();
  }

  /**
   * Only chamber and cardif use headerImage. Every other BannerTemplate constant, including new
   * ones, returns false. A null argument throws NullPointerException in the switch.
   */
  public boolean isUseHeaderImage(BannerTemplate currentTemplate) {
    switch (currentTemplate) {
      case chamber:
        return true;
      case cardif:
        return true;
      default:
        return false;
    }
  }

  public static final Creator<EventTemplate> CREATOR =
      new Creator<EventTemplate>() {
        @Override
        public EventTemplate createFromParcel(Parcel in) {
          return new EventTemplate(in);
        }

        @Override
        public EventTemplate[] newArray(int size) {
          return new EventTemplate[size];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(bannerImage, flags);
    dest.writeParcelable(headerImage, flags);
    dest.writeSerializable(templateID);
  }
}
