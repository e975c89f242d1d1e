package com.obvalin;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvalin.activities.AvailabilityNew;
import com.obvalin.activities.EditAvailability;
import com.obvalin.model.availability.Slot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Availability from Home's menu: the week's grid, one day's quarter hours edited and saved, Reset,
 * repeating a day on following days and the whole-day switch; the grid keeps what was saved.
 */
public class AvailabilityTest extends AppTestBase {

    private static final int AVAILABLE = 0, UNAVAILABLE = 1;

    @Test
    public void editADaysQuarterHoursResetAndSave() {
        HomeActivity home = signInToHome();
        AvailabilityNew grid = openGrid(home);
        assertEquals(7 * 24, ((RecyclerView) grid.findViewById(R.id.availability_recycler_view)).getAdapter().getItemCount());
        // Midnight is off on every day of the seed's week.
        assertEquals(UNAVAILABLE, status(grid, 1, 0));

        EditAvailability edit = editDay(grid, 1);
        View saveReset = edit.findViewById(R.id.llSaveReset);
        tapSlot(edit, 0);
        tapSlot(edit, 1);
        assertEquals(View.VISIBLE, saveReset.getVisibility());
        edit.findViewById(R.id.btnReset).performClick();
        assertEquals(View.GONE, saveReset.getVisibility());
        // After Reset only the next tap counts: 00:30 becomes available, 00:00 and 00:15 stay off.
        tapSlot(edit, 2);
        save(grid, edit);
        assertEquals(AVAILABLE, status(grid, 1, 2));
        assertEquals(UNAVAILABLE, status(grid, 1, 0));
        assertEquals(UNAVAILABLE, status(grid, 1, 1));

        AvailabilityNew reopened = openGrid(home);
        assertEquals(UNAVAILABLE, status(reopened, 1, 0));
        assertEquals(AVAILABLE, status(reopened, 1, 2));
    }

    @Test
    public void repeatOnChosenDaysAndTheWholeDaySwitch() {
        HomeActivity home = signInToHome();
        AvailabilityNew grid = openGrid(home);
        EditAvailability edit = editDay(grid, 0);
        tapSlot(edit, 4);
        edit.findViewById(R.id.rlRepeat).performClick();
        Dialog repeat = ShadowDialog.getLatestDialog();
        repeat.findViewById(R.id.vDay2).performClick();
        repeat.findViewById(R.id.rb7Days).performClick();
        repeat.findViewById(R.id.btnDone).performClick();
        LocalDate today = LocalDate.now();
        assertEquals("Repeat this day on " + today.plusDays(2).format(DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH))
                        + ", till " + today.plusDays(7).format(DateTimeFormatter.ofPattern("MMM dd", Locale.ENGLISH)),
                ((TextView) edit.findViewById(R.id.tvRepeat)).getText().toString());
        save(grid, edit);
        // The screen reloads the week: today and the chosen day have 01:00 on, the day between not.
        assertEquals(AVAILABLE, status(grid, 2, 4));
        assertEquals(AVAILABLE, status(grid, 0, 4));
        assertEquals(UNAVAILABLE, status(grid, 1, 4));

        // Switching a free day off makes every quarter hour unavailable and blocks the day...
        int free = freeDay(grid);
        edit = editDay(grid, free);
        edit.findViewById(R.id.switchAvailablity).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rlOverlay).getVisibility());
        save(grid, edit);
        assertTrue(wholeDay(grid, free, UNAVAILABLE));
        assertTrue(grid.getAvailabilityData().getDays().get(free).getIsDayBlocked());
        // ...and switching a blocked day on makes the whole day available at once.
        edit = editDay(grid, free);
        edit.findViewById(R.id.switchAvailablity).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the whole day on", () -> !progress.isShowing());
        AvailabilityNew reopened = openGrid(home);
        assertFalse(reopened.getAvailabilityData().getDays().get(free).getIsDayBlocked());
        assertTrue(wholeDay(reopened, free, AVAILABLE));
    }

    private static boolean wholeDay(AvailabilityNew grid, int day, int status) {
        for (int quarter = 0; quarter < 96; quarter++) {
            if (status(grid, day, quarter) != status) {
                return false;
            }
        }
        return true;
    }

    /** A later day of the week that is open and has no task in it. */
    private static int freeDay(AvailabilityNew grid) {
        for (int day = 2; day < grid.NO_OF_DAYS; day++) {
            boolean free = !grid.getAvailabilityData().getDays().get(day).getIsDayBlocked();
            for (Slot slot : grid.getAvailabilityData().getDays().get(day).getSlots()) {
                free &= slot.getAvailableStatus() != 2;
            }
            if (free) {
                return day;
            }
        }
        throw new AssertionError("no free day");
    }

    private AvailabilityNew openGrid(HomeActivity home) {
        home.findViewById(R.id.tvAvailability).performClick();
        AvailabilityNew grid = startedActivity(home, AvailabilityNew.class);
        RecyclerView cells = grid.findViewById(R.id.availability_recycler_view);
        RecyclerView dates = grid.findViewById(R.id.date_recycler_view);
        waitFor("the week's grid", () -> cells.getAdapter().getItemCount() > 0 && dates.getChildCount() > 0);
        return grid;
    }

    /** Taps a date of the grid's date strip and opens the day's edit screen as the system would. */
    private EditAvailability editDay(AvailabilityNew grid, int day) {
        RecyclerView dates = grid.findViewById(R.id.date_recycler_view);
        dates.findViewHolderForAdapterPosition(day).itemView.performClick();
        return startedActivity(grid, EditAvailability.class);
    }

    private void tapSlot(EditAvailability edit, int quarter) {
        RecyclerView slots = edit.findViewById(R.id.availability_recycler_view);
        advance(50);
        slots.findViewHolderForAdapterPosition(quarter).itemView.findViewById(R.id.rlChild).performClick();
    }

    /** Saves, hands the edit screen's result back to the grid as the system does, and waits for the redrawn grid. */
    private void save(AvailabilityNew grid, EditAvailability edit) {
        edit.findViewById(R.id.btnSave).performClick();
        waitFor("the save", edit::isFinishing);
        RecyclerView dates = grid.findViewById(R.id.date_recycler_view);
        Object drawn = dates.getAdapter();
        returnResult(edit, grid);
        waitFor("the grid redrawn", () -> dates.getAdapter() != drawn);
    }

    /** The dot of a quarter hour in the grid: its day's column, its hour's row. */
    private static int status(AvailabilityNew grid, int day, int quarter) {
        RecyclerView cells = grid.findViewById(R.id.availability_recycler_view);
        int[] dots = {R.id.vStatus, R.id.vStatus2, R.id.vStatus3, R.id.vStatus4};
        RecyclerView.ViewHolder cell = cells.getAdapter().createViewHolder(cells, 0);
        cells.getAdapter().bindViewHolder(cell, quarter / 4 * grid.NO_OF_DAYS + day);
        int background = shadowOf(cell.itemView.findViewById(dots[quarter % 4]).getBackground()).getCreatedFromResId();
        return background == R.drawable.available_oval ? AVAILABLE : background == R.drawable.unavailable_oval ? UNAVAILABLE : -1;
    }
}
