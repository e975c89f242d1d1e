/*
 * Holds a badge's label, label text and colour string as Gson reads them from the keys label,
 * label_text and color, and carries all three through a Parcel. The colour is kept as text;
 * nothing here checks or parses it.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Priority badge of a task offer: a short label, its text and a colour such as "#FF0000".
 */
public class PriorityValues implements Parcelable {

    public static final Creator<PriorityValues> CREATOR = new Creator<PriorityValues>() {
        @Override
        public PriorityValues createFromParcel(Parcel in) {
            return new PriorityValues(in);
        }

        @Override
        public PriorityValues[] newArray(int size) {
            return new PriorityValues[size];
        }
    };

    @Expose
    @SerializedName("label")
    private String label;
    /**
     * The JSON key label_text is mapped onto a camel-case field, so renaming the field leaves the
     * JSON key unchanged.
     */
    @Expose
    @SerializedName("label_text")
    private String labelText;
    @Expose
    @SerializedName("color")
    private String color;

    /**
     * Reads label, labelText and color in the order writeToParcel writes them. Both methods must
     * change together.
     */
    protected PriorityValues(Parcel in) {
        label = in.readString();
        labelText = in.readString();
        color = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(labelText);
        dest.writeString(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelText() {
        return labelText;
    }

    public String getColor() {
        return color;
    }
}
