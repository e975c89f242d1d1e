package com.obvalin.menu;

import android.app.Activity;

import com.obvalin.AppTestBase;
import com.obvalin.HomeActivity;

import static org.junit.Assert.assertTrue;

/** The screens Home's side menu opens: reaching them from the menu and handing their result back to Home. */
public abstract class MenuScreenTestBase extends AppTestBase {

    /** Taps the side menu's row and opens the screen Home starts from it. */
    protected <T extends Activity> T openFromMenu(HomeActivity home, int rowId, Class<T> type) {
        home.findViewById(rowId).performClick();
        return startedActivity(home, type);
    }

    /** Hands the finished screen's result to Home, as the system does when it closes. */
    protected void returnToHome(HomeActivity home, Activity screen) {
        assertTrue(screen.isFinishing());
        returnResult(screen, home);
    }
}
