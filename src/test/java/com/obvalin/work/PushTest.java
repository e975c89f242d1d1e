/*
 * Sends pushes into the messaging service the way the system would, then checks what each flag
 * does. Depending on the flag, a push shows a pop-up on Home, stores a notification, posts a
 * system notification while Home is paused, changes the location mode or duty status, refreshes
 * the list, updates the verification screen, or is reported over UDP. push() builds the message
 * JSON from fixed defaults overlaid with the given name/value pairs. It starts the service and
 * idles the main looper, so the pop-up or notification exists before a test reads it.
 */
package com.obvalin.work;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.OTPSiginInActivity;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.database.NotificationOperations;
import com.obvalin.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends WorkTestBase {

    /**
     * Timestamp pattern used for the message's "d" and end_time fields.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Test
    public void taskPushesInFrontShowThePopUpWhoseAnswersChangeTheTask() throws Exception {
        HomeActivity home = signInToHome();
        TextView badge = home.findViewById(R.id.tvNotificationBadge);

        push("flag", "1", "job_id", "1008", "message", "New delivery near you", "accept_button", "1");
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp.isShowing());
        // The pop-up text is the job id, a colon, and the message.
        assertEquals("1008: New delivery near you", text(popUp, R.id.tvMessage));
        assertEquals("Accept", text(popUp, R.id.btnPositive));
        popUp.findViewById(R.id.btnPositive).performClick();
        RecyclerView tasks = home.findViewById(R.id.rvTasks);
        // Accepting from the pop-up changes the task on the server, and Home's list then shows it
        // as In Progress.
        waitFor("Home to show the accepted task", () -> rows(tasks).toString().contains("In Progress|Arjun Mehta"));
        assertEquals("7", serverTask(1008).get("job_status").getAsString());

        // A reassigned task is kept as unread until it is answered.
        push("flag", "2", "job_id", "1021", "message", "A task was reassigned to you", "accept_button", "1");
        // A flag 2 push is stored as a notification.
        assertEquals(1, new NotificationOperations(home).getAllNotifications().size());
        popUp = ShadowDialog.getLatestDialog();
        assertEquals("Decline", text(popUp, R.id.btnNegative));
        popUp.findViewById(R.id.btnNegative).performClick();
        // Declining clears the stored notification.
        waitFor("the decline", () -> new NotificationOperations(home).getAllNotifications().isEmpty());
        assertNotEquals(200, call("view_task_via_id", "job_id", "1021").get("status").getAsInt());

        push("flag", "6", "job_id", "1003", "message", "Task 1003 was updated", "accept_button", "1", "m", "t_d|Ring twice");
        popUp = ShadowDialog.getLatestDialog();
        assertEquals("OK", text(popUp, R.id.btnPositive));
        popUp.findViewById(R.id.btnPositive).performClick();
        // A flag 6 push answered with OK still leaves one unread item on the badge. Its "m" field
        // is kept unchanged as the notification's additional fields.
        waitFor("the badge", () -> badge.getText().toString().equals("1"));
        assertEquals("t_d|Ring twice", new NotificationOperations(home).getAllNotifications().get(0).getAdditionalFields());

        // Sent two and a half minutes ago, with a minute to answer: still in time to pop up.
        push("flag", "1", "job_id", "1009", "message", "Delivery waiting", "accept_button", "1",
                "d", LocalDateTime.now(ZoneOffset.UTC).minusSeconds(150).format(STAMP));
        popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp.isShowing());
        // The timer of 60 is the default from push().
        assertEquals("1009: Delivery waiting", text(popUp, R.id.tvMessage));
    }

    @Test
    public void inTheBackgroundASystemNotificationIsPostedAndOtherFlagsDoWhatTheCodeSays() throws Exception {
        HomeActivity home = signInToHome();
        // Pausing Home puts the app in the background, so the push is posted as a system
        // notification, not a pop-up.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push("flag", "1", "job_id", "1008", "message", "New delivery near you", "accept_button", "1");
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("New delivery near you", shadowOf(posted).getContentText());
        // The push also starts HomeActivity.
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), reopened.getComponent().getClassName());
        // The alert's vibration ends with its sound, also when the tone cannot be loaded.
        advance(21_000);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // After 21 seconds the vibration has stopped.
        assertFalse(shadowOf(vibrator).isVibrating());

        // Location mode: stored, no notification.
        notifications.cancelAll();
        push("flag", "14", "battery_usage", "2");
        // Battery usage "2" is stored as HIGH_ACCURACY.
        assertEquals(Constants.LocationMode.HIGH_ACCURACY, AppManager.getInstance().getLocationMode(app));
        assertEquals(0, shadowOf(notifications).size());

        // A push while no screen has been shown: duty status and a silent refresh.
        noScreenShownYet();
        // A flag 7 push sets the stored duty status from is_available.
        push("flag", "7", "is_available", "0");
        assertFalse(AppManager.getInstance().getFleetStatus(app));
        assertEquals(0, shadowOf(notifications).size());
        call("change_job_status", "job_id", "1004", "job_status", "7");
        // A flag 8 push carries no text and only reloads the list, which picks up the server-side
        // change.
        push("flag", "8");
        RecyclerView tasks = home.findViewById(R.id.rvTasks);
        waitFor("the silent refresh", () -> rows(tasks).toString().contains("Accepted|Meera Iyer"));

        // A short alert's stop does not cut off the assignment alert that follows it.
        push("flag", "4", "job_id", "1005", "message", "A task was deleted");
        advance(1_000);
        push("flag", "1", "job_id", "1009", "message", "Delivery waiting", "accept_button", "1");
        advance(2_500);
        // Still vibrating 3.5 seconds after the short alert means the assignment alert's vibration
        // was not cut off.
        assertTrue(shadowOf(vibrator).isVibrating());
        advance(21_000);
        // The assignment alert's vibration ends within 21 seconds.
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aPushSavedWhileAwayPopsUpWhenHomeComesToTheFront() {
        HomeActivity home = signInToHome();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        // Sent while Home is paused, the push is saved for later.
        push("flag", "6", "job_id", "1003", "message", "Task 1003 was updated", "accept_button", "1");

        // The system notification brings Home back to the front.
        open(Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()));
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp.isShowing());
        assertEquals("1003: Task 1003 was updated", text(popUp, R.id.tvMessage));
        popUp.dismiss();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // Resuming the first Home shows no new dialog, so the saved push pops up only once.
        assertEquals(popUp, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aVerificationPushRendersTheVerificationScreen() {
        // Registration status 3 sends the agent to the verification screen after the code is
        // entered.
        agentOnServer().addProperty("registration_status", 3);
        OTPSiginInActivity codeScreen = requestCode(launch(), AGENT_PHONE);
        typeCode(codeScreen, server.backend().lastOtp());
        VerificationActivity verification = startedActivity(codeScreen, VerificationActivity.class);
        advance(100);
        assertEquals(android.view.View.GONE, verification.findViewById(R.id.layoutVerificationSuccessful).getVisibility());

        // A flag 15 push with registration status 7 shows the success layout without leaving the
        // screen.
        push("flag", "15", "registration_status", "7", "message", "Your documents were approved");
        assertEquals(android.view.View.VISIBLE, verification.findViewById(R.id.layoutVerificationSuccessful).getVisibility());
    }

    @Test
    public void aPushIsReportedWholeToTheDispatchOverUdp() throws Exception {
        agentOnServer().addProperty("enable_UDP", "1");
        signInToHome();
        // The report goes to the host stored under this preference, so it is pointed at the test's
        // socket.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("obvalin_udp_host", "127.0.0.2").commit();
        try (DatagramSocket dispatch = new DatagramSocket(new InetSocketAddress("127.0.0.2", 8015))) {
            // The five-second timeout makes receive() fail the test when no report arrives, so it
            // cannot hang.
            dispatch.setSoTimeout(5_000);
            push("flag", "6", "job_id", "1003", "message", "Zoë's parcel was updated");
            DatagramPacket report = new DatagramPacket(new byte[4096], 4096);
            dispatch.receive(report);
            // Only the received length is decoded as UTF-8, so the buffer's unused bytes are left
            // out.
            JsonObject sent = JsonParser.parseString(new String(report.getData(), 0, report.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
            // The non-ASCII letter arrives intact inside the "data" object.
            assertEquals("Zoë's parcel was updated", sent.getAsJsonObject("data").get("message").getAsString());
        }
    }

    /** A push as the system delivers it: the service started with the message's data. */
    private void push(String... fields) {
        // Defaults cover the fields the service reads for a task push. A pair given in fields with
        // the same name replaces the default, because addProperty overwrites.
        JsonObject message = new JsonObject();
        message.addProperty("d", LocalDateTime.now(ZoneOffset.UTC).format(STAMP));
        message.addProperty("job_type", "1");
        // end_time uses local time while "d" uses UTC.
        message.addProperty("end_time", LocalDateTime.now().plusHours(1).format(STAMP));
        message.addProperty("end_address", "60 MG Road, Ashok Nagar");
        message.addProperty("cust_name", "Arjun Mehta");
        message.addProperty("timer", "60");
        // Fields alternate name and value, so an odd count is not allowed.
        for (int i = 0; i < fields.length; i += 2) {
            message.addProperty(fields[i], fields[i + 1]);
        }
        // The whole message travels as one JSON string in the "message" extra.
        Intent intent = new Intent(app, MyFirebaseMessagingService.class).putExtra("message", message.toString());
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Runs the UI work the service posted, such as pop-ups and notifications, before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Dialog dialog, int id) {
        // Reads a TextView's text from inside a dialog.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
