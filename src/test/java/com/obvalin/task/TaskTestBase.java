package com.obvalin.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvalin.AppTestBase;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.retrofit2.RestClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

import static org.junit.Assert.fail;

/**
 * What the task screen tests share: opening a task from Home's list as the agent does, the task
 * as the server holds it, the server out of reach, and the pictures the gallery hands back.
 */
public abstract class TaskTestBase extends AppTestBase {

    /**
     * Taps the row of Home's list that shows this text and opens the screen the app starts. Each
     * row is bound by the list's own adapter (the list itself stays frozen by the shared-element
     * exit of an earlier opening under the host).
     */
    protected <T extends Activity> T openTask(HomeActivity home, String rowText, Class<T> screen) {
        RecyclerView tasks = home.findViewById(R.id.rvTasks);
        for (int i = 0; i < tasks.getAdapter().getItemCount(); i++) {
            View row = boundRow(tasks, i);
            if (visibleText(row).contains(rowText)) {
                advance(1100);
                row.findViewById(R.id.rlTask).performClick();
                return startedActivity(home, screen);
            }
        }
        fail("no row shows " + rowText + ": " + rows(tasks));
        return null;
    }

    protected String serverStatus(long jobId) {
        JsonObject task = serverTask(jobId);
        return task.has("job_status") ? task.get("job_status").getAsString() : task.get("message").getAsString();
    }

    /** Waits until the server holds the task in that status. */
    protected void waitForServerStatus(long jobId, int status) {
        waitFor("task " + jobId + " in status " + status, () -> serverStatus(jobId).equals(String.valueOf(status)));
    }

    /** The server's entries of one history type, as "description|extra_fields" lines. */
    protected String serverHistory(long jobId, String type) {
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

    /** The connection is up but the server is out of reach: requests end in a network error. */
    protected static String closedUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** Points the app's calls at another server address, as the manual server setting does. */
    protected void pointAppAt(String url) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("obvalin_app_manual_mode", url).commit();
        RestClient.retrofit = null;
        RestClient.retrofitForLocation = null;
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the screen's negative action as the agent does (after the hint has run out); returns its label. */
    protected String openNegativeAction(Activity screen) {
        advance(3000);
        screen.findViewById(R.id.rlMoreOptions).performClick();
        return text(screen, R.id.btnNegativeAction);
    }

    /** The picture the gallery hands back. */
    protected static File photo(Activity activity) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(activity.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
