package com.obvalin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvalin.activities.OTPSiginInActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.retrofit2.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the app's tests: the backend stand-in in-process, the server settings, the
 * device's permissions and location fix, and what the tests read off the screens and the server.
 * Everything else is the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    static {
        // The device's runtime names itself so; Retrofit then hands its callbacks to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** The seed's agent and the device's place. */
    protected static final String AGENT_PHONE = "5550100123";
    protected static final double LATITUDE = 30.7046, LONGITUDE = 76.7179;

    /** The app's static fields as a newly started process holds them (one copy per sandbox). */
    private static Map<Field, Object> freshStatics;

    protected BackendServer server;
    protected Application app;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        if (System.getenv("APP_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        startProcess();
        server = BackendServer.start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("obvalin_app_mode", "MANUAL")
                .putString("obvalin_app_manual_mode", server.baseUrl())
                .putString("obvalin_external_server", server.baseUrl())
                .putString("obvalin_udp_host", "127.0.0.1")
                .commit();
        RestClient.retrofit = null;
        RestClient.businessRetrofit = null;
        RestClient.retrofitForLocation = null;
        RestClient.myService = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void stopHost() {
        // The user leaves every screen the test opened, so their timers and listeners stop.
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException | Error alreadyGone) {
                // finished by the app itself
            }
        }
        server.stop();
    }

    /**
     * Each test is a new start of the app's process: its static fields get back the values they
     * had when the process started, as recorded the first time, before any app code ran.
     */
    private static void startProcess() throws Exception {
        if (freshStatics == null) {
            freshStatics = new HashMap<>();
            File classes = new File(AppTestBase.class.getClassLoader().getResource("com/obvalin/R.class").toURI())
                    .getParentFile().getParentFile().getParentFile();
            for (String root : new String[]{"com/obvalin", "com/brivevik", "io/realm", "com/google", "io/fabric", "com/crashlytics"}) {
                collectStatics(classes, new File(classes, root));
            }
        } else {
            for (Map.Entry<Field, Object> entry : freshStatics.entrySet()) {
                entry.getKey().set(null, entry.getValue());
            }
        }
    }

    private static void collectStatics(File classes, File dir) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectStatics(classes, file);
            } else if (file.getName().endsWith(".class")) {
                String path = classes.toURI().relativize(file.toURI()).getPath();
                Class<?> type = Class.forName(path.substring(0, path.length() - 6).replace('/', '.'), true,
                        AppTestBase.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        freshStatics.put(field, field.get(null));
                    }
                }
            }
        }
    }

    /** A fix from the device's GPS, as the screen's own location manager hands it on. */
    protected void feedLocation(Context context, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive from another thread),
     * then until the app's calls in flight have been answered and handled. The app's clock moves
     * on meanwhile, as a device's does while it waits.
     */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        boolean held = false;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            held = held || condition.getAsBoolean();
            if (held && callsInFlight() == 0) {
                ShadowLooper.idleMainLooper();
                return;
            }
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (!held) {
            fail("timed out waiting for " + what);
        }
    }

    private static int callsInFlight() {
        int calls = 0;
        for (Retrofit retrofit : new Retrofit[]{RestClient.retrofit, RestClient.businessRetrofit,
                RestClient.retrofitForLocation, RestClient.myService}) {
            if (retrofit != null && retrofit.callFactory() instanceof OkHttpClient) {
                calls += ((OkHttpClient) retrofit.callFactory()).dispatcher().runningCallsCount();
            }
        }
        return calls;
    }

    /** Lets the app's own timers (splash, delays) run. */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The launcher as the device starts it, with the device's location fix and the splash run out. */
    protected LauncherActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = open(Robolectric.buildActivity(LauncherActivity.class, intent));
        feedLocation(launcher, LATITUDE, LONGITUDE);
        advance(1500);
        return launcher;
    }

    /** Signs in through the login screen and the code screen, as a user would; returns the code screen. */
    protected OTPSiginInActivity requestCode(LauncherActivity launcher, String loginId) {
        ((EditText) launcher.findViewById(R.id.etEmail)).setText(loginId);
        launcher.findViewById(R.id.btnSignIn).performClick();
        return startedActivity(launcher, OTPSiginInActivity.class);
    }

    protected void typeCode(Activity codeScreen, String code) {
        int[] boxes = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) codeScreen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /** The seed's agent signed in with the code the server sent; Home with today's tasks loaded. */
    protected HomeActivity signInToHome() {
        OTPSiginInActivity codeScreen = requestCode(launch(), AGENT_PHONE);
        typeCode(codeScreen, server.backend().lastOtp());
        HomeActivity home = startedActivity(codeScreen, HomeActivity.class);
        RecyclerView tasks = home.findViewById(R.id.rvTasks);
        waitFor("today's tasks", () -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() > 0);
        return home;
    }

    /** Waits for the app to start the screen of that type from the given one, and returns its intent. */
    protected Intent waitForStart(Activity from, Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null;
                    intent = shadowOf(from).getNextStartedActivity()) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the app to start a screen of that type for a result; the system records every such start. */
    protected ShadowActivity.IntentForResult waitForStartForResult(Activity from, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(type.getSimpleName() + " for a result", () -> {
            for (ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult(); started != null;
                    started = shadowOf(from).getNextStartedActivityForResult()) {
                if (started.intent.getComponent() != null && type.getName().equals(started.intent.getComponent().getClassName())) {
                    found[0] = started;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Opens the screen the app started from the given one, as the system would. */
    protected <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        return open(Robolectric.buildActivity(type, waitForStart(from, type)));
    }

    /** Opens the screen the app started for a result, with its caller set as the system sets it. */
    protected <T extends Activity> T startedForResult(Activity from, Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, waitForStart(from, type));
        shadowOf(controller.get()).setCallingActivity(from.getComponentName());
        return open(controller);
    }

    /** Hands a closed screen's result to the screen that started it, as the system does. */
    protected static void returnResult(Activity closed, Activity to) {
        shadowOf(to).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    /** Hands a closed screen's result to the one that asked for it, under the request's code. */
    protected static void returnResult(Activity closed, Activity to, ShadowActivity.IntentForResult request) {
        shadowOf(to).callOnActivityResult(request.requestCode, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    /** Shows the screen as the system does; it is left again when the test ends. */
    protected <T extends Activity> T open(ActivityController<T> controller) {
        screens.add(controller);
        return controller.setup().get();
    }

    /** The agent's record on the server, as an admin sets it. */
    protected JsonObject agentOnServer() {
        return server.backend().seed().getAsJsonObject("agent").getAsJsonObject("fleet_info");
    }

    /** A form call to the server with the signed-in agent's token (pairs of field names and values); its answer. */
    protected JsonObject call(String path, String... fields) {
        FormBody.Builder form = new FormBody.Builder().add("access_token", Dependencies.getAccessToken(app));
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(server.baseUrl() + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The task as the server gives it to the agent (another device asking), or the server's refusal. */
    protected JsonObject serverTask(long jobId) {
        JsonObject answer = call("view_task_via_id", "job_id", String.valueOf(jobId));
        return answer.get("status").getAsInt() == 200 ? answer.getAsJsonArray("data").get(0).getAsJsonObject() : answer;
    }

    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** The text of the dialog on screen, "" while none is shown. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : visibleText(dialog.getWindow().getDecorView());
    }

    /** Presses a button of the shown dialog: BUTTON_POSITIVE/NEGATIVE, or the app's own alert button. */
    protected void pressDialog(int which) {
        Dialog dialog = shownDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else if (dialog.findViewById(R.id.btnConfirm) != null) {
            dialog.findViewById(which == DialogInterface.BUTTON_NEGATIVE ? R.id.btnCancel : R.id.btnConfirm).performClick();
        } else {
            dialog.findViewById(R.id.btnAction).performClick();
        }
        advance(10);
    }

    /** The row the list's own adapter makes and binds for a position, on screen or not. */
    @SuppressWarnings("unchecked")
    protected static View boundRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The text of that row, its views joined by '|'. */
    protected static String rowText(RecyclerView list, int position) {
        return visibleText(boundRow(list, position)).trim().replace('\n', '|');
    }

    /** Each row's text, all rows. */
    protected static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(rowText(list, i));
        }
        return rows;
    }

    protected static String text(Activity activity) {
        return visibleText(activity.getWindow().getDecorView());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The visible text of a screen, one view a line. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
