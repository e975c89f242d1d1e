package com.obvalin.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place with unassigned tasks, as sent by /fetch_unassigned_tasks.
 */
public class HighDemandModel {

    private double latitude;
    private double longitude;

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
