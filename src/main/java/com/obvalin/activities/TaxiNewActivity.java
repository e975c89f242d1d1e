package com.obvalin.activities;

import android.os.Bundle;

import com.obvalin.appdata.Constants;
import com.obvalin.model.Task;

import java.util.ArrayList;

/**
 * The screen of a taxi ride (a task with vertical 1). It is the task details screen with its whole
 * status workflow, including changeTaskStatus, which the offline sync and the path upload call
 * back into; a ride moves in its own order (accept, arrive, start, end) under the ride labels.
 */
public class TaxiNewActivity extends TaskDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A ride is opened with its Task alone, while the details screen also reads the task's
        // linked tasks; with none given it starts from an empty list.
        if (getIntent().getExtras() != null && !getIntent().hasExtra("parent_tasks_list")) {
            getIntent().putParcelableArrayListExtra("parent_tasks_list", new ArrayList<Task>());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Constants.TaskStatus getNextPositiveActionStatus() {
        return getCurrentTask().getNextPositiveTaxiStatus();
    }

    @Override
    protected int getPickupStatusText() {
        return getCurrentTask().getNextPositiveStatusTaxiText();
    }

    @Override
    protected int getNegativeStatusText() {
        return getCurrentTask().getNextNegativeStatusTaxiText();
    }
}
