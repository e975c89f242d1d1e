/*
 * Plain holder that copies eighteen constructor values into public fields, building sLatLng and
 * dLatLng from the two coordinate pairs.
 */
package com.obvalin.metering.datastructure;

import com.google.android.gms.maps.model.LatLng;

/**
 * One row of DatabaseMM's table_current_path: a path segment from sLatLng to dLatLng with the
 * readings taken at its source point.
 */
public class CurrentPathItem {
    public long id;
    public long parentId;
    public LatLng sLatLng;
    public LatLng dLatLng;
    /**
     * In metres: GpsDistanceCalculator stores the Location.distanceBetween result here.
     */
    public double displacement;
    public int sectionIncomplete;
    public int googlePath;
    public int acknowledged;
    /**
     * Time in ms of the source fix, as written by GpsDistanceCalculator.
     */
    public long colTimestamp;
    /**
     * colIsMock, colIsHighAccuracy (GPS on) and colInternetAvailable are written by
     * GpsDistanceCalculator as 1 or 0.
     */
    public int colIsMock;
    public double colAccuracy;
    public int colIsHighAccuracy;
    public double colSpeed;
    public double colAltitude;
    public int colInternetAvailable;
    public int colBatteryLevels;

    public CurrentPathItem(long id, long parentId, double slat, double slng, double dlat, double dlng, double displacement,
                           int sectionIncomplete, int googlePath, int acknowledged, long timestamp, int isMock, double accuracy,
                           int isHighAccuracy, double speed, double altitude, int isInternetAvailable, int batteryLevel) {
        this.id = id;
        this.parentId = parentId;
        // LatLng clamps latitude to the range -90 to 90 and wraps longitude into the range -180 to
        // 180, so stored values may differ from the raw ones.
        this.sLatLng = new LatLng(slat, slng);
        this.dLatLng = new LatLng(dlat, dlng);
        this.displacement = displacement;
        this.sectionIncomplete = sectionIncomplete;
        this.googlePath = googlePath;
        this.acknowledged = acknowledged;
        this.colTimestamp = timestamp;
        this.colIsMock = isMock;
        this.colAccuracy = accuracy;
        this.colIsHighAccuracy = isHighAccuracy;
        this.colSpeed = speed;
        this.colAltitude = altitude;
        this.colInternetAvailable = isInternetAvailable;
        this.colBatteryLevels = batteryLevel;
    }
}
