/*
 * Represents one image in a list: its local or display URL, a separate server URL, an upload state
 * and a caption. It is Parcelable, so the Parcel constructor and writeToParcel must keep the same
 * field order.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.appdata.Constants;
import com.obvalin.utility.Utils;

public class ImageListItem implements Parcelable{
    private int position;
    private String imageUrl, url;
    private Constants.ActionEvent event;
    private String caption;

    /**
     * A new item starts in the SUCCESSFULLY_UPLOADED state. Callers track other upload states
     * through setEvent.
     */
    public ImageListItem(String imageUrl) {
        this.imageUrl = imageUrl;
        event = Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
    }


    protected ImageListItem(Parcel in) {
        position = in.readInt();
        imageUrl = in.readString();
        // The enum is written with writeSerializable, so it is read back with readSerializable and
        // cast.
        event = (Constants.ActionEvent) in.readSerializable();
        caption = in.readString();
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(imageUrl);
        dest.writeSerializable(event);
        dest.writeString(caption);
    }

    public static final Creator<ImageListItem> CREATOR = new Creator<ImageListItem>() {
        @Override
        public ImageListItem createFromParcel(Parcel in) {
            return new ImageListItem(in);
        }

        @Override
        public ImageListItem[] newArray(int size) {
            return new ImageListItem[size];
        }
    };

    /**
     * Replaces imageUrl, the value getImageUrl returns. The server address is set through
     * setServerUrl instead.
     */
    public void setUrl(String url) {
        imageUrl = url;
    }

    public void setServerUrl(String url) {
        this.url = url;
    }

    public String getServerUrl() {
        return url;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return Utils.assign(caption);
    }
}
