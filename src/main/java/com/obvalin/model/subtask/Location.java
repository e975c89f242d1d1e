package com.obvalin.model.subtask;

import com.google.android.gms.maps.model.LatLng;

/**
 * Value of a "location" table cell, stored as JSON text: an address and its coordinates.
 */
public class Location {

    private String add;
    private double lat;
    private double lng;

    public String getAdd() {
        return add;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
