package com.obvalin;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import com.obvalin.activities.OTPSiginInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    @Test
    public void launchShowsLoginThenTheCodeSignsInToHome() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        feedLocation(launcher, 30.7046, 76.7179);
        advance(1500);
        EditText etEmail = launcher.findViewById(R.id.etEmail);
        assertNotNull("login screen", etEmail);

        etEmail.setText("5550100123");
        ((Button) launcher.findViewById(R.id.btnSignIn)).performClick();
        OTPSiginInActivity otp = startedActivity(launcher, OTPSiginInActivity.class);

        String code = server.backend().lastOtp();
        ((EditText) otp.findViewById(R.id.etOTP1)).setText(code.substring(0, 1));
        ((EditText) otp.findViewById(R.id.etOTP2)).setText(code.substring(1, 2));
        ((EditText) otp.findViewById(R.id.etOTP3)).setText(code.substring(2, 3));
        ((EditText) otp.findViewById(R.id.etOTP4)).setText(code.substring(3, 4));
        HomeActivity home = startedActivity(otp, HomeActivity.class);
        RecyclerView tasks = home.findViewById(R.id.rvTasks);
        waitFor("today's tasks", () -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() > 0);
    }
}
