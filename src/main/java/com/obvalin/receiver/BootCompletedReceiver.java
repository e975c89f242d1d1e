/*
 * On each broadcast it receives, restarts the location update service through AppManager when the
 * stored access token is non-empty. Any exception is printed and swallowed.
 */
package com.obvalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.utility.Log;

public class BootCompletedReceiver extends BroadcastReceiver {
    final static String TAG = "BootCompletedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w(TAG, "====starting service...");
        try {
            String ACCESS_TOKEN = Dependencies.getAccessToken(context);
            // A token of only whitespace counts as empty and skips the restart; a null token
            // throws on trim and ends in the catch.
            if (!ACCESS_TOKEN.trim().isEmpty()) {
                AppManager.getInstance().restartLocationUpdateService(context);
                Log.w(TAG, "==== service started");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
