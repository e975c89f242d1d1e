/*
 * Keeps the device's latest position in the static LATITUDE and LONGITUDE fields and in
 * preferences, and offers helpers to read it back, detect mock fixes, query providers and
 * reverse-geocode. Each coordinate is stored as the raw 64-bit pattern of its double and rebuilt
 * with longBitsToDouble, so an unsaved value reads back as 0.0. There are two pairs of keys:
 * "obvalin_*" is written by saveLocation, which skips mock fixes, and read by init,
 * getLastLocation and getLastLatLng; "good_*" is written by saveGoodLocation and read by
 * getLastGoodLocation. The static fields reflect the saved values only after init or saveLocation
 * has run.
 */
package com.obvalin.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Config;
import com.obvalin.appdata.Constants;
import com.obvalin.utility.Log;
import com.obvalin.utility.Prefs;

import java.util.List;
import java.util.Locale;

/**
 * Utility class for location services
 */

public class LocationUtils {

    /**
     * Shared across the process; 0 until init or saveLocation sets them.
     */
    public static double LATITUDE = 0, LONGITUDE = 0;

    /**
     * Returns the cached latitude only in foreground mode and an empty string in any other mode;
     * getLONGITUDE works the same way.
     */
    public static String getLATITUDE(Context context) {

        if (AppManager.getInstance().getLocationMode(context) == Constants.LocationMode.FOREGROUND_MODE) {
            return Double.toString(LATITUDE);
        } else {
            return "";
        }
    }

    public static String getLONGITUDE(Context context) {
        if (AppManager.getInstance().getLocationMode(context) == Constants.LocationMode.FOREGROUND_MODE) {
            return Double.toString(LONGITUDE);
        } else {
            return "";
        }
    }

    /**
     * Loads the saved bits into the static fields. If reading throws, the keys are removed and
     * init runs again, so the defaults are read.
     */
    public static void init(Context context) {
        try {
            long lat = Prefs.with(context).getLong("obvalin_latitude", 0);
            long lng = Prefs.with(context).getLong("obvalin_longitude", 0);
            LATITUDE = Double.longBitsToDouble(lat);
            LONGITUDE = Double.longBitsToDouble(lng);
        } catch (Exception e) {
            Prefs.with(context).remove("obvalin_latitude");
            Prefs.with(context).remove("obvalin_longitude");
            init(context);
        }

    }

    public static void saveLocation(Context context, Location location) {
        // A mock fix updates neither the fields nor the preferences, so the last non-mock position
        // is kept.
        if (location != null && !isMockLocation(context,location)) {
            LATITUDE = location.getLatitude();
            LONGITUDE = location.getLongitude();
            // Saving the raw long bits keeps the full double precision.
            Prefs.with(context).save("obvalin_latitude", Double.doubleToRawLongBits(LATITUDE));
            Prefs.with(context).save("obvalin_longitude", Double.doubleToRawLongBits(LONGITUDE));
        }
    }

    /**
     * Unlike saveLocation, this does no mock check and leaves the static fields unchanged.
     */
    public static void saveGoodLocation(Context context, Location location) {
        if (location != null) {
            Prefs.with(context).save("good_latitude", Double.doubleToRawLongBits(location.getLatitude()));
            Prefs.with(context).save("good_longitude", Double.doubleToRawLongBits(location.getLongitude()));
        }
    }

    public static Location getLastGoodLocation(Context context) {
        long lat = Prefs.with(context).getLong("good_latitude", 0);
        long lng = Prefs.with(context).getLong("good_longitude", 0);
        // With nothing saved, both bit patterns are 0, giving a location at 0.0, 0.0.
        double lati = Double.longBitsToDouble(lat);
        double longi = Double.longBitsToDouble(lng);
        Location loc = new Location("LAST_LOCATION");
        loc.setLatitude(lati);
        loc.setLongitude(longi);
        return loc;
    }

    /**
     * Checking mock location
     *
     * @param mContext Application context instance
     * @return true when mock location is enabled else return false
     */
    public static boolean isMockLocation(Context mContext,Location location){
        boolean isMock=false;
        // Detection runs only in release builds; other builds always report false.
        if(Config.isRelease()) {
            try {
                // From API 23 the Location itself is asked. Older versions read the
                // ALLOW_MOCK_LOCATION secure setting and treat any value other than "0" as mock.
                if (Build.VERSION.SDK_INT >= 23) {
                    isMock = location
                            .isFromMockProvider();
                } else {
                    isMock = !Settings.Secure.getString(
                            mContext.getContentResolver(),
                            Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
                }
            } catch (Exception e) {
                // Any exception here, for example a null location, leaves the result false.
                e.printStackTrace();
            }

        }else {
            isMock=false;
        }
        return isMock;
    }

    //Method to check whether the particular Location provider is enabled in the phone or not
    private static boolean isProviderEnabled(Context context, String provider) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isProviderEnabled = false;
        try {
            // A provider that is missing or throws counts as disabled.
            isProviderEnabled = lm.isProviderEnabled(provider);
        } catch (Exception ex) {
        }
        return isProviderEnabled;
    }

    public static boolean isGPSEnabled(Context context) {
        return isProviderEnabled(context, LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkEnabled(Context context) {
        return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Same stored values as getLastLatLng, but wrapped in a Location whose provider name is
     * "LAST_LOCATION".
     */
    public static Location getLastLocation(Context context) {
        long lat = Prefs.with(context).getLong("obvalin_latitude", 0);
        long lng = Prefs.with(context).getLong("obvalin_longitude", 0);
        double lati = Double.longBitsToDouble(lat);
        double longi = Double.longBitsToDouble(lng);
        Location loc = new Location("LAST_LOCATION");
        loc.setLatitude(lati);
        loc.setLongitude(longi);
        return loc;

    }

    public static Location toLocation(double latitude, double longitude) {
        Location loc = new Location("Location");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return loc;
    }

    public static Location toLocation(LatLng locationLatLng) {
        // A null input gives null instead of throwing.
        return locationLatLng == null ? null : toLocation(locationLatLng.latitude, locationLatLng.longitude);
    }

    public static LatLng getLastLatLng(Context context) {
        long lat = Prefs.with(context).getLong("obvalin_latitude", 0);
        long lng = Prefs.with(context).getLong("obvalin_longitude", 0);
        double lati = Double.longBitsToDouble(lat);
        double longi = Double.longBitsToDouble(lng);
        return new LatLng(lati, longi);
    }

    /**
     * Get formatted addrees from given latitude and longitude.
     *
     * @param context
     * @param locationLatLng
     * @return address
     */
    public static String getAddressFromLatLng(Context context, LatLng locationLatLng) {
        String strAdd = "";
        // getFromLocation blocks until the lookup returns, and at most one address is requested.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(locationLatLng.latitude, locationLatLng.longitude, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // getMaxAddressLineIndex() is the index of the last line, so it is inclusive
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    // Each line gets a trailing newline, so two address lines give
                    // "line0\nline1\n".
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
                Log.i("Address", "==" + strAdd);
            } else {
                Log.i("Else", "==" + strAdd);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Exception", "==" + strAdd);
        }
        // The result is the empty string when the lookup returns null or throws.
        return strAdd;
    }

}
