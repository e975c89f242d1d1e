package com.obvalin.metering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.obvalin.location.LocationReceiver;
import com.obvalin.utility.Prefs;

/**
 * Target of FusedLocationFetcherBackgroundHigh's PendingIntent: each fix goes to LocationReceiver
 * and, while the meter is on, to the GpsDistanceCalculator.
 */
public class FusedLocationReceiverBackgroundHigh extends BroadcastReceiver {

    /**
     * Extra of the fused provider's broadcasts; the platform provider uses
     * LocationManager.KEY_LOCATION_CHANGED.
     */
    private static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = intent.getParcelableExtra(KEY_LOCATION_CHANGED);
        if (location == null) {
            location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        }
        if (location == null) {
            return;
        }
        // LocationReceiver keeps the fix as the current position and in the locations table.
        context.sendBroadcast(new Intent(context, LocationReceiver.class).putExtra(KEY_LOCATION_CHANGED, location));
        // Either store reading "on" counts as on, as in Meter.
        if (DatabaseMM.ON.equalsIgnoreCase(DatabaseMM.getInstance(context).getMetringState())
                || DatabaseMM.ON.equalsIgnoreCase(Prefs.with(context).getString("meteringstate", DatabaseMM.OFF))) {
            MeteringService.gpsInstance(context).onFusedLocationChanged(location);
        }
    }
}
