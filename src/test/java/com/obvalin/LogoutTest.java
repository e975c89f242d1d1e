/*
 * Signs in, logs out from three places, and checks each time that the session is gone and the
 * login form is shown. The loggedOut helper confirms the dialog and makes the shared checks. It
 * returns the new launcher, so the first test can sign in again from it.
 */
package com.obvalin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.obvalin.activities.OTPSiginInActivity;
import com.obvalin.activities.ProfileActivity;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.appdata.Dependencies;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log out from the profile, Home and the verification screen: the session ends, login again. */
public class LogoutTest extends AccountTestBase {

    @Test
    public void logoutFromProfileAndFromHomeEndsTheSession() {
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class,
                waitForStart(signInByCode(), HomeActivity.class));
        HomeActivity home = open(first);
        home.findViewById(R.id.tvProfile).performClick();
        ProfileActivity profile = startedActivity(home, ProfileActivity.class);
        first.pause().stop(); // covered by the profile, as the system does
        profile.findViewById(R.id.tvLogout).performClick();
        LauncherActivity login = loggedOut(profile);

        // The second sign-in starts from the launcher that loggedOut returned, which shows that
        // login still works after a logout.
        OTPSiginInActivity codeScreen = requestCode(login, AGENT_PHONE);
        typeCode(codeScreen, server.backend().lastOtp());
        home = startedActivity(codeScreen, HomeActivity.class);
        home.findViewById(R.id.tvLogout).performClick();
        loggedOut(home);
    }

    @Test
    public void logoutFromTheVerificationScreenEndsTheSession() {
        // Stage 3 of registration lands on the verification screen, whose logout control is found
        // by its visible text.
        VerificationActivity screen = signInAtStage(3, VerificationActivity.class);
        clickText(screen.getWindow().getDecorView(), "Log out");
        loggedOut(screen);
    }

    /** Confirms the logout asked for and checks that the app is back at its login screen. */
    private LauncherActivity loggedOut(Activity from) {
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        Intent intent = waitForStart(from, LauncherActivity.class);
        // The launcher must be started with the manual_logout extra set to true.
        assertTrue(intent.getBooleanExtra("manual_logout", false));
        assertTrue(from.isFinishing());
        // After a logout the session reads as an empty string, not null.
        assertEquals("", session());
        assertNull(Dependencies.getLoginData(app));
        LauncherActivity launcher = open(Robolectric.buildActivity(LauncherActivity.class, intent));
        assertTrue(launcher.findViewById(R.id.etEmail).isShown());
        return launcher;
    }
}
