package com.obvalin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.activities.OTPSiginInActivity;
import com.obvalin.appdata.Dependencies;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the sign-in, signup and logout tests share: a sign-in that stops where the app's routing
 * leads, the session, and the screens it opens.
 */
public abstract class AccountTestBase extends AppTestBase {

    /** Signs the seed's agent in with the code the server sent; returns the code screen, which routes on. */
    protected OTPSiginInActivity signInByCode() {
        OTPSiginInActivity codeScreen = requestCode(launch(), AGENT_PHONE);
        typeCode(codeScreen, server.backend().lastOtp());
        return codeScreen;
    }

    /** Signs in with the agent at this signup stage and opens the screen the app routes to. */
    protected <T extends Activity> T signInAtStage(int registrationStatus, Class<T> screen) {
        agentOnServer().addProperty("registration_status", registrationStatus);
        return startedActivity(signInByCode(), screen);
    }

    protected String session() {
        return Dependencies.getAccessToken(app);
    }

    /** Fails if the app started a screen of that type from the given one. */
    protected static void assertNotOpened(Activity from, Class<? extends Activity> type) {
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null;
                intent = shadowOf(from).getNextStartedActivity()) {
            assertFalse(type.getSimpleName() + " was opened", intent.getComponent() != null
                    && type.getName().equals(intent.getComponent().getClassName()));
        }
    }

    /** Clicks the view that shows this text (a row bound by android:onClick). */
    protected static void clickText(View root, String label) {
        View view = find(root, label);
        assertTrue("no view shows " + label, view != null);
        view.performClick();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
