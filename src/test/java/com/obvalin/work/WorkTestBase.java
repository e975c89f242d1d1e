package com.obvalin.work;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvalin.AppTestBase;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.fcm.MyFirebaseMessagingService;
import com.obvalin.utility.Utils;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Helpers for the home, offer, push and notification tests: a fresh process's app-wide state,
 * the rows a list binds, and the server's own view of a task.
 */
public abstract class WorkTestBase extends AppTestBase {

    /**
     * What a new process starts with: no screen shown yet, no tap remembered, no receivers or
     * notification manager of an earlier test's screens.
     */
    @Before
    public void freshProcess() throws Exception {
        noScreenShownYet();
        setStatic(Utils.class, "lastClickTime", -10_000L);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        setStatic(MyFirebaseMessagingService.class, "notificationManager", null);
    }

    /** App-wide state as before the first screen of the process. */
    protected static void noScreenShownYet() throws Exception {
        setStatic(AppManager.class, "appManager", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Each row's text as the list's adapter binds it, all rows, on screen or not. */
    @SuppressWarnings("unchecked")
    protected static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(visibleText(holder.itemView).trim().replace('\n', '|'));
        }
        return rows;
    }

    /** A bound row of the list, laid out on screen. */
    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The task as the server keeps it (another device of the agent asking). */
    protected JsonObject serverTask(String jobId) throws Exception {
        return call("view_task_via_id", "job_id", jobId).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /** A call to the server with the signed-in agent's token; pairs of field names and values. */
    protected JsonObject call(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("access_token", Dependencies.getAccessToken(app));
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(server.baseUrl() + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    protected JsonObject fleet() {
        return server.backend().seed().getAsJsonObject("agent").getAsJsonObject("fleet_info");
    }
}
