package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cancel reason offered to the agent. key is sent as the reason; key "-1" is the free-text
 * reason. selected is the choice in the cancel dialog and is not part of the server data.
 */
public class CancelReason implements Parcelable {

    public static final Creator<CancelReason> CREATOR = new Creator<CancelReason>() {
        @Override
        public CancelReason createFromParcel(Parcel in) {
            return new CancelReason(in);
        }

        @Override
        public CancelReason[] newArray(int size) {
            return new CancelReason[size];
        }
    };

    private String key;
    private String value;
    private transient boolean selected;

    protected CancelReason(Parcel in) {
        key = in.readString();
        value = in.readString();
        selected = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getkey() {
        return key;
    }

    public String getvalue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
