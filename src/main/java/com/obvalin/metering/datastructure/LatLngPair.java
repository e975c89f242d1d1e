/*
 * Represents one leg of a travelled route as a source point, a destination point and the distance
 * stored with them. Equality lets two legs match when they share a start or an end point, with
 * each coordinate compared through Utils.compareDouble.
 */
package com.obvalin.metering.datastructure;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.metering.utils.Utils;

// Pair of travelled points; deltaDistance is the distance between them
public class LatLngPair {
    public LatLng source;
    public LatLng destination;
    public double deltaDistance;

    public LatLngPair(LatLng src, LatLng dest, double deltaDistance) {
        this.source = src;
        this.destination = dest;
        this.deltaDistance = deltaDistance;
    }

    // Pairs are equal when either their sources or their destinations match
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        // A null argument, an object of another type or a null endpoint makes the cast or the
        // field access throw; the exception is printed and equals returns false.
        try {
            LatLngPair latLngPair = (LatLngPair) o;
            if ((Utils.compareDouble(latLngPair.source.latitude, this.source.latitude) == 0
                    && Utils.compareDouble(latLngPair.source.longitude, this.source.longitude) == 0)
                    || (Utils.compareDouble(latLngPair.destination.latitude, this.destination.latitude) == 0
                    && Utils.compareDouble(latLngPair.destination.longitude, this.destination.longitude) == 0)) {
                isEqual = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEqual;
    }

    @Override
    public String toString() {
        return source + " " + destination + " " + deltaDistance;
    }
}
