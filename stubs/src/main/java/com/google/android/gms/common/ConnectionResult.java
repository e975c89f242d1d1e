package com.google.android.gms.common;

// Stand-in for the Play services connection result: the stand-in services are always available,
// so only the success code is used, and no failure has a resolution.
public class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }

    public boolean hasResolution() {
        return false;
    }
}
