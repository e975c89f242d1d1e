/*
 * Holds one named amount as two strings and carries them through a Parcel. The amount stays text,
 * so no number parsing happens here.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of an earnings breakdown: its name and its amount as text.
 */
public class FormulaField implements Parcelable {

    public static final Creator<FormulaField> CREATOR = new Creator<FormulaField>() {
        @Override
        public FormulaField createFromParcel(Parcel in) {
            return new FormulaField(in);
        }

        @Override
        public FormulaField[] newArray(int size) {
            return new FormulaField[size];
        }
    };

    /**
     * sum is kept as the server's text; any formatting or parsing is left to whoever reads it.
     */
    private String display_name;
    private String sum;

    /**
     * Reads display_name before sum, matching writeToParcel. If the two orders differ, the name
     * and the amount swap.
     */
    protected FormulaField(Parcel in) {
        display_name = in.readString();
        sum = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(display_name);
        dest.writeString(sum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getSum() {
        return sum;
    }
}
