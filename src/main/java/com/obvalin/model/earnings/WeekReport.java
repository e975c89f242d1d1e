package com.obvalin.model.earnings;

/**
 * One bar of the weekly earnings graph: weekday letter, day of month and the day's total.
 */
public class WeekReport {

    private String day;
    private String date;
    private String total;

    public String getDay() {
        return day;
    }

    public String getDate() {
        return date;
    }

    public String getTotal() {
        return total;
    }
}
