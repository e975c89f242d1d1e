package com.google.android.gms.maps;

// Stand-in for the maps library's camera move: computes the new camera from the current one and
// the map view's size, on the Web Mercator plane of 256 dp tiles that map zoom levels are built on.

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final CameraPosition position;
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;
    private final float scrollX;
    private final float scrollY;

    private CameraUpdate(CameraPosition position, LatLng target, Float zoom, LatLngBounds bounds, int padding,
                         float scrollX, float scrollY) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    static CameraUpdate toPosition(CameraPosition position) {
        return new CameraUpdate(position, null, null, null, 0, 0, 0);
    }

    static CameraUpdate toTarget(LatLng target, Float zoom) {
        return new CameraUpdate(null, target, zoom, null, 0, 0, 0);
    }

    static CameraUpdate toBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, null, null, bounds, padding, 0, 0);
    }

    static CameraUpdate scroll(float x, float y) {
        return new CameraUpdate(null, null, null, null, 0, x, y);
    }

    /**
     * Width and height are the map view's size in pixels, density its pixels per dp. An unknown
     * size (0) keeps the zoom when fitting bounds.
     */
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (position != null) {
            return position;
        }
        if (target != null) {
            return new CameraPosition(target, zoom != null ? zoom : current.zoom, current.tilt);
        }
        double tile = 256.0 * density;
        if (bounds != null) {
            double west = x(bounds.southwest.longitude), east = x(bounds.northeast.longitude);
            double north = y(bounds.northeast.latitude), south = y(bounds.southwest.latitude);
            LatLng centre = new LatLng(latitude((north + south) / 2), longitude((west + east) / 2));
            float newZoom = current.zoom;
            // An unknown size keeps the zoom, where the library throws IllegalStateException for a
            // bounds move before the map is laid out.
            if (width > 2 * padding && height > 2 * padding) {
                double scale = Math.min((width - 2 * padding) / Math.max((east - west) * tile, 1e-9),
                        (height - 2 * padding) / Math.max((south - north) * tile, 1e-9));
                newZoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
            }
            return new CameraPosition(centre, newZoom, current.tilt);
        }
        double world = tile * Math.pow(2, current.zoom);
        double x = x(current.target.longitude) + scrollX / world;
        double y = Math.max(0, Math.min(1, y(current.target.latitude) + scrollY / world));
        return new CameraPosition(new LatLng(latitude(y), longitude(x)), current.zoom, current.tilt);
    }

    // Plane coordinates in [0, 1]: x grows eastwards, y southwards.
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitude(double x) {
        double longitude = x * 360 - 180;
        return ((longitude + 180) % 360 + 360) % 360 - 180;
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
