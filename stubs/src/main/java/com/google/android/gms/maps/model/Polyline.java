package com.google.android.gms.maps.model;

// Stand-in for a line put on the map: it keeps the description it was added with.
public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
