/*
 * Runs the app by hand rather than as a check: main drives the start test through JUnit, which
 * starts the in-process backend and launches the app under Robolectric. Each screen reached is
 * printed as text and drawn to a PNG. With a login property set, the code read from standard input
 * is typed in, and the screen the app routes to is opened, given time to load, and shown.
 */
package com.obvalin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obvalin.activities.OTPSiginInActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the backend stand-in, then the app under Robolectric pointed at it, launched as
 * the launcher would. Prints the visible text of the screen it reaches and saves a PNG of it under
 * target/. With -Dlogin=<phone or e-mail> it signs in: the code the server prints is typed in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    public static void main(String[] args) {
        // Going through JUnit gives the Robolectric runner and the base class's setup and
        // teardown, which a direct call to start would skip.
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 0 only when the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Silences the app's log, which startHost sends to standard output when APP_LOG is set, so
        // the printed screens stay readable.
        ShadowLog.stream = null;
        System.out.println("Backend stand-in at " + server.baseUrl());
        LauncherActivity launcher = launch();
        show("launcher", launcher);
        String loginId = System.getProperty("login", "");
        // With the property absent, the empty default stops after the launcher.
        if (loginId.isEmpty()) {
            return;
        }
        OTPSiginInActivity codeScreen = requestCode(launcher, loginId);
        show("code", codeScreen);
        System.out.print("Type the code the server sent: ");
        String code = new BufferedReader(new InputStreamReader(System.in)).readLine().trim();
        typeCode(codeScreen, code);
        Intent[] next = new Intent[1];
        // Each poll takes one started intent; the first one naming a component is kept in the
        // array, since a lambda cannot assign a local.
        waitFor("the next screen", () -> {
            Intent intent = shadowOf(codeScreen).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        Activity screen = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        // The screen loads its data from the server: let the answers arrive.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        show("next", screen);
    }

    private void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        System.out.print(visibleText(root));
        // Clamped to at least 1 because createBitmap rejects a zero size, as an unmeasured view
        // has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "start-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screen saved as " + file.getPath() + ")");
    }
}
