package com.google.android.gms.maps.model;

// Stand-in for a marker put on the map: it keeps the description it was added with.
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
