/*
 * Switches metering on and off by writing an on/off flag to DatabaseMM and to Prefs and then
 * starting or stopping MeteringService. start and stop both clear the cache and the current path
 * and stop the GPS calculator before switching. resume re-applies the last saved meter_start value
 * without clearing anything.
 */
package com.obvalin.metering;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obvalin.metering.datastructure.GpsState;
import com.obvalin.metering.utils.Utils;
import com.obvalin.utility.Prefs;

public class Meter {

    private static final String TAG = Meter.class.getSimpleName();
    private Context context;

    public Meter(Context context) {
        this.context = context;
    }

    public void start() {
        initializeStartRideVariables(1);
    }

    public void resume() {
        // meter_start becomes 1 only after a successful start and 0 after a successful stop. Its
        // default of 0 sends a never-started meter down the off path.
        startMeteringService(Prefs.with(context).getInt("meter_start", 0));
    }

    public void stop() {
        displayFinalTotalDistance();
    }

    private void initializeStartRideVariables(int on) {
        Utils.deleteCache(context);
        DatabaseMM.getInstance(context).deleteAllCurrentPathItems();
        // Stopping the calculator here means a new start begins from a stopped calculator and an
        // empty path.
        MeteringService.gpsInstance(context).stop();
        startMeteringService(on);
    }

    private void startMeteringService(int on) {
        com.obvalin.utility.Log.e(TAG, "startMeteringService: " + on);
        if (on == 1) {
            String meteringState = DatabaseMM.getInstance(context).getMetringState();
            String meteringStateSp = Prefs.with(context).getString("meteringstate", "off");
            // Tracking is reset to 0 only when neither store already says on, so starting while
            // metering is on keeps the tracked value.
            if (!"on".equalsIgnoreCase(meteringState) && !"on".equalsIgnoreCase(meteringStateSp)) {
                GpsDistanceCalculator.saveTrackingToSP(context, 0);
            }
            // The service is started only when the database update changed a row; the preference
            // flag is saved either way.
            int rowsAffected = DatabaseMM.getInstance(context).updateMetringState("on");
            Prefs.with(context).save("meteringstate", "on");
            if (rowsAffected > 0) {
                context.startService(new Intent(context, MeteringService.class));
                Prefs.with(context).save("meter_start", 1);
            } else {
                Toast.makeText(context, "Some error occurred", Toast.LENGTH_SHORT).show();
            }
        } else {
            int rowsAffected = DatabaseMM.getInstance(context).updateMetringState("off");
            Prefs.with(context).save("meteringstate", "off");
            if (rowsAffected > 0) {
                context.stopService(new Intent(context, MeteringService.class));
                Prefs.with(context).save("meter_start", 0);
            } else {
                Toast.makeText(context, "Some error occurred", Toast.LENGTH_SHORT).show();
            }
            // Saved on every off path, whether or not the database update succeeded.
            Prefs.with(context).save("gps_state", GpsState.ZERO_TWO.getOrdinal());
        }
    }

    private void displayFinalTotalDistance() {
        initializeStartRideVariables(0);
    }

}
