/*
 * Takes an agent at registration stage 2 through the signup code screen, checking the server's
 * registration status and pending code before and after.
 */
package com.obvalin;

import android.widget.EditText;

import com.obvalin.activities.OTPActivity;
import com.obvalin.activities.VerificationActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The signup code screen: a wrong code is refused, resend sends a new one, the right one verifies once. */
public class SignupCodeTest extends AccountTestBase {

    @Test
    public void theSignupCodeVerifiesThePhoneOnceAndLeadsToTheSignupForm() {
        OTPActivity codeScreen = signInAtStage(2, OTPActivity.class);
        String sent = server.backend().lastSignupOtp();
        assertNotNull(sent);

        // Any code other than the one sent is refused, empties the last field and leaves the
        // status at 2.
        typeCode(codeScreen, sent.equals("0000") ? "1111" : "0000");
        waitFor("the refusal", () -> text(codeScreen).contains("The verification code is not correct"));
        assertEquals("", ((EditText) codeScreen.findViewById(R.id.etOTP4)).getText().toString());
        assertEquals(2, agentOnServer().get("registration_status").getAsInt());

        codeScreen.findViewById(R.id.tvResendOTP).performClick();
        // The resend message names the agent's number.
        waitFor("a new code", () -> text(codeScreen).contains("A verification code has been sent to +1 555 010 0123"));

        typeCode(codeScreen, server.backend().lastSignupOtp());
        VerificationActivity signup = startedActivity(codeScreen, VerificationActivity.class);
        assertTrue(signup.findViewById(R.id.layoutStartVerification).isShown());
        // A verified code is used up: no signup code is pending, and the status moves to 3.
        assertNull(server.backend().lastSignupOtp());
        assertEquals(3, agentOnServer().get("registration_status").getAsInt());
    }
}
