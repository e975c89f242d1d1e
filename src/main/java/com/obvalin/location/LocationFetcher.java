/*
 * Registers this object with LocationManager for the providers that the priority selects, and
 * passes each fix, tagged with that priority, to the context. connect first tears down any earlier
 * registration, then requests updates on the main looper and posts the newest last-known fix among
 * those providers. destroy drops pending posts and unregisters. The shared connected flag is set
 * once any provider registers and gates delivery, so fixes that arrive after destroy are dropped.
 */
package com.obvalin.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obvalin.appdata.Constants;
import com.obvalin.utility.Log;

/**
 * Hands the platform location providers' fixes to the context, which must implement
 * OnLocationChangedListener. Updates start on construction; destroy stops them and connect
 * starts them again.
 */
public class LocationFetcher implements LocationListener {

    private static final String TAG = LocationFetcher.class.getSimpleName();

    public interface OnLocationChangedListener {
        void onLocationChanged(Location location, int priority);
    }

    private final Context context;
    private final long interval;
    /**
     * One of Constants.LocationPriority: BEST uses GPS and network, BALANCED network, LOW only
     * fixes other apps request.
     */
    private final int priority;
    private final OnLocationChangedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    public LocationFetcher(Context context, long interval, int priority) {
        this.context = context;
        this.interval = interval;
        this.priority = priority;
        // The cast throws ClassCastException here if the context does not implement the interface.
        this.listener = (OnLocationChangedListener) context;
        connect();
    }

    public void connect() {
        // Resetting first lets connect be called repeatedly and cancels a last-known fix that is
        // still queued from an earlier call.
        destroy();
        LocationManager locationManager = getLocationManager();
        Location lastLocation = null;
        for (String provider : getProviders()) {
            try {
                // A minimum distance of 0 means updates are paced only by the interval.
                locationManager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
                // One accepting provider is enough: with BEST, if GPS throws
                // IllegalArgumentException but network registers, connected is still true.
                connected = true;
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps the newest fix by time across providers, e.g. a network fix timed 2000
                // beats a GPS fix timed 1000.
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // A failing provider is logged and skipped; if every provider fails, connected
                // stays false and nothing is ever delivered.
                Log.e(TAG, provider + ": " + e);
            }
        }
        // The last known fix is handed on first, posted so that it never reaches the listener
        // before the constructor has returned.
        if (lastLocation != null) {
            final Location location = lastLocation;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onLocationChanged(location);
                }
            });
        }
    }

    public void destroy() {
        // Clears the queued last-known fix too, so it cannot arrive after destroy.
        handler.removeCallbacksAndMessages(null);
        if (connected) {
            // removeUpdates is called only after a successful registration.
            getLocationManager().removeUpdates(this);
            connected = false;
        }
    }

    private String[] getProviders() {
        switch (priority) {
            case Constants.LocationPriority.BEST:
                return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            case Constants.LocationPriority.BALANCED:
                return new String[]{LocationManager.NETWORK_PROVIDER};
            default:
                return new String[]{LocationManager.PASSIVE_PROVIDER};
        }
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Also drops fixes already in flight when destroy ran.
        if (connected) {
            listener.onLocationChanged(location, priority);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
