/*
 * Ties an SMS receiver to an activity's lifecycle. onStart registers it when the permission
 * request reports success, onRequestPermissionsResult registers it once both permissions are
 * granted, and onStop unregisters it. Each message's parts are joined and, if they contain the
 * filter, passed to the listener. The activity must call onStart, onStop and
 * onRequestPermissionsResult itself.
 */
package com.obvalin.smsReciever;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.obvalin.appdata.AppManager;

import java.util.Locale;

/**
 * Catches incoming SMS while its activity is started and hands the text of those containing the
 * filter to the listener. Without SMS permission it asks for it under PERMISSION_REQUEST_CODE;
 * the activity forwards the answer to onRequestPermissionsResult.
 */
public class SmsVerifyCatcher {

    private static final int PERMISSION_REQUEST_CODE = 12;
    private static final String[] PERMISSIONS = {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};

    private final Activity activity;
    private final OnSmsCatchListener<String> onSmsCatchListener;
    private String filter;
    /**
     * Tracks registration so the receiver is neither registered twice nor unregistered when it
     * never was.
     */
    private boolean registered;

    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One broadcast may carry several parts of a single long message.
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages == null || messages.length == 0) {
                return;
            }
            // A long SMS arrives in parts; they are joined into one text.
            StringBuilder body = new StringBuilder();
            for (SmsMessage message : messages) {
                // Null parts and bodies are skipped, since appending a null String would add the
                // text "null".
                if (message != null && message.getMessageBody() != null) {
                    body.append(message.getMessageBody());
                }
            }
            String text = body.toString();
            // Both sides are lower-cased with a fixed locale, so the match ignores case the same
            // way under any device language. With no filter every message is passed on.
            if (filter == null || text.toLowerCase(Locale.US).contains(filter.toLowerCase(Locale.US))) {
                onSmsCatchListener.onSmsCatch(text);
            }
        }
    };

    public SmsVerifyCatcher(Activity activity, OnSmsCatchListener<String> onSmsCatchListener) {
        this.activity = activity;
        this.onSmsCatchListener = onSmsCatchListener;
    }

    /**
     * Only messages containing this text (any case) are handed on.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void onStart() {
        // Registers only when askUserToGrantPermission returns true; a grant given later reaches
        // registerReceiver through onRequestPermissionsResult.
        if (AppManager.getInstance().askUserToGrantPermission(activity, PERMISSIONS, null, PERMISSION_REQUEST_CODE)) {
            registerReceiver();
        }
    }

    public void onStop() {
        if (registered) {
            activity.unregisterReceiver(smsReceiver);
            registered = false;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks the permissions again instead of reading grantResults, and requires both
        // RECEIVE_SMS and READ_SMS.
        if (requestCode == PERMISSION_REQUEST_CODE && AppManager.getInstance().isPermissionGranted(activity, PERMISSIONS[0])
                && AppManager.getInstance().isPermissionGranted(activity, PERMISSIONS[1])) {
            registerReceiver();
        }
    }

    private void registerReceiver() {
        // The guard keeps a grant arriving after onStart has registered from registering the
        // receiver twice.
        if (!registered) {
            activity.registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
            registered = true;
        }
    }
}
