/*
 * Represents a text note in a task's history list, created from a server TaskHistory record or
 * from text just typed, and converted back into a text_added TaskHistory for upload. Date and time
 * are held as separate display strings. A server note gets a comma-style date, while a typed note
 * takes the date part of getTodaysDate, and toTaskHistory tells the two apart by the comma. Edit,
 * upload and animate flags hold list state, and the object is passed between components as a
 * Parcelable without its animate flag.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.location.LocationUtils;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

public class AddNoteItem implements Parcelable {

    public static final Creator<AddNoteItem> CREATOR = new Creator<AddNoteItem>() {
        @Override
        public AddNoteItem createFromParcel(Parcel in) {
            return new AddNoteItem(in);
        }

        @Override
        public AddNoteItem[] newArray(int size) {
            return new AddNoteItem[size];
        }
    };
    /**
     * The DateUtils singleton used by the constructors and toTaskHistory; its initializer also
     * runs for parcel-built items.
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
     * Read order matches writeToParcel; since isAnimate is not parceled, a restored note does not
     * animate.
     */
    protected AddNoteItem(Parcel in) {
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

    public AddNoteItem(TaskHistory history) {
        id = history.getId();
        latitude = Utils.toDouble(history.getLatitude());
        longitude = Utils.toDouble(history.getLongitude());
        note = Utils.assign(history.getDescription());

        // Local time is formatted with a literal T separator and split on it, yielding the date in
        // index 0 and the hour with its marker in index 1.
        String convertedDate = dateUtils.convertToLocal(history.getCreation_datetime());
        String[] tempDate = dateUtils.parseDateAs(convertedDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM, yyyy'T'hh:mm aa").split("T");
        date = tempDate[0];
        time = tempDate[1];
        isInEditMode = false;
        isUploaded = true;
    }

    /**
     * A typed note takes the coordinates held in LocationUtils and starts not uploaded, with no id
     * and Uploading... as its status text.
     */
    public AddNoteItem(String text) {
        note = text;
        latitude = LocationUtils.LATITUDE;
        longitude = LocationUtils.LONGITUDE;
        isAnimate = true;
        // The current date string must split on spaces into at least three parts (date, time,
        // marker), or index 2 throws.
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
        // Expects date as yyyy-MM-dd (typed note) or dd MMM, yyyy (server note) and time as hh:mm
        // with a marker. The result is sent as UTC.
        String inputPattern = date.contains(",") ? "dd MMM, yyyy hh:mm aa" : "yyyy-MM-dd hh:mm aa";
        String convertedDate = dateUtils.parseDateAs(date + " " + time, inputPattern, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        history.setCreation_datetime(dateUtils.convertToUTC(convertedDate));
        // The type tag text_added separates notes from barcode_added and image_added records.
        history.setType("text_added");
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
        // Booleans are written as single bytes, 1 or 0, and read back with == 1.
        dest.writeByte((byte) (isInEditMode ? 1 : 0));
        dest.writeByte((byte) (isUploaded ? 1 : 0));
    }
}
