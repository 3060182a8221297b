/*
 * FieldOption is a single selectable choice of a Field. It holds a code, a display title and
 * whether it is checked. It is parceled as two strings and one byte, written and read in the same
 * order.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A wrapper class of the field option{key-value}. */
public class FieldOption implements Parcelable {

  public String code; // external key
  public String title;

  public boolean isChecked;

  public FieldOption() {}

  protected FieldOption(Parcel in) {
    code = in.readString();
    title = in.readString();
    // The byte written as 1/0 is read back as true for any non-zero value.
    isChecked = in.readByte() != 0;
  }

  public static final Creator<FieldOption> CREATOR =
      new Creator<FieldOption>() {
        @Override
        public FieldOption createFromParcel(Parcel in) {
          return new FieldOption(in);
        }

        @Override
        public FieldOption[] newArray(int size) {
          return new FieldOption[size];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(code);
    dest.writeString(title);
    dest.writeByte((byte) (isChecked ? 1 : 0));
  }
}
