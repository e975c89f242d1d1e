/*
 * Drives the offers screen opened from Home. Offers are accepted, declined with a reason,
 * acknowledged, or left to expire, and then checked on the server and in Home's reloaded list. The
 * header count falls as each offer is answered, and the waits key on it. When no offers are left
 * the screen closes, and Home reloads and drops the count from its menu label. The second test
 * also checks that offline work still waiting in the local database is sent alongside an answer.
 */
package com.obvalin.work;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.NewTaskActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.database.RealmOperations;
import com.obvalin.model.NewTask;
import com.obvalin.model.Task;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OffersTest extends WorkTestBase {

    @Test
    public void offersAreAcceptedCanceledWithReasonAndAcknowledgedThenShowOnHome() throws Exception {
        HomeActivity home = signInToHome();
        // The menu label shows the number of offers, which is three here.
        assertEquals("New Tasks (3)", text(home, R.id.tvNewTasks));
        NewTaskActivity offers = openOffers(home);
        RecyclerView justNow = offers.findViewById(R.id.rvLatestTask);
        RecyclerView earlier = offers.findViewById(R.id.rvNewTasks);
        assertEquals("3", header(offers));
        // The two rows of the latest offer are its pickup and its delivery.
        assertEquals(2, rows(justNow).size());
        assertTrue(rows(justNow).get(1), rows(justNow).get(1).endsWith("Decline|Accept"));
        assertTrue(rows(earlier).get(0), rows(earlier).get(0).endsWith("|Acknowledge"));
        // Rows for earlier offers can carry different button labels: one shows only Acknowledge,
        // another Cancel and OK.
        assertTrue(rows(earlier).get(1), rows(earlier).get(1).endsWith("Cancel|OK"));
        // A device whose locale writes decimals with a comma shows the pickup's distance too.
        Locale locale = Locale.getDefault();
        // The default locale is global, so it is restored in the finally block even if the
        // assertion fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertTrue(rowText(justNow, 0), rowText(justNow, 0).contains(" Km Away"));
        } finally {
            Locale.setDefault(locale);
        }

        // The pickup and its delivery are one offer: the buttons under the delivery answer both.
        row(justNow, 1).findViewById(R.id.llAccept).performClick();
        waitFor("the accepted offer to leave", () -> "2".equals(header(offers)));
        // Accepting under the delivery moves both tasks, 1006 and 1007, to status "7".
        assertEquals("7", serverTask(1006).get("job_status").getAsString());
        assertEquals("7", serverTask(1007).get("job_status").getAsString());

        row(earlier, 1).findViewById(R.id.llDecline).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.etMessage)).setText("Shop is closed");
        reason.findViewById(R.id.btnOk).performClick();
        waitFor("the canceled offer to leave", () -> "1".equals(header(offers)));
        // A canceled offer reaches status "9", and the typed reason is kept in the task's history.
        assertEquals("9", serverTask(1021).get("job_status").getAsString());
        assertTrue(serverTask(1021).get("task_history").toString().contains("Shop is closed"));

        row(earlier, 0).findViewById(R.id.llAccept).performClick();
        // Answering the last offer closes the screen.
        waitFor("the screen to close", offers::isFinishing);
        assertEquals("7", serverTask(1008).get("job_status").getAsString());
        // Closing sent refresh_data: Home shows the offers as its own tasks now.
        RecyclerView tasks = home.findViewById(R.id.rvTasks);
        waitFor("Home to reload", () -> rows(tasks).toString().contains("Canceled|Nina Rao"));
        String list = rows(tasks).toString();
        assertTrue(list, list.contains("Accepted|Bluebell Pharmacy") && list.contains("Accepted|Kavya Shetty")
                && list.contains("In Progress|Arjun Mehta"));
        // With no offers left, the label shows no count.
        assertEquals("New Tasks", text(home, R.id.tvNewTasks));
    }

    @Test
    public void anExpiredOfferLeavesOnlyItsListDeclineReturnsTheTaskAndPendingWorkDoesNotStopAnAnswer() throws Exception {
        HomeActivity home = signInToHome();
        NewTaskActivity offers = openOffers(home);
        RecyclerView justNow = offers.findViewById(R.id.rvLatestTask);
        RecyclerView earlier = offers.findViewById(R.id.rvNewTasks);
        assertEquals(2, earlier.getChildCount());

        // The cake offer's five minutes run out on the screen.
        advance(301_000);
        assertEquals("2", header(offers));
        assertEquals(1, earlier.getChildCount());
        // The offer left is the one to 60 MG Road.
        assertTrue(rows(earlier).get(0).contains("60 MG Road"));
        List<Integer> groups = new ArrayList<>();
        for (List<NewTask> group : AppManager.getInstance().getGlobalNewTaskData().getNewTasks()) {
            groups.add(group.size());
        }
        // Two groups remain in the cached offers, one of two tasks and one of a single task.
        assertEquals("the cached offers keep their groups", "[2, 1]", groups.toString());

        row(justNow, 1).findViewById(R.id.llDecline).performClick();
        waitFor("the declined offer to leave", () -> "1".equals(header(offers)));
        // After a decline, the agent can no longer view task 1006: the request returns a status
        // other than 200.
        assertFalse("declined tasks go back to the dispatcher",
                call("view_task_via_id", "job_id", "1006").get("status").getAsInt() == 200);

        // Work done offline is still waiting: it is sent, and so is the answer to the offer.
        AppManager.getInstance().setCaching(app, true);
        // Storing a task while caching is on makes the local database report pending work.
        RealmOperations.insertTaskInDb(app, new Gson().fromJson(serverTask(1003).toString(), Task.class));
        assertTrue(RealmOperations.isPending(app));
        row(earlier, 0).findViewById(R.id.llAccept).performClick();
        waitFor("the answer to reach the server", () -> serverTask(1008).get("job_status").getAsString().equals("7"));
        waitFor("the offline work to be sent", () -> !RealmOperations.isPending(app));
    }

    private NewTaskActivity openOffers(HomeActivity home) {
        // Returns once the offers screen has started and has had time to load its lists.
        home.findViewById(R.id.tvNewTasks).performClick();
        NewTaskActivity offers = startedActivity(home, NewTaskActivity.class);
        advance(100);
        return offers;
    }

    /**
     * The offers screen reuses the tvNewTasks id for its count.
     */
    private static String header(NewTaskActivity offers) {
        return text(offers, R.id.tvNewTasks);
    }
}
