/*
 * Opens the notification history from Home, checks the first page of ten rows, then scrolls to the
 * end so the screen asks for the next page, which brings the total to twelve.
 */
package com.obvalin.work;

import android.support.v7.widget.RecyclerView;

import com.obvalin.HomeActivity;
import com.obvalin.NotificationsActivity;
import com.obvalin.R;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationHistoryTest extends WorkTestBase {

    @Test
    public void theHistoryPagesThroughTheAgentsNotifications() {
        HomeActivity home = signInToHome();
        home.findViewById(R.id.llNotifications).performClick();
        NotificationsActivity history = startedActivity(home, NotificationsActivity.class);
        RecyclerView list = history.findViewById(R.id.rv_fleet_history);
        waitFor("the first page", () -> list.getAdapter().getItemCount() > 0);
        List<String> rows = rows(list);
        // The first page holds ten rows.
        assertEquals(10, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith("|New task 1007 offered: medicines to Palace Road"));

        // Scrolling to the last row asks for the next page, which is added below.
        list.scrollBy(0, 100_000);
        // Twelve items in all means the second page added two rows.
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
        advance(100);
        // The last row is scrolled into view so it is bound before its text is read.
        list.scrollToPosition(11);
        advance(100);
        assertTrue(visibleText(list), visibleText(list).contains("Your documents have been approved"));
        assertTrue(rows(list).get(11).endsWith("|Your documents have been approved"));
    }
}
