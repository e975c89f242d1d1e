/*
 * Picks the backend the app talks to. The default mode is fixed as APP, and any default other than
 * DEV counts as release, so isRelease is true and the default mode is used; only in non-release
 * builds is the mode name saved in Prefs read back. getCurrentAppMode writes the chosen mode's
 * name to Prefs on every call, keeping the stored name in step with the returned mode. Server URLs
 * come from the enum, except in MANUAL mode, where a separately saved URL is used.
 */
package com.obvalin.appdata;

import android.content.Context;

import com.obvalin.utility.Prefs;

public class Config {

    public static boolean isWhiteLabel = true;
	public static boolean isSignUpAvailable = false;

    public static boolean isRelease() {
        return getDefaultAppMode() != AppMode.DEV;
    }

    private static AppMode getDefaultAppMode() {
        return AppMode.APP;
    }

    public enum AppMode {
        /**
         * Each constant pairs an API base URL with a dashboard server name; BETA and TEMPORARY
         * have empty dashboard names, and MANUAL has an empty URL because its address comes from
         * the "obvalin_app_manual_mode" preference.
         */
        APP("https://api-main.backend.example/", "app"),
        DEV("https://api-dev.backend.example:444/", "dev"),
        TEST("https://api-test.backend.example:5555/", "test"),
        BETA("https://api-beta.backend.example:444/", ""),
        TEMPORARY("https://temp.backend.example:8080/", ""),
        MANUAL("", "manual");

        private final String serverUrl;
        private final String dashboardServer;

        AppMode(String serverUrl, String dashBoardServer) {
            this.serverUrl = serverUrl;
            this.dashboardServer = dashBoardServer;
        }
    }

    public static AppMode getCurrentAppMode(Context context) {
        AppMode appMode;
        if (isRelease()) {
            appMode = getDefaultAppMode();
        } else {
            appMode = getAppMode(context);
        }
        setAppMode(context, appMode.name());
        return appMode;
    }

    public static String getServerUrl(Context context) {
        // Compares the stored name case-insensitively without rewriting it first; if no manual URL
        // was saved, APP's URL is returned.
        if (getCurrentAppModeName(context).equalsIgnoreCase(AppMode.MANUAL.name())) {
            return Prefs.with(context).getString("obvalin_app_manual_mode", getDefaultAppMode().serverUrl);
        } else {
            return getCurrentAppMode(context).serverUrl;
        }
    }

	public static String getDashboardServer(Context context) {
        return getCurrentAppMode(context).dashboardServer;
	}

    public static void setAppMode(Context context, String appMode) {
        Prefs.with(context).save("obvalin_app_mode", appMode);
    }

    public static AppMode getAppMode(Context context) {
        // valueOf needs an exact, case-sensitive constant name and throws IllegalArgumentException
        // for any other stored text.
        return AppMode.valueOf(getCurrentAppModeName(context));
    }

    public static String getCurrentAppModeName(Context context) {
        return Prefs.with(context).getString("obvalin_app_mode", getDefaultAppMode().name());
    }

    /**
     * The fleet id is appended to the query string as given, after choosing the production or test
     * partner address.
     */
    public static String getExternalLink(String fleetId) {
        if (isRelease()) {
            return "https://delivery.partner.example:8024/external_driver_data?fleet_id=" + fleetId;
        } else {
            return "https://test-delivery.partner.example:8023/external_driver_data?fleet_id=" + fleetId;
        }
    }

    public static String getExternalServer(Context context) {
        if (isRelease()) {
            // Release builds let a saved preference override the partner address; other builds
            // always use the fixed test address.
            return Prefs.with(context).getString("obvalin_external_server", "https://delivery.partner.example:8024/");
        } else {
            return "https://test-delivery.partner.example:8023/";
        }
    }
}
