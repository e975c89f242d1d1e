package com.google.firebase.iid;

// Stand-in for the instance id service: the token is made on this device and never changes, so
// onTokenRefresh is not called here.

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
