/*
 * Checks Home after sign-in against the seeded server: the order of the task list, the dotted
 * chain linking rows, sorting, opening a task, the duty and stop-request switches, a broadcast
 * reload, and that every side-menu entry starts its screen or fragment. Each row is read as a
 * string of its texts separated by "|", and names() reduces these rows to customer names. Server
 * state is read back through agentOnServer() and changed directly through call(), so a switch
 * counts only once the server reflects it.
 */
package com.obvalin.work;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.ChangePasswordActivity;
import com.obvalin.HomeActivity;
import com.obvalin.NotificationsActivity;
import com.obvalin.R;
import com.obvalin.SettingsActivity;
import com.obvalin.activities.AvailabilityNew;
import com.obvalin.activities.CreateTaskActivity;
import com.obvalin.activities.DynamicSideMenuWebView;
import com.obvalin.activities.EarningsActivity;
import com.obvalin.activities.FleetHistoryActivity;
import com.obvalin.activities.NewTaskActivity;
import com.obvalin.activities.ProfileActivity;
import com.obvalin.activities.SlotsActivity;
import com.obvalin.activities.SupportActivity;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.fragment.CreateDeliveryFragment;
import com.obvalin.fragment.PenaltyFragment;
import com.obvalin.fragment.SkillsFragment;
import com.obvalin.model.Task;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends WorkTestBase {

    @Test
    public void todaysTasksAreListedChainedSortedAndOpenTheirDetails() {
        HomeActivity home = signInToHome();
        RecyclerView tasks = home.findViewById(R.id.rvTasks);
        // Only the first four rows are compared in full. The fourth row shows a time window where
        // the others show a single time.
        assertEquals(Arrays.asList(
                "08:30 AM - Delivery  Successful|Sara Thomas, 2 Infantry Road, Tasker Town",
                "09:30 AM - Pickup  Assigned|Green Leaf Grocers, 21 Market Street, Indiranagar",
                "10:15 AM - Delivery  Assigned|Priya Raman, Flat 12B, Lake View Apartments, Old Airport Road",
                "11:00 am to 12:00 pm  Started|Rahul Nair, 3 Cunningham Road, Vasanth Nagar"),
                rows(tasks).subList(0, 4));
        // Only the six known customers are kept, so other rows in the list do not disturb the
        // order check.
        assertEquals(Arrays.asList("Sara Thomas", "Green Leaf Grocers", "Priya Raman", "Rahul Nair", "Daniel Costa",
                "Meera Iyer"), names(tasks));
        // The server's order links a pickup to its delivery; a lone task stands alone.
        assertChain(tasks, 0, View.GONE, View.GONE);
        // The pickup from Green Leaf Grocers has a line below it, and its delivery to Priya Raman,
        // next in the list, has a line above, joining the two.
        assertChain(tasks, 1, View.GONE, View.VISIBLE);
        assertChain(tasks, 2, View.VISIBLE, View.GONE);

        // Choice 2 of the sort dialog moves Rahul Nair to the top. It splits the pickup from its
        // delivery, so the row at position 2 loses its chain.
        sortBy(home, 2);
        assertEquals(Arrays.asList("Rahul Nair", "Sara Thomas", "Green Leaf Grocers", "Daniel Costa", "Priya Raman",
                "Meera Iyer"), names(tasks));
        assertChain(tasks, 2, View.GONE, View.GONE);
        // Choice 0 brings back the server's order, and with it the pickup's line below.
        sortBy(home, 0);
        assertEquals("Green Leaf Grocers", names(tasks).get(1));
        assertChain(tasks, 1, View.GONE, View.VISIBLE);

        // Row 2 is the delivery 1002. The details screen is started for a result with request code
        // 507 and carries the task, plus its pickup-and-delivery group of two.
        row(tasks, 2).findViewById(R.id.rlTask).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(TaskDetailsActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(507, opened.requestCode);
        assertEquals("1002", ((Task) opened.intent.getParcelableExtra(Task.class.getName())).getJob_id());
        ArrayList<Task> group = opened.intent.getParcelableArrayListExtra("parent_tasks_list");
        assertEquals(2, group.size());
    }

    @Test
    public void dutyAndStopRequestsAreStoredAndRefreshDataReloads() throws Exception {
        HomeActivity home = signInToHome();
        SwitchCompat duty = home.findViewById(R.id.swDuty);
        SwitchCompat stopRequests = home.findViewById(R.id.swStopRequests);
        assertTrue(duty.isChecked());
        duty.performClick();
        // The wait reads the stored fleet status, which changes only after the request completes.
        // The server's is_available is then checked to agree.
        waitFor("off duty", () -> !AppManager.getInstance().getFleetStatus(home));
        assertEquals("0", agentOnServer().get("is_available").getAsString());
        assertFalse(duty.isChecked());
        duty.performClick();
        waitFor("on duty", () -> AppManager.getInstance().getFleetStatus(home));
        assertEquals("1", agentOnServer().get("is_available").getAsString());
        assertTrue(duty.isChecked());

        assertEquals(View.VISIBLE, stopRequests.getVisibility());
        stopRequests.performClick();
        waitFor("requests stopped", stopRequests::isChecked);
        // The server records stopped requests as 1 in disable_request.
        assertEquals(1, agentOnServer().get("disable_request").getAsInt());

        // The agent accepts a task elsewhere; the broadcast brings the change to the list.
        call("change_job_status", "job_id", "1004", "job_status", "7");
        // The list is not updated by the server change alone. The refresh_data broadcast makes
        // Home fetch it again.
        RecyclerView tasks = home.findViewById(R.id.rvTasks);
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("refresh_data"));
        waitFor("the reloaded list", () -> rows(tasks).stream().anyMatch(r -> r.contains("Accepted|Meera Iyer")));
    }

    @Test
    public void everyMenuEntryOpensItsScreen() {
        HomeActivity home = signInToHome();
        // Each pair holds a menu view id and the class whose name the started intent must name.
        Object[][] entries = {
                {R.id.tvProfile, ProfileActivity.class}, {R.id.tvNewTasks, NewTaskActivity.class},
                {R.id.llNotifications, NotificationsActivity.class}, {R.id.tvEarnings, EarningsActivity.class},
                {R.id.tvHistory, FleetHistoryActivity.class}, {R.id.tvSlots, SlotsActivity.class},
                {R.id.tvAvailability, AvailabilityNew.class}, {R.id.tvCreateDelivery, CreateDeliveryFragment.class},
                {R.id.tvCreateTask, CreateTaskActivity.class}, {R.id.tvSettings, SettingsActivity.class},
                {R.id.tvChangePassword, ChangePasswordActivity.class}, {R.id.tvSupport, SupportActivity.class}};
        for (Object[] entry : entries) {
            View item = home.findViewById((Integer) entry[0]);
            // The class is used as the assertion message, so a failure names the entry.
            assertEquals(String.valueOf(entry[1]), View.VISIBLE, item.getVisibility());
            item.performClick();
            // Each started intent is taken off the queue, so every click is checked against its
            // own intent.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
        }
        ViewGroup webPages = home.findViewById(R.id.llDynamicMenu);
        assertTrue(webPages.getChildCount() > 0);
        // The web-page menu rows are built at runtime, so the test uses the first one.
        webPages.getChildAt(0).findViewById(R.id.llDynamicMenuOptions).performClick();
        assertEquals(DynamicSideMenuWebView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.tvPenalties).performClick();
        home.findViewById(R.id.tvSkills).performClick();
        // Lets both fragment transactions run before they are looked up by tag.
        advance(100);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(PenaltyFragment.class.getName()));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(SkillsFragment.class.getName()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.flFragmentContainer).getVisibility());
    }

    /** The customers of the seed's first six tasks of today, in the order the list shows them. */
    private static List<String> names(RecyclerView tasks) {
        // Reduces each row to its customer. For example, "08:30 AM - Delivery  Successful|Sara
        // Thomas, 2 Infantry Road, Tasker Town" gives "Sara Thomas": the text after the first "|"
        // and before the first comma. Names outside the seeded six are dropped.
        List<String> known = Arrays.asList("Sara Thomas", "Green Leaf Grocers", "Priya Raman", "Rahul Nair",
                "Daniel Costa", "Meera Iyer");
        List<String> names = new ArrayList<>();
        for (String row : rows(tasks)) {
            String name = row.split("\\|")[1].split(",")[0];
            if (known.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /** The dotted line above and below a row's dot, as the bound row shows them. */
    private static void assertChain(RecyclerView tasks, int position, int above, int below) {
        // The position must be of a bound row, since the row is looked up among the views on
        // screen.
        View row = row(tasks, position);
        assertEquals("line above row " + position, above, row.findViewById(R.id.vSeparatorAboveDot).getVisibility());
        assertEquals("line below row " + position, below, row.findViewById(R.id.vSeparator).getVisibility());
    }

    private void sortBy(Activity home, int choice) {
        home.findViewById(R.id.tvSortTasks).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The choice is passed as both the position and the id of the clicked item.
        dialog.getListView().performItemClick(null, choice, choice);
        // Lets the list rebind in its new order before rows are read.
        advance(100);
    }
}
