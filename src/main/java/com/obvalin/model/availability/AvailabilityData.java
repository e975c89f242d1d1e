package com.obvalin.model.availability;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The agent's availability schedule, one Day per day from today. edit_status 1 lets the agent
 * change it.
 */
public class AvailabilityData implements Serializable {

    private List<Day> days = new ArrayList<>();
    private int edit_status;

    public List<Day> getDays() {
        return days;
    }

    public boolean isEdit() {
        return edit_status == 1;
    }

    public void setEditStatus(int editStatus) {
        this.edit_status = editStatus;
    }
}
