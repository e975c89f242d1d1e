package com.google.android.gms.location;

// Stand-in for the fused location provider: it asks the platform LocationManager for GPS and
// network fixes and sends each fix to the caller's PendingIntent in the extra the fused provider
// uses, "com.google.android.location.LOCATION".

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    private final Map<PendingIntent, LocationListener> requests = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * A new request with the same PendingIntent replaces the earlier one. Throws SecurityException
     * without a location permission, as the platform does.
     */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    final PendingIntent callbackIntent) {
        // The client need not be connected, where the library throws IllegalStateException for a
        // client not yet connected; and nothing is returned, where the library returns a
        // PendingResult.
        final Context context = client.getContext().getApplicationContext();
        removeLocationUpdates(client, callbackIntent);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent fix = new Intent();
                fix.putExtra(KEY_LOCATION_CHANGED, location);
                try {
                    callbackIntent.send(context, 0, fix);
                } catch (PendingIntent.CanceledException e) {
                    removeUpdates(context, callbackIntent);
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
        };
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener,
                        Looper.getMainLooper());
            }
        }
        requests.put(callbackIntent, listener);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        removeUpdates(client.getContext().getApplicationContext(), callbackIntent);
    }

    private synchronized void removeUpdates(Context context, PendingIntent callbackIntent) {
        LocationListener listener = requests.remove(callbackIntent);
        if (listener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        }
    }
}
