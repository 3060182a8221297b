/*
 * MembershipCompany holds a member company's contact details, directory flag, image, location and
 * industry, plus two lists of Field entries. It is sent through a Parcel with the same field order
 * on read and write. Each Field in the lists is parceled through Field's own writeToParcel.
 */
package com.sollerix.android.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MembershipCompany  implements Parcelable {

    public int id;
    public String phone;
    public String industryCode;
    public long createdDate; //long
    public String name;
    public String email;
    public boolean showInDirectory;
    public Image image;
    public String fax;
    public Location location;
    public String websiteAddress;
    public Industry industry;
    /**
     * These empty-list defaults only apply to the no-argument constructor. The Parcel constructor
     * replaces both lists, and a list written as null is read back as null.
     */
    public List<Field> customPropertiesList = new ArrayList<>();
    public List<Field> formAnswersList = new ArrayList<>();

    public MembershipCompany() {
    }

    /**
     * The order must match writeToParcel. Here the id is an int, unlike the long ids in the other
     * membership classes, so the read and write types must stay int on both sides.
     */
    protected MembershipCompany(Parcel in) {
        id = in.readInt();
        phone = in.readString();
        industryCode = in.readString();
        createdDate = in.readLong();
        name = in.readString();
        email = in.readString();
        showInDirectory = in.readByte() != 0;
        image = in.readParcelable(Image.class.getClassLoader());
        fax = in.readString();
        location = in.readParcelable(Location.class.getClassLoader());
        websiteAddress = in.readString();
        industry = in.readParcelable(Industry.class.getClassLoader());
        // Each element is rebuilt through Field.CREATOR, so both lists depend on Field's read and
        // write order staying matched.
        customPropertiesList = in.createTypedArrayList(Field.CREATOR);
        formAnswersList = in.createTypedArrayList(Field.CREATOR);
    }

    public static final Creator<MembershipCompany> CREATOR = new Creator<MembershipCompany>() {
        @Override
        public MembershipCompany createFromParcel(Parcel in) {
            return new MembershipCompany(in);
        }

        @Override
        public MembershipCompany[] newArray(int size) {
            return new MembershipCompany[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(phone);
        dest.writeString(industryCode);
        dest.writeLong(createdDate);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeByte((byte) (showInDirectory ? 1 : 0));
        dest.writeParcelable(image, flags);
        dest.writeString(fax);
        dest.writeParcelable(location, flags);
        dest.writeString(websiteAddress);
        dest.writeParcelable(industry, flags);
        dest.writeTypedList(customPropertiesList);
        dest.writeTypedList(formAnswersList);
    }
}
