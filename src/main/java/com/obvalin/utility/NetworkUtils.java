/*
 * Static connectivity checks built on ConnectivityManager. They report whether an active network
 * is connected, whether the mobile-data switch is on (read through reflection), and whether a
 * Wi-Fi or mobile connection exists. When a check fails, the defaults differ: isDeviceOnline falls
 * back to false, while isMobileDataEnabled falls back to true.
 */
package com.obvalin.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

public class NetworkUtils {

    public static boolean isDeviceOnline(Context context){
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager;
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // Online means there is an active network that is both available and connected; with
            // no active network the result stays false.
            if ((networkInfo != null && networkInfo.isAvailable()) && networkInfo.isConnected()) {
                connected = true;
            }
        } catch (Exception e) {
            // Any exception is logged and the method reports offline.
            Log.v("Utils: Internet Connectivity", e.toString());
        }
        return connected;
    }

    public static boolean isMobileDataEnabled(Context context){
        // Starts at true, so the method reports mobile data as on whenever the reflective lookup
        // or call fails.
        boolean mobileDataEnabled = true;
        Object connectivityService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) connectivityService;
        try {
            // Looks up getMobileDataEnabled on the manager's runtime class, and setAccessible
            // allows calling it even though it is not public.
            Class<?> c = Class.forName(cm.getClass().getName());
            Method m = c.getDeclaredMethod("getMobileDataEnabled");
            m.setAccessible(true);
            mobileDataEnabled = (Boolean)m.invoke(cm);
        } catch (Exception e) {
            // Private API not accessible
            e.printStackTrace();
        }
        return mobileDataEnabled;
    }

    public static boolean isWiFiEnabled(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This checks whether Wi-Fi is connected, not merely switched on.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    public static boolean isMobileNetworkEnabled(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device with no mobile network info yields false.
        return mWifi != null && mWifi.isConnected();
    }
}
