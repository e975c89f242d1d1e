/*
 * Availability entry that holds either a status with a layout type or a nested list of further
 * entries, depending on which constructor built it.
 */
package com.obvalin.model.availability;

import java.util.ArrayList;

public class AvailabilityCustomData {

    private int availableStatus;
    private int layoutType;
    /**
     * Starts empty, so the constructors that take only a status leave a non-null empty list.
     */
    private ArrayList<AvailabilityCustomData> availabilityCustomDatas = new ArrayList<>();

    public AvailabilityCustomData() {
    }

    public AvailabilityCustomData(int availableStatus) {
        this.availableStatus = availableStatus;
    }

    public AvailabilityCustomData(int availableStatus, int layoutType) {
        this.availableStatus = availableStatus;
        this.layoutType = layoutType;
    }

    /**
     * Uses the given list as it is, while status and layout type stay 0.
     */
    public AvailabilityCustomData(ArrayList<AvailabilityCustomData> arrayListPerHourStatus) {
        availabilityCustomDatas = arrayListPerHourStatus;
    }

    public int getAvailableStatus() {
        return availableStatus;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public ArrayList<AvailabilityCustomData> getAvailabilityCustomDatas() {
        return availabilityCustomDatas;
    }

    public void setAvailabilityCustomDatas(ArrayList<AvailabilityCustomData> availabilityCustomDatas) {
        this.availabilityCustomDatas = availabilityCustomDatas;
    }
}
