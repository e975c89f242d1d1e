package com.obvalin.mapfiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.obvalin.R;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.location.LocationUtils;

/**
 * Alerts of a map screen that cannot get locations.
 */
public class LocationDialogs {

    /**
     * The location services are missing: the screen closes after the alert.
     */
    public void showGooglePlayErrorAlert(final Activity activity) {
        new AlertDialog.Builder(activity).message(R.string.please_install_google_play_services_text).button(R.string.ok_text)
                .listener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpack) {
                        activity.finish();
                    }
                }).build().show();
    }

    /**
     * Shown only when neither GPS nor network location is on; leads to the location settings.
     */
    public void showLocationSettingsAlert(final Activity activity) {
        if (LocationUtils.isGPSEnabled(activity) || LocationUtils.isNetworkEnabled(activity)) {
            return;
        }
        new AlertDialog.Builder(activity).message(R.string.gps_disabled_text).button(R.string.go_to_settings_text)
                .listener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpack) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).build().show();
    }
}
