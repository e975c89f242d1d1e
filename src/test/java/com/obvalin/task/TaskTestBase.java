package com.obvalin.task;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvalin.AppTestBase;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.utility.Utils;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * What the task screen tests share: opening a task from Home's list as the agent does, the task
 * as the server holds it, and the dialogs the screen shows.
 */
public abstract class TaskTestBase extends AppTestBase {

    /** The app's tap debounce keeps its last tap across tests, while each test restarts the clock. */
    @Before
    public void forgetLastTap() throws Exception {
        Field lastClickTime = Utils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, -1000);
    }

    /**
     * Taps the row of Home's list that shows this text and opens the screen the app starts. Each
     * row is bound by the list's own adapter (the list itself stays frozen by the shared-element
     * exit of an earlier opening under the host).
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openTask(HomeActivity home, String rowText, Class<T> screen) {
        RecyclerView tasks = home.findViewById(R.id.rvTasks);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = tasks.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(tasks, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.append(visibleText(row.itemView)).append(" / ");
            if (visibleText(row.itemView).contains(rowText)) {
                advance(1100);
                row.itemView.findViewById(R.id.rlTask).performClick();
                return startedActivity(home, screen);
            }
        }
        fail("no row shows " + rowText + ": " + rows);
        return null;
    }

    /** The task as the server gives it to the agent, or the server's error message. */
    protected JsonObject serverTask(long jobId) {
        FormBody form = new FormBody.Builder().add("access_token", Dependencies.getAccessToken(app))
                .add("job_id", String.valueOf(jobId)).build();
        Request request = new Request.Builder().url(server.baseUrl() + "view_task_via_id").post(form).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return body.get("status").getAsInt() == 200
                    ? body.getAsJsonArray("data").get(0).getAsJsonObject() : body;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected String serverStatus(long jobId) {
        JsonObject task = serverTask(jobId);
        return task.has("job_status") ? task.get("job_status").getAsString() : task.get("message").getAsString();
    }

    /** Waits until the server holds the task in that status. */
    protected void waitForServerStatus(long jobId, int status) {
        waitFor("task " + jobId + " in status " + status, () -> serverStatus(jobId).equals(String.valueOf(status)));
    }

    protected static String text(Activity activity) {
        return visibleText(activity.getWindow().getDecorView());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
        return dialog;
    }

    protected static String dialogText() {
        return visibleText(shownDialog().getWindow().getDecorView());
    }

    /** True once a dialog showing this text is up. */
    protected static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && visibleText(dialog.getWindow().getDecorView()).contains(text);
    }

    /** Presses a button of the shown support AlertDialog (BUTTON_POSITIVE, ...). */
    protected static void pressDialogButton(int which) {
        ((android.support.v7.app.AlertDialog) shownDialog()).getButton(which).performClick();
    }

    /** Opens the screen's negative action as the agent does (after the hint has run out); returns its label. */
    protected String openNegativeAction(Activity screen) {
        advance(3000);
        screen.findViewById(R.id.rlMoreOptions).performClick();
        return text(screen, R.id.btnNegativeAction);
    }
}
