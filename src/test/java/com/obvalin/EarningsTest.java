/*
 * Checks the earnings screen against the test server's week and checks DateUtils' week arithmetic
 * directly. The two screen tests open Earnings from Home, wait for the total, then read the seven
 * bar labels, indexed Monday 0 to Sunday 6, and the list rows, whose dates are parsed with
 * ROW_DATE. tapBar clicks a bar and waits until the window's not-touchable flag clears, so each
 * assertion after it sees the loaded day or week. The last test calls the date helpers with fixed
 * strings across a year's end.
 */
package com.obvalin;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvalin.activities.EarningDetailsActivity;
import com.obvalin.activities.EarningsActivity;
import com.obvalin.utility.DateUtils;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Weekly earnings from Home's menu: the graph, the total and the list, a day's filter, the
 * previous and next week, and one task's breakdown.
 */
public class EarningsTest extends AppTestBase {

    /**
     * Row dates look like "03 Jan 2027"; a row in any other format fails the parse and the test.
     */
    private static final DateTimeFormatter ROW_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    /**
     * Bar i is weekday i counted from Monday, matching getValue() - 1 for today's bar.
     */
    private static final int[] BARS = {R.id.llBar0, R.id.llBar1, R.id.llBar2, R.id.llBar3, R.id.llBar4, R.id.llBar5, R.id.llBar6};
    private static final int[] VALUES = {R.id.tvBarValue0, R.id.tvBarValue1, R.id.tvBarValue2, R.id.tvBarValue3,
            R.id.tvBarValue4, R.id.tvBarValue5, R.id.tvBarValue6};

    @Test
    public void weekGraphTotalListAndOneTasksBreakdown() {
        HomeActivity home = signInToHome();
        home.findViewById(R.id.tvEarnings).performClick();
        EarningsActivity earnings = startedActivity(home, EarningsActivity.class);
        TextView total = earnings.findViewById(R.id.tvTotalEarnings);
        RecyclerView list = earnings.findViewById(R.id.recyclerview);
        waitFor("the week", () -> total.getText().length() > 0);
        // The total appears first; advancing lets the bars and list finish drawing before they are
        // read.
        advance(1000);

        // with(MONDAY) moves within the ISO week, so on a Sunday it goes back six days.
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        TextView week = earnings.findViewById(R.id.tvCurrentWeek);
        // The header begins with the two days of month, for example Monday 28 and Sunday 3 give
        // "28-3 ".
        assertTrue(week.getText().toString(), week.getText().toString()
                .startsWith(monday.getDayOfMonth() + "-" + monday.plusDays(6).getDayOfMonth() + " "));
        double bars = 0;
        for (int value : VALUES) {
            TextView label = earnings.findViewById(value);
            // Hidden labels count as zero; visible ones must parse as numbers.
            bars += label.getVisibility() == View.VISIBLE ? Double.parseDouble(label.getText().toString()) : 0;
        }
        double rows = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = boundRow(list, i);
            LocalDate date = LocalDate.parse(text(row, R.id.tvDate), ROW_DATE);
            // Each row's date must lie in the half-open range from Monday up to the next Monday.
            assertTrue(date + " in the week", !date.isBefore(monday) && date.isBefore(monday.plusDays(7)));
            rows += Double.parseDouble(text(row, R.id.tvMoneyEarned));
        }
        // Today's delivery finished this morning: the week earned, and graph, list and total agree.
        assertTrue(Double.parseDouble(total.getText().toString()) > 0);
        // A tolerance of 0.01 absorbs rounding between sums of displayed amounts.
        assertEquals(Double.parseDouble(total.getText().toString()), bars, 0.01);
        assertEquals(bars, rows, 0.01);

        // A row opens its breakdown: the server's pricing lines of that task.
        View first = boundRow(list, 0);
        String money = text(first, R.id.tvMoneyEarned);
        // The click must reach a view the list holds, so it is scrolled to the top and laid out
        // before position 0's holder is taken.
        list.scrollToPosition(0);
        advance(100);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlTask).performClick();
        EarningDetailsActivity details = startedForResult(earnings, EarningDetailsActivity.class);
        RecyclerView lines = details.findViewById(R.id.recyclerview);
        waitFor("the breakdown", () -> lines.getAdapter() != null);
        advance(100);
        assertEquals(money, text(details, R.id.tvMoneyEarned));
        // The breakdown has three pricing lines, the first being the base fare, and the no-details
        // text is hidden.
        assertEquals(3, lines.getAdapter().getItemCount());
        assertTrue(visibleText(lines), visibleText(lines).startsWith("Base fare"));
        assertEquals(View.GONE, details.findViewById(R.id.tvNoTaskDetails).getVisibility());
    }

    @Test
    public void aDaysBarFiltersTheListAndTheWeekArrowsMove() {
        HomeActivity home = signInToHome();
        home.findViewById(R.id.tvEarnings).performClick();
        EarningsActivity earnings = startedActivity(home, EarningsActivity.class);
        TextView total = earnings.findViewById(R.id.tvTotalEarnings);
        RecyclerView list = earnings.findViewById(R.id.recyclerview);
        TextView week = earnings.findViewById(R.id.tvCurrentWeek);
        waitFor("the week", () -> total.getText().length() > 0);
        int weekRows = list.getAdapter().getItemCount();

        LocalDate today = LocalDate.now();
        int todayBar = today.getDayOfWeek().getValue() - 1;
        // Adding one modulo 7 wraps Sunday (bar 6) to Monday (bar 0), so another day always
        // exists.
        int otherBar = (todayBar + 1) % 7;
        // Today, then another day, then today again: each tap shows that day alone.
        tapBar(earnings, todayBar);
        tapBar(earnings, otherBar);
        // The third tap, after another day was chosen, proves that choosing today replaces the
        // filter instead of clearing it.
        tapBar(earnings, todayBar);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertEquals(today.format(ROW_DATE), text(boundRow(list, i), R.id.tvDate));
        }
        assertTrue(list.getAdapter().getItemCount() > 0);
        int selected = ContextCompat.getColor(earnings, R.color.action_bar_color);
        // Child 1 of the bar layout is the coloured bar: action_bar_color when selected,
        // status_bar_color when not.
        View todaysBar = ((android.view.ViewGroup) earnings.findViewById(BARS[todayBar])).getChildAt(1);
        assertEquals(selected, ((ColorDrawable) todaysBar.getBackground()).getColor());
        // Tapping the chosen day again brings the whole week back.
        tapBar(earnings, todayBar);
        // Deselecting restores the full week's row count taken before any tap.
        assertEquals(weekRows, list.getAdapter().getItemCount());
        assertEquals(ContextCompat.getColor(earnings, R.color.status_bar_color), ((ColorDrawable) todaysBar.getBackground()).getColor());

        LocalDate previous = today.with(DayOfWeek.MONDAY).minusDays(7);
        String thisWeek = week.getText().toString();
        earnings.findViewById(R.id.tvPreWeek).performClick();
        // The header change marks the previous week's load; the rows are checked only after it.
        waitFor("the previous week", () -> !week.getText().toString().equals(thisWeek));
        assertTrue(week.getText().toString(), week.getText().toString()
                .startsWith(previous.getDayOfMonth() + "-" + previous.plusDays(6).getDayOfMonth() + " "));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            LocalDate date = LocalDate.parse(text(boundRow(list, i), R.id.tvDate), ROW_DATE);
            assertTrue(date + " in the previous week", !date.isBefore(previous) && date.isBefore(previous.plusDays(7)));
        }
        // A quick second tap while the week loads is let go: the week's tasks are listed once.
        earnings.findViewById(R.id.tvNextWeek).performClick();
        // The test ends only when the header and row count equal this week's again, so the second
        // tap neither moves two weeks nor lists the rows twice.
        earnings.findViewById(R.id.tvNextWeek).performClick();
        waitFor("this week again", () -> week.getText().toString().equals(thisWeek));
        waitFor("this week's tasks", () -> list.getAdapter().getItemCount() == weekRows);
    }

    @Test
    public void weekAndDayArithmetic() {
        DateUtils dates = DateUtils.getInstance();
        // A Sunday belongs to the week of the Monday before it, also across a year's end.
        assertEquals("2026-12-14 09:00 PM", dates.getMondayDate("2026-12-20 09:00 PM"));
        // The time and its AM or PM text are kept unchanged, and a Monday maps to itself.
        assertEquals("2026-12-14 09:00 AM", dates.getMondayDate("2026-12-14 09:00 AM"));
        assertEquals("2026-12-28 10:30 AM", dates.getMondayDate("2027-01-03 10:30 AM"));
        // Seven days back and forward cross the year too: 2027-01-04 minus seven is 2026-12-28.
        assertEquals("2026-12-28 10:30 AM", dates.getPreSevenDate("2027-01-04 10:30 AM"));
        assertEquals("2027-01-04 10:30 AM", dates.getPostSevenDate("2026-12-28 10:30 AM"));
        // A bar's day is its index added to the week's Monday.
        assertEquals("2027-01-03 10:30 AM", new EarningsActivity().getSelectedDate("2026-12-28 10:30 AM", 6));
    }

    private void tapBar(EarningsActivity earnings, int index) {
        // The flag is read from the window's attributes, so the wait ends only when the screen
        // accepts touches again.
        earnings.findViewById(BARS[index]).performClick();
        // The screen takes no touches until the day's (or the week's) answer is in.
        waitFor("bar " + index, () -> (earnings.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
    }
}
