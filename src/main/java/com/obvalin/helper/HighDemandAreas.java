/*
 * Periodically asks the server for high-demand areas around the last saved location and hands the
 * result to an UpdatedLatLng callback. A java.util.Timer runs getUpdatedAreas every two minutes,
 * and startTimerTask picks the first delay from the saved "uploaded_time" so that a restart does
 * not send a request sooner than two minutes after the previous one. stopTimerTask cancels both
 * timer objects and nulls them, which also makes getUpdatedAreas do nothing. A "fetch_high_demand"
 * preference flag guards against overlapping requests: it is set before each call, cleared in both
 * the success and failure callbacks, and reset in the constructor and on start so a leftover value
 * cannot block fetching.
 */
package com.obvalin.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.obvalin.appdata.Dependencies;
import com.obvalin.listener.UpdatedLatLng;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.HighDemandModel;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class HighDemandAreas {
    private final static  String TAG = HighDemandAreas.class.getSimpleName();
    private Timer timer;
    private TimerTask timerTask;
    private Context context;
    /**
     * Interval between scheduled fetches: 2 * 60 * 1000 = 120000 ms.
     */
    private long PERIOD = 2 * 60 * 1000;
    /**
     * Wanted minimum gap between two requests, also 120000 ms; it is used only to work out the
     * first delay.
     */
    private long MIN_UPLOAD_TIME = 2 * 60 * 1000;
    private UpdatedLatLng updatedLatLng;

    public HighDemandAreas(Context context, UpdatedLatLng updatedLatLng) {
        this.context = context;
        this.updatedLatLng = updatedLatLng;
        // Clears a flag that an earlier run may have left set, so the first tick is not skipped.
        Prefs.with(context).save("fetch_high_demand", false);
        initTimer();
    }

    /**
     * Only builds the task and timer; nothing runs until startTimerTask schedules them.
     */
    private void initTimer() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                getUpdatedAreas();
            }
        };
        timer = new Timer();
    }

    public void startTimerTask() {
        Prefs.with(context).save("fetch_high_demand", false);
        try {
            // A cancelled java.util.Timer and an already scheduled TimerTask cannot be scheduled
            // again, so both are rebuilt here once stopTimerTask has nulled them.
            if (timerTask == null && timer == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        getUpdatedAreas();
                    }
                };
                timer = new Timer();
            }

            // When nothing has been saved, the default of 120000 makes the elapsed time huge, so
            // the first fetch comes after 2 s.
            long lastUpateTime = Prefs.with(context).getLong("uploaded_time", PERIOD);
            long timeSinceLastUpdate = System.currentTimeMillis() - lastUpateTime;
            // Example: last request 90 s ago gives 120000 − 90000 = 30000 ms of delay; 3 min ago
            // gives 2000 ms; a negative value (the clock moved back) also gives 2000 ms.
            if (timeSinceLastUpdate > MIN_UPLOAD_TIME) {
                timeSinceLastUpdate = 2000;
            } else if (timeSinceLastUpdate < 0) {
                timeSinceLastUpdate = 2000;
            } else {
                timeSinceLastUpdate = MIN_UPLOAD_TIME - timeSinceLastUpdate;
            }
            timer.schedule(timerTask, timeSinceLastUpdate, PERIOD);
        } catch (Exception e) {
            e.printStackTrace();
            stopTimerTask();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTimerTask();
                }
            }, 500);
        }
    }

    public void stopTimerTask() {
        try {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }

            if (timer != null) {
                timer.cancel();
                // purge drops cancelled tasks from the queue; nulling both fields lets
                // startTimerTask build fresh ones.
                timer.purge();
                timer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Nulls the fields even if cancelling failed, so the next start always recreates them.
            timerTask = null;
            timer = null;
        }

    }

    /**
     * Runs on the Timer thread. The request time is saved before sending so that startTimerTask
     * can measure the elapsed time even while a request is still pending.
     */
    public void getUpdatedAreas() {
        if (timer != null && timerTask != null && !Prefs.with(context).getBoolean("fetch_high_demand", false)) {
            Prefs.with(context).save("fetch_high_demand", true);
            Prefs.with(context).save("uploaded_time", System.currentTimeMillis());
            final CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(context))
                    .add("latitude", LocationUtils.getLastLatLng(context).latitude)
                    .add("longitude", LocationUtils.getLastLatLng(context).longitude)
                    .build();
            RestClient.getApiInterface(context).getHighDemandAreas(commonParams.getMap())
                    .enqueue(new ResponseResolver<CommonResponse>((Activity) context, false, false) {
                @Override
                public void success(final CommonResponse commonResponse) {
                    // Copies the parsed array into a list, because the callback takes an
                    // ArrayList.
                    HighDemandModel[] highDemandModels = (HighDemandModel[]) commonResponse.toResponseModel(HighDemandModel[].class);
                    ArrayList<HighDemandModel> highDemandList = new ArrayList<>();
                    Collections.addAll(highDemandList, highDemandModels);
                    updatedLatLng.updatedHighdemand(highDemandList);
                    Prefs.with(context).save("fetch_high_demand", false);
                }

                @Override
                public void failure(APIError error) {
                    // A failure is reported as null, so the listener must accept null as well as a
                    // list.
                    updatedLatLng.updatedHighdemand(null);
                    Prefs.with(context).save("fetch_high_demand", false);
                }
            });
        }
    }
}
