/*
 * Turns finger events from TouchableMapFragment and camera target changes into four callbacks on a
 * subclass. A single settleCheck runnable on a main-looper handler reads the camera target every
 * SETTLE_TIME for as long as the target keeps changing. A touch stops that polling and unsettles
 * the map at once; a release, or a redraw with a moved target, starts it again. mapSettled flips
 * only through unsettleMap and settleCheck, so onMapUnsettled and onMapSettled alternate.
 */
package com.obvalin.mapfiles;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Follows a TouchableMapFragment's map: touched and released by the finger, unsettled while the
 * camera moves, settled once the camera target has stayed put for SETTLE_TIME. Camera moves made
 * in code are seen when the map view redraws.
 */
public abstract class MapStateListener {

    private static final long SETTLE_TIME = 500;

    private final GoogleMap map;
    private final Handler handler;
    private boolean mapTouched;
    /**
     * Starts true so that the first movement reports onMapUnsettled.
     */
    private boolean mapSettled = true;
    private LatLng lastTarget;

    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            // While a finger is down, the release restarts the polling.
            if (mapTouched) {
                return;
            }
            LatLng target = map.getCameraPosition().target;
            // A moved target keeps the map unsettled and rechecks later: if the camera moved
            // during a drag, the check 500 ms after release sees a new target, and the earliest
            // settle comes at 1000 ms.
            if (!sameTarget(target, lastTarget)) {
                lastTarget = target;
                unsettleMap();
                handler.postDelayed(this, SETTLE_TIME);
            } else if (!mapSettled) {
                mapSettled = true;
                onMapSettled();
            }
        }
    };

    public MapStateListener(GoogleMap map, TouchableMapFragment touchableMapFragment, Activity activity) {
        this.map = map;
        this.handler = new Handler(activity.getMainLooper());
        this.lastTarget = map.getCameraPosition().target;
        touchableMapFragment.setTouchListener(new TouchableMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                mapTouched = true;
                // Cancels a queued check so it cannot settle the map mid-drag.
                handler.removeCallbacks(settleCheck);
                lastTarget = MapStateListener.this.map.getCameraPosition().target;
                onMapTouched();
                unsettleMap();
            }

            @Override
            public void onRelease() {
                mapTouched = false;
                onMapReleased();
                // Removing before posting keeps at most one check queued.
                handler.removeCallbacks(settleCheck);
                handler.postDelayed(settleCheck, SETTLE_TIME);
            }
        });
        View mapView = touchableMapFragment.getView();
        if (mapView != null) {
            mapView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Any exact change of the target counts, including animations started in code.
                    if (!mapTouched && !sameTarget(MapStateListener.this.map.getCameraPosition().target, lastTarget)) {
                        handler.removeCallbacks(settleCheck);
                        // Runs the check on the next loop turn rather than after SETTLE_TIME, so
                        // the unsettle is reported promptly.
                        handler.post(settleCheck);
                    }
                    // Returning true lets the frame draw.
                    return true;
                }
            });
        }
    }

    private void unsettleMap() {
        if (mapSettled) {
            mapSettled = false;
            onMapUnsettled();
        }
    }

    private static boolean sameTarget(LatLng first, LatLng second) {
        // A null on either side counts as a move.
        return first != null && second != null && first.latitude == second.latitude && first.longitude == second.longitude;
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
