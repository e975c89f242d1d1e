/*
 * Static helpers that collect device, app-version and session details, mostly stored in Prefs
 * under fixed keys: access and device tokens, the fleet id and a serialized LoginData object.
 * Version lookups ask the package manager for this app's own package and fall back to built-in
 * constants if it is not found. The fugu bundle sits in a static field, so whatever one caller
 * sets is what every later caller reads until it is replaced.
 */
package com.obvalin.appdata;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.obvalin.model.FleetInfo;
import com.obvalin.model.LoginData;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Dependencies {
    public static final int ANDROID = 266;
    public static final int DEFAUTL_UPLOAD_TIME = 30;
    private static final String STORE_VERSION_NAME = "3.3.2";
    private static final int STORE_VERSION = 332;
    private static Bundle fuguBundle;

    public static String getAccessToken(Context context) {
        // Returns an empty string, not null, when no token has been saved; the device token
        // behaves the same.
        return Prefs.with(context).getString("obvalin_access_token", "");
    }

    public static String getDeviceToken(Context context) {
        return Prefs.with(context).getString("obvalin_device_token", "");
    }

    public static String getDeviceName() {
        // Concatenating with "" hands capitaliseWords a String even if MANUFACTURER were null, in
        // which case it would be the text "null".
        return Utils.capitaliseWords("" + Build.MANUFACTURER) + " " + Build.MODEL;
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId(Activity activity) {
        // Without READ_PHONE_STATE a fixed message is returned in place of an id, so callers must
        // not treat every result as a real identifier.
        if (AppManager.getInstance().isPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE)) {
            return ((TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE)).getDeviceId();
        }
        else return "Permission not granted";
    }

    public static long getAppVersionCode(Context context) {
        long versionCode;
        try {
            // The int versionCode is widened to long; if the lookup fails, the built-in
            // STORE_VERSION is used, and the version name falls back to STORE_VERSION_NAME the
            // same way.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = STORE_VERSION;
        }
        return versionCode;
    }

    public static String getAppVersionName(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = STORE_VERSION_NAME;
        }
        return versionName;
    }

    public static String getCountryCode(Context context) {
        // Returns the country's display name in the default locale, not a code: for a US
        // configuration on an English device this gives "United States".
        return context.getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry(Locale.getDefault());
    }

    public static long  getTimeZoneInMinutes() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        // getOffset includes daylight saving at the current instant, and integer division
        // truncates: UTC+5:30 gives 19800000 ms, /1000 = 19800, /60 = 330.
        return tz.getOffset(cal.getTimeInMillis()) / 1000 / 60;
    }

    public static void saveAccessToken(Context context, String accessToken) {
        Prefs.with(context).save("obvalin_access_token", accessToken);
    }

    public static void saveDeviceToken(Context context, String deviceToken) {
        Prefs.with(context).save("obvalin_device_token", deviceToken);
    }

    public static FleetInfo getFleetInfo(Context context) {
        // LoginData is read from Prefs twice, and the first FleetInfo entry is returned, so the
        // stored list must hold at least one entry; a null context or no saved login yields null.
        return context == null || getLoginData(context) == null? null : getLoginData(context).getFleetInfo().get(0);
    }

    public static void saveFleetId(Context context, String fleetId) {
        Prefs.with(context).save("fleet_id", fleetId);
    }

    public static String getFleetId(Context context) {
        // Unlike the tokens, a missing fleet id comes back as null rather than an empty string.
        return Prefs.with(context).getString("fleet_id", null);
    }

    public static void saveLoginData(Context context, LoginData loginData) {
        // Stored under "login_data", the same key getLoginData reads back as a LoginData.
        Prefs.with(context).save("login_data", loginData);
    }

    public static LoginData getLoginData(Context context) {
        return Prefs.with(context).getObject("login_data", LoginData.class);
    }

    public static void setFuguBundle(Bundle bundle) {
        Dependencies.fuguBundle = bundle;
    }

    public static Bundle getFuguBundle() {
        return fuguBundle;
    }
}
