package com.obvalin.fcm;

/**
 * Receives the device's push token from MyFirebaseInstanceIdService.
 */
public interface FCMTokenInterface {
    void onTokenReceived(String token);

    void onFailure();
}
