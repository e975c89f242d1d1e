package com.obvalin;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivevik.FuguChatActivity;
import com.obvalin.activities.FleetHistoryActivity;
import com.obvalin.activities.HistoryDetailActivity;
import com.obvalin.fragment.FleetHistoryFragment;
import com.obvalin.fragment.FleetHistoryPagerFragment;
import com.obvalin.model.Task;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * History from Home's menu: the latest and previous day's tasks, the list of days, one day's
 * tasks, a past task's details with the order's extra rows, and the chat about that order.
 */
public class HistoryTest extends AppTestBase {

    @Test
    public void tabsDaysAPastTaskAndItsChat() {
        // The fleet has chat: Home sets the chat up.
        agentOnServer().addProperty("fugu_chat", 1);
        HomeActivity home = signInToHome();
        home.findViewById(R.id.tvHistory).performClick();
        FleetHistoryActivity history = startedActivity(home, FleetHistoryActivity.class);
        waitFor("the tabs", () -> tab(history, 2) != null && list(tab(history, 1)).getAdapter() != null
                && list(tab(history, 2)).getAdapter() != null);

        // Previous day: yesterday's pickup (its group listed once) and the failed delivery.
        RecyclerView yesterday = list(tab(history, 1));
        assertEquals(2, yesterday.getAdapter().getItemCount());
        assertEquals("10:00 AM  Successful|Corner Bakehouse", rowText(yesterday, 0));
        assertEquals("04:00 PM  Failed|Vikram Das", rowText(yesterday, 1));

        // The days, newest first; today's count is every task of today.
        RecyclerView days = list(tab(history, 2));
        LocalDate today = LocalDate.now();
        DateTimeFormatter label = DateTimeFormatter.ofPattern("dd MMMM yyyy (EEE)", Locale.ENGLISH);
        assertTrue(rowText(days, 0), rowText(days, 0).startsWith(today.format(label)));
        assertEquals(today.minusDays(2).format(label) + "|Total tasks: 2", rowText(days, 2));
        String todaysCount = rowText(days, 0).replaceAll(".*Total tasks: (\\d+).*", "$1");
        FleetHistoryFragment todaysTasks = openDay(history, days, 0);
        int tasks = 0;
        for (List<Task> group : todaysTasks.fullDayTaskData.getData()) {
            tasks += group.size();
        }
        assertEquals(String.valueOf(tasks), todaysCount);
        history.onBackPressed();
        advance(500);

        // A tap that lands while the list of days is refreshed, before it is laid out again, is ignored.
        View dayRow = days.findViewHolderForAdapterPosition(2).itemView;
        days.getAdapter().notifyDataSetChanged();
        dayRow.findViewById(R.id.rlTask).performClick();
        advance(500);

        // Two days ago: a delivery without its pickup and a canceled appointment.
        RecyclerView dayList = list(openDay(history, days, 2));
        assertEquals(2, dayList.getAdapter().getItemCount());
        assertEquals("11:00 AM  Successful|Leela Menon", rowText(dayList, 0));
        dayList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlTask).performClick();
        Intent opened = waitForStart(history, HistoryDetailActivity.class);
        ArrayList<Task> parents = opened.getParcelableArrayListExtra("parent_tasks_list");
        assertEquals(1, parents.size());
        assertEquals("1013", parents.get(0).getJob_id());
        HistoryDetailActivity detail = open(Robolectric.buildActivity(HistoryDetailActivity.class, opened));
        advance(500);
        assertEquals("Successful", text(detail, R.id.tvTaskStatus));
        assertEquals("27 Richmond Road, Langford Town", text(detail, R.id.tvAddress));
        // The order's extra rows come from the task's order-details address.
        RecyclerView extra = detail.findViewById(R.id.rv_additional);
        assertEquals(5, extra.getAdapter().getItemCount());
        assertTrue(rowText(extra, 0), rowText(extra, 0).startsWith("Order status|ENDED"));

        detail.findViewById(R.id.btnSupport).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(FuguChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    /** Taps a day of the list of days and returns the fragment with that day's tasks. */
    private FleetHistoryFragment openDay(FleetHistoryActivity history, RecyclerView days, int position) {
        days.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rlTask).performClick();
        waitFor("the day's tasks", () -> history.getHistoryFragment() != null && history.getHistoryFragment().getView() != null
                && list(history.getHistoryFragment()).getAdapter() != null);
        advance(500);
        return history.getHistoryFragment();
    }

    private static Fragment tab(FleetHistoryActivity history, int position) {
        Fragment pager = history.getSupportFragmentManager().findFragmentByTag(FleetHistoryPagerFragment.class.getName());
        for (Fragment fragment : pager.getChildFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("category_position") == position && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.rv_fleet_history);
    }
}
