package com.google.android.gms.common;

// Stand-in for the Play services availability check: the stand-ins in this folder do the services'
// work in the app itself, so they are always available.

import android.content.Context;

public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
