/*
 * Decodes an encoded polyline string into LatLng points in the Google encoded-polyline varint
 * style. Each point is stored as latitude and longitude deltas that are summed up, then scaled
 * down by 1E6. An empty string gives an empty list.
 */
package com.obvalin.plugin;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOperations {

    public static List<LatLng> decode(final String encodedPath) {
        int len = encodedPath.length();
        final List<LatLng> path = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int result = 0;
            int shift = 0;
            int b;
            do {
                // Each character minus 63 carries five data bits, placed from the low bits up; a
                // value of 0x20 or more means another chunk follows. A string that ends mid-value
                // makes charAt throw.
                b = encodedPath.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit is the sign: result 4 decodes to 2, and result 3 decodes to ~1 = -2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                b = encodedPath.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // lat and lng are running sums, so a total of 38500000 becomes 38.5 degrees.
            final LatLng pLatLng = new LatLng(lat / 1E6d, lng / 1E6d);
            path.add(pLatLng);
        }
        return path;
    }
}
