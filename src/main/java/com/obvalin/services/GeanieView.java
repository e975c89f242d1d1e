/*
 * A started service that draws a floating widget over other apps through the WindowManager.
 * onCreate inflates the layout, places it at the left edge halfway down the screen, attaches a
 * touch listener and adds it as an overlay. Dragging moves the widget, releasing snaps it back to
 * the left edge, and a single tap stops the service and brings the app to the front. The touch
 * listener and onDestroy share the params and view fields, so the view removed in onDestroy is the
 * same one added in onCreate.
 */
package com.obvalin.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.appdata.AppManager;

public class GeanieView extends Service {

    private WindowManager windowManager;
    private View convertView;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable, so it runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.layout_floating_widget, null);

        final GestureDetector gestureDetector = new GestureDetector(this, new SingleTapConfirm());

        float pixelDensity = getResources().getDisplayMetrics().density;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();

        // The width is 88dp converted to whole pixels with rounding: at density 2.0 that is 88 *
        // 2.0 + 0.5 = 176.5, cast to 176 px. TYPE_PHONE draws above other apps, and
        // FLAG_NOT_FOCUSABLE leaves key input to the windows behind the widget.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams((int) (88 * pixelDensity + 0.5f),
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.LEFT;        //Initially view will be added to top-left corner
        params.x = 0;
        // The widget starts at the left edge, halfway down the default display.
        params.y = display.getHeight() / 2;

        convertView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the gesture detector first; it reports true only for a
                // confirmed single tap, so taps open the app and all other events fall through to
                // the drag handling below.
                if (gestureDetector.onTouchEvent(event)) {
                    try {
                        // stopSelf leads to onDestroy, which removes the overlay; NEW_TASK is
                        // needed because the activity is started from a service context rather
                        // than an activity.
                        GeanieView.this.stopSelf();
                        Activity activity = AppManager.getInstance().getActivity();
                        // Reopens the activity class that AppManager currently holds, or
                        // LauncherActivity when it holds none.
                        Intent intent = new Intent(GeanieView.this, activity != null ? activity.getClass() : LauncherActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        AppManager.getInstance().logFirebaseEvent("back_using_floating_widget");
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // The window position at press time is kept so each move is applied as
                            // an offset from it, not from the last move.
                            initialX = params.x;
                            initialY = params.y;

                            // Record where the touch started
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:
                            // On release only x is reset, so the widget snaps back to the left
                            // edge but keeps the height it was dragged to.
                            params.x = 0;
                            windowManager.updateViewLayout(convertView, params);
                            return true;
                        case MotionEvent.ACTION_MOVE:

                            // Position is start plus finger travel: with a start x of 0, a touch
                            // down at raw x 100 and the finger now at 160, x becomes 60.
                            params.x = initialX + (int) (event.getRawX() - initialTouchX);

                            // The Y position of the view
                            params.y = initialY + (int) (event.getRawY() - initialTouchY);

                            //Update the view to the current parameters
                            windowManager.updateViewLayout(convertView, params);
                            return true;
                    }
                }
                // Other actions, such as a cancel, are not consumed.
                return false;
            }
        });

        windowManager.addView(convertView, params);
    }

    @Override
    public void onDestroy() {
        stopSelf();
        // Removes the overlay synchronously, so the widget is gone before the service finishes
        // shutting down.
        windowManager.removeViewImmediate(convertView);
    }

    /**
     * Only the single-tap-up callback returns true; every other gesture keeps the default false,
     * which makes the detector signal taps alone.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return true;
        }
    }
}
