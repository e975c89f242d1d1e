/*
 * Hosts fleet history screens in one container: a pager fragment is added on first creation, and
 * loadFragment stacks a history fragment over the current top fragment, hiding that one. Both
 * kinds of fragment are added with the same string as tag and back-stack name, so the top fragment
 * can be looked up from the back stack. The activity's Otto bus is registered only between onStart
 * and onStop. getParentTaskList is a static helper that picks the group of tasks a given task
 * belongs to.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.squareup.otto.Bus;
import com.obvalin.R;
import com.obvalin.fragment.FleetHistoryFragment;
import com.obvalin.fragment.FleetHistoryPagerFragment;
import com.obvalin.model.FullDayTaskData;
import com.obvalin.model.Task;
import com.obvalin.structure.BaseActivity;
import com.obvalin.structure.BaseApplication;
import com.obvalin.utility.Transition;

import java.util.ArrayList;
import java.util.List;

public class FleetHistoryActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = FleetHistoryActivity.class.getSimpleName();
    protected Bus mBus;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_fleet_history);
        mBus = ((BaseApplication) getApplication()).getBus();
        // Only on a fresh start; after recreation the fragment manager restores the pager itself,
        // so adding it again would stack a duplicate.
        if (bundle == null)
            getSupportFragmentManager().beginTransaction().add(R.id.main_layout, new FleetHistoryPagerFragment(), FleetHistoryPagerFragment.class.getName()).addToBackStack(
                    FleetHistoryPagerFragment.class.getName()).commit();

    }

    public Bus getBus() {
        return mBus;
    }

    @Override
    public void onStart() {
        super.onStart();
        mBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mBus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // A count of one means only the pager entry remains, so this press leaves the screen;
        // Transition.exit runs before the default handling pops that entry.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            Transition.exit(this);
        }
        super.onBackPressed();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    public void loadFragment(String data, String fullData) {
        FleetHistoryFragment historyFrag = new FleetHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("category_position", 3);
        args.putString("data", data);
        args.putString("fullData", fullData);
        historyFrag.setArguments(args);
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction transaction = fragMgr.beginTransaction();
        transaction.add(R.id.main_layout, historyFrag, FleetHistoryFragment.class.getSimpleName());
        transaction.addToBackStack(FleetHistoryFragment.class.getSimpleName());
        // The top entry's name doubles as its fragment tag because every add here uses one string
        // for both; e.g. with the pager on top, the pager is hidden under the new fragment rather
        // than removed.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            transaction.hide(getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));
        // Allows the commit even after the activity has saved its state, at the cost of this
        // change being lost if that state is later restored.
        transaction.commitAllowingStateLoss();
    }

    public FleetHistoryFragment getHistoryFragment() {
        return (FleetHistoryFragment) getSupportFragmentManager().findFragmentByTag(FleetHistoryFragment.class.getSimpleName());
    }

    /**
     * Returns an empty list when fullDayTaskData is null or nothing matches. Routed tasks are
     * picked by index from the first routed list only: with indexes [0, 2, 5] and three routed
     * tasks, tasks 0 and 2 are returned and 5 is skipped.
     */
    public static ArrayList<Task> getParentTaskList(FullDayTaskData fullDayTaskData, Task task) {
        ArrayList<Task> taskList = new ArrayList<>();
        if (fullDayTaskData != null) {
            if (task.isRoutedTask() && fullDayTaskData.getRouted_tasks()!=null && !fullDayTaskData.getRouted_tasks().isEmpty()) {
                try {
                    List<Task> routedTask = fullDayTaskData.getRouted_tasks().get(0);
                    for (int index : task.getRelated_job_indexes()) {
                        if (index < routedTask.size()) {
                            taskList.add(routedTask.get(index));
                        }
                    }
                } catch (Exception e) {
                    // The exception is only printed; the tasks collected so far are still
                    // returned.
                    e.printStackTrace();
                }
            } else {
                // Otherwise the whole group containing a task with the same job id, compared
                // ignoring case, is returned.
                for (List<Task> tasks : fullDayTaskData.getData()) {
                    for (Task mytask : tasks) {
                        if (mytask.getJob_id().equalsIgnoreCase(task.getJob_id())) {
                            taskList.addAll(tasks);
                            break;
                        }
                    }
                    // Stops at the first matching group, so a job id found in several groups
                    // yields only one of them.
                    if (!taskList.isEmpty())
                        break;
                }
            }
        }
        return taskList;
    }
}
