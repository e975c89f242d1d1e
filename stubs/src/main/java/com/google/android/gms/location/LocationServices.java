package com.google.android.gms.location;

// Stand-in for the Play services location entry point: the fused provider hands on the platform
// LocationManager's fixes.

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
