package com.obvalin.model.availability;

import java.io.Serializable;

/**
 * One quarter hour of a day. availableStatus is a Constants.AvailableStatus code (0 available,
 * 1 unavailable, 2 busy; 4 and 5 while toggled on the edit screen).
 */
public class Slot implements Serializable {

    private String slot_timming;
    private int available_status;

    public String getSlotTimming() {
        return slot_timming;
    }

    public int getAvailableStatus() {
        return available_status;
    }

    public void setAvailableStatus(int availableStatus) {
        this.available_status = availableStatus;
    }
}
