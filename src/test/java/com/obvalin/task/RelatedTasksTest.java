/*
 * Moves between a task and its linked or related tasks on the task screen, checking the screen's
 * task id, its status text and the server's status codes. The first test toggles a pickup and its
 * delivery in place. After a status change, the delivery it shows must be the server's current
 * copy. The second test starts from a delivery whose pickup is unfinished and follows the prompt
 * to that pickup. It then opens the list for a group of three and picks one row, passing the
 * list's result back by hand.
 */
package com.obvalin.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.RelatedTaskActivity;
import com.obvalin.activities.TaskDetailsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Moving between a task's linked and related tasks. */
public class RelatedTasksTest extends TaskTestBase {

    @Test
    public void aPickupAndItsDeliverySwapOnScreenAndReloadFromTheServerAfterAChange() {
        HomeActivity home = signInToHome();
        TaskDetailsActivity screen = openTask(home, "Green Leaf Grocers", TaskDetailsActivity.class);
        assertEquals("Go to Delivery", text(screen, R.id.tvRelatedTasks));

        screen.findViewById(R.id.llRelatedTasks).performClick();
        // The link swaps the content of the same screen rather than starting an activity, so the
        // id is read from screen.
        assertEquals("1002", text(screen, R.id.tvTaskId));
        assertTrue(text(screen).contains("Priya Raman"));
        // A delivery with server status 0 reads "Assigned".
        assertEquals("an assigned delivery reads so", "Assigned", text(screen, R.id.tvTaskStatus));
        screen.findViewById(R.id.llRelatedTasks).performClick();
        assertEquals("1001", text(screen, R.id.tvTaskId));

        // After a change the linked task is fetched again, as the server now holds it.
        screen.findViewById(R.id.rlPositiveAction).performClick();
        // Status 7 is the accepted code; accepting the pickup also moves its delivery on the
        // server.
        waitForServerStatus(1001, 7);
        waitFor("accepted", () -> text(screen, R.id.tvTaskStatus).equals("Accepted"));
        screen.findViewById(R.id.llRelatedTasks).performClick();
        waitFor("delivery reloaded", () -> text(screen, R.id.tvTaskId).equals("1002"));
        // "In Progress" instead of "Assigned" shows the delivery was fetched again, not taken from
        // the copy loaded first.
        assertEquals("In Progress", text(screen, R.id.tvTaskStatus));
    }

    @Test
    public void anUnfinishedPickupLeadsToItAndAGroupOfThreeOpensTheList() {
        HomeActivity home = signInToHome();
        TaskDetailsActivity screen = openTask(home, "Farah Khan", TaskDetailsActivity.class);
        screen.findViewById(R.id.rlPositiveAction).performClick();
        // The click is refused with a prompt naming the unfinished pickup; confirming it moves the
        // screen to that pickup.
        waitFor("pickup first", () -> dialogText().contains("Please complete pickup task 3001 first"));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("pickup shown", () -> text(screen, R.id.tvTaskId).equals("3001"));
        assertTrue(text(screen).contains("Spice Route Kitchen"));
        assertEquals("7", serverStatus(3002));

        // After a change the list of the three is fetched again (reload_related_task).
        screen.findViewById(R.id.rlPositiveAction).performClick();
        waitForServerStatus(3001, 4);
        // The arrow marks a group of more than two tasks, where the link opens a list instead of
        // swapping in place.
        assertTrue("three related tasks", shown(screen, R.id.imgArrowRelatedTask));
        screen.findViewById(R.id.llRelatedTasks).performClick();
        RelatedTaskActivity related = startedActivity(screen, RelatedTaskActivity.class);
        RecyclerView list = related.findViewById(R.id.rvRelatedTasks);
        // The list is polled until all three rows are bound and the pickup's row reads "Pickup
        // Arrived" (two spaces), its status after the change.
        waitFor("the list from the server", () -> list.getChildCount() == 3 && visibleText(list).contains("Pickup  Arrived"));
        View omar = null;
        // The loop keeps the last row whose text matches; if none matches, the variable stays null
        // and the click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains("Omar Das")) {
                omar = list.getChildAt(i);
            }
        }
        // Lets pending work on the main looper run before the row is clicked.
        advance(1100);
        omar.findViewById(R.id.rlTask).performClick();
        assertTrue(related.isFinishing());
        // Robolectric does not pass the list's result back, so its result intent is delivered to
        // the task screen as the answer to the list's start intent.
        shadowOf(screen).receiveResult(related.getIntent(), Activity.RESULT_OK, shadowOf(related).getResultIntent());
        assertEquals("3003", text(screen, R.id.tvTaskId));
        assertTrue(text(screen).contains("Omar Das"));
    }
}
