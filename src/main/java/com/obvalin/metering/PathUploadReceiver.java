/*
 * Uploads locally stored location points to the fleet location API and reports the outcome to a
 * task screen. Uploads start from the upload-path alarm broadcast via onReceive or from direct
 * calls to retrievePaths. Shared preferences hold the state that all callers share: a
 * "hit_in_progress" flag that allows only one upload at a time, plus two timestamps used for
 * throttling and for spotting a stuck upload. The database read and request run on a worker
 * thread. Retrofit callbacks then acknowledge the uploaded rows and clear the flag, and debug
 * builds write battery and upload logs to files.
 */
package com.obvalin.metering;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Config;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Keys;
import com.obvalin.metering.datastructure.CurrentPathItem;
import com.obvalin.metering.utils.MapUtils;
import com.obvalin.model.FileData;
import com.obvalin.plugin.FileWriterTask;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Log;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PathUploadReceiver extends BroadcastReceiver {

    private static final String TAG = PathUploadReceiver.class.getSimpleName();
    private static Type type = new TypeToken<List<JSONObject>>() {
    }.getType();

    /**
     * Synchronized on the class so that checking and setting "hit_in_progress" is atomic across
     * callers; the worker thread it starts runs outside the lock. The result goes to
     * changeTaskStatus with isFailure true only when the upload itself fails, and resultPositive
     * and errorMessage are passed through unchanged for the caller's screen.
     */
    public static synchronized void retrievePaths(Context context, boolean resultPositive, String errorMessage) {
        try {

            // When caching is required, nothing is uploaded and success is reported at once, so
            // the screen does not wait on the network.
            if (AppManager.getInstance().isCachingRequired(context)) {
                changeTaskStatus(context, resultPositive, errorMessage, false);
            } else {
                long lastTimeStamp = getLastLocationUpLoaded(context);
                // Throttle: a non-null errorMessage skips this check. With LOCATION_UPLOAD_TIME of
                // 30, the window is 30000 ms, so a call 10000 ms after the last upload does
                // nothing. A stored timestamp of 0 (never uploaded) always passes.
                if ((errorMessage == null && System.currentTimeMillis() - lastTimeStamp < (1000 * Prefs.with(context).getInt(Keys.Prefs.LOCATION_UPLOAD_TIME, Dependencies.DEFAUTL_UPLOAD_TIME)))) {
                    // A negative difference means the stored upload time is ahead of the current
                    // clock. Resetting it to now ends the throttle after one window instead of
                    // after the clock catches up.
                    if (System.currentTimeMillis() - lastTimeStamp < 0) {
                        setLastLocationUpLoaded(context, System.currentTimeMillis());
                    }

                } else if (Prefs.with(context).getBoolean("hit_in_progress", false)) {
                    // Stuck-upload check: the update timestamp is set just before each request is
                    // sent. If more than 80000 ms have passed, the flag is cleared, and this call
                    // still uploads nothing but the next call can.
                    long lastCheckStamp = getLastLocationUpdated(context);
                    if (System.currentTimeMillis() - lastCheckStamp > 80000) {
                        Prefs.with(context).save("hit_in_progress", false);
                    }
                } else {
                    Prefs.with(context).save("hit_in_progress", true);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The flag is set by the caller before this thread starts. Every
                                // branch below, including the callbacks, clears it again.
                                final ArrayList<CurrentPathItem> validCurrentPathItems = new ArrayList<>();
                                // Copied into a final list so the response callback can
                                // acknowledge exactly the rows read here, even if new points are
                                // stored meanwhile.
                                validCurrentPathItems.addAll(DatabaseMM.getInstance(context).getCurrentPathItemsToUpload());
                                JSONArray locationDataArr = new JSONArray();
                                Log.e(TAG, "Locations" + validCurrentPathItems.size());
                                if (validCurrentPathItems.size() > 0) {

                                    LatLng prevLatLng = null;
                                    CurrentPathItem currentPathItem;
                                    double distance;
                                    for (int i = 0; i < validCurrentPathItems.size(); i++) {
                                        LatLng currLatLng = null;
                                        currentPathItem = validCurrentPathItems.get(i);
                                        // Items with googlePath equal to 1 are left out of the
                                        // payload, but their ids are still acknowledged on
                                        // success.
                                        if (1 != currentPathItem.googlePath) {
                                            try {
                                                // The first item that is sent seeds the reference
                                                // point from its own source location.
                                                if (prevLatLng == null) {
                                                    prevLatLng = currentPathItem.sLatLng;
                                                    currLatLng = currentPathItem.sLatLng;
                                                }
                                                // currLatLng only becomes prevLatLng for the next
                                                // 50-unit comparison. Each uploaded object always
                                                // takes its coordinates and metrics from the item's
                                                // own source point and columns.
                                                if (i < validCurrentPathItems.size() - 1) {
                                                    // Compares this item's destination with the next
                                                    // item's source. A value under 2 means the path is
                                                    // continuous.
                                                    distance = MapUtils.distance(currentPathItem.dLatLng, validCurrentPathItems.get(i + 1).sLatLng);
                                                    if (distance < 2) {
                                                        if (MapUtils.distance(prevLatLng, currentPathItem.dLatLng) < 50) {
                                                            // still close to the previous point, keep it as the source
                                                        } else {
                                                            currLatLng = currentPathItem.dLatLng;
                                                        }
                                                    } else {
                                                        // On a gap, the next item's source becomes the
                                                        // reference point.
                                                        currLatLng = validCurrentPathItems.get(i + 1).sLatLng;
                                                    }
                                                } else {
                                                    // The last item has no successor, so its destination
                                                    // is used.
                                                    currLatLng = currentPathItem.dLatLng;
                                                }

                                                boolean addPath = true;
                                                if (addPath) {
                                                    JSONObject locationData = new JSONObject();
                                                    locationData.put("lat", currentPathItem.sLatLng.latitude);
                                                    locationData.put("lng", currentPathItem.sLatLng.longitude);
                                                    locationData.put("tm_stmp", currentPathItem.colTimestamp);
                                                    locationData.put("acc", currentPathItem.colAccuracy);
                                                    locationData.put("alt", currentPathItem.colAltitude);
                                                    locationData.put("spd", currentPathItem.colSpeed);
                                                    locationData.put("mock", currentPathItem.colIsMock);
                                                    locationData.put("gps", currentPathItem.colIsHighAccuracy);
                                                    locationData.put("net", currentPathItem.colInternetAvailable);
                                                    locationData.put("bat_lvl", currentPathItem.colBatteryLevels);
                                                    locationData.put("d_acc", 1);
                                                    locationDataArr.put(locationData);
                                                    prevLatLng = currLatLng;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    Log.e(TAG, "Locations" +locationDataArr);
                                    // Both timestamps are written before the request is sent. The
                                    // upload stamp therefore starts a new throttle window even if
                                    // the request later fails, and the update stamp is the one the
                                    // 80000 ms stuck-upload check measures.
                                    setLastLocationUpLoaded(context, System.currentTimeMillis());
                                    setLastLocationUpdated(context, System.currentTimeMillis());

                                    CommonParams commonParams = new CommonParams.Builder()
                                            .add("access_token", Dependencies.getAccessToken(context))
                                            .add("location", locationDataArr)
                                            .build();

                                    // enqueue returns at once, so logLocationSend below runs
                                    // before any response arrives.
                                    RestClient.getApiInterfaceForLocationUpdate(context).updateFleetLocation(commonParams.getMap()).enqueue(new Callback<CommonResponse>() {
                                        @Override
                                        public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                                            try {
                                                CommonResponse commonResponse = response.body();
                                                // A null body throws here and is handled by the
                                                // catch block as a failure.
                                                int status = commonResponse.getStatus();
                                                if (status == Codes.StatusCode.ACTION_COMPLETE.getStatusCode()) {
                                                    ArrayList<Long> ids = new ArrayList<>();
                                                    for (CurrentPathItem currentPathItem : validCurrentPathItems) {
                                                        ids.add(Long.valueOf(currentPathItem.id));
                                                    }
                                                    // Marks every fetched row as acknowledged with value
                                                    // 1, including skipped and failed items, so none of
                                                    // them is sent again.
                                                    DatabaseMM.getInstance(context).updateCurrentPathItemAcknowledgedForArray(ids, 1);
                                                    changeTaskStatus(context, resultPositive, errorMessage, false);
                                                } else if (status == Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode()) {
                                                    // On an invalid token, tracking stops and the
                                                    // session is invalidated only when an activity is
                                                    // current. No changeTaskStatus call is made in this
                                                    // branch, so the calling screen gets no result.
                                                    AppManager manager = AppManager.getInstance();
                                                    if (manager != null) {
                                                        manager.stopFleetTracker(context);
                                                        Activity currentActivity = manager.getActivity();
                                                        if (currentActivity != null) {
                                                            manager.invalidateSession(currentActivity, true);
                                                        }
                                                    }
                                                } else {
                                                    // Any other status leaves the rows unacknowledged,
                                                    // so they are fetched again on the next upload.
                                                    logLocationAPIFail(context, "status:" + status);
                                                    changeTaskStatus(context, resultPositive, errorMessage, true);
                                                }
                                                Prefs.with(context).save("hit_in_progress", false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                logLocationAPIFail(context, "status:" + e.getMessage());
                                                // A missing body or a failure while acknowledging
                                                // lands here and is reported as a failure.
                                                changeTaskStatus(context, resultPositive, errorMessage, true);
                                                Prefs.with(context).save("hit_in_progress", false);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<CommonResponse> call, Throwable t) {
                                            // A transport failure reports isFailure as true.
                                            changeTaskStatus(context, resultPositive, errorMessage, true);
                                            logLocationAPIFail(context, t.toString());
                                            Prefs.with(context).save("hit_in_progress", false);
                                        }
                                    });
                                    logLocationSend(context, locationDataArr);
                                } else {
                                    // Nothing pending counts as success. The flag is cleared
                                    // directly because no request was made.
                                    changeTaskStatus(context, resultPositive, errorMessage, false);
                                    Prefs.with(context).save("hit_in_progress", false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                changeTaskStatus(context, resultPositive, errorMessage, true);
                                Prefs.with(context).save("hit_in_progress", false);
                            }
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            // Catches only failures in the synchronous part. Errors on the worker thread are
            // handled inside it.
            Prefs.with(context).save("hit_in_progress", false);
            e.printStackTrace();
        }
    }

    /**
     * Only these two activity types receive the result, on their UI thread (the upload worker
     * calls in too). Any other Context, such as the one passed to onReceive, is ignored.
     */
    static void changeTaskStatus(Context context, boolean resultPositive, String errorMessage, boolean isFailure) {
        if (context instanceof TaskDetailsActivity) {
            TaskDetailsActivity taskAc = ((TaskDetailsActivity) context);
            taskAc.runOnUiThread(() -> taskAc.changeTaskStatus(resultPositive, errorMessage, isFailure));
        } else if (context instanceof TaxiNewActivity) {
            TaxiNewActivity taxiAc = ((TaxiNewActivity) context);
            taxiAc.runOnUiThread(() -> taxiAc.changeTaskStatus(resultPositive, errorMessage, isFailure));
        }
    }

    /**
     * The intent's component, action and request code must match those used when the alarm was
     * scheduled, or the lookup returns a different PendingIntent and nothing is cancelled. Both
     * the alarm and the PendingIntent are cancelled so that neither fires again.
     */
    public static void cancelUploadPathAlarm(Context context) {
        Intent intent = new Intent(context, PathUploadReceiver.class);
        intent.setAction("com.mapmeter.UPLOAD_PATH");
        PendingIntent sender = PendingIntent.getBroadcast(context, MeteringService.UPLOAD_PATH_PI_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        sender.cancel();
    }

    /**
     * Written just before each upload request and read by the stuck-upload check and
     * logLocationAPIFail.
     */
    public static void setLastLocationUpdated(Context context, long timeStamp) {
        Prefs.with(context).save("last_location_update_timestamp", timeStamp);
    }

    /**
     * Returns 0 when never written, which makes any in-progress upload look older than 80000 ms.
     */
    public static long getLastLocationUpdated(Context context) {
        return Prefs.with(context).getLong("last_location_update_timestamp", 0);
    }

    /**
     * Holds the time of the last upload attempt, which drives the throttle window in
     * retrievePaths.
     */
    public static void setLastLocationUpLoaded(Context context, long timeStamp) {
        Prefs.with(context).save("last_location_uploaded_timestamp", timeStamp);
    }

    /**
     * Returns 0 when never written, so the first call is never throttled.
     */
    public static long getLastLocationUpLoaded(Context context) {
        return Prefs.with(context).getLong("last_location_uploaded_timestamp", 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logBattery(context);
        String action = intent.getAction();
        if ("com.mapmeter.UPLOAD_PATH".equals(action)) {
            retrievePaths(context, false, null);
        }
    }

    /**
     * Runs only in non-release builds and appends at most one battery reading per 60000 ms.
     * Because the stored time defaults to 0, the first broadcast always logs.
     */
    private void logBattery(Context context) {
        if (!Config.isRelease()) {
            long currentTimeStamp = System.currentTimeMillis();
            long timeStampMeterStarted = Prefs.with(context).getLong("timestamp_battery_meter_started", currentTimeStamp);
            long diffInMeterStarted = currentTimeStamp - timeStampMeterStarted;
            long timeStampLastBatteryLogged = Prefs.with(context).getLong("timestamp_last_battery_recorded", 0);
            long diffInLastLogged = currentTimeStamp - timeStampLastBatteryLogged;
            if (diffInLastLogged >= 60000) {
                int batteryLevel = Utils.getBatteryLevel(context);
                // Each line has the form "HH:mm:ss: level". The timestamp is saved before the
                // write task runs, so a failed write is not retried until the next minute.
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm:ss");
                Date resultdate = new Date(currentTimeStamp);
                String log = sdf.format(resultdate) + ": " + batteryLevel;
                Prefs.with(context).save("timestamp_last_battery_recorded", currentTimeStamp);
                FileData fileData = new FileData();
                fileData.content = log;
                fileData.name = "log_battery";
                fileData.type = com.obvalin.appdata.Constants.FileType.LOG_FILE;
                new FileWriterTask().execute(fileData);
            }
        }
    }

    /**
     * Runs only in non-release builds. It appends the full payload sent with each request,
     * followed by the time of day.
     */
    private static void logLocationSend(Context context, JSONArray locationArray) {
        if (!Config.isRelease()) {
            long currentTimeStamp = System.currentTimeMillis();
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm:ss");
            Date resultdate = new Date(currentTimeStamp);
            String log = "Location array: " + locationArray + " timestamp:" + sdf.format(resultdate) + "\n";
            FileData fileData = new FileData();
            fileData.content = log;
            fileData.name = "log_location_send";
            fileData.type = com.obvalin.appdata.Constants.FileType.LOG_FILE;
            new FileWriterTask().execute(fileData);
        }
    }

    /**
     * Runs only in non-release builds and writes to the same file name as logLocationSend. Sends
     * and failures therefore appear interleaved in one log, in the order they happen.
     */
    private static void logLocationAPIFail(Context context, String error) {
        if (!Config.isRelease()) {
            long currentTimeStamp = System.currentTimeMillis();
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm:ss");
            Date resultdate = new Date(currentTimeStamp);
            long lastFetchTime = getLastLocationUpdated(context);
            String log = "Location API fail at:" + sdf.format(resultdate) + " Error: " + error + "\n";
            FileData fileData = new FileData();
            fileData.content = log;
            fileData.name = "log_location_send";
            fileData.type = com.obvalin.appdata.Constants.FileType.LOG_FILE;
            new FileWriterTask().execute(fileData);
        }
    }
}
