/*
 * A Chronometer that can pause and resume, keeping the accumulated milliseconds in eclipsedTime.
 * start rebases the clock so time already counted is kept. stop saves the elapsed time, but only
 * while the clock is running. restart zeroes the total between a stop and a start. Each tick
 * rewrites the text as HH:MM:SS and calls the listener's updateFare when the seconds field is
 * zero, so setListener must have been called before such a tick.
 */
package com.obvalin.plugin;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class PausableChronometer extends Chronometer {
    private Listener listener;
    public long eclipsedTime;
    public boolean isRunning;

    public PausableChronometer(Context context) {
        super(context);
        init();
    }

    public PausableChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PausableChronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void start() {
        // Setting the base to now minus eclipsedTime resumes from the saved total; for example,
        // 90000 ms saved makes the display continue from 00:01:30.
        setBase(SystemClock.elapsedRealtime() - eclipsedTime);
        super.start();
        isRunning = true;
    }

    public void restart() {
        stop();
        eclipsedTime = 0;
        start();
    }

    @Override
    public void stop() {
        // The guard stops a second call from recomputing eclipsedTime against a base that is no
        // longer advancing.
        if (isRunning) {
            eclipsedTime = SystemClock.elapsedRealtime() - getBase();
            super.stop();
            isRunning = false;
        }

    }

    private void init() {
        eclipsedTime = 0;
        isRunning = false;
        this.setOnChronometerTickListener(new OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                eclipsedTime = time;
                // Example: time 3725000 ms gives h 1, m 2, s 5, shown as 01:02:05; hours are not
                // wrapped at 24.
                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                String hh = h < 10 ? "0" + h : h + "";
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";
                chronometer.setText(hh + ":" + mm + ":" + ss);
                // Ticks arrive about once a second, so s is 0 on roughly one tick per minute, and
                // that is when fare updates fire.
                if (s == 0) {
                    listener.updateFare();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void updateFare();
    }

}
