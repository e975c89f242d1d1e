/*
 * Represents a barcode entry in a task's history list, built either from a TaskHistory record
 * received from the server or from freshly entered text, and turned back into a barcode_added
 * TaskHistory for upload. The date and time are kept as display strings whose format depends on
 * the constructor used, and toTaskHistory chooses its parse pattern from that format. The edit,
 * upload and animate flags carry list state, and all fields but isAnimate survive being passed as
 * a Parcelable.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.location.LocationUtils;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

public class AddBarcodeItem implements Parcelable {

    public static final Creator<AddBarcodeItem> CREATOR = new Creator<AddBarcodeItem>() {
        @Override
        public AddBarcodeItem createFromParcel(Parcel in) {
            return new AddBarcodeItem(in);
        }

        @Override
        public AddBarcodeItem[] newArray(int size) {
            return new AddBarcodeItem[size];
        }
    };
    /**
     * Shared DateUtils instance; because it is a field initializer, it is also set when the item
     * is rebuilt from a parcel.
     */
    public DateUtils dateUtils = DateUtils.getInstance();
    private String id;
    private String note;
    private String date;
    private String time;
    private double latitude;
    private double longitude;
    private String information;
    private boolean isInEditMode;
    private boolean isUploaded;
    private boolean isAnimate;

    /**
     * Reads in the order writeToParcel writes; isAnimate is not in the parcel, so it comes back
     * false.
     */
    protected AddBarcodeItem(Parcel in) {
        id = in.readString();
        note = in.readString();
        date = in.readString();
        time = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        information = in.readString();
        isInEditMode = in.readByte() == 1;
        isUploaded = in.readByte() == 1;
    }

    public AddBarcodeItem(TaskHistory history) {
        id = history.getId();
        latitude = Utils.toDouble(history.getLatitude());
        longitude = Utils.toDouble(history.getLongitude());
        note = Utils.assign(history.getDescription());

        // The server timestamp is moved to local time, then reformatted with a literal T between
        // date and time, so split("T") puts the date in index 0 and the time in index 1; this
        // assumes convertToLocal returns text matching the input pattern.
        String convertedDate = dateUtils.convertToLocal(history.getCreation_datetime());
        String[] tempDate = dateUtils.parseDateAs(convertedDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM, yyyy'T'hh:mm aa").split("T");
        date = tempDate[0];
        time = tempDate[1];
        isInEditMode = false;
        isUploaded = true;
    }

    public AddBarcodeItem(String text) {
        note = text;
        latitude = LocationUtils.LATITUDE;
        longitude = LocationUtils.LONGITUDE;
        isAnimate = true;
        // getTodaysDate is split on spaces and must give at least three parts, the date, the time
        // and the marker; with fewer, index 2 throws. The marker is lowercased, and id stays null
        // until setId is called.
        String[] convertedDate = dateUtils.getTodaysDate().split(" ");
        date = convertedDate[0];
        time = convertedDate[1] + " " + convertedDate[2].toLowerCase();
        isInEditMode = false;
        isUploaded = false;
        information = "Uploading...";
    }

    public TaskHistory toTaskHistory() {
        TaskHistory history = new TaskHistory();
        history.setId(id);
        history.setLatitude(String.valueOf(latitude));
        history.setLongitude(String.valueOf(longitude));
        history.setDescription(note);
        // The date is parsed as dd MMM, yyyy (items from history) or yyyy-MM-dd and the time as
        // hh:mm with a marker, then turned into UTC for the server.
        String datePattern = date.contains(",") ? "dd MMM, yyyy" : "yyyy-MM-dd";
        String convertedDate = dateUtils.parseDateAs(date + " " + time, datePattern + " hh:mm aa", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        history.setCreation_datetime(dateUtils.convertToUTC(convertedDate));
        // The type string marks this record as a barcode, as text_added and image_added do for the
        // note and image items.
        history.setType("barcode_added");
        Log.e("history created", "" + history.getCreation_datetime());
        return history;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public boolean isInEditMode() {
        return isInEditMode;
    }

    public void setInEditMode(boolean inEditMode) {
        isInEditMode = inEditMode;
    }

    public boolean isAnimate() {
        return isAnimate;
    }

    public void setAnimate(boolean animate) {
        isAnimate = animate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(note);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(information);
        // Each flag is one byte, 1 for true, matched by the == 1 test when reading.
        dest.writeByte((byte) (isInEditMode ? 1 : 0));
        dest.writeByte((byte) (isUploaded ? 1 : 0));
    }
}
