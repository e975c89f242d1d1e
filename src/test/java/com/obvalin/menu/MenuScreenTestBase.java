package com.obvalin.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonObject;
import com.obvalin.AppTestBase;
import com.obvalin.HomeActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.fragment.launcher.LoginFragment;
import com.obvalin.helper.HighDemandAreas;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens Home's side menu opens: reaching them from the menu, handing their result back to
 * Home, and the agent's record on the server.
 */
public abstract class MenuScreenTestBase extends AppTestBase {

    /** The intent Home started the open screen with, for handing its result back. */
    private Intent openedWith;
    private HomeActivity home;

    /** A new process: no login screen or app state kept from an earlier test. */
    @Before
    public void freshProcess() throws Exception {
        LoginFragment.setInstance(null);
        Field instance = AppManager.class.getDeclaredField("appManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Override
    protected HomeActivity signInToHome() {
        home = super.signInToHome();
        return home;
    }

    /** Home's poll runs on its own timer thread: it must not reach the next test's server. */
    @After
    public void stopHomePoll() throws Exception {
        if (home != null) {
            Field poll = HomeActivity.class.getDeclaredField("highDemandAreas");
            poll.setAccessible(true);
            ((HighDemandAreas) poll.get(home)).stopTimerTask();
        }
    }

    /** Taps the side menu's row and opens the screen Home starts from it. */
    protected <T extends Activity> T openFromMenu(HomeActivity home, int rowId, Class<T> type) {
        home.findViewById(rowId).performClick();
        openedWith = waitForStart(home, type);
        return Robolectric.buildActivity(type, openedWith).setup().get();
    }

    /** Hands the finished screen's result to Home, as the system does when it closes. */
    protected void returnToHome(HomeActivity home, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(home).receiveResult(openedWith, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    protected JsonObject agentOnServer() {
        return server.backend().seed().getAsJsonObject("agent").getAsJsonObject("fleet_info");
    }

    /** Presses a button (BUTTON_POSITIVE/NEGATIVE) of the dialog on screen. */
    protected void pressDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
        ((AlertDialog) dialog).getButton(which).performClick();
        advance(10);
    }
}
