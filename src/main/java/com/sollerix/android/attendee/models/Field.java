/*
 * Field models one form or profile field: its title, placeholder, flags, options and the value
 * entered, whether text, a single option, several options or files. Instances travel through a
 * Parcel, with the constructor reading back what writeToParcel wrote in the same order. The two
 * enum fields are sent as their constant names, which keeps the reader and writer in step when
 * either is unset.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollerix.android.attendee.enums.AccountType;
import com.sollerix.android.attendee.enums.FieldType;

import java.util.ArrayList;
import java.util.List;

/** A wrapper class of the field content. */
public class Field implements Parcelable {

  public String id;
  public String key; // external key
  public boolean isDefault;
  public String placeholder; // input placeholder
  public String title;
  public boolean isMandatory;
  public boolean isPrivate;
  public FieldType fieldType;
  public AccountType fieldCategory;

  public List<FieldOption> optionList;
  public String strValue;

  public FieldOption singleChoiceValue;

  public List<FieldOption> multiChoiceValue;
  public File file;
  public ArrayList<File> fileList;

  public Field() {}

  public Field(String title) {
    this.title = title;
  }

  /**
   * The read order must mirror writeToParcel exactly. Note that title is read after optionList
   * here, just as it is written after optionList, not in the declaration order.
   */
  protected Field(Parcel in) {
    id = in.readString();
    key = in.readString();
    isDefault = in.readByte() != 0;
    placeholder = in.readString();
    isMandatory = in.readByte() != 0;
    isPrivate = in.readByte() != 0;
    optionList = in.createTypedArrayList(FieldOption.CREATOR);
    title = in.readString();
    strValue = in.readString();
    singleChoiceValue = in.readParcelable(FieldOption.class.getClassLoader());
    multiChoiceValue = in.createTypedArrayList(FieldOption.CREATOR);
    file = in.readParcelable(File.class.getClassLoader());
    fileList = in.createTypedArrayList(File.CREATOR);

    // A null name means the enum was unset on the writing side, so fieldType is left null.
    String fieldTypeName = in.readString();
    if (fieldTypeName != null) {
      // valueOf throws IllegalArgumentException if the name matches no FieldType constant, for
      // example when the sending and receiving sides hold different enum sets.
      fieldType = FieldType.valueOf(fieldTypeName);
    }

    String fieldCategoryName = in.readString();
    if (fieldCategoryName != null) {
      fieldCategory = AccountType.valueOf(fieldCategoryName);
    }
  }

  public static final Creator<Field> CREATOR =
      new Creator<Field>() {
        @Override
        public Field createFromParcel(Parcel in) {
          return new Field(in);
        }

        @Override
        public Field[] newArray(int size) {
          return new Field[size];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(key);
    dest.writeByte((byte) (isDefault ? 1 : 0));
    dest.writeString(placeholder);
    dest.writeByte((byte) (isMandatory ? 1 : 0));
    dest.writeByte((byte) (isPrivate ? 1 : 0));
    // writeTypedList records null lists as null, so optionList, multiChoiceValue and fileList come
    // back null rather than empty when they were never set.
    dest.writeTypedList(optionList);
    dest.writeString(title);
    dest.writeString(strValue);
    dest.writeParcelable(singleChoiceValue, flags);
    dest.writeTypedList(multiChoiceValue);
    dest.writeParcelable(file, flags);
    dest.writeTypedList(fileList);

    // Always written (null when unset) so the reader stays aligned
    dest.writeString(fieldType != null ? fieldType.name() : null);

    dest.writeString(fieldCategory != null ? fieldCategory.name() : null);
  }
}
