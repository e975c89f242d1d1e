package com.obvalin;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.os.SystemClock;

import com.obvalin.appdata.Dependencies;
import com.obvalin.location.LocationUtils;
import com.obvalin.metering.DatabaseMM;
import com.obvalin.metering.MeteringService;
import com.obvalin.receiver.BootCompletedReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Location tracking while on duty: the platform provider's fixes become path rows, which the
 * upload alarm sends to the server; restart after boot and the GPS on/off report.
 */
public class TrackingTest extends AppTestBase {

    @Before
    public void newProcess() throws Exception {
        newTrackingProcess(app);
    }

    /** The device's location settings answer from its providers, as the platform does. */
    static void newTrackingProcess(Context app) throws Exception {
        ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class,
                (ILocationManager) Proxy.newProxyInstance(ILocationManager.class.getClassLoader(), new Class<?>[]{ILocationManager.class},
                        (proxy, method, args) -> method.getName().equals("isProviderEnabledForUser")
                                ? ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled((String) args[0]) : null));
    }

    @Test
    public void onDutyFixesAreRecordedAndTheUploadAlarmSendsThePath() throws Exception {
        HomeActivity home = signInToHome();
        // The seed's agent is on duty: signing in started the metering service.
        ServiceController<MeteringService> service = startedMeteringService();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // The recorder asks for a fix every 30 s in the seed's location mode.
        fix(30.7000, 76.7000);
        advance(30_000);
        long second = fix(30.7010, 76.7000);
        advance(30_000);
        fix(30.7020, 76.7010);
        assertEquals("the last fix is kept", 30.7020, LocationUtils.getLastLatLng(app).latitude, 1e-9);

        uploadAlarm().operation.send();
        waitFor("the uploaded path", () -> server.backend().path().size() == 2);
        List<double[]> path = server.backend().path();
        // Each segment sends its source point: the first two fixes.
        assertEquals(30.7000, path.get(0)[0], 1e-9);
        assertEquals(30.7010, path.get(1)[0], 1e-9);
        assertEquals(second, (long) path.get(1)[2]);
        waitFor("acknowledged rows", () -> DatabaseMM.getInstance(app).getCurrentPathItemsToUpload().isEmpty());

        // A refused session stops tracking and leads back to the login; the service then lets
        // its one wake lock go, even after a repeated start, and the upload alarm ends.
        service.startCommand(0, 2);
        advance(30_000);
        fix(30.7030, 76.7010);
        Dependencies.saveAccessToken(app, "expired");
        uploadAlarm().operation.send();
        waitForStart(home, LauncherActivity.class);
        assertEquals(DatabaseMM.OFF, DatabaseMM.getInstance(app).getMetringState());
        service.destroy();
        assertFalse(wakeLock.isHeld());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootRestartsTrackingGpsChangesAreReportedAndOffDutyStopsIt() {
        HomeActivity home = signInToHome();
        startedMeteringService();

        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull("restarted after boot", startedMeteringService());

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShadowLooper.idleMainLooper();
        assertTrue(text(home).contains(home.getString(R.string.gps_disabled_text)));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowLooper.idleMainLooper();
        assertNotNull("restarted when GPS is back", startedMeteringService());

        home.findViewById(R.id.swDuty).performClick();
        waitFor("off duty", () -> DatabaseMM.OFF.equals(DatabaseMM.getInstance(app).getMetringState()));
        Intent stopped = shadowOf(app).getNextStoppedService();
        while (!MeteringService.class.getName().equals(stopped.getComponent().getClassName())) {
            stopped = shadowOf(app).getNextStoppedService();
        }
    }

    /** The metering service the app asked for, run as the system would run it. */
    private ServiceController<MeteringService> startedMeteringService() {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            if (MeteringService.class.getName().equals(intent.getComponent().getClassName())) {
                ServiceController<MeteringService> service = Robolectric.buildService(MeteringService.class, intent)
                        .create().startCommand(0, 1);
                // The location client connects on the main thread.
                ShadowLooper.idleMainLooper();
                return service;
            }
        }
        throw new AssertionError("MeteringService was not started");
    }

    /** A GPS fix now, from the platform provider; returns its time. */
    private long fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setAccuracy(5);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
        return location.getTime();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm uploadAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getAction().equals(MeteringService.UPLOAD_PATH)) {
                return alarm;
            }
        }
        throw new AssertionError("no upload alarm");
    }
}
