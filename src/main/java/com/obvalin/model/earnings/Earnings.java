/*
 * Parcelable holder for a weekly earnings summary: a total string, a list of report rows, a list
 * of task lists and an offset, all read and written through plain getters and setters.
 */
package com.obvalin.model.earnings;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Earnings implements Parcelable {

    private String week_total;
    private List<WeekReport> week_report = null;
    /**
     * Nested list: each inner list is one group of WeekTask entries.
     */
    private List<List<WeekTask>> week_tasks = null;
    private Integer offset;

    /**
     * Reads nothing from the Parcel, so an instance built by CREATOR has every field null.
     */
    protected Earnings(Parcel in) {
    }

    public static final Creator<Earnings> CREATOR = new Creator<Earnings>() {
        @Override
        public Earnings createFromParcel(Parcel in) {
            return new Earnings(in);
        }

        @Override
        public Earnings[] newArray(int size) {
            return new Earnings[size];
        }
    };

    public String getWeek_total() {
        return week_total;
    }

    public void setWeek_total(String week_total) {
        this.week_total = week_total;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public List<WeekReport> getWeek_report() {
        return week_report;
    }

    public void setWeek_report(List<WeekReport> week_report) {
        this.week_report = week_report;
    }

    public List<List<WeekTask>> getWeek_tasks() {
        return week_tasks;
    }

    public void setWeek_tasks(List<List<WeekTask>> week_tasks) {
        this.week_tasks = week_tasks;
    }

    /**
     * Returns 0 because the object holds no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the Parcel constructor that reads nothing; any field added here
     * must be written in the same order that constructor reads it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

}
