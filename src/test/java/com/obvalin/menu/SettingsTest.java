/*
 * Drives the settings screen opened from Home's side menu: local choices are made and then read
 * back by a second settings screen, by AppManager and by a task's navigation button; vehicle edits
 * are saved on the server; and a cancelled failed save leaves the old vehicle. tap clicks and then
 * advances 500 ms so sheets and saves settle before the next step. tapRow lays a list out first,
 * because its rows do not exist until then. deviceRingtone adds entries to MediaStore so the
 * ringtone sheet has choices to show.
 */
package com.obvalin.menu;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.SettingsActivity;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.Task;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings, opened from Home's side menu.
 */
public class SettingsTest extends MenuScreenTestBase {

    private void tap(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        // 500 ms lets the sheet or save started by the click finish before the next step.
        advance(500);
    }

    private static boolean checked(Activity screen, int viewId) {
        return ((SwitchCompat) screen.findViewById(viewId)).isChecked();
    }

    /** Taps the row of the sheet's list that shows the text. */
    private void tapRow(RecyclerView list, int rowViewId, String rowText) {
        // A RecyclerView binds no rows until measured and laid out; 5000 px is tall enough for
        // every row here to be bound.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(rowText)) {
                list.getChildAt(i).findViewById(rowViewId).performClick();
                advance(500);
                return;
            }
        }
        // The failure lists all the list's text so a missing or renamed row is easy to see.
        throw new AssertionError("no row " + rowText + " in " + visibleText(list));
    }

    /**
     * Inserts an internal audio row flagged IS_RINGTONE and returns its content Uri, which is what
     * the app later stores as the chosen tone.
     */
    private Uri deviceRingtone(String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.TITLE_KEY, title.toLowerCase());
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".ogg");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/ogg");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        return app.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
    }

    @Test
    public void eachLocalSettingIsKeptAndReadBack() {
        // Two ringtones make picking Marimba a real choice rather than the only row.
        deviceRingtone("Chime");
        Uri marimba = deviceRingtone("Marimba");
        HomeActivity home = signInToHome();
        SettingsActivity settings = openFromMenu(home, R.id.tvSettings, SettingsActivity.class);
        // Each tap flips its switch; the read-back expects traffic on and power saver and repeat
        // notifications off afterwards.
        tap(settings, R.id.rlToggleMapTraffic);
        tap(settings, R.id.rlTogglePowerSaver);
        tap(settings, R.id.rlRepeatNotifications);
        // llSelectApp opens the navigation app sheet and rlWaze chooses Waze, which the task's
        // navigation button uses later.
        tap(settings, R.id.llSelectApp);
        tap(settings, R.id.rlWaze);
        // The map style change is what makes the result below carry map_style_changed 1.
        tap(settings, R.id.llMapStyle);
        tap(settings, R.id.rlLightMap);
        // Choosing System vibration is read back by AppManager as value 1.
        tap(settings, R.id.rlToggleNotificationVibrations);
        tap(settings, R.id.rlSystemVibration);
        tap(settings, R.id.rlToggleNotificationSound);
        tapRow(settings.findViewById(R.id.rvRingtone), R.id.rlRingtone, "Marimba");
        tap(settings, R.id.llChangeLanguage);
        tapRow(settings.findViewById(R.id.rvLanguage), R.id.layout_language_row, "Español");

        // The overlay permission screen gives no result: the switch reads the permission back.
        tap(settings, R.id.rlNavHelper);
        Intent overlay = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The permission is granted before the result arrives, so the switch can only be checked
        // by reading the permission, not from the result.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertTrue(checked(settings, R.id.chkNavHelper));

        settings.onBackPressed();
        // The result returned to Home carries map_style_changed as 1 because the style was
        // changed.
        assertEquals(1, shadowOf(settings).getResultIntent().getIntExtra("map_style_changed", 0));
        returnToHome(home, settings);

        // The task's navigation button starts navigation in the chosen app, to the task's position.
        boundRow(home.findViewById(R.id.rvTasks), 0).findViewById(R.id.rlTask).performClick();
        TaskDetailsActivity task = startedActivity(home, TaskDetailsActivity.class);
        task.findViewById(R.id.fabNavigation).performClick();
        // The task's position comes from the Task parcel in the details screen's intent, so the
        // expected Waze link is built from the same numbers.
        LatLng position = task.getIntent().<Task>getParcelableExtra(Task.class.getName()).getLatLng();
        assertEquals("waze://?ll=" + position.latitude + "," + position.longitude + "&navigate=yes",
                shadowOf(task).getNextStartedActivity().getDataString());

        // The push notices and the screens read these choices.
        AppManager appManager = AppManager.getInstance();
        // The tone is kept as the ringtone's content Uri string, the one deviceRingtone returned.
        assertEquals(marimba.toString(), appManager.getNotificationTone(app));
        assertEquals(1, appManager.getNotificationVibration(app));
        SettingsActivity again = openFromMenu(home, R.id.tvSettings, SettingsActivity.class);
        // A newly opened screen runs in the chosen language, so its configuration's first locale
        // is es.
        assertEquals("es", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(checked(again, R.id.chkToggleMapTraffic));
        assertFalse(checked(again, R.id.chkTogglePowerSaver));
        assertFalse(checked(again, R.id.chkRepeatNotifications));
        assertEquals("Waze", text(again, R.id.tvNavigationApp));
        assertEquals("Light Map", text(again, R.id.tvMapStyle));
        assertEquals("System", text(again, R.id.tvNotificationVibrations));
        assertEquals("Marimba", text(again, R.id.tvNotificationsTone));
        assertEquals("Español", text(again, R.id.tvChangeLanguage));
    }

    @Test
    public void vehicleIsSavedOnTheServerAndReturnedToHome() {
        HomeActivity home = signInToHome();
        SettingsActivity settings = openFromMenu(home, R.id.tvSettings, SettingsActivity.class);
        tap(settings, R.id.rlEditVehicle);
        // rlCar sets transport type 1, with model, colour and plate sent alongside.
        tap(settings, R.id.rlCar);
        ((EditText) settings.findViewById(R.id.etModel)).setText("Hatchback 1.2");
        ((EditText) settings.findViewById(R.id.etColor)).setText("White");
        ((EditText) settings.findViewById(R.id.etLicensePlate)).setText("KA05CD6789");
        tap(settings, R.id.btnSubmitVehicleType);
        // The save is asynchronous, so the test waits for the server's record to change.
        waitFor("the vehicle saved", () -> "1".equals(agentOnServer().get("transport_type").getAsString()));

        assertEquals("Hatchback 1.2", agentOnServer().get("transport_desc").getAsString());
        assertEquals("White", agentOnServer().get("color").getAsString());
        assertEquals("KA05CD6789", agentOnServer().get("license").getAsString());
        assertEquals("Car", text(settings, R.id.tvVehicleName));
        settings.onBackPressed();
        // Back hands Home the updated FleetInfo, and after returnToHome AppManager holds type 1
        // too.
        FleetInfo returned = shadowOf(settings).getResultIntent().getParcelableExtra(FleetInfo.class.getName());
        assertEquals("KA05CD6789", returned.getLicense());
        returnToHome(home, settings);
        assertEquals("1", AppManager.getInstance().getFleetInfo().getTransport_type());
    }

    @Test
    public void bicycleKeepsOnlyTheColourAndWalkingSendsNoVehicle() {
        HomeActivity home = signInToHome();
        SettingsActivity settings = openFromMenu(home, R.id.tvSettings, SettingsActivity.class);
        tap(settings, R.id.rlEditVehicle);
        // The bicycle is type 3, and only the colour is kept: model and plate reach the server
        // empty.
        tap(settings, R.id.rlCycle);
        ((EditText) settings.findViewById(R.id.etColor)).setText("Blue");
        tap(settings, R.id.btnSubmitVehicleType);
        waitFor("the bicycle saved", () -> "3".equals(agentOnServer().get("transport_type").getAsString()));
        assertEquals("", agentOnServer().get("transport_desc").getAsString());
        assertEquals("", agentOnServer().get("license").getAsString());
        assertEquals("Blue", agentOnServer().get("color").getAsString());

        tap(settings, R.id.rlEditVehicle);
        // Walking is type 5 and clears the colour as well, so no vehicle detail is left.
        tap(settings, R.id.rlFoot);
        tap(settings, R.id.btnSubmitVehicleType);
        waitFor("walking saved", () -> "5".equals(agentOnServer().get("transport_type").getAsString()));
        assertEquals("", agentOnServer().get("color").getAsString());
        assertEquals("Foot", text(settings, R.id.tvVehicleName));
    }

    @Test
    public void aFailedVehicleSaveThatIsCancelledLetsTheScreenClose() {
        HomeActivity home = signInToHome();
        SettingsActivity settings = openFromMenu(home, R.id.tvSettings, SettingsActivity.class);
        tap(settings, R.id.rlEditVehicle);
        tap(settings, R.id.rlCar);
        // With the server stopped the save fails and a dialog shows; its negative button cancels
        // the save.
        server.stop();
        tap(settings, R.id.btnSubmitVehicleType);
        waitFor("the failure", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        pressDialog(DialogInterface.BUTTON_NEGATIVE);

        // The summary shows the saved vehicle again, and back closes the screen.
        assertEquals("Scooter", text(settings, R.id.tvVehicleName));
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        FleetInfo returned = shadowOf(settings).getResultIntent().getParcelableExtra(FleetInfo.class.getName());
        // The result still carries transport type 4, the seeded vehicle, so the failed save
        // changed nothing Home receives.
        assertEquals("4", returned.getTransport_type());
    }
}
