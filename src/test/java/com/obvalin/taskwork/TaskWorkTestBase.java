package com.obvalin.taskwork;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvalin.AppTestBase;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertTrue;

/** Opening a task from Home as the agent does, and reading what the server keeps of it. */
abstract class TaskWorkTestBase extends AppTestBase {

    /** Taps the row of Home's list that shows the text; returns the details screen it opens. */
    TaskDetailsActivity openTask(HomeActivity home, String rowText) {
        RecyclerView rows = home.findViewById(R.id.rvTasks);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            advance(10);
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            if (row != null && visibleText(row.itemView).contains(rowText)) {
                row.itemView.findViewById(R.id.rlTask).performClick();
                TaskDetailsActivity details = startedActivity(home, TaskDetailsActivity.class);
                advance(1500);
                return details;
            }
        }
        throw new AssertionError("Home shows no task with " + rowText);
    }

    /** The pickup 1001 accepted from its own screen; the server accepts its delivery 1002 with it. */
    TaskDetailsActivity acceptPickup(HomeActivity home) {
        TaskDetailsActivity pickup = openTask(home, "21 Market Street");
        pickup.findViewById(R.id.rlPositiveAction).performClick();
        waitFor("pickup accepted", () -> status(1001).equals("7") && pickup.getCurrentTask().getTaskStatus() == Constants.TaskStatus.ACCEPTED);
        return pickup;
    }

    /** The pickup 1001 accepted and arrived at: open for notes, images and fields. */
    TaskDetailsActivity arriveAtPickup(HomeActivity home) {
        TaskDetailsActivity pickup = acceptPickup(home);
        pickup.findViewById(R.id.rlPositiveAction).performClick();
        waitFor("arrived at pickup", () -> status(1001).equals("4") && pickup.getCurrentTask().isEditable());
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

    String status(long jobId) {
        return serverTask(jobId).get("job_status").getAsString();
    }

    /** The task as the server keeps and serves it to the agent. */
    JsonObject serverTask(long jobId) {
        String body = post("view_task_via_id", "job_id", String.valueOf(jobId));
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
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

    /** The server's entries of one history type, as "description|extra_fields" lines. */
    String serverHistory(long jobId, String type) {
        StringBuilder lines = new StringBuilder();
        for (JsonElement e : serverTask(jobId).getAsJsonArray("task_history")) {
            JsonObject entry = e.getAsJsonObject();
            if (type.equals(entry.get("type").getAsString())) {
                lines.append(entry.get("description").getAsString()).append('|')
                        .append(entry.get("extra_fields").getAsString()).append('\n');
            }
        }
        return lines.toString();
    }

    private String post(String path, String key, String value) {
        FormBody form = new FormBody.Builder().add("access_token", Dependencies.getAccessToken(app)).add(key, value).build();
        try {
            return new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).post(form).build())
                    .execute().body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A GET of a URL the server handed out. */
    byte[] fetch(String url) {
        try {
            return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The picture the gallery hands back. */
    static File photo(Activity activity) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(activity.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
