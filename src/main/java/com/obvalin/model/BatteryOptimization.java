/*
 * Carries three integers that Gson maps from the JSON keys is_metering_alarm_enabled,
 * location_update_frequency and location_upload_time, and passes them between Android components
 * as a Parcel.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BatteryOptimization implements Parcelable
{

    /**
     * An int rather than a boolean, so it keeps whatever number the JSON holds.
     */
    @Expose
    @SerializedName("is_metering_alarm_enabled")
    private int isMeteringAlarmEnabled;
    @Expose
    @SerializedName("location_update_frequency")
    private int locationUpdateFrequency;
    @Expose
    @SerializedName("location_upload_time")
    private int locationUploadTime;

    public int getLocationUploadTime() {
        return locationUploadTime;
    }

    public void setLocationUploadTime(int locationUploadTime) {
        this.locationUploadTime = locationUploadTime;
    }

    public int getIsMeteringAlarmEnabled()
    {
        return isMeteringAlarmEnabled;
    }

    public void setIsMeteringAlarmEnabled(int isMeteringAlarmEnabled)
    {
        this.isMeteringAlarmEnabled = isMeteringAlarmEnabled;
    }

    public int getLocationUpdateFrequency()
    {
        return locationUpdateFrequency;
    }

    public void setLocationUpdateFrequency(int locationUpdateFrequency)
    {
        this.locationUpdateFrequency = locationUpdateFrequency;
    }

    /**
     * Reads the three ints in the same order writeToParcel writes them; changing one order without
     * the other puts values in the wrong fields.
     */
    public BatteryOptimization(Parcel in)
    {
        super();
        this.isMeteringAlarmEnabled = in.readInt();
        this.locationUpdateFrequency = in.readInt();
        this.locationUploadTime = in.readInt();
    }

    /**
     * Android calls this to rebuild single instances and arrays when reading from a Parcel.
     */
    public static Creator<BatteryOptimization> CREATOR = new Creator<BatteryOptimization>()
    {
        @Override
        public BatteryOptimization createFromParcel(Parcel source)
        {
            return new BatteryOptimization(source);
        }

        @Override
        public BatteryOptimization[] newArray(int size)
        {
            return new BatteryOptimization[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero because none of the fields is a file descriptor.
        return 0;
    }

    /**
     * Writes the metering flag, the update frequency and the upload time, in the order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.isMeteringAlarmEnabled);
        dest.writeInt(this.locationUpdateFrequency);
        dest.writeInt(this.locationUploadTime);
    }
}
