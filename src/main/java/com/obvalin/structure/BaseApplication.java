package com.obvalin.structure;

import android.app.Application;

import com.squareup.otto.Bus;

/**
 * The application object. It holds the one event bus the history screens post their loaded data
 * on.
 */
public class BaseApplication extends Application {

    private Bus bus;

    @Override
    public void onCreate() {
        super.onCreate();
        bus = new Bus();
    }

    public Bus getBus() {
        return bus;
    }
}
