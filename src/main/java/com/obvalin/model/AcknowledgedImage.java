/*
 * Parcelable holder for the string fields of an acknowledged image record; only the image field
 * has accessors, and the other fields travel through the parcel unchanged.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AcknowledgedImage implements Parcelable {

    public static Creator<AcknowledgedImage> CREATOR = new Creator<AcknowledgedImage>() {
        @Override
        public AcknowledgedImage createFromParcel(Parcel parcel) {
            return new AcknowledgedImage(parcel);
        }

        @Override
        public AcknowledgedImage[] newArray(int size) {
            return new AcknowledgedImage[size];
        }
    };
    private String acknowledge_type, latitude, longitude, datetime, jobs_image_id, notes, image,
            creation_datetime;

    /**
     * Fields are read in the same order writeToParcel writes them, from creation_datetime to
     * acknowledge_type; the two orders must change together or values land in the wrong fields.
     */
    public AcknowledgedImage(Parcel parcel) {
        creation_datetime = parcel.readString();
        image = parcel.readString();
        jobs_image_id = parcel.readString();
        longitude = parcel.readString();
        latitude = parcel.readString();
        datetime = parcel.readString();
        notes = parcel.readString();
        acknowledge_type = parcel.readString();
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(creation_datetime);
        dest.writeString(image);
        dest.writeString(jobs_image_id);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(datetime);
        dest.writeString(notes);
        dest.writeString(acknowledge_type);
    }
}
