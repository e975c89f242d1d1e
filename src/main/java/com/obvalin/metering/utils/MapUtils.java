package com.obvalin.metering.utils;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.appdata.AppManager;
import com.obvalin.location.LocationUtils;
import com.obvalin.plugin.PolylineOperations;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Distance, directions and address helpers for map screens and the path upload.
 */
public class MapUtils {

    /**
     * Directions service that answers routes with an encoded overview_polyline.
     */
    private static final String DIRECTIONS_URL = "https://maps.backend.example/maps/api/directions/json";

    /**
     * Distance in metres on the WGS84 ellipsoid.
     */
    public static double distance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    public static String makeDirectionsURL(LatLng source, LatLng destination) {
        return String.format(Locale.US, "%s?origin=%f,%f&destination=%f,%f&mode=driving", DIRECTIONS_URL,
                source.latitude, source.longitude, destination.latitude, destination.longitude);
    }

    /**
     * Directions polylines carry five decimal places while PolylineOperations divides by 1E6, so
     * each decoded value is turned back into its integer and divided by 1E5.
     */
    public static List<LatLng> decodeDirectionsPolyline(String encodedPath) {
        List<LatLng> points = new ArrayList<>();
        for (LatLng point : PolylineOperations.decode(encodedPath)) {
            points.add(new LatLng(Math.round(point.latitude * 1E6) / 1E5, Math.round(point.longitude * 1E6) / 1E5));
        }
        return points;
    }

    /**
     * Blocking reverse geocode through the platform geocoder of the current screen. When no
     * address is found the coordinates themselves are the address text.
     */
    public static String getGAPIAddress(LatLng latLng) {
        String address = "";
        Activity activity = AppManager.getInstance().getActivity();
        if (activity != null) {
            address = LocationUtils.getAddressFromLatLng(activity, latLng).trim().replace("\n", ", ");
        }
        if (address.isEmpty()) {
            address = String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude);
        }
        return address;
    }
}
