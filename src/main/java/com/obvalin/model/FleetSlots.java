/*
 * Holds one slot as read by Gson, whose @SerializedName keys map the snake_case JSON names onto
 * camel-case fields, and carries it through a Parcel. The int constructor builds a placeholder
 * that has only an id. Every other field keeps its Java default: null for the strings and 0 for
 * status.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A work slot of the agent with a vendor. status 1 is active.
 */
public class FleetSlots implements Parcelable {

    public static final Creator<FleetSlots> CREATOR = new Creator<FleetSlots>() {
        @Override
        public FleetSlots createFromParcel(Parcel in) {
            return new FleetSlots(in);
        }

        @Override
        public FleetSlots[] newArray(int size) {
            return new FleetSlots[size];
        }
    };

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("start_time")
    private String startTime;
    @Expose
    @SerializedName("end_time")
    private String endTime;
    @Expose
    @SerializedName("vendor_name")
    private String vendorName;
    @Expose
    @SerializedName("status")
    private int status;

    /**
     * Only the id is set; the slot list uses id -1 for its loading row.
     */
    public FleetSlots(int id) {
        this.id = id;
    }

    /**
     * Reads id, then the three strings, then status, in writeToParcel's order. Ints and strings
     * are interleaved, so one mismatch misreads every later value.
     */
    protected FleetSlots(Parcel in) {
        id = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        vendorName = in.readString();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(vendorName);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getVendorName() {
        return vendorName;
    }

    public int getStatus() {
        return status;
    }
}
