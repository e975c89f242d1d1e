/*
 * On each broadcast it receives, re-reads whether GPS is enabled and forwards that boolean to
 * AppManager as GPS_STATE_CHANGED; it does not read the state from the intent itself.
 */
package com.obvalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.location.LocationUtils;
import com.obvalin.utility.Log;

public class LocationStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean state = LocationUtils.isGPSEnabled(context);
        Log.e("GPS Online Status", state + "");
        AppManager.getInstance().notifyStateChange(Constants.StateChange.GPS_STATE_CHANGED, state);
    }
}
