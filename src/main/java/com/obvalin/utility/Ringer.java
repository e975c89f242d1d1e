/*
 * Plays an alarm sound at maximum music volume together with vibration, then stops both after
 * about three seconds. ringtone posts the work to a Handler on the calling thread. The player and
 * vibrator are static, so each new ring releases the previous player, and stopRingtone can reach
 * the current one without an instance. UnMuteAudio unmutes five audio streams, choosing the call
 * to use by API level.
 */
package com.obvalin.utility;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.obvalin.R;

public class Ringer {


    /**
     * Only the most recent player is tracked; the delayed cleanup compares against it before
     * releasing.
     */
    public static MediaPlayer mediaPlayer;
    public Activity activity;
    private static Vibrator vibrator;

    public Ringer(Activity activity) {
        this.activity = activity;

    }

    public void ringtone() {
        try {
            // new Handler() binds to the current thread's looper, so ringtone must be called on a
            // thread that has one; otherwise the constructor throws and the exception is printed
            // below.
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

                        int amStreamMusicMaxVol = am.getStreamMaxVolume(am.STREAM_MUSIC);
                        // Sets the music stream to its maximum; flags 0 means no volume UI is
                        // shown.
                        am.setStreamVolume(am.STREAM_MUSIC, amStreamMusicMaxVol, 0);



                        if (vibrator == null) {
                            // Fetched once from the first activity used, then shared by every
                            // later ring.
                            vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
                        }
                        if (vibrator.hasVibrator()) {
                            try {
                                if (vibrator != null) {
                                    vibrator.cancel();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The pattern waits 0 ms, vibrates 1500 ms and pauses 3000 ms,
                            // repeating from index 1. Because the delayed task cancels at 3000 ms,
                            // still within the first pause, the user feels a single 1500 ms buzz.
                            long[] pattern = {0, 1500, 3000};
                            vibrator.vibrate(pattern, 1);
                        }

                        Log.v("Start play", "Play");
                        // Builds a resource URI from the package name and the raw alarm resource
                        // id.
                        String uri = "android.resource://" + activity.getPackageName() + "/" + R.raw.alarm;

                        // create returns null when the sound cannot be loaded; playback is then
                        // skipped.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        final MediaPlayer player = MediaPlayer.create(activity, Uri.parse(uri));
                        // Stored before start so a later ringtone call or stopRingtone finds this
                        // player.
                        mediaPlayer = player;
                        if (player != null) {
                            player.start();
                        }

                        Handler handler = new Handler();

                        // After 3000 ms vibration stops, and this player is released only if it is
                        // still the current one. This keeps an older timer from releasing a player
                        // that a newer ring started.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                vibrator.cancel();
                                if (player != null && mediaPlayer == player) {
                                    player.release();
                                    mediaPlayer = null;
                                }
                            }
                        }, 3000);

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

    public static void stopRingtone() {
        try {
            if (vibrator != null) {
                vibrator.cancel();
            }
            // Only turns off looping, so the current sound plays to its end; the delayed task in
            // ringtone is what releases the player.
            if (mediaPlayer != null)
                mediaPlayer.setLooping(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void UnMuteAudio(AudioManager mAlramMAnager)
    {
        // API 23 and later unmute with adjustStreamVolume and ADJUST_UNMUTE; older versions use
        // setStreamMute(false) on the same five streams.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAlramMAnager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION,
                    AudioManager.ADJUST_UNMUTE, 0);

            mAlramMAnager.adjustStreamVolume(AudioManager.STREAM_ALARM,
                    AudioManager.ADJUST_UNMUTE, 0);
            mAlramMAnager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_UNMUTE, 0);

            mAlramMAnager.adjustStreamVolume(AudioManager.STREAM_RING,
                    AudioManager.ADJUST_UNMUTE, 0);

            mAlramMAnager.adjustStreamVolume(AudioManager.STREAM_SYSTEM,
                    AudioManager.ADJUST_UNMUTE, 0);
        }else {
            mAlramMAnager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
            mAlramMAnager.setStreamMute(AudioManager.STREAM_ALARM, false);
            mAlramMAnager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mAlramMAnager.setStreamMute(AudioManager.STREAM_RING, false);
            mAlramMAnager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        }
    }
}
