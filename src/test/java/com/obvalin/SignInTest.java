/*
 * Covers signing in: by the code sent to the phone, by a stored token on later launches, and the
 * refusals and pop-ups along the way. Changing the server-address preference and clearing
 * RestClient.retrofit together make the next requests go to the new address. Launches that must
 * not reach Home are checked with assertNotOpened after time has been advanced.
 */
package com.obvalin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obvalin.activities.OTPSiginInActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.fragment.launcher.LoginFragment;
import com.obvalin.model.FleetInfo;
import com.obvalin.retrofit2.RestClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch and token sign-in, sign-in by code (resend, change number, refusals, update pop-up). */
public class SignInTest extends AccountTestBase {

    @Test
    public void launchShowsLoginThenTheCodeSignsInToHome() {
        HomeActivity home = signInToHome();
        FleetInfo fleet = home.getIntent().getParcelableExtra(FleetInfo.class.getName());
        assertEquals("Alex Morgan", fleet.getName());
        // The fleet's access token handed to Home is the one stored as the session.
        assertEquals(fleet.getAccess_token(), session());
        assertEquals("7", Dependencies.getFleetId(app));
    }

    @Test
    public void aStoredSessionSignsInByTokenAndAnExpiredOneReturnsToLogin() {
        waitForStart(signInByCode(), HomeActivity.class);
        String token = session();

        // With a session saved by the first sign-in, a plain launch goes to Home by token without
        // the code screen.
        Intent home = waitForStart(launch(), HomeActivity.class);
        FleetInfo fleet = home.getParcelableExtra(FleetInfo.class.getName());
        assertEquals(token, fleet.getAccess_token());

        // With the server out of reach the launch offers a retry; the system recreates the
        // launcher (a rotation), which tries again by the stored token once the server is back.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        // Port 1 on the loopback address makes every request fail, which the launcher is expected
        // to show as a retry button.
        settings.edit().putString("obvalin_app_manual_mode", "http://127.0.0.1:1/").commit();
        RestClient.retrofit = null;
        ActivityController<LauncherActivity> offline = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        open(offline);
        waitFor("the retry", () -> offline.get().findViewById(R.id.btnRefresh).isShown());
        settings.edit().putString("obvalin_app_manual_mode", server.baseUrl()).commit();
        RestClient.retrofit = null;
        // Recreating the activity, as after a rotation, repeats the token sign-in against the
        // restored server.
        offline.recreate();
        waitForStart(offline.get(), HomeActivity.class);
        assertEquals(token, session());

        // A token the server does not hold is expected to clear the session and to open a second
        // launcher showing login.
        Dependencies.saveAccessToken(app, "0123456789abcdef");
        LauncherActivity launcher = launch();
        LauncherActivity login = startedActivity(launcher, LauncherActivity.class);
        assertEquals("", session());
        // Advancing 1.5 s leaves room for any delayed start of Home before it is ruled out.
        advance(1500);
        assertTrue(login.findViewById(R.id.etEmail).isShown());
        assertNotOpened(launcher, HomeActivity.class);
    }

    @Test
    public void emptyIdAndWrongCodeAreRefusedResendAndChangeNumberWork() {
        LauncherActivity launcher = launch();
        launcher.findViewById(R.id.btnSignIn).performClick();
        assertEquals(app.getString(R.string.please_enter_username_text),
                String.valueOf(((EditText) launcher.findViewById(R.id.etEmail)).getError()));
        // The empty id is refused locally, so no code reaches the server.
        assertNull(server.backend().lastOtp());

        OTPSiginInActivity codeScreen = requestCode(launcher, AGENT_PHONE);
        String sent = server.backend().lastOtp();
        // Picks a code that is sure to differ from the one sent.
        typeCode(codeScreen, sent.equals("0000") ? "1111" : "0000");
        waitFor("the refusal", () -> text(codeScreen).contains("The verification code is not correct"));
        assertEquals("", ((EditText) codeScreen.findViewById(R.id.etOTP1)).getText().toString());

        codeScreen.findViewById(R.id.tvResendOTP).performClick();
        waitFor("a new code", () -> text(codeScreen).contains("A verification code has been sent to " + AGENT_PHONE));
        assertNotNull(server.backend().lastOtp());

        // Change number: back to the login screen at once, without the splash.
        clickText(codeScreen.getWindow().getDecorView(), app.getString(R.string.change_phone_number));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        Intent back = waitForStart(codeScreen, LauncherActivity.class);
        // Like a logout, the change of number returns with manual_logout set.
        assertTrue(back.getBooleanExtra("manual_logout", false));
        assertTrue(codeScreen.isFinishing());
        LauncherActivity again = open(Robolectric.buildActivity(LauncherActivity.class, back));
        assertTrue(again.findViewById(R.id.etEmail).isShown());

        // The code screen keeps the number when the system recreates it in a new process (whose
        // statics, such as the login screen's, start empty).
        ((EditText) again.findViewById(R.id.etEmail)).setText(AGENT_PHONE);
        again.findViewById(R.id.btnSignIn).performClick();
        ActivityController<OTPSiginInActivity> controller = Robolectric.buildActivity(OTPSiginInActivity.class,
                waitForStart(again, OTPSiginInActivity.class));
        open(controller);
        // Clearing the login screen's static instance before recreate stands for the new process.
        LoginFragment.setInstance(null);
        controller.recreate();
        typeCode(controller.get(), server.backend().lastOtp());
        waitForStart(controller.get(), HomeActivity.class);
    }

    @Test
    public void theUpdatePopupOffersTheUpdateAndAForcedOneLeadsOnlyToIt() {
        JsonObject update = server.backend().seed().getAsJsonObject("app_update");
        // A latest version of Integer.MAX_VALUE is above any installed one, so the optional update
        // pop-up appears.
        update.addProperty("latest_version", Integer.MAX_VALUE);
        OTPSiginInActivity codeScreen = signInByCode();
        waitFor("the update pop-up", () -> dialogText().contains("A newer version of the app is available."));
        // Declining the optional update lets the sign-in go on to Home.
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        waitForStart(codeScreen, HomeActivity.class);

        // A minimum version of Integer.MAX_VALUE makes the update forced on the next launch.
        update.addProperty("min_version", Integer.MAX_VALUE);
        // The earlier dialog is kept so that the wait can tell the new pop-up from it.
        Dialog optional = ShadowDialog.getLatestDialog();
        LauncherActivity launcher = launch();
        waitFor("the forced update", () -> ShadowDialog.getLatestDialog() != optional
                && dialogText().contains(app.getString(R.string.update_text)));
        assertFalse(dialogText().contains(app.getString(R.string.cancel_text)));
        pressDialog(0);
        Intent store = shadowOf(launcher).getNextStartedActivity();
        // Started activities are skipped until the ACTION_VIEW one that opens the update link.
        while (!Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(server.baseUrl() + "pages/guide", store.getDataString());
        assertNotOpened(launcher, HomeActivity.class);
        // The forced update does not sign the agent out; the session is kept.
        assertFalse(session().isEmpty());
    }
}
