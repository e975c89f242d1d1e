/*
 * Drives the profile screen opened from Home's side menu: editing name, phone and password behind
 * client-side checks, changing the photo through a gallery pick, and logging out while offline
 * work is pending. Saved changes are checked on the backend's agent record and on the result the
 * screen hands back to Home through returnToHome. The logout test reaches HomeActivity's private
 * tasksList by reflection to create an unsynced change through RealmOperations.
 */
package com.obvalin.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvalin.HomeActivity;
import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.activities.ProfileActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.Task;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile, opened from Home's side menu.
 */
public class ProfileTest extends MenuScreenTestBase {

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Activity screen, int fieldId, String text) {
        ((EditText) screen.findViewById(fieldId)).setText(text);
    }

    /**
     * Returns the text set with setError, or null if none; callers wrap it in String.valueOf so a
     * missing error fails as "null".
     */
    private static CharSequence error(Activity screen, int fieldId) {
        return ((EditText) screen.findViewById(fieldId)).getError();
    }

    @Test
    public void editedNamePhoneAndPasswordAreSavedAndHomeShowsThem() {
        HomeActivity home = signInToHome();
        ProfileActivity profile = openFromMenu(home, R.id.tvProfile, ProfileActivity.class);
        String shown = text(profile);
        // The profile first shows the seeded name, phone and email.
        assertTrue(shown, shown.contains("Alex Morgan") && shown.contains("+1 555 010 0123")
                && shown.contains("alex.morgan@mail.example"));

        // llEdit switches the screen into edit mode, where the fields and the done button can be
        // used.
        profile.findViewById(R.id.llEdit).performClick();
        type(profile, R.id.metName, "Sam Rivera");
        type(profile, R.id.metPhone, "+1 (555) 010-0199");
        type(profile, R.id.metPassword, "courier123");
        type(profile, R.id.metNewPassword, "parcel456");
        type(profile, R.id.metRetypePassword, "parcel456");
        profile.findViewById(R.id.btnDoneEditing).performClick();
        // The done button is hidden once the server accepts the change.
        waitFor("the profile saved", () -> profile.findViewById(R.id.btnDoneEditing).getVisibility() == View.GONE);

        assertEquals("Sam Rivera", agentOnServer().get("name").getAsString());
        // The phone loses its plus sign, spaces, brackets and dashes: "+1 (555) 010-0199" is
        // stored as 15550100199, and the field shows that form too.
        assertEquals("15550100199", agentOnServer().get("phone").getAsString());
        assertEquals("parcel456", server.backend().seed().getAsJsonObject("agent").get("password").getAsString());
        assertEquals("15550100199", ((EditText) profile.findViewById(R.id.metPhone)).getText().toString());

        profile.onBackPressed();
        returnToHome(home, profile);
        // The name edited here reaches Home's header through the returned result.
        assertEquals("Sam Rivera", text(home, R.id.tvFleetName));
    }

    @Test
    public void blankNameBadPhoneAndBadPasswordsAreRefusedBeforeSending() {
        HomeActivity home = signInToHome();
        ProfileActivity profile = openFromMenu(home, R.id.tvProfile, ProfileActivity.class);
        profile.findViewById(R.id.llEdit).performClick();
        View done = profile.findViewById(R.id.btnDoneEditing);

        // A phone with letters is refused with "Invalid phone number" before anything is sent.
        type(profile, R.id.metPhone, "12-ab");
        done.performClick();
        assertEquals("Invalid phone number", String.valueOf(error(profile, R.id.metPhone)));

        type(profile, R.id.metPhone, "555 010 0199");
        // A name of spaces counts as blank and gets "Required".
        type(profile, R.id.metName, "  ");
        done.performClick();
        assertEquals("Required", String.valueOf(error(profile, R.id.metName)));

        // Once one password field is typed, all three are needed and checked.
        type(profile, R.id.metName, "Sam Rivera");
        type(profile, R.id.metPassword, "courier123");
        done.performClick();
        assertEquals("This field cannot be left blank", String.valueOf(error(profile, R.id.metNewPassword)));
        assertEquals("This field cannot be left blank", String.valueOf(error(profile, R.id.metRetypePassword)));
        // The retype field always gets parcel457, so every row is also a mismatch; "courier123"
        // still gets the sameness error and "abc12" the length error, which shows both are checked
        // before the match.
        String[][] passwords = {{"courier123", "Please use a different password."},
                {"abc12", "The password is too short."}, {"parcel456", "The passwords do not match."}};
        for (String[] newPassword : passwords) {
            type(profile, R.id.metNewPassword, newPassword[0]);
            type(profile, R.id.metRetypePassword, "parcel457");
            done.performClick();
            assertEquals(newPassword[1], String.valueOf(error(profile, R.id.metRetypePassword)));
        }

        advance(500);
        // Every attempt was refused, so edit mode stays open and the server keeps the original
        // name and password.
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals("Alex Morgan", agentOnServer().get("name").getAsString());
        assertEquals("courier123", server.backend().seed().getAsJsonObject("agent").get("password").getAsString());
    }

    @Test
    public void photoFromTheGalleryIsUploadedAndReturnedToHome() throws Exception {
        HomeActivity home = signInToHome();
        ProfileActivity profile = openFromMenu(home, R.id.tvProfile, ProfileActivity.class);
        File picked = new File(profile.getCacheDir(), "gallery.png");
        // A 64 by 48 blue PNG is written to the cache, to be handed back as the gallery result.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        profile.findViewById(R.id.profileRl).performClick();
        // List item 1 of the photo chooser is the gallery entry, confirmed by the GET_CONTENT
        // intent it starts.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The seeded agent has an empty fleet_image, so any non-empty value means the upload
        // finished and the record was updated.
        waitFor("the photo uploaded", () -> !agentOnServer().get("fleet_image").getAsString().isEmpty());

        String url = agentOnServer().get("fleet_image").getAsString();
        assertTrue(url, url.startsWith(server.baseUrl() + "files/"));
        profile.onBackPressed();
        // Back sets a result carrying the updated FleetInfo, whose image URL must match the
        // server's.
        FleetInfo returned = shadowOf(profile).getResultIntent().getParcelableExtra(FleetInfo.class.getName());
        assertEquals(url, returned.getFleet_image());
        returnToHome(home, profile);
        // Opened again, the profile shows the photo the server now holds.
        ProfileActivity again = openFromMenu(home, R.id.tvProfile, ProfileActivity.class);
        ImageView image = again.findViewById(R.id.profileImg);
        // The photo's 48 px side, cut to a circle.
        waitFor("the photo shown", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void logoutWithUnsyncedWorkSyncsAndStillLogsOut() throws Exception {
        HomeActivity home = signInToHome();
        // tasksList is private, so reflection reads Home's loaded tasks to get a real task to
        // mark.
        Field tasksList = HomeActivity.class.getDeclaredField("tasksList");
        tasksList.setAccessible(true);
        Task task = ((List<Task>) tasksList.get(home)).get(0);
        // What a status change made offline leaves behind.
        RealmOperations.updateRealmDatabase(home, task);
        // isPending confirms the local database holds a change not yet sent.
        assertTrue(RealmOperations.isPending(home));

        ProfileActivity profile = openFromMenu(home, R.id.tvProfile, ProfileActivity.class);
        profile.findViewById(R.id.tvLogout).performClick();
        // Confirming the logout dialog first syncs the pending change, then opens the launcher.
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        Intent launcher = waitForStart(profile, LauncherActivity.class);

        // The launcher is told the logout was chosen by the user, and afterwards nothing is
        // pending and no FleetInfo is stored.
        assertTrue(launcher.getBooleanExtra("manual_logout", false));
        assertFalse(RealmOperations.isPending(home));
        assertNull(Dependencies.getFleetInfo(home));
    }
}
