package com.obvalin.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.obvalin.R;
import com.obvalin.dialog.AlertDialog;

/**
 * Asks the user to turn on GPS. The answer comes back to the activity's onActivityResult with
 * request code 502.
 */
public class LocationAccess {

    public static final int REQUEST_LOCATION_SETTINGS = 502;

    public static void showImproveAccuracyDialog(final Activity activity) {
        if (LocationUtils.isGPSEnabled(activity)) {
            // GPS is on already, e.g. turned on in the settings screen, which itself always
            // answers RESULT_CANCELED: report the request as resolved.
            try {
                activity.createPendingResult(REQUEST_LOCATION_SETTINGS, new Intent(),
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE).send(Activity.RESULT_OK);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        new AlertDialog.Builder(activity).message(R.string.gps_disabled_text).button(R.string.go_to_settings_text)
                .listener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpack) {
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                REQUEST_LOCATION_SETTINGS);
                    }
                }).build().show();
    }
}
