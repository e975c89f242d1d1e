/*
 * Helpers keyed to the device's Android API level, which is read once from Build.VERSION.SDK_INT.
 */
package com.obvalin.appdata;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

public class UIManager {

    public static final int DEVICE_API_LEVEL = Build.VERSION.SDK_INT;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void stretchToFullScreen(Activity activity) {
        if (DEVICE_API_LEVEL >= 16) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * True on API 21 (Lollipop) and newer.
     */
    public static boolean isNewApi() {
        return DEVICE_API_LEVEL >= 21;
    }
}
