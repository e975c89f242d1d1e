package com.obvalin.model.availability;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One day of the availability schedule with its 96 quarter-hour slots. The last three flags are
 * set by the edit screen when the server reports that the schedule rights changed.
 */
public class Day implements Serializable {

    private String date_time;
    private int is_day_blocked;
    private ArrayList<Slot> slots;
    private boolean availableStatusChanged;
    private boolean edit;
    private boolean view;

    public String getDateTime() {
        return date_time;
    }

    public ArrayList<Slot> getSlots() {
        return slots;
    }

    public void setSlots(ArrayList<Slot> slots) {
        this.slots = slots;
    }

    public boolean getIsDayBlocked() {
        return is_day_blocked == 1;
    }

    public void setIsDayBlocked(int isDayBlocked) {
        this.is_day_blocked = isDayBlocked;
    }

    public boolean isAvailableStatusChanged() {
        return availableStatusChanged;
    }

    public void setAvailableStatusChanged(boolean availableStatusChanged) {
        this.availableStatusChanged = availableStatusChanged;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }
}
