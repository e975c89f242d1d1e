/*
 * Opens the penalties and skills lists inside Home and the slots screen from Home's menu, then
 * checks first pages, the extra row loaded after scrolling to the end, and the slots after a
 * recreate. Each list is the rv_fleet_history view inside a fragment found by its class name used
 * as the fragment tag. Loads are asynchronous, so advance and waitFor give each page time to
 * arrive before rows are read.
 */
package com.obvalin;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.obvalin.activities.SlotsActivity;
import com.obvalin.fragment.PenaltyFragment;
import com.obvalin.fragment.SkillsFragment;
import com.obvalin.fragment.SlotsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Penalties and skills over Home's list, and the work slots screen, each opened from Home's menu;
 * the penalties and the slots load their next page when scrolled to the end.
 */
public class WorkRecordsTest extends AppTestBase {

    @Test
    public void penaltiesPageAndSkillsList() {
        HomeActivity home = signInToHome();
        home.findViewById(R.id.tvPenalties).performClick();
        advance(100);
        RecyclerView penalties = list(home.getSupportFragmentManager().findFragmentByTag(PenaltyFragment.class.getName()));
        // The first page arrives asynchronously after the fragment is shown.
        waitFor("the penalties", () -> penalties.getAdapter().getItemCount() > 0);
        // Newest first, ten a page: today's late start leads.
        assertEquals(10, penalties.getAdapter().getItemCount());
        // Row text is joined by "|", and the first row must carry penalty #1009.
        assertTrue(rowText(penalties, 0), rowText(penalties, 0).startsWith("#1009|"));
        scrollToEnd(penalties);
        // Scrolling to the end loads one more row, 11 in all, whose text must start with #1019.
        waitFor("the next page", () -> penalties.getAdapter().getItemCount() == 11);
        advance(500);
        assertTrue(rowText(penalties, 10), rowText(penalties, 10).startsWith("#1019|"));

        // Back removes the penalties fragment before skills opens in its place.
        home.onBackPressed();
        advance(500);
        home.findViewById(R.id.tvSkills).performClick();
        advance(500);
        RecyclerView skills = list(home.getSupportFragmentManager().findFragmentByTag(SkillsFragment.class.getName()));
        // Skills are not paged: all four arrive at once, in the order seeded.
        assertEquals(4, skills.getAdapter().getItemCount());
        assertEquals("Two-wheeler", rowText(skills, 0));
        assertEquals("Cold chain", rowText(skills, 3));
    }

    @Test
    public void slotsFirstPageFromTheSignInThenTheNextPage() {
        HomeActivity home = signInToHome();
        home.findViewById(R.id.tvSlots).performClick();
        // Home only starts SlotsActivity; the test builds it from the captured intent so it
        // receives the same extras Home sent.
        ActivityController<SlotsActivity> controller = Robolectric.buildActivity(SlotsActivity.class,
                waitForStart(home, SlotsActivity.class));
        open(controller);
        advance(100);
        RecyclerView slots = list(controller.get().getSupportFragmentManager().findFragmentByTag(SlotsFragment.class.getName()));
        assertEquals(10, slots.getAdapter().getItemCount());
        assertTrue(rowText(slots, 0), rowText(slots, 0).contains("|Start Time: "));
        scrollToEnd(slots);
        // The next page adds two rows, making 12, and the last of them must read Inactive.
        waitFor("the next page", () -> slots.getAdapter().getItemCount() == 12);
        advance(500);
        // The oldest slots have ended.
        assertTrue(rowText(slots, 11), rowText(slots, 11).endsWith("|Inactive"));

        // A screen the system recreates shows the slots again.
        controller.recreate();
        advance(500);
        Fragment restored = controller.get().getSupportFragmentManager().findFragmentByTag(SlotsFragment.class.getName());
        // After recreation only the first page of 10 rows is shown again, not the 12 loaded
        // before.
        assertEquals(10, list(restored).getAdapter().getItemCount());
    }

    private void scrollToEnd(RecyclerView list) {
        // A scroll far past the content lands at the bottom, and the 100 ms advance lets the
        // load-more request run.
        list.scrollBy(0, 100000);
        advance(100);
    }

    private static RecyclerView list(Fragment fragment) {
        // All three fragments use the same list view id, so one lookup serves them all.
        return fragment.getView().findViewById(R.id.rv_fleet_history);
    }
}
