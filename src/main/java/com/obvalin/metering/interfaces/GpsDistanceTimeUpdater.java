/*
 * Callback contract for a listener that is given travelled distance, start time, elapsed time,
 * endpoints and speed, and is asked to draw paths on a map.
 */
package com.obvalin.metering.interfaces;

import android.location.Location;

import com.google.android.gms.maps.model.PolylineOptions;

public interface GpsDistanceTimeUpdater {
    void updateDistanceTime(double distance, long stTime, long timeElapsed, Location startLocation, Location endLocation, double Speed, boolean passedExpectedArrivalTime);

    void drawOldPath();

    void addPathToMap(PolylineOptions mOptions);
}
