/*
 * Shows pending new tasks split into two lists, tasks flagged as just now and earlier ones, built
 * from task groups taken from AppManager's cached copy or fetched for today's date. populateData
 * flattens the groups into these two lists, render binds them to fresh adapters and closes the
 * screen when both are empty, and refreshTaskList removes one group after it is handled.
 * newTaskData and AppManager's global copy are kept in step, so a reopened screen or a status
 * change can skip the request. Leaving the screen broadcasts refresh_data and swaps in its own
 * exit animation.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.adapter.NewTasksAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.dialog.TaskNotificationDialog;
import com.obvalin.model.NewTask;
import com.obvalin.model.NewTaskData;
import com.obvalin.plugin.LinearLayoutManagerWithSmoothScroller;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Font;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * New tasks page
 */
public class NewTaskActivity extends BaseActivity implements View.OnClickListener, TaskNotificationDialog.Listener {

    private AppManager appManager;
    private TextView tvNewTasks;
    private TextView tvJustNow;
    private TextView tvEarlier;
    private RecyclerView rvNewTasks;
    private RecyclerView rvLatestTask;
    /**
     * Each render builds new adapters over the same list objects held in the two task list fields,
     * so refreshTaskList can edit those lists in place and just notify.
     */
    private NewTasksAdapter latestTasksAdapter, newTasksAdapter;
    private LinearLayout llNewTasks;
    /**
     * Counts task groups (the outer list), not single tasks. refreshTaskList sets it to the
     * number of groups left.
     */
    private int newTasksCount;


    private NewTaskData newTaskData;
    private ArrayList<NewTask> timeSortedTasksList;
    private ArrayList<NewTask> latestTaskList;
    /**
     * Set while a reload is pending so refreshData does not start a second one; render clears it
     * when it finishes.
     */
    private boolean isRefreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_task);
        initializeData();
    }

    private void initializeData() {
        appManager = AppManager.getInstance();
        rvNewTasks = (RecyclerView) findViewById(R.id.rvNewTasks);
        rvNewTasks.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));
        rvLatestTask = (RecyclerView) findViewById(R.id.rvLatestTask);
        rvLatestTask.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));

        tvNewTasks = (TextView) findViewById(R.id.tvNewTasks);
        tvJustNow = (TextView) findViewById(R.id.tvJustNow);
        tvEarlier = (TextView) findViewById(R.id.tvEarlier);

        llNewTasks = (LinearLayout) findViewById(R.id.llNewTasks);
        RelativeLayout rlClose = (RelativeLayout) findViewById(R.id.rlClose);
        rlClose.setOnClickListener(this);
        Font.bind(this, 5, tvNewTasks);
        Font.bind(this, 0, tvJustNow, tvEarlier);

        // Cached groups from an earlier load are reused without a request.
        if (appManager.getGlobalNewTaskData() != null) {
            newTaskData = appManager.getGlobalNewTaskData();
            newTasksCount = newTaskData.getNewTasks().size();
            populateData();
        } else {
            loadTasksFor(true);
        }
    }

    private void loadTasksFor(boolean showLoader) {
        // Keeps only the first space-separated part of today's date string.
        String date =DateUtils.getInstance().getTodaysDate().split(" ")[0];
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date",date )
                .build();
        RestClient.getApiInterface(this).getNewTasks(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, showLoader, false) {
            @Override
            public void success(CommonResponse commonResponse) {

                try {
                    newTaskData = (NewTaskData) commonResponse.toResponseModel(NewTaskData.class);
                    newTasksCount = newTaskData.getNewTasks().size();
                    populateData();
                    // Caches the parsed groups globally so a later open or status change can reuse
                    // them; the instance is fetched again if the field is unset.
                    if (appManager != null)
                        appManager.setGlobalNewTaskData(newTaskData);
                    else {
                        appManager = AppManager.getInstance();
                        appManager.setGlobalNewTaskData(newTaskData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Given null lists, render ends in its catch branch, which hides the list and
                    // leaves the screen after 100 ms.
                    render(null, null, 100, false);
                    Utils.snackBar(NewTaskActivity.this, "Failed to parse response",
                            getWindow().getDecorView().findViewById(android.R.id.content), 0);
                }

            }

            @Override
            public void failure(APIError error) {
                render(null, null, 100, false);
            }
        });
    }

    private void populateData() {
        try {
            timeSortedTasksList = new ArrayList<NewTask>();
            latestTaskList = new ArrayList<NewTask>();
            timeSortedTasksList.clear();
            latestTaskList.clear();
            if (newTaskData.getNewTasks().size() == 1) {
                List<NewTask> tasks = newTaskData.getNewTasks().get(0);
                for (int i = 0; i < tasks.size(); i++) {
                    NewTask task = tasks.get(i);
                    // A lone task is marked as the only one; in a longer group only the first and
                    // last are marked and middle tasks keep their current status, e.g. three tasks
                    // get first, unchanged, last.
                    if (tasks.size() == 1)
                        task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                    else if (i == 0)
                        task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                    else if (i == (tasks.size() - 1)) {
                        task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                    }
                    // Every member carries the first task's job id as parent id, which
                    // refreshTaskList matches to remove the whole group at once.
                    task.setParentJobID(Utils.toInt(tasks.get(0).getJob_id()));

                    task.setParentJobTimer(task.getTime_left_in_seconds());
                    if (task.getJust_now() == 1) {
                        latestTaskList.add(tasks.get(i));
                    } else {
                        timeSortedTasksList.add(tasks.get(i));
                    }
                }
                tvEarlier.setVisibility(View.GONE);
                tvJustNow.setVisibility(View.GONE);
                rvNewTasks.setVisibility(View.GONE);
            } else {
                // Same marking as the single-group branch, applied to every group in turn, so both
                // lists keep the groups' order.
                for (int index = 0; index < newTaskData.getNewTasks().size(); index++) {
                    List<NewTask> tasks = newTaskData.getNewTasks().get(index);

                    for (int i = 0; i < tasks.size(); i++) {
                        NewTask task = tasks.get(i);
                        if (tasks.size() == 1)
                            task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                        else if (i == 0)
                            task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                        else if (i == (tasks.size() - 1)) {
                            task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                        }
                        task.setParentJobID(Utils.toInt(tasks.get(0).getJob_id()));
                        task.setParentJobTimer(task.getTime_left_in_seconds());
                        if (task.getJust_now() == 1) {
                            latestTaskList.add(tasks.get(i));
                        } else {
                            timeSortedTasksList.add(tasks.get(i));
                        }
                    }
                }
                tvEarlier.setVisibility(View.VISIBLE);
                tvJustNow.setVisibility(View.VISIBLE);
                rvNewTasks.setVisibility(View.VISIBLE);
            }
            render(timeSortedTasksList, latestTaskList, 100, true);
        } catch (Exception e) {
            e.printStackTrace();
            // Any error while building the lists leaves the screen through render's failure path
            // and shows a parse error.
            render(null, null, 100, false);
            Utils.snackBar(NewTaskActivity.this, "Failed to parse response",
                    getWindow().getDecorView().findViewById(android.R.id.content), 0);
        }
    }

    private void render(ArrayList<NewTask> tasks, ArrayList<NewTask> justNowList, int delay, boolean dataFound) {
        try {
            // When both lists are empty the container is hidden and the screen closes after delay
            // ms; the count and headers below are still set meanwhile.
            if (tasks.isEmpty() && justNowList.isEmpty()) {
                llNewTasks.setVisibility(View.GONE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        performBackAction();
                    }
                }, delay);
            }
            // Shows the number of groups, not the number of tasks in the two lists.
            tvNewTasks.setText(String.valueOf(newTasksCount));
            if (tasks != null && !tasks.isEmpty()) {
                tvEarlier.setVisibility(View.VISIBLE);
                rvNewTasks.setVisibility(View.VISIBLE);
                // A new adapter is created on every render, replacing any earlier one.
                newTasksAdapter = new NewTasksAdapter(this, tasks);
                rvNewTasks.setAdapter(newTasksAdapter);
                newTasksAdapter.notifyDataSetChanged();
            } else {
                tvEarlier.setVisibility(View.GONE);
                rvNewTasks.setVisibility(View.GONE);
            }
            if (justNowList != null && !justNowList.isEmpty()) {
                tvJustNow.setVisibility(View.VISIBLE);

                rvLatestTask.setVisibility(View.VISIBLE);
                latestTasksAdapter = new NewTasksAdapter(this, justNowList);
                rvLatestTask.setAdapter(latestTasksAdapter);
                latestTasksAdapter.notifyDataSetChanged();
            } else {
                tvJustNow.setVisibility(View.GONE);
                rvLatestTask.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            llNewTasks.setVisibility(View.GONE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    performBackAction();
                }
            }, delay);
        }
        // Cleared on every path, including failures, so refreshData works again.
        isRefreshing = false;
    }


    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void performBackAction() {
        /*is refresh data or not in case of accept or reject*/
        Intent intent = new Intent("refresh_data");
        // Every way of leaving sends this local broadcast before finishing.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
        // Replaces the default exit animation with the stay and slide_out_down animations.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlClose:
                // The close button also stops the ringtone; the system back key does not.
                AppManager.getInstance().stopRingtone();
                performBackAction();
                break;
            default:
                break;
        }
    }

    public void refreshData() {
        if (!isRefreshing) {
            isRefreshing = true;
            loadTasksFor(true);
        }
    }

    /**
     * Drops every task whose parent id matches from the list chosen by justNow, and that group
     * from the cached groups.
     */
    public void refreshTaskList(int parentJobId, int justNow, int timer, boolean isAutoAllocated) {
        try {
            List<List<NewTask>> new_tasks = new ArrayList<List<NewTask>>();
            if (justNow == 1) {
                // The chosen list is filtered into a copy and refilled in place, so the adapter
                // bound to that same list object sees the change on notify.
                ArrayList<NewTask> newTaskList = new ArrayList<NewTask>();
                for (NewTask newTask : latestTaskList) {
                    if (newTask.getParentJobID() != parentJobId) {
                        newTaskList.add(newTask);
                    }
                }
                latestTaskList.clear();
                if (newTaskList.size() > 0)
                    latestTaskList.addAll(newTaskList);
                // Auto-allocated removals only notify the bound adapter here; other removals
                // re-render further down.
                if (isAutoAllocated) {
                    latestTasksAdapter.notifyDataSetChanged();
                }
            } else {
                ArrayList<NewTask> newTaskList = new ArrayList<NewTask>();
                for (NewTask newTask : timeSortedTasksList) {
                    if (newTask.getParentJobID() != parentJobId) {
                        newTaskList.add(newTask);
                    }
                }
                timeSortedTasksList.clear();
                timeSortedTasksList.addAll(newTaskList);
                if (isAutoAllocated) {
                    newTasksAdapter.notifyDataSetChanged();
                }
            }
            // Groups are matched by their first task's parent id, set by populateData, and empty
            // groups are dropped too. With cached parent ids 7 and 9 and parentJobId 7, one group
            // remains and the count becomes 1.
            if (appManager != null && newTaskData != null) {
                for (List<NewTask> group : newTaskData.getNewTasks()) {
                    if (!group.isEmpty() && group.get(0).getParentJobID() != parentJobId) {
                        new_tasks.add(group);
                    }
                }
                newTasksCount = new_tasks.size();
                newTaskData.setNewTasks(new_tasks);
                appManager.setGlobalNewTaskData(newTaskData);
            }
            // Other removals re-render, which closes the screen after timer ms once both lists are
            // empty.
            if (!isAutoAllocated) {
                isRefreshing = true;
                render(timeSortedTasksList, latestTaskList, timer, true);
            } else {
                tvNewTasks.setText(String.valueOf(newTasksCount));
                // On the auto-allocated path the screen closes at once when no group is left.
                if (newTasksCount == 0)
                    performBackAction();
                if (latestTaskList == null || latestTaskList.isEmpty()) {
                    tvJustNow.setVisibility(View.GONE);
                }
                if (timeSortedTasksList == null || timeSortedTasksList.isEmpty()) {
                    tvEarlier.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // On any error the remaining lists are rendered as they stand.
            e.printStackTrace();
            isRefreshing = true;
            render(timeSortedTasksList, latestTaskList, timer, true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen for task status changes while it is in the foreground.
        appManager.resume(this);
        appManager.registerTaskNotificationListener(this);
    }

    @Override
    protected void onPause() {
        appManager.pause(this);
        super.onPause();
    }

    @Override
    public void onTaskStatusChanged(int status_code, Bundle bundle) {
        // Status codes 1 and 2 rebuild from the cached groups when there are any; any other code
        // always reloads from the server.
        if(status_code==1||status_code==2){
            // reuse cached data when available, otherwise reload
            if (appManager.getGlobalNewTaskData() != null) {
                newTaskData = appManager.getGlobalNewTaskData();
                newTasksCount = newTaskData.getNewTasks().size();
                populateData();
            } else {
                refreshData();
            }
        }else{
            refreshData();
        }
    }
}
