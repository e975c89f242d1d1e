/*
 * Handles location broadcasts. onReceive takes the Location from the intent extras, falls back to
 * the last stored coordinates when the extra is missing, and passes it to resolveAction. That
 * method updates the cached position through LocationUtils.saveLocation, then stores an
 * AppLocation tagged with the mock, GPS, connectivity and battery state through
 * LocationOperations. The context field is set in onReceive before any helper reads it.
 */
package com.obvalin.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.obvalin.appdata.AppManager;
import com.obvalin.database.LocationOperations;
import com.obvalin.model.AppLocation;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

/**
 * Location receiver
 */
public class LocationReceiver extends BroadcastReceiver {

    private final String TAG = "LocationReceiver";
    /**
     * Not read or written by the methods in this file.
     */
    private boolean isInProgress;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Location location = (Location) intent.getExtras().get("com.google.android.location.LOCATION");
        Log.e(TAG, "Received a Location BroadCast: " + location);
        if (location == null) {
            // The fallback is rebuilt from saved preference bits, so it is 0.0, 0.0 when no
            // location has been stored yet.
            location = LocationUtils.getLastLocation(context);
        }
        resolveAction(location);
    }

    private void resolveAction(Location location) {
        // Mock fixes are skipped by saveLocation but still recorded below with their mock flag
        // set.
        LocationUtils.saveLocation(context, location);

        AppLocation appLocation = new AppLocation(location);
        appLocation.setIsMock(LocationUtils.isMockLocation(context,location));
        appLocation.setIsHighAccuracy(LocationUtils.isGPSEnabled(context));
        appLocation.setIsInternetAvailable(NetworkUtils.isDeviceOnline(context));
        appLocation.setBatteryLevel(Utils.getBatteryLevel(context));
        new LocationOperations(context).saveLocation(appLocation);

        long currentTimeStamp = System.currentTimeMillis();
        // The saved timestamp defaults to 0 when it has never been written, which makes the
        // difference larger than 30 s.
        long diffTimeStamp = currentTimeStamp - getLastTimeStamp();
        // Integer division: a 29999 ms gap counts as 29 s and fails this test.
        if (diffTimeStamp / 1000 >= 30) {

        }
    }

    private void setTimeStamp() {
        Prefs.with(context).save("last_location_update_timestamp", System.currentTimeMillis());
    }

    private long getLastTimeStamp() {
        return Prefs.with(context).getLong("last_location_update_timestamp", 0);
    }

    private void stopLocationUpdateService() {
        AppManager.getInstance().stopFleetTracker(context);
    }
}
