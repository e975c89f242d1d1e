package com.obvalin.activities;

import android.os.Bundle;

import com.obvalin.R;
import com.obvalin.fragment.HistoryDetailFragment;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;

/**
 * Shows a past task in HistoryDetailFragment. The extras FleetHistoryFragment sends (the Task,
 * "parent_tasks_list" and, when fetched, "attitional_data") become the fragment's arguments.
 */
public class HistoryDetailActivity extends BaseActivity {

    @Override
    protected void init(int layoutResourceId) {
        super.init(R.layout.activity_fleet_history);
    }

    @Override
    protected void render(Bundle savedInstanceState) {
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            HistoryDetailFragment historyDetailFragment = new HistoryDetailFragment();
            historyDetailFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_layout, historyDetailFragment, HistoryDetailFragment.class.getName())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }
}
