/*
 * Checks the task screen's status workflow against the test server, reading both what the screen
 * shows and the server's copy of each task. Each test opens a seeded task from Home and clicks the
 * positive or negative action. It then polls until the server's status code and the screen's
 * status text agree, so the order of click, wait and read matters. A required custom field, image
 * or signature must block completion with a dialog while nothing is sent. The last test builds
 * tasks from JSON with screenFor and checks the action labels and status text shown for each type,
 * status and option set.
 */
package com.obvalin.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.EarningDetailsActivity;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.activities.TaskEarningDetailsActivity;
import com.obvalin.metering.DatabaseMM;
import com.obvalin.model.Task;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The task screen and its status workflow against the server. */
public class TaskStatusTest extends TaskTestBase {

    @Test
    public void pickupIsAcceptedArrivedAndCompletedOnceItsRequiredFieldIsFilledThenRated() {
        HomeActivity home = signInToHome();
        TaskDetailsActivity screen = openTask(home, "Green Leaf Grocers", TaskDetailsActivity.class);
        String shown = text(screen);
        assertTrue(shown, shown.contains("09:30 am - Pickup") && shown.contains("21 Market Street, Indiranagar")
                && shown.contains("Collect 3 grocery bags") && shown.contains("Bags collected"));
        assertEquals("Assigned", text(screen, R.id.tvTaskStatus));

        // The path the tracker recorded goes up before the first change.
        DatabaseMM.getInstance(screen).insertCurrentPathItem(-1, LATITUDE, LONGITUDE, LATITUDE, LONGITUDE, 0, 0, 0,
                System.currentTimeMillis(), 0, 5, 1, 0, 0, 1, 80);
        // Each step is {button label, server code, status text}: Accept sends 7 and shows
        // Accepted, Arrive sends 4 and shows Arrived.
        for (String[] step : new String[][]{{"Accept", "7", "Accepted"}, {"Arrive", "4", "Arrived"}}) {
            assertEquals(step[0], text(screen, R.id.tvPositiveAction));
            screen.findViewById(R.id.rlPositiveAction).performClick();
            waitForServerStatus(1001, Integer.parseInt(step[1]));
            waitFor(step[2], () -> text(screen, R.id.tvTaskStatus).equals(step[2]));
            assertEquals(step[2], serverTask(1001).get("task_status_text").getAsString());
        }
        assertEquals("accepting the pickup accepts its delivery", "7", serverStatus(1002));
        // The first point the server stored is the one recorded above, showing that the path went
        // up with the first change; compared within 1e-6.
        assertEquals(LATITUDE, server.backend().path().get(0)[0], 1e-6);

        // The required field is asked for first, and nothing is sent.
        screen.findViewById(R.id.rlPositiveAction).performClick();
        // The dialog names the empty required field, and confirming it must not send the
        // completion.
        assertTrue(dialogText(), dialogText().contains("Bags collected"));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("4", serverStatus(1001));

        // The first custom field is made editable with its edit control before a value is typed
        // into it.
        ViewGroup field = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.llCustomFields)).getChildAt(0);
        field.findViewById(R.id.rlEdit).performClick();
        ((EditText) field.findViewById(R.id.etCustomFieldValue)).setText("3");
        screen.findViewById(R.id.rlPositiveAction).performClick();
        // Code 2 is completion; the screen then reads "Successful".
        waitForServerStatus(1001, 2);
        JsonObject done = serverTask(1001);
        // The typed value is stored on the server as the custom field's fleet_data.
        assertEquals("3", done.getAsJsonObject("fields").getAsJsonArray("custom_field").get(0)
                .getAsJsonObject().get("fleet_data").getAsString());
        JsonArray history = done.getAsJsonArray("task_history");
        assertEquals("Successful at", history.get(history.size() - 1).getAsJsonObject().get("description").getAsString());
        waitFor("completed", () -> text(screen, R.id.tvTaskStatus).equals("Successful"));

        // The earning breakdown that came with the completion, and the customer's rating.
        TaskEarningDetailsActivity earnings = startedActivity(screen, TaskEarningDetailsActivity.class);
        // The earnings screen is started by the completion itself; its distance reads as the
        // server value plus " km".
        assertEquals(done.get("total_distance_travelled").getAsString() + " km", text(earnings, R.id.tvTotalDistance));
        assertTrue(shown(earnings, R.id.tvShowEarningDetails) && shown(earnings, R.id.tvShowPricingDetails));
        earnings.findViewById(R.id.tvShowPricingDetails).performClick();
        String lines = text(startedForResult(earnings, EarningDetailsActivity.class));
        // Label and amount sit in separate views, so the visible text joins them with a newline,
        // as in "Base fare\n40.00".
        assertTrue(lines, lines.contains("Pricing Details") && lines.contains("Base fare\n40.00"));
        RatingBar rating = earnings.findViewById(R.id.rbUserRating);
        // No rating given yet, so the bar is editable, unlike the read-only bar for a task already
        // rated.
        assertFalse("the rating can be given", rating.isIndicator());
        rating.setRating(4);
        earnings.findViewById(R.id.btnContinue).performClick();
        waitFor("rating sent", earnings::isFinishing);
        // The rating set here must reach the server exactly, hence a delta of 0.
        assertEquals(4f, serverTask(1001).get("customer_rating").getAsFloat(), 0f);
    }

    /** The completion check follows the status the button sends: a started task with an arrive step. */
    @Test
    public void completingAStartedTaskChecksItsMandatoryItemsFirst() {
        HomeActivity home = signInToHome();
        TaskDetailsActivity screen = openTask(home, "Meera Iyer", TaskDetailsActivity.class);
        assertEquals("Start", text(screen, R.id.tvPositiveAction));
        screen.findViewById(R.id.rlPositiveAction).performClick();
        // Code 1 is the started status.
        waitForServerStatus(1004, 1);
        waitFor("started", () -> text(screen, R.id.tvTaskStatus).equals("Started"));

        // With an arrive step, a started task's button jumps straight to completion, so the
        // mandatory-item check runs here.
        assertEquals("Mark Delivered", text(screen, R.id.tvPositiveAction));
        screen.findViewById(R.id.rlPositiveAction).performClick();
        String missing = dialogText();
        assertTrue(missing, missing.contains("Add Images") && missing.contains("Serial number"));
        // The server still holds 1 because the dialog stopped the request.
        assertEquals("nothing is sent", "1", serverStatus(1004));
    }

    /** A mandatory signature, drawn on the pad and uploaded, lets the task complete. */
    @Test
    public void aTaskThatNeedsASignatureCompletesOnceOneIsDrawnAndUploaded() {
        HomeActivity home = signInToHome();
        TaskDetailsActivity screen = openTask(home, "Vikram Pillai", TaskDetailsActivity.class);
        screen.findViewById(R.id.rlPositiveAction).performClick();
        assertTrue(dialogText(), dialogText().contains("Add Signature"));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the signature prompt leaves the server at 7; nothing is sent.
        assertEquals("7", serverStatus(4101));

        screen.findViewById(R.id.rlAddSignature).performClick();
        advance(500);
        // The signature pad takes the map's place on screen.
        assertTrue(shown(screen, R.id.layout_signature_pad) && !shown(screen, R.id.layoutMap));
        View pad = screen.findViewById(R.id.signaturePad);
        // Down, move and up events at 0, 50 and 100 ms draw one stroke, so the pad holds a
        // signature when uploaded.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 160, 40, 0));
        screen.findViewById(R.id.rlUploadSignature).performClick();
        // The upload is asynchronous, so the server history is polled for a signature entry.
        waitFor("signature stored", () -> !serverHistory(4101, "signature_image_added").isEmpty());
        assertTrue(shown(screen, R.id.layoutMap) && !shown(screen, R.id.layout_signature_pad));

        screen.findViewById(R.id.rlPositiveAction).performClick();
        waitForServerStatus(4101, 2);
    }

    @Test
    public void cancelAndFailAskForAReasonAndDeclineDoesNot() {
        HomeActivity home = signInToHome();
        // A started appointment with an arrive step is cancelled with a typed reason.
        TaskDetailsActivity appointment = openTask(home, "Rahul Nair", TaskDetailsActivity.class);
        // openNegativeAction shows the more-options control and returns the negative button's
        // label.
        assertEquals("Cancel", openNegativeAction(appointment));
        appointment.findViewById(R.id.btnNegativeAction).performClick();
        EditText reason = shownDialog().findViewById(R.id.input);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // An empty reason sets an error on the input and keeps the dialog open.
        assertNotNull("an empty reason is refused", reason.getError());
        reason.setText("Customer not at home");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // 9 is the code the cancel sends; the typed reason lands in extra_fields of the last
        // history entry.
        waitForServerStatus(1005, 9);
        assertEquals("Customer not at home", lastHistory(1005).get("extra_fields").getAsString());
        waitFor("screen closed", appointment::isFinishing);

        // A delivery that offers the fleet's reasons fails with one of them, after the confirmation.
        TaskDetailsActivity delivery = openTask(home, "Daniel Costa", TaskDetailsActivity.class);
        assertEquals("In Progress", text(delivery, R.id.tvTaskStatus));
        assertTrue("notes from its history", text(delivery).contains("Customer asked for a call on arrival"));
        assertEquals("Fail", openNegativeAction(delivery));
        delivery.findViewById(R.id.btnNegativeAction).performClick();
        // The confirmation comes first; only then is the reason list shown.
        shownDialog().findViewById(R.id.btnConfirm).performClick();
        RecyclerView reasons = shownDialog().findViewById(R.id.cancel_list);
        // Advancing lets the list lay out its rows; before that findViewHolderForAdapterPosition
        // returns null.
        advance(100);
        View wrongAddress = reasons.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cbCheckListItem);
        wrongAddress.setPressed(true);
        wrongAddress.performClick();
        shownDialog().findViewById(R.id.btnDone).performClick();
        // 3 is the code the fail sends, with the chosen reason as its extra field.
        waitForServerStatus(1003, 3);
        assertEquals("Wrong address", lastHistory(1003).get("extra_fields").getAsString());

        // Declining an assigned pickup needs no reason; the server takes the task back.
        TaskDetailsActivity pickup = openTask(home, "Green Leaf Grocers", TaskDetailsActivity.class);
        assertEquals("Decline", openNegativeAction(pickup));
        pickup.findViewById(R.id.btnNegativeAction).performClick();
        // After a decline the server reports the task as no longer assigned instead of a numeric
        // status.
        waitFor("declined", () -> serverStatus(1001).contains("no longer assigned"));
        waitFor("declined on screen", () -> text(pickup, R.id.tvTaskStatus).equals("Declined"));
    }

    @Test
    public void aFailedUploadOrRequestLeavesTheTaskAsItWasAndRetryGoesOn() throws Exception {
        HomeActivity home = signInToHome();
        TaskDetailsActivity screen = openTask(home, "Green Leaf Grocers", TaskDetailsActivity.class);
        String serverUrl = server.baseUrl();
        pointAppAt(closedUrl());

        // No recorded path: the status request itself fails.
        screen.findViewById(R.id.rlPositiveAction).performClick();
        // Done once the progress bar hides and the button returns, with the status unchanged.
        waitFor("network error", () -> shown(screen, R.id.rlPositiveAction) && !shown(screen, R.id.progressBar));
        assertEquals("Assigned", text(screen, R.id.tvTaskStatus));

        // A recorded path goes up first; when that fails nothing is sent and Retry is offered.
        DatabaseMM.getInstance(screen).insertCurrentPathItem(-1, LATITUDE, LONGITUDE, LATITUDE, LONGITUDE, 0, 0, 0,
                System.currentTimeMillis(), 0, 5, 1, 0, 0, 1, 80);
        screen.findViewById(R.id.rlPositiveAction).performClick();
        // With a path recorded, the path upload runs first; its failure offers Retry and skips the
        // status request.
        waitFor("retry offered", () -> dialogText().contains("The server failed to handle the request."));
        assertTrue(shown(screen, R.id.rlPositiveAction));
        assertEquals("0", serverStatus(1001));

        pointAppAt(serverUrl);
        // Retry after pointing back at the server sends the path and then the accept.
        shownDialog().findViewById(R.id.btnAction).performClick();
        waitForServerStatus(1001, 7);
        waitFor("accepted", () -> text(screen, R.id.tvTaskStatus).equals("Accepted"));
    }

    /** Which control each kind of task offers, per status and optional field. */
    @Test
    public void theControlsFollowTheTaskTypeStatusAndOptions() {
        // Each option is one entry of the task's app_optional_fields; a label with value 0 or 1
        // turns that step off or on.
        String accept1 = opt("accept", "1"), arrived0 = opt("arrived", "0"), arrived1 = opt("arrived", "1");
        // A custom field with app_side 2 and data 1 marks the delivery as returned.
        String returned = "{\"label\": \"is_returned_delivery\", \"data_type\": \"Text\", \"app_side\": \"2\", \"data\": \"1\"}";
        // type, status, options, custom fields, positive label (null: none), negative label (null: none), status text
        String[][] cases = {
                {"0", "0", accept1, "", "Accept", "Decline", "Assigned"},
                {"0", "0", "", "", "Accept", null, "Assigned"},
                {"2", "0", opt("accept", "2"), "", "Start", "Cancel", "Assigned"},
                {"0", "7", accept1 + "," + arrived0, "", "Arrive", "Cancel", "Accepted"},
                {"0", "7", arrived0 + "," + opt("failed_btn", "1"), "", "Arrive", null, "Acknowledged"},
                {"0", "1", arrived1, "", "Start", "Cancel", "Started"},
                {"3", "1", arrived0 + "," + opt("cancel_btn", "1"), "", "Mark Delivered", null, "Started"},
                {"2", "4", arrived1, "", "Mark Delivered", "Fail", "Arrived"},
                {"1", "0", accept1, "", "Mark Delivered", "Fail", "Assigned"},
                {"1", "7", accept1, "", "Mark Delivered", "Fail", "In Progress"},
                {"1", "7", accept1, returned, "Returned", null, "Accepted"},
                {"1", "2", accept1, "", null, null, "Successful"},
        };
        // Each case opens a fresh screen. The row {"1", "7", accept1, returned} must show Returned
        // with no negative action and status Accepted, where the same row without the field shows
        // Mark Delivered, Fail and In Progress.
        for (String[] c : cases) {
            TaskDetailsActivity screen = screenFor(c[0], c[1], c[2], c[3]);
            String what = String.join(" ", c[0], c[1], c[2], c[3]);
            // The positive label counts only when both the button and its layout are shown, since
            // slider mode hides the layout.
            boolean positive = shown(screen, R.id.rlPositiveAction) && shown(screen, R.id.layoutActionButtons);
            assertEquals(what, c[4], positive ? text(screen, R.id.tvPositiveAction) : null);
            // The negative label is read only when the more-options control is shown; otherwise
            // null is expected.
            assertEquals(what, c[5], shown(screen, R.id.rlMoreOptions) ? text(screen, R.id.btnNegativeAction) : null);
            assertEquals(what, c[6], text(screen, R.id.tvTaskStatus));
        }
        TaskDetailsActivity slider = screenFor("0", "0", accept1 + "," + opt("slider", "1"), "");
        // The slider option replaces the buttons with a slider carrying the same Accept and
        // Decline labels.
        assertTrue(shown(slider, R.id.layoutSlider) && !shown(slider, R.id.layoutActionButtons));
        assertEquals("Accept", text(slider, R.id.tvPositiveSlider));
        assertEquals("Decline", text(slider, R.id.tvNegativeSlider));
    }

    /**
     * Builds one optional-field entry, never required. opt("accept", "1") gives {"label":
     * "accept", "value": "1", "required": "0"}.
     */
    private static String opt(String label, String value) {
        return "{\"label\": \"" + label + "\", \"value\": \"" + value + "\", \"required\": \"0\"}";
    }

    private TaskDetailsActivity screenFor(String type, String status, String options, String customFields) {
        // A minimal task with id 9000, fixed times and an empty history; options and custom fields
        // are pasted in raw, so they must be empty or comma-joined JSON objects.
        String json = "{\"job_id\": 9000, \"job_type\": \"" + type + "\", \"job_status\": \"" + status + "\","
                + " \"job_pickup_datetime\": \"2024-05-02 10:00:00\", \"job_delivery_datetime\": \"2024-05-02 10:30:00\","
                + " \"job_time\": \"2024-05-02 10:00:00\", \"task_history\": [], \"driver_job_total\": \"0.00\","
                + " \"customer_phone\": \"5550100399\", \"job_pickup_phone\": \"5550100399\","
                + " \"fields\": {\"app_optional_fields\": [" + options + "], \"custom_field\": [" + customFields + "]}}";
        // The task travels as an extra keyed by the Task class name, with an empty parent list.
        Intent intent = new Intent(app, TaskDetailsActivity.class)
                .putExtra(Task.class.getName(), new Gson().fromJson(json, Task.class))
                .putParcelableArrayListExtra("parent_tasks_list", new ArrayList<Task>());
        // The screen is built directly from the intent, without going through Home.
        return open(Robolectric.buildActivity(TaskDetailsActivity.class, intent));
    }

    private JsonObject lastHistory(long jobId) {
        JsonArray history = serverTask(jobId).getAsJsonArray("task_history");
        // The last entry is the newest change; an empty history makes get(-1) throw.
        return history.get(history.size() - 1).getAsJsonObject();
    }
}
