/*
 * Reads SMS PDUs from a received broadcast and turns each into an SmsMessage, keeping only the
 * last body in a local variable; the bundle and the PDU count are just logged.
 */
package com.obvalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.obvalin.utility.Log;

public class IncomingSms extends BroadcastReceiver {

    final SmsManager sms = SmsManager.getDefault();

    public void onReceive(Context context, Intent intent) {

        // Retrieves a map of extended data from the intent.
        final Bundle myBundle = intent.getExtras();
        Log.e("Recieve", "====" + myBundle);
        Log.e("myBundle", "====" + (myBundle != null));
        String message = "";
        if (myBundle != null) {
            // The pdus extra is assumed present whenever the bundle is non-null; if it is missing,
            // pdus.length throws.
            final Object[] pdus = (Object[]) myBundle.get("pdus");
            SmsMessage[] messages = new SmsMessage[pdus.length];
            Log.e("pdus.length", "====" + (pdus.length));
            for (int i = 0; i < pdus.length; i++) {
                SmsMessage currentMessage;
                // On API 23 and later, the platform helper parses the whole intent again for every
                // index; earlier versions parse each raw PDU byte array directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                    currentMessage = msgs[i];
                } else {
                    currentMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                message = currentMessage.getMessageBody();
            }
        }
    }
}
