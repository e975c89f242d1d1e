/*
 * Holds one task row and carries it through a Parcel: id, type text, status code, time, date,
 * total, distance and duration, all as text, plus the list-only linkedStatus. getTaskStatus passes
 * the status text through Utils.toInt and looks the result up with
 * Constants.TaskStatus.getTaskStatusByValue. getTaskStatusDescription then reads that status's
 * passiveResourceId.
 */
package com.obvalin.model.earnings;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.appdata.Constants;
import com.obvalin.utility.Utils;

/**
 * A task in the weekly earnings list, with what it earned. job_type is display text; job_status
 * is a Constants.TaskStatus value. linkedStatus is set by the list, not sent by the server.
 */
public class WeekTask implements Parcelable {

    public static final Creator<WeekTask> CREATOR = new Creator<WeekTask>() {
        @Override
        public WeekTask createFromParcel(Parcel in) {
            return new WeekTask(in);
        }

        @Override
        public WeekTask[] newArray(int size) {
            return new WeekTask[size];
        }
    };

    private String job_id;
    private String job_type;
    private String job_status;
    private String time;
    private String date;
    private String total;
    private String distance;
    private String duration;
    /**
     * transient keeps this field out of Gson by default. The Parcel methods still write and read
     * it, so its value survives being parcelled.
     */
    private transient int linkedStatus;

    protected WeekTask(Parcel in) {
        job_id = in.readString();
        job_type = in.readString();
        job_status = in.readString();
        time = in.readString();
        date = in.readString();
        total = in.readString();
        distance = in.readString();
        duration = in.readString();
        // The int comes last in both Parcel methods. Reading it before the strings would misalign
        // every value.
        linkedStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(job_id);
        dest.writeString(job_type);
        dest.writeString(job_status);
        dest.writeString(time);
        dest.writeString(date);
        dest.writeString(total);
        dest.writeString(distance);
        dest.writeString(duration);
        dest.writeInt(linkedStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getJob_id() {
        return job_id;
    }

    public String getJob_type() {
        return job_type;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getTotal() {
        return total;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public Constants.TaskStatus getTaskStatus() {
        return Constants.TaskStatus.getTaskStatusByValue(Utils.toInt(job_status));
    }

    /**
     * Calls getTaskStatus on each use and returns the mapped status's int passiveResourceId, not
     * text.
     */
    public int getTaskStatusDescription() {
        return getTaskStatus().passiveResourceId;
    }

    public int getLinkedStatus() {
        return linkedStatus;
    }

    /**
     * linkedStatus stays 0 until the list sets it here.
     */
    public void setLinkedLineStatus(int linkedStatus) {
        this.linkedStatus = linkedStatus;
    }
}
