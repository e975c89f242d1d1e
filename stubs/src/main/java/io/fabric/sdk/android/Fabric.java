package io.fabric.sdk.android;

// Stand-in for the crash reporting set-up: nothing is recorded or sent, so starting kits does
// nothing.

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
