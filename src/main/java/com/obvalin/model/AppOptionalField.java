/*
 * Holds one app option as three strings and carries them through a Parcel. isShow and isMandatory
 * turn the text of value and required into booleans by passing it to Utils.toInt and comparing the
 * result with 1.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.utility.Utils;

/**
 * A per-task switch of the app such as "accept", "arrived", "notes" or "signature". value and
 * required are sent as text; "1" turns the option on or makes it mandatory.
 */
public class AppOptionalField implements Parcelable {

    /**
     * Android rebuilds instances from a Parcel through this CREATOR; newArray only allocates the
     * array.
     */
    public static final Creator<AppOptionalField> CREATOR = new Creator<AppOptionalField>() {
        @Override
        public AppOptionalField createFromParcel(Parcel in) {
            return new AppOptionalField(in);
        }

        @Override
        public AppOptionalField[] newArray(int size) {
            return new AppOptionalField[size];
        }
    };

    private String label;
    private String value;
    private String required;

    /**
     * Reads the three strings in the order writeToParcel writes them. Changing one order without
     * the other shifts every field.
     */
    protected AppOptionalField(Parcel in) {
        label = in.readString();
        value = in.readString();
        required = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
        dest.writeString(required);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLabel() {
        return Utils.assign(label);
    }

    public String getValue() {
        return value;
    }

    public String getRequired() {
        return required;
    }

    /**
     * Any text that Utils.toInt does not turn into 1 gives false.
     */
    public boolean isMandatory() {
        return Utils.toInt(required) == 1;
    }

    public boolean isShow() {
        return Utils.toInt(value) == 1;
    }
}
