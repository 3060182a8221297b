/*
 * Carries a registration form's id and three lists of Field entries, and parcels them in a fixed
 * order: id, then basic, crm and customed fields.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RegistrationForm implements Parcelable {

    public String id;
    /**
     * The lists start empty and non-null, so a newly constructed form can be filled without null
     * checks.
     */
    public List<Field> basicFieldList = new ArrayList<Field>();
    public List<Field> crmFieldList = new ArrayList<Field>();
    public List<Field> customedFieldList = new ArrayList<Field>();


    public RegistrationForm() {
    }


    protected RegistrationForm(Parcel in) {
        id = in.readString();
        // Field initializers run before this body, so each addAll appends to an empty list; reads
        // must follow the write order below exactly.
        basicFieldList.addAll(in.createTypedArrayList(Field.CREATOR));
        crmFieldList.addAll(in.createTypedArrayList(Field.CREATOR));
        customedFieldList.addAll(in.createTypedArrayList(Field.CREATOR));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeTypedList(basicFieldList);
        dest.writeTypedList(crmFieldList);
        dest.writeTypedList(customedFieldList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RegistrationForm> CREATOR = new Creator<RegistrationForm>() {
        @Override
        public RegistrationForm createFromParcel(Parcel in) {
            return new RegistrationForm(in);
        }

        @Override
        public RegistrationForm[] newArray(int size) {
            return new RegistrationForm[size];
        }
    };
}
