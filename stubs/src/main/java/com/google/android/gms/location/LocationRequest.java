package com.google.android.gms.location;

// Stand-in for the fused location request: how often fixes are wanted.
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    // Fixes come from the platform at the request's interval, so no faster bound applies.
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    // Fixes always come from both the GPS and the network provider.
    public LocationRequest setPriority(int priority) {
        return this;
    }

    long getInterval() {
        return interval;
    }
}
