package com.obvalin.work;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.obvalin.HomeActivity;
import com.obvalin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.TimeZone;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

/** The bulk-order day: the seed's day 1, whose tasks are one merchant's bulk order. */
public class BulkOrderTest extends WorkTestBase {

    private final TimeZone deviceZone = TimeZone.getDefault();

    /** The server lays out its days a day before the device's today (24 hours apart): its day 1 is the device's today. */
    @Before
    public void openTheAppOnTheBulkOrderDay() throws Exception {
        server.stop();
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        server = BackendServer.start(0);
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-12"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("obvalin_app_manual_mode", server.baseUrl()).commit();
    }

    @After
    public void deviceZoneBack() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void aBulkOrderDayIsOneCardThatCompletesAllItsTasks() {
        HomeActivity home = signInToHome();
        RecyclerView tasks = home.findViewById(R.id.rvTasks);
        assertEquals(Collections.singletonList("3 Deliveries|Complete"), rows(tasks));

        row(tasks, 0).findViewById(R.id.complete_bulk_order).performClick();
        waitFor("the completed order", () -> serverTask(1023).get("job_status").getAsString().equals("2"));
        assertEquals("2", serverTask(1020).get("job_status").getAsString());
        assertEquals("2", serverTask(1022).get("job_status").getAsString());
    }
}
