/*
 * Checks both password flows against the test server. The forgot-password test opens the form from
 * the login screen and tries a malformed email, then a valid one. It then expects the server to
 * have replaced the seeded password. The change-password test runs four local refusals through the
 * change helper, then a server refusal and a success, comparing the stored session each time.
 */
package com.obvalin;

import android.view.View;
import android.widget.EditText;

import com.obvalin.fragment.launcher.ForgotPasswordFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Forgot password from the login screen, change password from Home's menu. */
public class PasswordTest extends AccountTestBase {

    private static final String EMAIL = "alex.morgan@mail.example";

    @Test
    public void forgotPasswordSendsANewOneAndRefusesAnInvalidEmail() {
        LauncherActivity launcher = launch();
        ((EditText) launcher.findViewById(R.id.etEmail)).setText(EMAIL);
        launcher.findViewById(R.id.btnForgotPassword).performClick();
        // Runs pending main-looper work so that the fragment shown by the click has its view
        // before it is read.
        ShadowLooper.idleMainLooper();
        View screen = ForgotPasswordFragment.getInstance(null).getView();
        EditText email = screen.findViewById(R.id.etEmail);
        assertEquals(EMAIL, email.getText().toString());
        assertTrue(launcher.findViewById(R.id.rlBack).isShown());

        // An address with no dot in its domain must be refused by the form itself.
        email.setText("alex.morgan@mail");
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.please_enter_valid_email_text), String.valueOf(email.getError()));

        email.setText(EMAIL);
        screen.findViewById(R.id.btnSubmit).performClick();
        waitFor("the server's answer", () -> dialogText().contains("A new password has been sent to " + EMAIL));
        // The seeded password no longer equals the original one, so the server did reset it.
        assertNotEquals("courier123", server.backend().seed().getAsJsonObject("agent").get("password").getAsString());
        pressDialog(0);
        ShadowLooper.idleMainLooper();
        assertFalse(launcher.findViewById(R.id.rlBack).isShown());
        assertTrue(launcher.findViewById(R.id.btnSignIn).isShown());
    }

    @Test
    public void changePasswordChecksTheRulesAndKeepsTheNewSession() {
        HomeActivity home = signInToHome();
        home.findViewById(R.id.tvChangePassword).performClick();
        ChangePasswordActivity screen = startedActivity(home, ChangePasswordActivity.class);
        String oldSession = session();

        assertEquals(app.getString(R.string.field_cannot_be_left_blank), change(screen, "", "secret77", "secret77", R.id.etCurrentPassword));
        assertEquals(app.getString(R.string.use_another_password), change(screen, "courier123", "courier123", "courier123", R.id.etNewPassword));
        // abc12 has five characters, which the screen calls too short.
        assertEquals(app.getString(R.string.password_too_short), change(screen, "courier123", "abc12", "abc12", R.id.etNewPassword));
        assertEquals(app.getString(R.string.password_not_match), change(screen, "courier123", "secret77", "secret78", R.id.etConfirmPassword));

        // A wrong current password passes the local checks and is refused by the server. The
        // helper's return is ignored here, and the session must stay the same.
        change(screen, "courier12", "secret77", "secret77", R.id.etNewPassword);
        waitFor("the refusal", () -> text(screen).contains("The current password is not correct"));
        assertEquals(oldSession, session());

        change(screen, "courier123", "secret77", "secret77", R.id.etNewPassword);
        waitFor("the change", () -> dialogText().contains("Your password has been changed"));
        // A successful change replaces the stored session.
        assertNotEquals(oldSession, session());
        pressDialog(0);
        assertTrue(screen.isFinishing());

        // The app's next start signs in with the new session.
        waitForStart(launch(), HomeActivity.class);
    }

    /** Types the three fields, saves, and returns the error shown on the field named. */
    private static String change(ChangePasswordActivity screen, String current, String newOne, String confirm, int errorOn) {
        // Errors are cleared before each attempt so that a message left by an earlier case cannot
        // satisfy this one. The error is read right after the click, so only checks made before
        // any request show up here.
        int[] fields = {R.id.etCurrentPassword, R.id.etNewPassword, R.id.etConfirmPassword};
        String[] values = {current, newOne, confirm};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setError(null);
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        screen.findViewById(R.id.rlSave).performClick();
        CharSequence error = ((EditText) screen.findViewById(errorOn)).getError();
        return error == null ? null : error.toString();
    }
}
