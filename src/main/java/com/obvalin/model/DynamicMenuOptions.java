/*
 * Holds the label and web address of a menu entry and carries them through a Parcel as two
 * strings, name first.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A side-menu entry that opens a web page: its label and its URL.
 */
public class DynamicMenuOptions implements Parcelable {

    /**
     * Lets Android rebuild entries, singly or in arrays, when they are read from a Parcel.
     */
    public static final Creator<DynamicMenuOptions> CREATOR = new Creator<DynamicMenuOptions>() {
        @Override
        public DynamicMenuOptions createFromParcel(Parcel in) {
            return new DynamicMenuOptions(in);
        }

        @Override
        public DynamicMenuOptions[] newArray(int size) {
            return new DynamicMenuOptions[size];
        }
    };

    private String name;
    private String url;

    /**
     * Must read name before url, mirroring writeToParcel. If either order is swapped, the label is
     * read back as the page address.
     */
    protected DynamicMenuOptions(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
