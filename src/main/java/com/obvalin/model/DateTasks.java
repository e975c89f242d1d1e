/*
 * Holds one date's incomplete, total and completed task counts and carries them between Android
 * components as a Parcelable.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * POJO holding the task counts for a single date
 *
 */

public class DateTasks implements Parcelable {

    private String date;
    private int incomplete_tasks;
    private int total_tasks;
    private int completed_tasks;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The incomplete and total counts are returned as strings built by concatenation, so 3 gives
     * "3", while getCompleted_tasks returns the int.
     */
    public String getIncomplete_tasks() {
        return incomplete_tasks + "";
    }

    public void setIncomplete_tasks(int incomplete_tasks) {
        this.incomplete_tasks = incomplete_tasks;
    }

    public String getTotal_tasks() {
        return total_tasks + "";
    }

    public void setTotal_tasks(int total_tasks) {
        this.total_tasks = total_tasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the date and the three counts in the order writeToParcel writes them, so the two
     * methods must change together.
     */
    protected DateTasks(Parcel in) {
        date = in.readString();
        incomplete_tasks = in.readInt();
        total_tasks = in.readInt();
        completed_tasks = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(date);
        parcel.writeInt(incomplete_tasks);
        parcel.writeInt(total_tasks);
        parcel.writeInt(completed_tasks);
    }

    public static final Parcelable.Creator<DateTasks> CREATOR = new Parcelable.Creator<DateTasks>() {
        @Override
        public DateTasks createFromParcel(Parcel in) {
            return new DateTasks(in);
        }

        @Override
        public DateTasks[] newArray(int size) {
            return new DateTasks[size];
        }
    };

    @Override
    public String toString() {
        return date + ": " + incomplete_tasks + "(" + total_tasks + ")";
    }

    public int getCompleted_tasks() {
        return completed_tasks;
    }

    public void setCompleted_tasks(int completed_tasks) {
        this.completed_tasks = completed_tasks;
    }

    public DateTasks() {
    }
}
