/*
 * Holds one history entry as seven strings, filled either from data or through the setters after
 * the empty constructor, and carries them through a Parcel. Coordinates, time and extra fields all
 * stay text. getId and getType pass their value through Utils.assign, while every other getter
 * returns the raw field, which may be null.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.utility.Utils;

/**
 * One entry of a task's history. type tells what it records ("state_changed", "text_added",
 * "image_added", "signature_image_added", ...), description holds the text or the image, and
 * extra_fields the image caption.
 */
public class TaskHistory implements Parcelable {

    public static final Creator<TaskHistory> CREATOR = new Creator<TaskHistory>() {
        @Override
        public TaskHistory createFromParcel(Parcel in) {
            return new TaskHistory(in);
        }

        @Override
        public TaskHistory[] newArray(int size) {
            return new TaskHistory[size];
        }
    };

    private String id;
    private String type;
    private String description;
    private String creation_datetime;
    /**
     * latitude and longitude are kept as text. A caller that needs numbers must parse them and
     * handle null or malformed values.
     */
    private String latitude;
    private String longitude;
    /**
     * extra_fields is carried as a plain string; nothing in this class reads its structure.
     */
    private String extra_fields;

    /**
     * Leaves every field null until its setter is called. Until then, getId and getType go through
     * Utils.assign and the other getters return null.
     */
    public TaskHistory() {
    }

    /**
     * Reads the seven strings in the exact order writeToParcel writes them, from id through
     * extra_fields. A new field must be added at the same place in both methods, or every later
     * value shifts.
     */
    protected TaskHistory(Parcel in) {
        id = in.readString();
        type = in.readString();
        description = in.readString();
        creation_datetime = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        extra_fields = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(description);
        dest.writeString(creation_datetime);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(extra_fields);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return Utils.assign(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Never null, as callers switch on it.
     */
    public String getType() {
        return Utils.assign(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreation_datetime() {
        return creation_datetime;
    }

    public void setCreation_datetime(String creation_datetime) {
        this.creation_datetime = creation_datetime;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getExtra_fields() {
        return extra_fields;
    }

    public void setExtra_fields(String extra_fields) {
        this.extra_fields = extra_fields;
    }
}
