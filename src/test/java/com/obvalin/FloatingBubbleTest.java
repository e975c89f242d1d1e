/*
 * Drives a signed-in Home through Robolectric to check the high-demand count and the floating
 * bubble that leads back to the app. Home is built through an ActivityController so that the test
 * can pause and resume it. Pausing while on duty is what the test expects to start the bubble
 * service. The startedBubble helper drains the app's queue of started services, so each call sees
 * only what was started since the last one.
 */
package com.obvalin;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obvalin.activities.OTPSiginInActivity;
import com.obvalin.services.GeanieView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * While on duty: the areas with unassigned tasks shown on Home, and the floating bubble over
 * other apps that leads back to the app.
 */
public class FloatingBubbleTest extends AppTestBase {

    @Test
    public void homeShowsHighDemandAreasAndTheBubbleLeadsBackToTheApp() {
        // Signed in as signInToHome does, keeping Home's lifecycle at hand.
        OTPSiginInActivity codeScreen = requestCode(launch(), AGENT_PHONE);
        typeCode(codeScreen, server.backend().lastOtp());
        // Built through a controller rather than startedActivity so that pause and resume can be
        // driven below.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                waitForStart(codeScreen, HomeActivity.class));
        HomeActivity home = open(controller);
        // The seed has two open tasks that nobody has taken yet.
        TextView tvHighDemand = home.findViewById(R.id.tvHighDemand);
        waitFor("high demand areas", () -> tvHighDemand.getVisibility() == View.VISIBLE);
        // The string resource is formatted with 2, the number of untaken tasks in the seed.
        assertEquals(home.getString(R.string.high_demand_areas, 2), tvHighDemand.getText().toString());

        // Going on duty again explains the bubble once and leads to the permission it needs.
        ShadowSettings.setCanDrawOverlays(false);
        // Duty is switched off and back on so that the going-on-duty step, and its explanation
        // dialog, runs while overlays are refused.
        SwitchCompat duty = home.findViewById(R.id.swDuty);
        duty.performClick();
        waitFor("off duty", () -> !duty.isChecked());
        duty.performClick();
        waitFor("on duty", duty::isChecked);
        ShadowDialog.getLatestDialog().findViewById(R.id.llPositiveAction).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());

        // Without the permission to draw over other apps there is no bubble.
        controller.pause();
        // Advancing 1.5 s of scheduler time lets any delayed start after the pause run before the
        // check.
        advance(1500);
        assertNull(startedBubble());
        controller.resume();

        ShadowSettings.setCanDrawOverlays(true);
        controller.pause();
        advance(1500);
        Intent bubbleIntent = startedBubble();
        ServiceController<GeanieView> bubble = Robolectric.buildService(GeanieView.class, bubbleIntent).create();
        // Robolectric's window-manager shadow lists every view added to it, and the bubble is
        // taken to be the last one.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(bubble.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
        View bubbleView = windows.get(windows.size() - 1);

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, not a drag, so the bubble
        // should stop itself and open Home.
        bubbleView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubbleView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(shadowOf(bubble.get()).isStoppedBySelf());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The activity is started from a service, and Android requires FLAG_ACTIVITY_NEW_TASK for
        // a start outside an activity.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Returns the first queued start of the bubble service and consumes every intent read on the
     * way. It returns null when the queue runs out without one.
     */
    private Intent startedBubble() {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            if (GeanieView.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
