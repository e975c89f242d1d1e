package com.obvalin.fcm;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.obvalin.appdata.Dependencies;
import com.obvalin.utility.Log;

/**
 * Keeps the device token (Dependencies.getDeviceToken, sent as device_token at login) and hands it
 * to the last registered callback.
 */
public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIdService.class.getSimpleName();
    private static FCMTokenInterface callback;

    /**
     * Fetches the token off the main thread. A token that is not made yet reaches the callback
     * later through onTokenRefresh; a failing fetch calls onFailure.
     */
    public static void setCallback(Context context, final FCMTokenInterface fcmTokenInterface) {
        callback = fcmTokenInterface;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = FirebaseInstanceId.getInstance().getToken();
                    if (token != null && !token.isEmpty()) {
                        fcmTokenInterface.onTokenReceived(token);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getToken: " + e);
                    fcmTokenInterface.onFailure();
                }
            }
        }).start();
    }

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "onTokenRefresh: " + token);
        if (token != null && !token.isEmpty()) {
            Dependencies.saveDeviceToken(this, token);
            if (callback != null) {
                callback.onTokenReceived(token);
            }
        }
    }
}
