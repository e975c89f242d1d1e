package com.obvalin.metering;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.obvalin.appdata.AppManager;
import com.obvalin.location.LocationUtils;
import com.obvalin.metering.interfaces.FusedLocationUpdate;
import com.obvalin.utility.Log;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

/**
 * Turns the fused fixes of a running meter into path segments (DatabaseMM table_current_path) and
 * keeps the ride totals. Totals, the last fix time and the last point are saved in prefs, so a
 * restarted service continues the same path.
 */
public class GpsDistanceCalculator implements FusedLocationUpdate {

    private static final String TAG = GpsDistanceCalculator.class.getSimpleName();
    private static final String TOTAL_DISTANCE = com.obvalin.appdata.Constants.Distance.TOTAL_DISTANCE_COVERED;
    private static final String TOTAL_HAVERSINE_DISTANCE = "total_haversine_distance";
    private static final String LAST_LOCATION_TIME = "last_location_time";
    private static final String TRACKING = "tracking";
    private static final double EARTH_RADIUS = 6371009;

    private static GpsDistanceCalculator instance;

    private Context context;
    private FusedLocationFetcherBackgroundHigh locationFetcher;
    private double totalDistance;
    private double totalHaversineDistance;
    private long lastLocationTime;
    private Location lastLocation;

    private GpsDistanceCalculator(Context context, double totalDistance, long lastLocationTime, double totalHaversineDistance) {
        this.context = context.getApplicationContext();
        this.totalDistance = totalDistance;
        this.lastLocationTime = lastLocationTime;
        this.totalHaversineDistance = totalHaversineDistance;
        this.lastLocation = getLastSavedLocation(this.context);
    }

    /**
     * The totals only seed the first instance of the process; later calls return that instance.
     */
    public static synchronized GpsDistanceCalculator getInstance(Context context, double totalDistance, long lastLocationTime,
                                                                 double totalHaversineDistance) {
        if (instance == null) {
            instance = new GpsDistanceCalculator(context, totalDistance, lastLocationTime, totalHaversineDistance);
        }
        return instance;
    }

    public static double getTotalDistanceFromSP(Context context) {
        return Double.longBitsToDouble(Prefs.with(context).getLong(TOTAL_DISTANCE, 0));
    }

    public static long getLastLocationTimeFromSP(Context context) {
        return Prefs.with(context).getLong(LAST_LOCATION_TIME, 0);
    }

    public static double getTotalHaversineDistanceFromSP(Context context) {
        return Double.longBitsToDouble(Prefs.with(context).getLong(TOTAL_HAVERSINE_DISTANCE, 0));
    }

    /**
     * Number of path segments recorded in the current ride.
     */
    public static void saveTrackingToSP(Context context, int tracking) {
        Prefs.with(context).save(TRACKING, tracking);
    }

    private static int getTrackingFromSP(Context context) {
        return Prefs.with(context).getInt(TRACKING, 0);
    }

    /**
     * Null when no point was saved, e.g. at the start of a ride.
     */
    private static Location getLastSavedLocation(Context context) {
        if (getLastLocationTimeFromSP(context) == 0) {
            return null;
        }
        Location location = LocationUtils.toLocation(
                Double.longBitsToDouble(Prefs.with(context).getLong(Constants.LAST_SAVED_LATITUDE, 0)),
                Double.longBitsToDouble(Prefs.with(context).getLong(Constants.LAST_SAVED_LONGITUDE, 0)));
        location.setTime(getLastLocationTimeFromSP(context));
        return location;
    }

    /**
     * (Re)starts fused updates at the refresh interval of the current location mode.
     */
    public void start() {
        Log.e(TAG, "start");
        if (locationFetcher != null) {
            locationFetcher.destroy();
        }
        long interval = AppManager.getInstance().getLocationMode(context).getLocationRefreshFrequency() * 1000L;
        locationFetcher = new FusedLocationFetcherBackgroundHigh(context, interval);
        locationFetcher.connect();
    }

    /**
     * Stops the updates and ends the ride: totals and the last point are cleared.
     */
    public void stop() {
        Log.e(TAG, "stop");
        if (locationFetcher != null) {
            locationFetcher.destroy();
            locationFetcher = null;
        }
        totalDistance = 0;
        totalHaversineDistance = 0;
        lastLocationTime = 0;
        lastLocation = null;
        saveState();
    }

    public void saveState() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(TOTAL_DISTANCE, Double.doubleToRawLongBits(totalDistance))
                .putLong(TOTAL_HAVERSINE_DISTANCE, Double.doubleToRawLongBits(totalHaversineDistance))
                .putLong(LAST_LOCATION_TIME, lastLocationTime);
        if (lastLocation != null) {
            editor.putLong(Constants.LAST_SAVED_LATITUDE, Double.doubleToRawLongBits(lastLocation.getLatitude()))
                    .putLong(Constants.LAST_SAVED_LONGITUDE, Double.doubleToRawLongBits(lastLocation.getLongitude()));
        } else {
            editor.remove(Constants.LAST_SAVED_LATITUDE).remove(Constants.LAST_SAVED_LONGITUDE);
        }
        editor.apply();
    }

    /**
     * Each new fix closes a segment from the previous fix, stored with the readings of its source
     * point (the point the upload sends). The first fix of a ride only becomes that source. Fixes
     * at 0,0 and fixes not newer than the last one are ignored.
     */
    @Override
    public synchronized void onFusedLocationChanged(Location location) {
        if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
            return;
        }
        long time = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        if (time <= lastLocationTime) {
            return;
        }
        if (lastLocation != null) {
            float[] results = new float[1];
            Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                    location.getLatitude(), location.getLongitude(), results);
            double displacement = results[0];
            totalDistance += displacement;
            totalHaversineDistance += haversine(lastLocation.getLatitude(), lastLocation.getLongitude(),
                    location.getLatitude(), location.getLongitude());
            DatabaseMM.getInstance(context).insertCurrentPathItem(-1, lastLocation.getLatitude(), lastLocation.getLongitude(),
                    location.getLatitude(), location.getLongitude(), displacement, 0, 0, lastLocationTime,
                    LocationUtils.isMockLocation(context, lastLocation) ? 1 : 0, lastLocation.getAccuracy(),
                    LocationUtils.isGPSEnabled(context) ? 1 : 0, lastLocation.getSpeed(), lastLocation.getAltitude(),
                    NetworkUtils.isDeviceOnline(context) ? 1 : 0, Utils.getBatteryLevel(context));
            saveTrackingToSP(context, getTrackingFromSP(context) + 1);
        }
        lastLocation = new Location(location);
        lastLocation.setTime(time);
        lastLocationTime = time;
        saveState();
    }

    /**
     * Great-circle distance in metres.
     */
    private static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }
}
