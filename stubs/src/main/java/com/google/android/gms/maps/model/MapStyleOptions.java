package com.google.android.gms.maps.model;

// Stand-in for the maps library's style: the plain map view draws no map, so a style holds nothing.

import android.content.Context;

public final class MapStyleOptions {

    private MapStyleOptions() {
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        return new MapStyleOptions();
    }
}
