package com.obvalin.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.LauncherActivity;
import com.obvalin.database.RealmOperations;
import com.obvalin.dialog.TaskNotificationDialog;
import com.obvalin.fcm.MyFirebaseMessagingService;
import com.obvalin.metering.Meter;
import com.obvalin.model.AppNotification;
import com.obvalin.model.DeliverySavedModel;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.NewTaskData;
import com.obvalin.services.GeanieView;
import com.obvalin.utility.Log;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import java.lang.ref.WeakReference;

/**
 * App-wide state: the screen in front and whether the app is in the foreground, the session,
 * the fleet's duty status and settings, location tracking, and the in-app pop-up for pushes.
 * Everything that must outlive the process is kept in Prefs.
 */
public class AppManager {

    private static final String TAG = AppManager.class.getSimpleName();
    /**
     * How long the app must stay in the background before the floating bubble is shown, so that
     * moving from one screen to the next does not flash it.
     */
    private static final long FLOATING_WIDGET_DELAY = 1000L;

    private static AppManager appManager;

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private Constants.AppStatus appStatus;
    private FleetInfo fleetInfo;
    private NewTaskData globalNewTaskData;
    private TaskNotificationDialog.Listener taskNotificationListener;
    private TaskNotificationDialog notificationDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (appManager == null) {
            appManager = new AppManager();
        }
        return appManager;
    }

    // ------------------------------------------------------------------------------------------
    // Screen in front and app status
    // ------------------------------------------------------------------------------------------

    /**
     * Called by every screen when it comes to the front. The floating bubble goes away.
     */
    public void resume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        appStatus = Constants.AppStatus.IN_FOREGROUND;
        handler.removeCallbacks(showFloatingWidget);
        activity.stopService(new Intent(activity, GeanieView.class));
    }

    /**
     * The screen stays held, so getActivity() still names the last screen while the app is in the
     * background. A listener that belongs to a closing screen is dropped.
     */
    public void pause(Activity activity) {
        if (activity == getActivity()) {
            appStatus = Constants.AppStatus.IN_BACKGROUND;
            handler.removeCallbacks(showFloatingWidget);
            handler.postDelayed(showFloatingWidget, FLOATING_WIDGET_DELAY);
        }
        if (activity.isFinishing() && taskNotificationListener == activity) {
            taskNotificationListener = null;
        }
    }

    /**
     * The floating bubble leads back to the app while the fleet is on duty and the app is out of
     * sight, if drawing over other apps is allowed.
     */
    private final Runnable showFloatingWidget = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity == null || appStatus != Constants.AppStatus.IN_BACKGROUND || !getFleetStatus(activity)) {
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
                activity.startService(new Intent(activity, GeanieView.class));
            }
        }
    };

    /**
     * The screen last in front, or null if none was shown in this process.
     */
    public Activity getActivity() {
        return currentActivity.get();
    }

    /**
     * Null until the first screen is shown in this process.
     */
    public Constants.AppStatus getAppStatus() {
        return appStatus;
    }

    // ------------------------------------------------------------------------------------------
    // Push pop-up
    // ------------------------------------------------------------------------------------------

    /**
     * The screen that wants to hear about pushed task changes; it stays until another registers
     * or it closes.
     */
    public void registerTaskNotificationListener(TaskNotificationDialog.Listener listener) {
        this.taskNotificationListener = listener;
    }

    /**
     * Shows the task pop-up for a push on the screen in front. Its purpose is the push flag, so a
     * listener can tell a new task (1) and a reassigned one (2) from the rest.
     */
    public void showNotification(final AppNotification notification) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaskNotificationDialog.Builder builder = new TaskNotificationDialog.Builder(activity)
                        .purpose(notification.getFlag())
                        .notification(notification);
                if (taskNotificationListener != null) {
                    builder.listener(taskNotificationListener);
                }
                dismissNotificationDialog();
                // Null when the notification's timer has already run out.
                notificationDialog = builder.build();
                if (notificationDialog != null) {
                    notificationDialog.show();
                }
            }
        });
    }

    public void dismissNotificationDialog() {
        if (notificationDialog != null) {
            notificationDialog.dismiss();
            notificationDialog = null;
        }
    }

    public void stopRingtone() {
        MyFirebaseMessagingService.stopRingtone();
    }

    /**
     * The new-task offers last loaded, kept so the offers screen can redraw without a request.
     */
    public NewTaskData getGlobalNewTaskData() {
        return globalNewTaskData;
    }

    public void setGlobalNewTaskData(NewTaskData globalNewTaskData) {
        this.globalNewTaskData = globalNewTaskData;
    }

    // ------------------------------------------------------------------------------------------
    // Permissions
    // ------------------------------------------------------------------------------------------

    public boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when every permission is already granted. Otherwise they are requested under
     * requestCode (the answer comes to the activity's onRequestPermissionsResult), after showing
     * the rationale if the user refused before, and false is returned.
     */
    public boolean askUserToGrantPermission(Activity activity, String[] permissions, String rationale, int requestCode) {
        boolean granted = true;
        boolean explain = false;
        for (String permission : permissions) {
            if (!isPermissionGranted(activity, permission)) {
                granted = false;
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (!granted) {
            if (explain && rationale != null) {
                Utils.snackBar(activity, rationale, 0);
            }
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return granted;
    }

    // ------------------------------------------------------------------------------------------
    // Analytics
    // ------------------------------------------------------------------------------------------

    /**
     * No analytics service is linked in, so events are only logged.
     */
    public void logFirebaseEvent(String event) {
        logFirebaseEvent(event, null);
    }

    public void logFirebaseEvent(String event, Bundle params) {
        Log.i(TAG, "event: " + event + (params == null ? "" : " " + params));
    }

    // ------------------------------------------------------------------------------------------
    // Session
    // ------------------------------------------------------------------------------------------

    public void saveCredentials(Context context, String email) {
        Prefs.with(context).save(Keys.Prefs.OBVALIN_USER_EMAIL, email);
    }

    /**
     * Fills the login field with the last login id used, if any.
     */
    public void loadCredentials(Activity activity, EditText etEmail) {
        String email = Prefs.with(activity).getString(Keys.Prefs.OBVALIN_USER_EMAIL, "");
        if (!email.isEmpty()) {
            etEmail.setText(email);
            etEmail.setSelection(email.length());
        }
    }

    /**
     * Ends the session after a logout (isSessionExpired false) or a refused token (true):
     * tracking stops, the token and login data are dropped and the app restarts on the login
     * screen. Offline work is dropped only on a logout, since an expired session may still sync
     * it after the next login.
     */
    public void invalidateSession(final Activity activity, boolean isSessionExpired) {
        if (activity == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        stopFleetTracker(context);
        Prefs.with(context).remove(Keys.Prefs.ACCESS_TOKEN);
        Prefs.with(context).remove(Keys.Prefs.LOGIN_DATA);
        Prefs.with(context).remove(Keys.Prefs.DELIVERY_DATA);
        Prefs.with(context).save(Keys.Prefs.LOGIN_STATUS, false);
        Prefs.with(context).save(Keys.Prefs.OBVALIN_FLEET_STATUS, false);
        Prefs.with(context).save(Keys.Prefs.IS_SESSION_EXPIRED, isSessionExpired);
        if (!isSessionExpired) {
            RealmOperations.clearOfflineData(context);
        }
        stopRingtone();
        MyFirebaseMessagingService.clearNotification(context);
        fleetInfo = null;
        globalNewTaskData = null;
        taskNotificationListener = null;
        notificationDialog = null;

        final Intent intent = new Intent(activity, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(Keys.Extras.MANUAL_LOGOUT, !isSessionExpired);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    /**
     * The fleet of the signed-in user: the one set last, else the one in the stored login data.
     */
    public FleetInfo getFleetInfo() {
        if (fleetInfo == null) {
            fleetInfo = Dependencies.getFleetInfo(getActivity());
        }
        return fleetInfo;
    }

    public void setFleetInfo(FleetInfo fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    /**
     * True when the fleet has cancel reasons to choose from.
     */
    public boolean getReasonSize() {
        FleetInfo info = getFleetInfo();
        return info != null && info.getReasons() != null && !info.getReasons().isEmpty();
    }

    // ------------------------------------------------------------------------------------------
    // Duty status and location tracking
    // ------------------------------------------------------------------------------------------

    /**
     * Going on duty starts location tracking and going off duty stops it.
     */
    public void setFleetStatus(Context context, boolean isOnDuty) {
        boolean wasOnDuty = getFleetStatus(context);
        Prefs.with(context).save(Keys.Prefs.OBVALIN_FLEET_STATUS, isOnDuty);
        if (isOnDuty && !wasOnDuty) {
            restartLocationUpdateService(context);
        } else if (!isOnDuty && wasOnDuty) {
            stopFleetTracker(context);
        }
    }

    public boolean getFleetStatus(Context context) {
        return Prefs.with(context).getBoolean(Keys.Prefs.OBVALIN_FLEET_STATUS, false);
    }

    /**
     * Whether new task requests are turned off.
     */
    public void setFleetRequestStatus(Context context, boolean isDisableRequest) {
        Prefs.with(context).save(Keys.Prefs.FLEET_REQUEST_STATUS, isDisableRequest);
    }

    /**
     * (Re)starts path recording while the fleet is on duty.
     */
    public void restartLocationUpdateService(Context context) {
        if (getFleetStatus(context)) {
            new Meter(context.getApplicationContext()).start();
        }
    }

    public void stopFleetTracker(Context context) {
        new Meter(context.getApplicationContext()).stop();
    }

    /**
     * GPS coming back restarts tracking, since the recorder only connects while a provider is on;
     * GPS going off is shown on the screen in front.
     */
    public void notifyStateChange(Constants.StateChange stateChange, boolean state) {
        final Activity activity = getActivity();
        if (stateChange != Constants.StateChange.GPS_STATE_CHANGED || activity == null) {
            return;
        }
        if (state) {
            restartLocationUpdateService(activity);
        } else if (appStatus == Constants.AppStatus.IN_FOREGROUND) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.snackBar(activity, Constants.LoginStatus.GPS_DISABLED.getMessage(activity), 0);
                }
            });
        }
    }

    /**
     * Nothing in the app acts on the position of an opened task, so it is only logged.
     */
    public void updateTaskStatus(LatLng latLng) {
        Log.i(TAG, "updateTaskStatus: " + latLng);
    }

    public void setLocationMode(Context context, int locationModeType) {
        Prefs.with(context).save(Keys.Prefs.OBVALIN_LOCATION_MODE, locationModeType);
    }

    /**
     * MEDIUM_ACCURACY until the server sets a mode.
     */
    public Constants.LocationMode getLocationMode(Context context) {
        return Constants.LocationMode.getLocationMode(Prefs.with(context).getInt(Keys.Prefs.OBVALIN_LOCATION_MODE,
                Constants.LocationMode.MEDIUM_ACCURACY.getLocationModeType()));
    }

    public void setMeteringAlarm(Context context, boolean isEnabled) {
        Prefs.with(context).save(Keys.Prefs.IS_METERING_ALARM_ENABLED, isEnabled);
    }

    public void setUpdateLocationTime(Context context, int seconds) {
        Prefs.with(context).save(Keys.Prefs.LOCATION_UPDATE_FREQUENCY, seconds);
    }

    public void setLocationUpLoadTime(Context context, int seconds) {
        Prefs.with(context).save(Keys.Prefs.LOCATION_UPLOAD_TIME, seconds);
    }

    // ------------------------------------------------------------------------------------------
    // Team settings from the login
    // ------------------------------------------------------------------------------------------

    public void setIsProfileEditable(Context context, boolean isEditable) {
        Prefs.with(context).save(Keys.Prefs.IS_EDIT_PROFILE, isEditable);
    }

    public void setRouting(Context context, boolean isEnabled) {
        Prefs.with(context).save(Keys.Prefs.IS_ROUTING_ENABLED, isEnabled);
    }

    public void setInvoicingModule(Context context, boolean isEnabled) {
        Prefs.with(context).save(Keys.Prefs.IS_INVOICE_ENABLED, isEnabled);
    }

    public boolean isInVoicingModuleEnabled(Context context) {
        return Prefs.with(context).getBoolean(Keys.Prefs.IS_INVOICE_ENABLED, false);
    }

    public void setCaching(Context context, boolean isEnabled) {
        Prefs.with(context).save(Keys.Prefs.IS_CACHING_ENABLED, isEnabled);
    }

    public boolean isCachingEnable(Context context) {
        return Prefs.with(context).getBoolean(Keys.Prefs.IS_CACHING_ENABLED, false);
    }

    /**
     * True when work must be kept offline: caching is on and there is no network.
     */
    public boolean isCachingRequired(Context context) {
        return isCachingEnable(context) && !NetworkUtils.isDeviceOnline(context);
    }

    /**
     * True when a failed request must be kept offline: caching is on and it failed for want of
     * a network.
     */
    public boolean isCachingRequired(Context context, int statusCode) {
        return isCachingEnable(context) && Codes.StatusCode.get(statusCode) == Codes.StatusCode.NETWORK_ERROR;
    }

    public void setUdpMode(Context context, boolean isEnabled) {
        Prefs.with(context).save(Keys.Prefs.IS_UDP_ENABLED, isEnabled);
    }

    public boolean isUdpEnable(Context context) {
        return Prefs.with(context).getBoolean(Keys.Prefs.IS_UDP_ENABLED, false);
    }

    /**
     * The create-delivery choices kept while the camera is open; null clears them.
     */
    public void saveDeliverySavedModel(Context context, DeliverySavedModel deliverySavedModel) {
        if (deliverySavedModel == null) {
            Prefs.with(context).remove(Keys.Prefs.DELIVERY_DATA);
        } else {
            Prefs.with(context).save(Keys.Prefs.DELIVERY_DATA, deliverySavedModel);
        }
    }

    public DeliverySavedModel getSavedDeliveryModel(Context context) {
        return Prefs.with(context).getObject(Keys.Prefs.DELIVERY_DATA, DeliverySavedModel.class);
    }

    // ------------------------------------------------------------------------------------------
    // User settings (stored under each Keys.Setting key, with its default)
    // ------------------------------------------------------------------------------------------

    /**
     * For the on/off settings only.
     */
    public boolean getSetting(Context context, Keys.Setting setting) {
        return Prefs.with(context).getBoolean(setting.getKey(), (Boolean) setting.getDefaultValue());
    }

    public void saveSetting(Context context, Keys.Setting setting, boolean value) {
        Prefs.with(context).save(setting.getKey(), value);
    }

    /**
     * The chosen tone's URI, or null for the app's own sound.
     */
    public String getNotificationTone(Context context) {
        return getString(context, Keys.Setting.NOTIFICATIONS_TONE);
    }

    public void setNotificationTone(Context context, String toneUri) {
        Prefs.with(context).save(Keys.Setting.NOTIFICATIONS_TONE.getKey(), toneUri);
    }

    public String getNotificationToneName(Context context) {
        return getString(context, Keys.Setting.NOTIFICATIONS_TONE_NAME);
    }

    public void setNotificationToneName(Context context, String toneName) {
        Prefs.with(context).save(Keys.Setting.NOTIFICATIONS_TONE_NAME.getKey(), toneName);
    }

    /**
     * A Constants.VibrationLevel code.
     */
    public int getNotificationVibration(Context context) {
        return getInt(context, Keys.Setting.NOTIFICATIONS_VIBRATION_LEVEL);
    }

    public void setNotificationVibration(Context context, int vibrationLevel) {
        Prefs.with(context).save(Keys.Setting.NOTIFICATIONS_VIBRATION_LEVEL.getKey(), vibrationLevel);
    }

    /**
     * A Constants.AppLanguage code.
     */
    public String getLanguage(Context context) {
        return getString(context, Keys.Setting.LANGUAGE);
    }

    public void setLanguage(Context context, String languageCode) {
        Prefs.with(context).save(Keys.Setting.LANGUAGE.getKey(), languageCode);
    }

    /**
     * A Constants.NavigationApps code.
     */
    public int getNavigationApp(Context context) {
        return getInt(context, Keys.Setting.NAVIGATION_APP);
    }

    public void setNavigationApp(Context context, int navigationAppCode) {
        Prefs.with(context).save(Keys.Setting.NAVIGATION_APP.getKey(), navigationAppCode);
    }

    /**
     * A Constants.MapStyleApps code.
     */
    public int getMapStyleApp(Context context) {
        return getInt(context, Keys.Setting.MAP_STYLE);
    }

    public void setMapStyleApp(Context context, int mapStyleCode) {
        Prefs.with(context).save(Keys.Setting.MAP_STYLE.getKey(), mapStyleCode);
    }

    private String getString(Context context, Keys.Setting setting) {
        return Prefs.with(context).getString(setting.getKey(), (String) setting.getDefaultValue());
    }

    private int getInt(Context context, Keys.Setting setting) {
        return Prefs.with(context).getInt(setting.getKey(), (Integer) setting.getDefaultValue());
    }
}
