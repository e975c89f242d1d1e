/*
 * Runs tasks with the fleet's caching flag set and switches the connection by replacing the active
 * NetworkInfo that Robolectric reports. Work done offline (status steps, a note, an image) must
 * show on the device but leave the server's copy unchanged. Back online, returning to Home must
 * send it, which is checked by polling the server. The other tests point the app at an address
 * that refuses connections, so a sync fails. They then check that the kept work survives, that
 * Retry sends it ahead of the next status, and that logout is refused offline and syncs first
 * online. online(true) depends on an earlier online(false) having saved the connected NetworkInfo.
 */
package com.obvalin.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvalin.HomeActivity;
import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.activities.EditImageActivity;
import com.obvalin.activities.OTPSiginInActivity;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With caching on, work done without a connection is kept on the device and synced on return. */
public class OfflineTest extends TaskTestBase {

    /**
     * Holds the connected NetworkInfo captured on the first call to online, so online(true) can
     * put it back; null until then.
     */
    private NetworkInfo network;

    @Test
    public void statusesANoteAndAnImageMadeOfflineReachTheServerOnReturn() throws IOException {
        HomeActivity home = signInWithCaching();
        online(false);
        TaskDetailsActivity screen = openTask(home, "Green Leaf Grocers", TaskDetailsActivity.class);
        // Each click moves one workflow step; advancing 1100 ms lets the screen apply the step
        // before its status text is read.
        for (String status : new String[]{"Accepted", "Arrived"}) {
            screen.findViewById(R.id.rlPositiveAction).performClick();
            advance(1100);
            assertEquals(status, text(screen, R.id.tvTaskStatus));
        }
        assertTrue(shown(screen, R.id.rlAddNote) && shown(screen, R.id.rlAddImages));
        screen.findViewById(R.id.rlAddNote).performClick();
        View note = ((LinearLayout) screen.findViewById(R.id.llNotes)).getChildAt(0);
        ((EditText) note.findViewById(R.id.etCustomFieldValue)).setText("Gate code 4321");
        note.findViewById(R.id.rlSaveDelete).performClick();
        screen.findViewById(R.id.rlAddImages).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(screen))));
        EditImageActivity caption = startedActivity(screen, EditImageActivity.class);
        ((EditText) caption.findViewById(R.id.etCaptions)).setText("Bags at the counter");
        caption.findViewById(R.id.fabSend).performClick();
        // The caption screen's result must reach the task screen for the image to be added to the
        // task.
        returnResult(caption, screen);
        // A note saved and then deleted offline stays deleted.
        screen.findViewById(R.id.rlAddNote).performClick();
        View wrongNote = ((LinearLayout) screen.findViewById(R.id.llNotes)).getChildAt(0);
        ((EditText) wrongNote.findViewById(R.id.etCustomFieldValue)).setText("Wrong note");
        wrongNote.findViewById(R.id.rlSaveDelete).performClick();
        // A second click on the same control deletes the note the first click saved.
        wrongNote.findViewById(R.id.rlSaveDelete).performClick();
        advance(500);
        // Status "0" and an empty history on the server prove that nothing was sent while offline.
        assertEquals("0", serverStatus(1001));
        assertEquals("", serverHistory(1001, "text_added") + serverHistory(1001, "image_added"));

        // Home lists the day from the device; the task opens again as it was left.
        backToHome(screen, home);
        screen = openTask(home, "Green Leaf Grocers", TaskDetailsActivity.class);
        assertEquals("Arrived", text(screen, R.id.tvTaskStatus));
        // The reopened task is read from the device, so it must show the kept note and not the
        // deleted one.
        assertTrue(text(screen).contains("Gate code 4321") && !text(screen).contains("Wrong note"));

        // Back online, Home sends the kept work before it loads the day again.
        online(true);
        backToHome(screen, home);
        // Status 4 is the code the Arrive step sends, so reaching it means both kept steps were
        // replayed in order.
        waitForServerStatus(1001, 4);
        // The delivery reaches 7, the accepted code, along with its pickup.
        assertEquals("7", serverStatus(1002));
        // History entries read as "value|caption" lines. The note has an empty caption; the image
        // must be a URL followed by its caption.
        waitFor("the note and the image", () -> serverHistory(1001, "text_added").equals("Gate code 4321|\n")
                && serverHistory(1001, "image_added").matches("http.*\\|Bags at the counter\n"));
        assertTrue("the sync is shown", syncDialogShown());
        // isPending turning false shows that the device holds no unsent work once the sync
        // completes.
        waitFor("nothing left to sync", () -> !RealmOperations.isPending(app));
    }

    /** The pickup accepted offline while its delivery is not cached; a failed sync is retried. */
    @Test
    public void aFailedSyncKeepsTheWorkAndRetrySendsItBeforeTheNextStatus() throws Exception {
        HomeActivity home = signInWithCaching();
        // The delivery was assigned after the day was cached.
        RealmOperations.deleteTaskFromRealm(app, "1002");
        online(false);
        TaskDetailsActivity screen = openTask(home, "Green Leaf Grocers", TaskDetailsActivity.class);
        screen.findViewById(R.id.rlPositiveAction).performClick();
        advance(500);
        assertEquals("Accepted", text(screen, R.id.tvTaskStatus));

        online(true);
        String serverUrl = server.baseUrl();
        // The device counts as online, but every request now fails, so the sync is attempted and
        // fails instead of being skipped.
        pointAppAt(closedUrl());
        assertEquals("Arrive", text(screen, R.id.tvPositiveAction));
        screen.findViewById(R.id.rlPositiveAction).performClick();
        // The failure comes from a network call, so the retry dialog is polled for, not read at
        // once.
        waitFor("retry offered", () -> dialogText().contains(screen.getString(R.string.remote_server_failed_error)));
        assertEquals("0", serverStatus(1001));

        pointAppAt(serverUrl);
        // The dialog's action button retries once the app points at the real server again, sending
        // the kept accept before the new arrive.
        shownDialog().findViewById(R.id.btnAction).performClick();
        waitForServerStatus(1001, 4);
        assertEquals("the server accepts the delivery with its pickup", "7", serverStatus(1002));
        waitFor("arrived", () -> text(screen, R.id.tvTaskStatus).equals("Arrived"));
    }

    /** A change that fails for want of the network is kept too; a failed sync keeps it; logout sends it first. */
    @Test
    public void logoutWithPendingWorkIsRefusedOfflineAndSyncsFirstOnline() throws Exception {
        HomeActivity home = signInWithCaching();
        String serverUrl = server.baseUrl();
        TaskDetailsActivity screen = openTask(home, "Meera Iyer", TaskDetailsActivity.class);
        // With the server unreachable but the device online, the start fails on the network and is
        // kept on the device; the screen still shows Started.
        pointAppAt(closedUrl());
        screen.findViewById(R.id.rlPositiveAction).performClick();
        waitFor("started on the device", () -> text(screen, R.id.tvTaskStatus).equals("Started"));
        backToHome(screen, home);
        // syncingFail is a static flag polled until the sync on return has failed.
        waitFor("the sync on return to fail", () -> RealmOperations.syncingFail);

        // Offline, logout is refused.
        online(false);
        home.findViewById(R.id.tvLogout).performClick();
        advance(500);
        assertTrue(text(home).contains(home.getString(R.string.not_connected_to_internet_text)));
        // No dialog containing Yes means the logout confirmation never opened.
        assertFalse(dialogText().contains(home.getString(R.string.yes_text)));

        // Online, the kept work is sent first, then the agent is logged out.
        online(true);
        // Still 0 confirms the failed sync sent nothing.
        assertEquals("0", serverStatus(1004));
        pointAppAt(serverUrl);
        home.findViewById(R.id.tvLogout).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        Intent login = waitForStart(home, LauncherActivity.class);
        // Logout clears the stored access token to an empty string.
        assertEquals("", Dependencies.getAccessToken(app));
        // Signed in again, the agent finds the task as it was left.
        OTPSiginInActivity codeScreen = requestCode(open(Robolectric.buildActivity(LauncherActivity.class, login)), AGENT_PHONE);
        typeCode(codeScreen, server.backend().lastOtp());
        startedActivity(codeScreen, HomeActivity.class);
        // Status "1" on the server shows the kept start was sent as part of logout.
        assertEquals("1", serverStatus(1004));
    }

    // ------------------------------------------------------------------------------------------

    /** The fleet's admin turns caching on before the agent signs in. */
    private HomeActivity signInWithCaching() {
        // The caching flag is set on the agent's server record before sign-in, so Home receives it
        // at sign-in.
        agentOnServer().addProperty("app_caching", "1");
        return signInToHome();
    }

    /** The device's connection as NetworkUtils reads it. */
    private void online(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real connection is saved only once; a second offline call must not overwrite it with
        // a disconnected one.
        if (network == null) {
            network = connectivity.getActiveNetworkInfo();
        }
        // Offline is a disconnected Wi-Fi NetworkInfo that reports not connected.
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    private void backToHome(Activity screen, HomeActivity home) {
        screen.onBackPressed();
        // Both steps are needed: back finishes the screen, and returnResult hands its result to
        // Home, where reloading and syncing are tested.
        returnResult(screen, home);
    }

    private static boolean syncDialogShown() {
        // Every shown dialog is scanned, not only the latest, since another dialog may have opened
        // after the sync dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (visibleText(dialog.getWindow().getDecorView()).contains("Syncing in progress")) {
                return true;
            }
        }
        return false;
    }
}
