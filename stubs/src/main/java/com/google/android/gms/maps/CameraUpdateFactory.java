package com.google.android.gms.maps;

// Stand-in for the maps library's camera move factory.

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Works before the maps are initialized, unlike the library, which throws until then.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return CameraUpdate.toPosition(cameraPosition);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return CameraUpdate.toTarget(latLng, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return CameraUpdate.toTarget(latLng, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return CameraUpdate.toBounds(bounds, padding);
    }

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return CameraUpdate.scroll(xPixel, yPixel);
    }
}
