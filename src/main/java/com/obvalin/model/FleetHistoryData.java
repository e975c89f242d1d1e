package com.obvalin.model;

/**
 * One day of the history list: its date (yyyy-MM-dd), the date as shown and its task count.
 */
public class FleetHistoryData {

    private String date;
    private String formattedDate;
    private String totalTasks;

    public FleetHistoryData(String date, String formattedDate, String totalTasks) {
        this.date = date;
        this.formattedDate = formattedDate;
        this.totalTasks = totalTasks;
    }

    public String getDate() {
        return date;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public String getTotalTasks() {
        return totalTasks;
    }
}
