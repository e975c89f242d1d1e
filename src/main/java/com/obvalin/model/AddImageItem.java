/*
 * Represents an image entry in a task's history, where the TaskHistory description carries the
 * image value and extra_fields carries the caption. An ActionEvent tracks progress: a blank item
 * starts at NONE, an item from history starts at LOADING, and setImage moves it to UPLOADING.
 * toTaskHistory builds the image_added record for upload.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.appdata.Constants;
import com.obvalin.location.LocationUtils;
import com.obvalin.utility.Utils;

public class AddImageItem implements Parcelable {
    public static final Creator<AddImageItem> CREATOR = new Creator<AddImageItem>() {
        @Override
        public AddImageItem createFromParcel(Parcel in) {
            return new AddImageItem(in);
        }

        @Override
        public AddImageItem[] newArray(int size) {
            return new AddImageItem[size];
        }
    };
    private Constants.ActionEvent event;
    private String id;
    private String image;
    private double latitude;
    private double longitude;
    private String caption;

    public AddImageItem() {
        event = Constants.ActionEvent.NONE;
    }

    public AddImageItem(TaskHistory history) {
        id = history.getId();
        image = Utils.assign(history.getDescription());
        latitude = Utils.toDouble(history.getLatitude());
        longitude = Utils.toDouble(history.getLongitude());
        caption = history.getExtra_fields();
        event = Constants.ActionEvent.LOADING;
    }

    protected AddImageItem(Parcel in) {
        id = in.readString();
        image = in.readString();
        caption = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // The ActionEvent enum travels as a Serializable and is cast back; it must stay the last
        // value read, matching writeToParcel.
        event = (Constants.ActionEvent) in.readSerializable();
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }

    public TaskHistory toTaskHistory() {
        // Unlike the note and barcode items, no creation time is set on the record.
        TaskHistory history = new TaskHistory();
        history.setId(id);
        history.setType("image_added");
        history.setDescription(image);
        history.setLatitude(String.valueOf(latitude));
        history.setLongitude(String.valueOf(longitude));
        history.setExtra_fields(caption);
        return history;
    }

    public String getId() {
        // Null becomes an empty string, so callers can test for an unsaved item without a null
        // check.
        return id != null ? id : "";
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        // Storing an image also stamps the coordinates held in LocationUtils at that moment and
        // marks the item as uploading, replacing any location loaded from history.
        this.image = image;
        latitude = LocationUtils.LATITUDE;
        longitude = LocationUtils.LONGITUDE;
        event = Constants.ActionEvent.UPLOADING;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(image);
        dest.writeString(caption);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeSerializable(event);
    }

    public void setCaptions(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return Utils.assign(caption);
    }
}
