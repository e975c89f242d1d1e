/*
 * A started background service that keeps metering running. Each start holds a partial wake lock,
 * cancels any pending self-restart, starts the GPS distance calculator and schedules repeating
 * broadcasts to PathUploadReceiver. When the task is removed or the service is destroyed, it saves
 * the calculator state. If metering is still on in the database or in preferences, it then
 * schedules a one-shot restart of itself one second later. Otherwise it stops the calculator,
 * clears the current path and cancels the upload alarm. START_STICKY asks the system to recreate
 * the service after the system kills it.
 */
package com.obvalin.metering;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.obvalin.appdata.AppManager;
import com.obvalin.utility.Prefs;

public class MeteringService extends Service {

    public static final String UPLOAD_PATH = "com.mapmeter.UPLOAD_PATH";
    public static final int UPLOAD_PATH_PI_REQUEST_CODE = 112;
    public static final long ALARM_REPEAT_INTERVAL = 30000L;
    private static final String TAG = MeteringService.class.getSimpleName();
    private PowerManager.WakeLock pWakeLock;


    /**
     * Hands the distance, last-location time and haversine totals saved in shared preferences to
     * GpsDistanceCalculator.getInstance, so a recreated service works from the stored values.
     */
    public static GpsDistanceCalculator gpsInstance(Context context) {
        return GpsDistanceCalculator.getInstance(context, GpsDistanceCalculator.getTotalDistanceFromSP(context),
                GpsDistanceCalculator.getLastLocationTimeFromSP(context),
                GpsDistanceCalculator.getTotalHaversineDistanceFromSP(context));
    }

    public MeteringService() {
        com.obvalin.utility.Log.e("MeteringService", " instance created");
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
    }

    /**
     * The base onStartCommand, called at super.onStartCommand below, dispatches to this method, so
     * removing that super call would skip all of this setup.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        com.obvalin.utility.Log.e(TAG, "onStart");
        // One lock per service instance: a repeated start must not take another that onDestroy
        // never releases.
        if (pWakeLock == null) {
            pWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OBVALIN");
            pWakeLock.acquire();
        }
        // Cancels a restart queued by restartServiceViaAlarm, since the service is already running
        // again.
        cancelAlarm();
        gpsInstance(this).start();
        startUploadPathAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        com.obvalin.utility.Log.e(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        com.obvalin.utility.Log.e(TAG, "onTaskRemoved");
        restartServiceViaAlarm();
    }

    public void startUploadPathAlarm() {
        com.obvalin.utility.Log.e(TAG, "startUploadPathAlarm");
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists; if one does, its
        // alarm is cancelled before rescheduling.
        if (PendingIntent.getBroadcast(this, UPLOAD_PATH_PI_REQUEST_CODE,
                new Intent(this, PathUploadReceiver.class).setAction(UPLOAD_PATH), PendingIntent.FLAG_NO_CREATE) != null) {
            cancelUploadPathAlarm();
        }
        Intent intentAlarm = new Intent(this, PathUploadReceiver.class);
        intentAlarm.setAction(UPLOAD_PATH);
        PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(this, UPLOAD_PATH_PI_REQUEST_CODE, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first broadcast fires immediately and then repeats every frequency seconds converted
        // to milliseconds, for example 30 giving 30000 ms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                AppManager.getInstance().getLocationMode(this).getLocationUpdateFrequency(this) * 1000, pendingIntentAlarm);
    }

    public int getUpdateLocationTime(Context context) {
        // Returns -1 when no frequency has been saved.
        return Prefs.with(context).getInt("location_update_frequency", -1);
    }

    public void cancelUploadPathAlarm() {
        com.obvalin.utility.Log.e(TAG, "cancelUploadPathAlarm");
        Intent intentAlarm = new Intent(this, PathUploadReceiver.class);
        intentAlarm.setAction(UPLOAD_PATH);
        PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(this, UPLOAD_PATH_PI_REQUEST_CODE, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntentAlarm);
        // Cancelling the PendingIntent as well as the alarm makes the FLAG_NO_CREATE check in
        // startUploadPathAlarm return null afterwards.
        pendingIntentAlarm.cancel();
    }

    public void restartServiceViaAlarm() {
        com.obvalin.utility.Log.e(TAG, "restartServiceViaAlarm");
        try {
            // Saving state is isolated in its own try, so a failure there still lets the restart
            // decision run.
            gpsInstance(this).saveState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String meteringState = DatabaseMM.getInstance(this).getMetringState();
            String meteringStateSp = Prefs.with(this).getString("meteringstate", "off");
            // Metering counts as on if either store says so, the same test Meter uses before
            // resetting tracking.
            if ("on".equalsIgnoreCase(meteringState) || "on".equalsIgnoreCase(meteringStateSp)) {
                Intent restartService = new Intent(getApplicationContext(),
                        this.getClass());
                restartService.setPackage(getPackageName());
                // Request code 1 with this exact intent must match the one built in cancelAlarm,
                // or that cancel would not find this alarm.
                PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmService = (AlarmManager) getApplicationContext().
                        getSystemService(Context.ALARM_SERVICE);
                // ELAPSED_REALTIME does not wake the device, so the restart waits for the next
                // wake if the device is asleep.
                alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
            } else {
                gpsInstance(this).stop();
                DatabaseMM.getInstance(this).deleteAllCurrentPathItems();
                cancelUploadPathAlarm();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void cancelAlarm() {
        com.obvalin.utility.Log.e(TAG, "cancelAlarm");
        try {
            Intent restartService = new Intent(getApplicationContext(),
                    this.getClass());
            restartService.setPackage(getPackageName());
            PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().
                    getSystemService(Context.ALARM_SERVICE);
            alarmService.cancel(restartServicePI);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        com.obvalin.utility.Log.e(TAG, "onDestroy");
        // The lock was taken in onStart and may be null if the service was destroyed without being
        // started.
        if (pWakeLock != null)
            pWakeLock.release();
        // Runs on every destroy, so a service stopped by Meter while metering is off takes the
        // cleanup branch, not the restart branch.
        restartServiceViaAlarm();
    }

}
