package com.google.android.gms.maps.model;

// Stand-in for the maps library's marker image handle: the drawable resource it names.
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
