/*
 * Groups the tasks scheduled for one date. The object crosses Android components as a Parcelable,
 * writing the date and then the task list, with the Parcel constructor reading them in that
 * sequence. The Builder offers a second path, setting both fields on a no-argument instance
 * without a parcel. toString dumps the object and its tasks as JSON through Gson.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

public class UpcomingJobs implements Parcelable {
    private String date;

    /**
     * The date is read before the list to match writeToParcel. An empty list is made first because
     * readTypedList fills an existing list.
     */
    public UpcomingJobs(Parcel in) {
        date = in.readString();
        upcoming_jobs = new ArrayList<>();
        in.readTypedList(upcoming_jobs, Task.CREATOR);
    }

    public static Creator<UpcomingJobs> CREATOR = new Creator<UpcomingJobs>() {
        @Override
        public UpcomingJobs createFromParcel(Parcel in) {
            return new UpcomingJobs(in);
        }

        @Override
        public UpcomingJobs[] newArray(int size) {
            return new UpcomingJobs[size];
        }
    };

    /**
     * Leaves both fields null; the Builder relies on this constructor and assigns the fields
     * directly.
     */
    public UpcomingJobs() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<Task> getUpcoming_jobs() {
        return upcoming_jobs;
    }

    public void setUpcoming_jobs(ArrayList<Task> upcoming_jobs) {
        this.upcoming_jobs = upcoming_jobs;
    }

    private ArrayList<Task> upcoming_jobs;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(UpcomingJobs.this);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeTypedList(upcoming_jobs);
    }

    /**
     * Each setter returns the same builder, so calls chain as new
     * Builder().date(d).jobs(list).build(). Fields not set stay null in the built object.
     */
    public static class Builder {
        private String date;
        private ArrayList<Task> upcoming_jobs;

        public Builder date(String date) {
            this.date = date;
            return Builder.this;
        }

        public Builder jobs(ArrayList<Task> jobs) {
            this.upcoming_jobs = jobs;
            return Builder.this;
        }

        /**
         * The list is assigned by reference, so the built object shares it with whoever passed it
         * to jobs.
         */
        public UpcomingJobs build() {
            UpcomingJobs upcomingJobs = new UpcomingJobs();
            upcomingJobs.date = date;
            upcomingJobs.upcoming_jobs = upcoming_jobs;
            return upcomingJobs;
        }
    }
}
