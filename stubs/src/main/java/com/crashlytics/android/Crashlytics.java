package com.crashlytics.android;

// Stand-in for the crash reporting kit: it records nothing, so the user details go nowhere.

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserName(String name) {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }
}
