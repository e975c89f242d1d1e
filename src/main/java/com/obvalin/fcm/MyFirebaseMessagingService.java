/*
 * Handles each incoming Firebase push message. The message is either passed to the
 * FuguNotificationConfig helper or parsed with Gson into an AppNotification and routed by its flag
 * and by the app status that AppManager reports. A routed message ends in one of three ways: a
 * silent action such as a local "refresh_data" broadcast, an in-app alert through
 * AppManager.showNotification, or a system notification that also starts an activity. Alerts share
 * static state (one Vibrator, one MediaPlayer and a counter), so a newer alert stops an older one.
 * After routing succeeds, a JSON report of the raw message goes out over UDP when AppManager
 * enables it.
 */
package com.obvalin.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.brivevik.FuguNotificationConfig;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.obvalin.HomeActivity;
import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Keys;
import com.obvalin.model.AppNotification;
import com.obvalin.utility.Log;
import com.obvalin.utility.Prefs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

/**
 * This is a push notification service.
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * These fields are static so the static clearNotification and stopRingtone can reach the
     * manager, vibrator and player that instance methods set up. alertCount only grows and tags
     * each alert. appStatus keeps the status read for the latest non-Fugu message.
     */
    private static final String TAG = MyFirebaseMessagingService.class.getName();
    private static Vibrator vibrator;
    private static NotificationManager notificationManager;
    public static MediaPlayer mediaPlayer;
    private static int alertCount;
    public static Constants.AppStatus appStatus;
    /**
     * There is one config per service instance, and its icons, sound and priority are set again
     * before every Fugu message is shown.
     */
    FuguNotificationConfig fuguNotificationConfig = new FuguNotificationConfig();

    /**
     * Cancels every notification this app has posted. It uses the manager cached by
     * sendNotification when there is one, and otherwise fetches it from the given context, so it
     * also works before any notification was sent.
     */
    public static void clearNotification(Context context) {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }


    /**
     * Routing runs before the UDP report inside one try. An exception while routing therefore
     * skips the report, but the early returns inside routing do not.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            resolvePushNotification(remoteMessage);
            informServerViaUDP(remoteMessage.getData().get("message"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "Received a GCM: " + remoteMessage.getData().get("message"));
    }

    private void informServerViaUDP(String msg) {
        if (AppManager.getInstance().isUdpEnable(this)) {
            DatagramSocket ds = null;
            try {
                // Builds an envelope holding the device type, the fleet id, flag 1 and the message
                // parsed as a JSON object. A null or non-object message throws here, so nothing is
                // sent and the error is only printed.
                JSONObject jObjPacket = new JSONObject();
                jObjPacket.put("device_type", Dependencies.ANDROID);
                jObjPacket.put("fleet_id", Dependencies.getFleetId(getApplicationContext()));
                jObjPacket.put("flag", 1);
                jObjPacket.put("data", new JSONObject(msg));
                String s = jObjPacket.toString();
                ds = new DatagramSocket();
                // The host comes from preferences with a fallback name, and the port is fixed at
                // 8015. A lookup or send failure lands in the catch below.
                InetAddress local = InetAddress.getByName(Prefs.with(this).getString("obvalin_udp_host", "udp.dispatch.example"));
                byte[] message = s.getBytes();
                int msg_length = message.length;
                DatagramPacket p = new DatagramPacket(message, msg_length, local, 8015);
                ds.send(p);
                Log.i("Message", "==" + s);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The socket is closed in finally so that a failed lookup or send does not leave
                // it open.
                if (ds != null) {
                    ds.close();
                }
            }
        }
    }

    private void resolvePushNotification(RemoteMessage remoteMessage) throws Exception {
        String jsonMessage = remoteMessage.getData().get("message");
        Log.e(TAG, "Message: " + jsonMessage);
        // The Fugu check looks at the raw data map. Matching messages skip Gson parsing and all
        // flag routing.
        if (fuguNotificationConfig.isFuguNotification(remoteMessage.getData())) {
            fuguNotificationConfig.setSmallIcon(R.mipmap.ic_notif);
            fuguNotificationConfig.setLargeIcon(R.mipmap.ic_launcher);
            fuguNotificationConfig.setNotificationSoundEnabled(true);
            fuguNotificationConfig.setPriority(1);
            fuguNotificationConfig.showNotification(getApplicationContext(), remoteMessage.getData());
        } else {
            // If the data has no "message" entry, Gson returns null and the next call throws,
            // which propagates to onMessageReceived. The arrival time is the device clock in
            // milliseconds, stored as a string.
            AppNotification notification = new Gson().fromJson(jsonMessage, AppNotification.class);
            notification.setArrived_at(Long.toString(System.currentTimeMillis()));
            int flag = notification.getFlag();
            Log.e(TAG, "flag: " + flag);
            // The first three cases end the message here, with no database save, alert or
            // broadcast. A signup-status update reaches the verification screen only when that
            // screen is the current activity, and then continues to normal dispatch like any other
            // flag.
            switch (flag) {
                case Constants.NotificationFlags.RESTART_LOCATION_SERVICES:
                    AppManager.getInstance().restartLocationUpdateService(getApplicationContext());
                    return;
                case Constants.NotificationFlags.WAKEFUL_NOTIFICATION:
                    return;
                case Constants.NotificationFlags.UPDATE_TEAM_SETTINGS:
                    AppManager appManager = AppManager.getInstance();
                    appManager.setLocationMode(getApplicationContext(), notification.getBattery_usage());
                    // The location service is restarted for any mode except foreground mode. In
                    // foreground mode only the new mode is saved.
                    if (Constants.LocationMode.getLocationMode(notification.getBattery_usage()) != Constants.LocationMode.FOREGROUND_MODE) {
                        appManager.restartLocationUpdateService(getApplicationContext());
                    }
                    return;
                case Constants.NotificationFlags.UPDATE_SIGNUP_STATUS:
                    if (AppManager.getInstance().getActivity() instanceof VerificationActivity) {
                        VerificationActivity activity = (VerificationActivity) AppManager.getInstance().getActivity();
                        activity.updateRegistrationStatus(notification);
                    }
                    break;
                default:
                    break;
            }
            Log.e(TAG, "not return: " + flag);

            // These three flags are written to the database before dispatch, whatever the app
            // status is.
            if (flag == Constants.NotificationFlags.REASSIGN || flag == Constants.NotificationFlags.TASK_UPDATE || flag == Constants.NotificationFlags.JOB_DELETED) {
                notification.saveToDatabase(getApplicationContext());
            }
            // A null status goes through resolveNotificationAction. In the foreground,
            // analyseNotification chooses between an in-app alert and a system alert. In the
            // background, the system notification is always built. Any other status drops the
            // message.
            appStatus = AppManager.getInstance().getAppStatus();
            if (appStatus == null) {
                resolveNotificationAction(notification);
            } else {
                switch (appStatus) {
                    case IN_FOREGROUND:

                        analyseNotification(notification);
                        break;
                    case IN_BACKGROUND:
                        sendNotification(notification);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * When the current activity is the launcher, the system notification is posted instead of an
     * in-app alert. Otherwise silent refreshes are shown without sound or vibration, and all other
     * flags ring in foreground mode, which stops REASSIGN and TASK_UPDATE after 3 s.
     */
    private void analyseNotification(AppNotification notification) {
        AppManager appManager = AppManager.getInstance();
        Activity activity = appManager.getActivity();
        if (activity instanceof LauncherActivity) {
            sendNotification(notification);
        } else {
            if (notification.getFlag() != Constants.NotificationFlags.SILENT_REFRESH) {
                ringtone(notification, true);
            }
            appManager.showNotification(notification);
        }
    }

    /**
     * An existing activity without window focus is replaced by HomeActivity in a cleared new task.
     * With no activity, or one that has focus, LauncherActivity is started. FLAG_ACTIVITY_NEW_TASK
     * is needed because these starts come from a Service context.
     */
    private void openApp() {
        AppManager appManager = AppManager.getInstance();
        Activity activity = appManager.getActivity();
        if (activity != null && !activity.hasWindowFocus()) {
            Intent newIntent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(newIntent);
        } else {
            Intent homeScreen = new Intent(MyFirebaseMessagingService.this, LauncherActivity.class);
            homeScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeScreen);
        }
    }

    /**
     * Used when the app status is unknown. Fleet status sets availability to true only when
     * is_available is 1, and to false for any other value. A silent refresh only broadcasts, and
     * every other flag goes to sendNotification.
     */
    private void resolveNotificationAction(AppNotification notification) {
        switch (notification.getFlag()) {
            case Constants.NotificationFlags.FLEET_STATUS_CHANGED:
                AppManager.getInstance().setFleetStatus(getApplicationContext(), (notification.getIs_available() == 1));
                break;
            case Constants.NotificationFlags.SILENT_REFRESH:
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh_data"));
                break;
            default:
                sendNotification(notification);
                break;
        }
    }

    /**
     * The refresh broadcast goes out for every flag, so listeners reload even for a silent
     * refresh, which ends right after it. JOB_ASSIGN is the only other flag not kept in shared
     * preferences. When the notifications setting is off, nothing is posted, rung or launched.
     */
    public void sendNotification(AppNotification appNotification) {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("refresh_data"));
        if (appNotification.getFlag() != Constants.NotificationFlags.SILENT_REFRESH) {
            Context context = getApplicationContext();
            if (appNotification.getFlag() != Constants.NotificationFlags.JOB_ASSIGN) {
                appNotification.saveToSharedPreferences(context);
            }
            if (AppManager.getInstance().getSetting(context, Keys.Setting.NOTIFICATIONS)) {
                String message = appNotification.getMessage();
                notificationManager = (NotificationManager)
                        this.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent notificationIntent = new Intent(this, LauncherActivity.class);
                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);


                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
                // PendingIntent and update it in place.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                        R.mipmap.ic_launcher))
                                .setSmallIcon(R.mipmap.ic_notif)
                                .setContentTitle(getString(R.string.app_name))
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(message))
                                .setContentText(message);
                mBuilder.setContentIntent(contentIntent);
                int vibrationLevel = AppManager.getInstance().getNotificationVibration(context);
                // Level 0 gives an explicit pattern: no initial wait, then a single 3000 ms
                // vibration. Any other level uses the system default vibration.
                if (vibrationLevel == 0) {
                    mBuilder.setVibrate(new long[]{0, 3000});
                } else {
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                }
                String sound = AppManager.getInstance().getNotificationTone(context);
                if (sound == null) {
                    sound = "android.resource://" + getPackageName() + "/" + R.raw.notification_tone;
                }

                // Sound and vibration come from ringtone in background mode. A REASSIGN or
                // TASK_UPDATE therefore loops and stops after 21 s, and a JOB_ASSIGN does the same
                // with the new-task tone.
                ringtone(appNotification, false);
                Notification notification = mBuilder.build();
                // Auto cancel removes the notification when it is tapped. FLAG_INSISTENT is added
                // only when the repeat setting is on.
                notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
                if (AppManager.getInstance().getSetting(context, Keys.Setting.REPEAT_NOTIFICATIONS)) {
                    notification.flags = notification.flags | Notification.FLAG_INSISTENT;
                }
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                // The fixed id 0 makes each new notification replace the previous one rather than
                // stack, and clearNotification removes it.
                notificationManager.notify(0, notification);
                openApp();
            }
        }
    }

    /**
     * All work is posted to the main looper, so the plain Handler created inside binds to the main
     * thread and its stop timer runs there too. The delay is 21000 ms for JOB_ASSIGN, REASSIGN and
     * TASK_UPDATE, and 3000 ms for every other flag.
     */
    public void ringtone(final AppNotification appNotification, final Boolean isForeGround) {
        try {
            final int flag = appNotification.getFlag();
            final boolean isAssignTask = (flag == Constants.NotificationFlags.JOB_ASSIGN) || (flag == Constants.NotificationFlags.REASSIGN) || (flag == Constants.NotificationFlags.TASK_UPDATE);
            final int delay = (isAssignTask) ? 21 * 1000 : 3 * 1000;
            Handler mHandler = new Handler(getMainLooper() /*UI Thread*/);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                        UnMuteAudio(am);
                        // After the five streams are unmuted, the music stream is raised to its
                        // maximum volume with no UI flags.
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                        // Stopping first ends the sound and vibration of any earlier alert before
                        // the shared fields are reused.
                        stopRingtone();
                        if (vibrator == null) {
                            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        }
                        if (vibrator.hasVibrator()) {
                            try {
                                if (vibrator != null) {
                                    vibrator.cancel();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // With pattern {0, 1500, 3000} and repeat index 1, the device vibrates
                            // at once for 1.5 s and pauses 3 s. It then repeats that 4.5 s cycle
                            // until stopRingtone calls cancel.
                            long[] pattern = {0, 1500, 3000};
                            vibrator.vibrate(pattern, 1);
                        }
                        Log.v("Start play", "Play");
                        String sound = AppManager.getInstance().getNotificationTone(getApplicationContext());
                        // With no custom tone set, JOB_ASSIGN plays the new-task tone and every
                        // other flag plays the general tone.
                        if (sound == null) {
                            if (appNotification.getFlag() == Constants.NotificationFlags.JOB_ASSIGN) {
                                sound = "android.resource://" + getPackageName() + "/" + R.raw.new_task_tone;
                            } else {
                                sound = "android.resource://" + getPackageName() + "/" + R.raw.notification_tone;
                            }
                        }
                        // create returns null when the sound cannot be loaded; the vibration then
                        // runs alone, and the stop below still ends it.
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(sound));
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                        boolean isLooper = true;
                        // Foreground flags 2 and 6 play once and stop after 3 s. Every other case
                        // loops only for assignments and stops after the delay, which is 21 s or 3
                        // s.
                        if (isForeGround && (flag == Constants.NotificationFlags.REASSIGN || flag == Constants.NotificationFlags.TASK_UPDATE)) {
                            if (mediaPlayer != null) {
                                mediaPlayer.setLooping(false);
                            }
                            isLooper = false;
                        } else if (mediaPlayer != null) {
                            mediaPlayer.setLooping(isAssignTask);
                        }
                        // Only the latest alert's timer stops the shared player and vibrator.
                        final int alert = ++alertCount;
                        final Handler handler = new Handler();
                        // If alert A takes count 1 and alert B then takes 2, A's timer sees 2 and
                        // leaves B playing, and B's timer sees 2 and stops it. A background
                        // JOB_ASSIGN loops and stops after 21000 ms, while a foreground
                        // TASK_UPDATE has isLooper false and stops after 3000 ms.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alert == alertCount) {
                                    stopRingtone();
                                }
                            }
                        }, (isLooper) ? delay : 3000);
                        Log.v("Play", "Play");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the vibration, then stops, resets and releases the shared player, printing any
     * exception. Being static, it lets other code silence an alert without a service instance.
     */
    public static void stopRingtone() {
        try {
            if (vibrator != null) {
                vibrator.cancel();
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and above the streams are unmuted with ADJUST_UNMUTE, and below that with
     * setStreamMute(false). Both branches cover the notification, alarm, music, ring and system
     * streams.
     */
    public void UnMuteAudio(AudioManager alarmManager) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            alarmManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION,
                    AudioManager.ADJUST_UNMUTE, 0);
            alarmManager.adjustStreamVolume(AudioManager.STREAM_ALARM,
                    AudioManager.ADJUST_UNMUTE, 0);
            alarmManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_UNMUTE, 0);
            alarmManager.adjustStreamVolume(AudioManager.STREAM_RING,
                    AudioManager.ADJUST_UNMUTE, 0);
            alarmManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM,
                    AudioManager.ADJUST_UNMUTE, 0);
        } else { // API < M
            alarmManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
            alarmManager.setStreamMute(AudioManager.STREAM_ALARM, false);
            alarmManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            alarmManager.setStreamMute(AudioManager.STREAM_RING, false);
            alarmManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        }
    }
}
