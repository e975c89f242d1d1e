package com.obvalin;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
        waitFor("the penalties", () -> penalties.getAdapter().getItemCount() > 0);
        // Newest first, ten a page: today's late start leads.
        assertEquals(10, penalties.getAdapter().getItemCount());
        assertTrue(row(penalties, 0), row(penalties, 0).startsWith("#1009 | "));
        scrollToEnd(penalties);
        waitFor("the next page", () -> penalties.getAdapter().getItemCount() == 11);
        advance(500);
        assertTrue(row(penalties, 10), row(penalties, 10).startsWith("#1019 | "));

        home.onBackPressed();
        advance(500);
        home.findViewById(R.id.tvSkills).performClick();
        advance(500);
        RecyclerView skills = list(home.getSupportFragmentManager().findFragmentByTag(SkillsFragment.class.getName()));
        assertEquals(4, skills.getAdapter().getItemCount());
        assertEquals("Two-wheeler | ", row(skills, 0));
        assertEquals("Cold chain | ", row(skills, 3));
    }

    @Test
    public void slotsFirstPageFromTheSignInThenTheNextPage() {
        HomeActivity home = signInToHome();
        home.findViewById(R.id.tvSlots).performClick();
        ActivityController<SlotsActivity> controller = Robolectric.buildActivity(SlotsActivity.class,
                waitForStart(home, SlotsActivity.class)).setup();
        advance(100);
        RecyclerView slots = list(controller.get().getSupportFragmentManager().findFragmentByTag(SlotsFragment.class.getName()));
        assertEquals(10, slots.getAdapter().getItemCount());
        assertTrue(row(slots, 0), row(slots, 0).contains(" | Start Time: "));
        scrollToEnd(slots);
        waitFor("the next page", () -> slots.getAdapter().getItemCount() == 12);
        advance(500);
        // The oldest slots have ended.
        assertTrue(row(slots, 11), row(slots, 11).endsWith(" | Inactive | "));

        // A screen the system recreates shows the slots again.
        controller.recreate();
        advance(500);
        Fragment restored = controller.get().getSupportFragmentManager().findFragmentByTag(SlotsFragment.class.getName());
        assertEquals(10, list(restored).getAdapter().getItemCount());
    }

    private void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
        advance(100);
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.rv_fleet_history);
    }

    /** The text of the row the list's own adapter makes for a position. */
    private static String row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        View view = holder.itemView;
        return visibleText(view).replace("\n", " | ");
    }
}
