/*
 * Immutable pair of a date string and a flag saying whether that day is blocked, both fixed at
 * construction.
 */
package com.obvalin.model.availability;

public class DateData {
    private String date;
    private boolean isDayBlocked;

    public DateData(String date, boolean isDayBlocked) {
        this.date = date;
        this.isDayBlocked = isDayBlocked;
    }

    public String getDate() {
        return date;
    }

    public boolean isDayBlocked() {
        return isDayBlocked;
    }

}
