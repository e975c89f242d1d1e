package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.adapter.TasksAsListAdapter;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the tasks linked to one task as a timeline (TasksAsListAdapter draws it by position for
 * this host). Tapping a row hands that task back to TaskDetailsActivity (request 531), which then
 * shows it.
 */
public class RelatedTaskActivity extends BaseActivity {

    private Task currentTask;
    private TasksAsListAdapter tasksAdapter;

    @Override
    protected void init(int layoutResourceId) {
        super.init(R.layout.activity_related_task);
    }

    /**
     * The caller's copy of the linked tasks is shown unless it is empty or the caller asks for a
     * reload, in which case they are fetched again.
     */
    @Override
    protected void render(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        currentTask = extras.getParcelable(Task.class.getName());
        ArrayList<Task> parentTasksList = extras.getParcelableArrayList("parent_tasks_list");
        if (parentTasksList == null) {
            parentTasksList = new ArrayList<>();
        }
        setTitle(currentTask.getRelatedTaskText());

        RecyclerView rvRelatedTasks = (RecyclerView) findViewById(R.id.rvRelatedTasks);
        rvRelatedTasks.setLayoutManager(new LinearLayoutManager(this));
        tasksAdapter = new TasksAsListAdapter(this, parentTasksList);
        rvRelatedTasks.setAdapter(tasksAdapter);

        if (parentTasksList.isEmpty() || extras.getBoolean("reload_related_task", false)) {
            getRelatedTasks();
        }
    }

    private void getRelatedTasks() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("pickup_delivery_relationship", currentTask.getPickupDeliveryRelationship())
                .add("job_id", currentTask.getJob_id())
                .build();

        RestClient.getApiInterface(this).getRelatedTask(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        Task[] tasks = (Task[]) commonResponse.toResponseModel(Task[].class);
                        tasksAdapter.refreshAdapterDataSet(new ArrayList<>(Arrays.asList(tasks)));
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    /**
     * Called by the list adapters when a row is tapped.
     */
    public void showTaskDetails(Task task) {
        Intent data = new Intent();
        data.putExtra(Task.class.getName(), task);
        setResult(RESULT_OK, data);
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }
}
