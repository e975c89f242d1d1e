package com.obvalin.taskwork;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.task.TaskTestBase;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertTrue;

/** The work done on an opened task: the steps that lead to it, and what the server keeps of its fields. */
abstract class TaskWorkTestBase extends TaskTestBase {

    /** Taps the row of Home's list that shows the text; returns the details screen it opens. */
    TaskDetailsActivity openTask(HomeActivity home, String rowText) {
        TaskDetailsActivity details = openTask(home, rowText, TaskDetailsActivity.class);
        advance(1500);
        return details;
    }

    /** The pickup 1001 accepted from its own screen; the server accepts its delivery 1002 with it. */
    TaskDetailsActivity acceptPickup(HomeActivity home) {
        TaskDetailsActivity pickup = openTask(home, "21 Market Street");
        pickup.findViewById(R.id.rlPositiveAction).performClick();
        waitFor("pickup accepted", () -> serverStatus(1001).equals("7") && pickup.getCurrentTask().getTaskStatus() == Constants.TaskStatus.ACCEPTED);
        return pickup;
    }

    /** The pickup 1001 accepted and arrived at: open for notes, images and fields. */
    TaskDetailsActivity arriveAtPickup(HomeActivity home) {
        TaskDetailsActivity pickup = acceptPickup(home);
        pickup.findViewById(R.id.rlPositiveAction).performClick();
        waitFor("arrived at pickup", () -> serverStatus(1001).equals("4") && pickup.getCurrentTask().isEditable());
        return pickup;
    }

    /** The delivery 1002, with a field of every type, reached from its accepted pickup. */
    TaskDetailsActivity openAcceptedDelivery(HomeActivity home) {
        TaskDetailsActivity details = acceptPickup(home);
        details.findViewById(R.id.llRelatedTasks).performClick();
        waitFor("the delivery", () -> details.getCurrentTask().getJob_id().equals("1002"));
        advance(500);
        assertTrue(details.getCurrentTask().isEditable());
        return details;
    }

    /** Back, pressed again while the screen still waits for a save to finish. */
    void leave(Activity screen) {
        waitFor(screen.getClass().getSimpleName() + " closed", () -> {
            screen.onBackPressed();
            return screen.isFinishing();
        });
    }

    JsonObject serverField(long jobId, String label) {
        for (JsonElement field : serverTask(jobId).getAsJsonObject("fields").getAsJsonArray("custom_field")) {
            if (label.equals(field.getAsJsonObject().get("label").getAsString())) {
                return field.getAsJsonObject();
            }
        }
        throw new AssertionError("task " + jobId + " has no field " + label);
    }

    /** The value the agent saved in a field, or "" before any. */
    String saved(long jobId, String label) {
        JsonElement value = serverField(jobId, label).get("fleet_data");
        return value == null ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** A GET of a URL the server handed out. */
    byte[] fetch(String url) {
        try {
            return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
