/*
 * Carries the text of a single dropdown option and lets it pass through a Parcel as one string.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a dropdown custom field.
 */
public class CustomFieldDropDownItem implements Parcelable {

    public static final Creator<CustomFieldDropDownItem> CREATOR = new Creator<CustomFieldDropDownItem>() {
        @Override
        public CustomFieldDropDownItem createFromParcel(Parcel in) {
            return new CustomFieldDropDownItem(in);
        }

        @Override
        public CustomFieldDropDownItem[] newArray(int size) {
            return new CustomFieldDropDownItem[size];
        }
    };

    private String value;

    /**
     * Reads back the one string that writeToParcel writes. A null value stays null, since Parcel
     * writeString and readString both carry nulls.
     */
    protected CustomFieldDropDownItem(Parcel in) {
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getValue() {
        return value;
    }
}
