/*
 * Requests high-accuracy fused location updates and has them delivered as broadcasts to
 * FusedLocationReceiverBackgroundHigh through a PendingIntent, at the interval given to the
 * constructor. connect first tears down any previous client. It then builds and connects a new
 * Google API client, but only when Play services is available and GPS or network location is on.
 * The connection result arrives asynchronously: onConnected starts the updates, and destroy
 * removes them and disconnects. The client and pending intent fields are shared by these
 * callbacks, so updates are only ever requested after a successful connection.
 */
package com.obvalin.metering;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.obvalin.utility.Log;

public class FusedLocationFetcherBackgroundHigh implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = FusedLocationFetcherBackgroundHigh.class.getSimpleName();
    private Context context;
    private GoogleApiClient googleApiClient;
    private PendingIntent locationIntent;
    /**
     * Request code of the update broadcast; reusing it with the same intent lets
     * FLAG_UPDATE_CURRENT return the existing PendingIntent instead of making a second one.
     */
    private static final int LOCATION_PI_ID = 6981;
    private LocationRequest locationrequest;
    private long requestInterval;

    public FusedLocationFetcherBackgroundHigh(Context context, long requestInterval) {
        this.context = context;
        this.requestInterval = requestInterval;
        com.obvalin.utility.Log.e(TAG, "FusedLocationFetcherBackgroundHigh: requestInterval = "+requestInterval);
    }

    public boolean isConnected() {
        com.obvalin.utility.Log.e(TAG, "isConnected");
        if (googleApiClient != null) {
            return googleApiClient.isConnected();
        }
        return false;
    }

    /**
     * Either provider being on is enough. An exception from the settings lookup yields false,
     * which makes connect skip building a client.
     */
    public boolean isLocationEnabled(Context context) {
        com.obvalin.utility.Log.e(TAG, "isLocationEnabled");
        try {
            ContentResolver contentResolver = context.getContentResolver();
            boolean gpsStatus = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.GPS_PROVIDER);
            boolean netStatus = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.NETWORK_PROVIDER);
            return gpsStatus || netStatus;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void connect() {
        com.obvalin.utility.Log.e(TAG, "connect");
        // Runs first so that replacing the googleApiClient field does not leave an older client
        // connected with its updates still registered.
        destroy();
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // When this fails, nothing is built, the old disconnected client stays in the field, and
        // isConnected reports false.
        if (resp == ConnectionResult.SUCCESS && isLocationEnabled(context)) {
            buildGoogleApiClient(context);
        }
    }

    public void destroy() {
        com.obvalin.utility.Log.e(TAG, "destroy");
        try {
            if (googleApiClient != null) {
                if (googleApiClient.isConnected()) {
                    // Updates are removed only on a connected client, and the pending intent is
                    // cancelled so no further broadcasts reach the receiver from it.
                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationIntent);
                    locationIntent.cancel();
                    googleApiClient.disconnect();
                } else if (googleApiClient.isConnecting()) {
                    // A client still connecting has no updates registered yet, so it is only
                    // disconnected.
                    googleApiClient.disconnect();
                }
            }
        } catch (Exception e) {
            Log.e("e", "=" + e.toString());
        }
    }

    protected void createLocationRequest(long interval) {
        com.obvalin.utility.Log.e(TAG, "createLocationRequest >>>> "+interval);
        locationrequest = new LocationRequest();
        locationrequest.setInterval(interval);
        // Integer halving, so an interval of 10000 ms allows updates no faster than every 5000 ms,
        // and an odd 999 ms gives 499 ms.
        locationrequest.setFastestInterval(interval/2);
        locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected synchronized void buildGoogleApiClient(Context context) {
        com.obvalin.utility.Log.e(TAG, "buildGoogleApiClient");
        // Registers this object for both callback interfaces; connect returns at once and the
        // outcome comes through onConnected or onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    protected void startLocationUpdates(long interval) {
        com.obvalin.utility.Log.e(TAG, "startLocationUpdates");
        createLocationRequest(interval);
        Intent intent = new Intent(context, FusedLocationReceiverBackgroundHigh.class);
        locationIntent = PendingIntent.getBroadcast(context, LOCATION_PI_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Either fine or coarse permission suffices. With neither, the request is built but never
        // sent, and nothing reports this.
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            com.obvalin.utility.Log.e(TAG, "locationIntent >>>>>> "+locationIntent);
            // The request is sent only while the client is connected.
            if (googleApiClient != null && googleApiClient.isConnected())
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                        locationrequest, locationIntent);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        com.obvalin.utility.Log.e(TAG, "onConnectionFailed");
        // Suspension, and a failure without a resolution, rebuild the client at once, with no
        // delay or retry limit. A failure that needs a resolution only tears the client down.
        // The destroy inside connect then finds no connected client.
        destroy();
        if (!result.hasResolution()) {
            connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        com.obvalin.utility.Log.e(TAG, "onConnected >>>>>> "+requestInterval);
        // The constructor interval is reused on every reconnect, so each new client asks for the
        // same rate.
        startLocationUpdates(requestInterval);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        com.obvalin.utility.Log.e(TAG, "onConnectionSuspended");
        destroy();
        connect();
    }
}
