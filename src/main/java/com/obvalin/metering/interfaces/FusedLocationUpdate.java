/*
 * Callback through which an implementer receives each changed Location.
 */
package com.obvalin.metering.interfaces;

import android.location.Location;

public interface FusedLocationUpdate {
    void onFusedLocationChanged(Location mLocation);
}
