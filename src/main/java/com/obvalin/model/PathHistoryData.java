/*
 * Carries a path-history summary: completed tasks, distance in metres as text, elapsed seconds, a
 * distance unit and the recorded path points. Gson fills it through the serialized names.
 * getDistance and getDistanceUnit apply the same unit test, so the number shown and its label
 * agree.
 */
package com.obvalin.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvalin.R;

import java.util.ArrayList;
import java.util.List;

public class PathHistoryData {

    @SerializedName("completed_tasks")
    @Expose
    private Integer completedTasks;

    @Expose
    @SerializedName("distance_in_metres")
    private String distanceInMetres;

    /**
     * 0.000277778 is about 1/3600, turning seconds into hours; 7200 seconds gives about 2.0.
     */
    public float getTimeInHour() {
        return timeInSec * 0.000277778f;
    }

    public void setTimeInSec(Integer timeInSec) {
        this.timeInSec = timeInSec;
    }

    /**
     * The string is parsed with Double.valueOf, so non-numeric text throws NumberFormatException.
     * The result is cut to a whole number, not rounded: "2500" metres in km is 2.5, returned as 2;
     * "5000" metres in miles is about 3.107, returned as 3.
     */
    public int getDistance() {
        // metres to kilometres, or to miles when another unit is set
        double multiConstanceFactor = 0.001;
        if (distanceUnit != null && !distanceUnit.equalsIgnoreCase("KM")) {
            multiConstanceFactor = 0.000621371;
        }
        Double kilometersInDouble = Double.valueOf(distanceInMetres) * multiConstanceFactor;
        return kilometersInDouble.intValue();
    }

    public void setDistanceInMetres(String distanceInMetres) {
        this.distanceInMetres = distanceInMetres;
    }

    @SerializedName("time_in_sec")
    @Expose
    private Integer timeInSec;



    @SerializedName("path_history")
    @Expose
    private List<PathHistory> pathHistory = new ArrayList<>();

    public Integer getCompletedTasks() {
        return completedTasks;
    }

    public void setCompletedTasks(Integer completedTasks) {
        this.completedTasks = completedTasks;
    }

    public List<PathHistory> getPathHistory() {
        return pathHistory;
    }

    public void setPathHistory(List<PathHistory> pathHistory) {
        this.pathHistory = pathHistory;
    }

    /**
     * A null unit counts as kilometres, as does "KM" in any letter case. Every other value selects
     * the miles label.
     */
    public String getDistanceUnit(Context context) {
        String result = context.getString(R.string.km_covered_text);
        if (distanceUnit != null && !distanceUnit.equalsIgnoreCase("KM")) {
            result = context.getString(R.string.miles_covered_text);
        }
        return result;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }


    @Expose
    @SerializedName("distance_in")
    private String distanceUnit;
}
