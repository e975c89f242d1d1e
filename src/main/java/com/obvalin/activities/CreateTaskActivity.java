/*
 * Two screens share this class, chosen by whether the intent carries "templates_array": a bare
 * template list, or the task form. In the form, the template and address fields each start a
 * screen for result under their own request code, and onActivityResult writes the answer back into
 * the field. addTask and editTask share createdTasks and editPosition. editTask records which
 * entry is open, and the next addTask overwrites that entry instead of appending. createTask turns
 * the whole list into one JSON array and posts it with the chosen template name.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.addNewTask.GetAddress;
import com.obvalin.adapter.CreatedTasksListAdapter;
import com.obvalin.adapter.TemplatesAdapter;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.TaskCreated;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Creates pickups and deliveries under a template. The agent adds tasks one at a time (the address
 * picked on the map of GetAddress), taps one in the list to edit it, and submits them all at once.
 * The template list (TemplatesAdapter) is shown by a second instance of this screen, started for
 * result with "templates_array"; a tap there returns "selected_template".
 */
public class CreateTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell the template answer from the map picker's
     * address answer.
     */
    private static final int SELECT_TEMPLATE = 540;
    private static final int SELECT_ADDRESS = 541;

    /**
     * These views are bound only in form mode; in template-list mode render returns before binding
     * them, so they stay null.
     */
    private TextView tvTemplate;
    private RadioGroup rgTaskType;
    private EditText etName;
    private EditText etAddress;
    private EditText etDate;
    private Button btnAddTask;

    private CreatedTasksListAdapter createdTasksAdapter;
    /**
     * Changed by addTask and read by createTask; this same list object is given to
     * CreatedTasksListAdapter in render.
     */
    private ArrayList<TaskCreated> createdTasks = new ArrayList<>();
    /**
     * Null until a template is picked; createTask adds it to the request as it stands, even if
     * none was chosen.
     */
    private String selectedTemplate;
    /**
     * Position of the task being edited, or -1 while a new one is filled in.
     */
    private int editPosition = -1;

    @Override
    protected void init(int layoutResourceId) {
        // In template-list mode 0 is passed instead of the form layout, because render then sets a
        // RecyclerView as the content view.
        super.init(getIntent().hasExtra("templates_array") ? 0 : R.layout.activity_create_task);
    }

    @Override
    protected void render(Bundle savedInstanceState) {
        ArrayList<String> templates = getIntent().getStringArrayListExtra("templates_array");
        // Only the second instance started by getTemplates carries this extra; returning here
        // skips all the form setup below.
        if (templates != null) {
            RecyclerView rvTemplates = new RecyclerView(this);
            rvTemplates.setLayoutManager(new LinearLayoutManager(this));
            rvTemplates.setAdapter(new TemplatesAdapter(this, templates));
            setContentView(rvTemplates);
            return;
        }
        setTitle(R.string.create_task);
        tvTemplate = (TextView) findViewById(R.id.tvTemplate);
        rgTaskType = (RadioGroup) findViewById(R.id.rgTaskType);
        etName = (EditText) findViewById(R.id.etName);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etDate = (EditText) findViewById(R.id.etDate);
        btnAddTask = (Button) findViewById(R.id.btnAddTask);
        // The date starts at the current time in this pattern and is kept between added tasks.
        etDate.setText(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        // The address comes from the map picker.
        etAddress.setFocusable(false);

        RecyclerView rvCreatedTasks = (RecyclerView) findViewById(R.id.rvCreatedTasks);
        rvCreatedTasks.setLayoutManager(new LinearLayoutManager(this));
        createdTasksAdapter = new CreatedTasksListAdapter(this, createdTasks);
        rvCreatedTasks.setAdapter(createdTasksAdapter);

        // The submit button is not kept in a field because only its click is needed.
        Utils.setOnClickListener(this, tvTemplate, etAddress, btnAddTask, findViewById(R.id.btnSubmit));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTemplate:
                getTemplates();
                break;
            case R.id.etAddress:
                Bundle extras = new Bundle();
                // Any checked id other than rbDelivery, including none, is sent as "pickup".
                extras.putString("address_type", rgTaskType.getCheckedRadioButtonId() == R.id.rbDelivery ? "delivery" : "pickup");
                Transition.transitForResult(this, GetAddress.class, SELECT_ADDRESS, extras);
                break;
            case R.id.btnAddTask:
                addTask();
                break;
            case R.id.btnSubmit:
                createTask();
                break;
            default:
                break;
        }
    }

    private void getTemplates() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).getTemplates(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // A null or empty template array shows the server's message and opens no picker.
                String[] templates = (String[]) commonResponse.toResponseModel(String[].class);
                if (templates == null || templates.length == 0) {
                    Utils.snackBar(CreateTaskActivity.this, commonResponse.getMessage(), 0);
                    return;
                }
                Bundle extras = new Bundle();
                // The array is copied into an ArrayList because Bundle.putStringArrayList needs
                // one.
                extras.putStringArrayList("templates_array", new ArrayList<>(Arrays.asList(templates)));
                Transition.transitForResult(CreateTaskActivity.this, CreateTaskActivity.class, SELECT_TEMPLATE, extras);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read without a null check, so only RESULT_OK answers are handled.
        if (requestCode == SELECT_TEMPLATE && resultCode == RESULT_OK) {
            selectedTemplate = data.getStringExtra("selected_template");
            tvTemplate.setText(selectedTemplate);
        } else if (requestCode == SELECT_ADDRESS && resultCode == RESULT_OK) {
            etAddress.setText(data.getStringExtra("selected_address"));
        }
    }

    /**
     * Adds the filled-in task to the list, or puts it back in place when it was being edited.
     */
    private void addTask() {
        // Only address and date are checked, so a task may be added with an empty name.
        if (Utils.areEmpty(etAddress, etDate)) {
            return;
        }
        Constants.TaskType taskType = rgTaskType.getCheckedRadioButtonId() == R.id.rbDelivery
                ? Constants.TaskType.DELIVERY : Constants.TaskType.PICK_UP;
        String date = Utils.get(etDate).trim();
        // The same trimmed date fills both date arguments of TaskCreated.
        TaskCreated task = new TaskCreated(taskType, date, date, Utils.get(etName).trim(), Utils.get(etAddress).trim());
        // In edit mode the entry is replaced in place, and editPosition goes back to -1 so the
        // next add appends. For example, editing index 1 of 3 tasks leaves 3 tasks, with index 1
        // replaced.
        if (editPosition >= 0) {
            createdTasks.set(editPosition, task);
            editPosition = -1;
            btnAddTask.setText(R.string.add_task);
        } else {
            createdTasks.add(task);
        }
        // The whole list is redrawn because either a set or an add may have happened.
        createdTasksAdapter.notifyDataSetChanged();
        // Only name and address are cleared, so the task type and date carry over to the next
        // task.
        etName.setText("");
        etAddress.setText("");
        Utils.hideSoftKeyboard(this);
    }

    /**
     * Called by CreatedTasksListAdapter when a listed task is tapped: its values go back into the
     * form, and the next add replaces it.
     */
    public void editTask(TaskCreated task) {
        // indexOf gives the first entry equal to task, or -1 if there is none; with -1 the next
        // add appends instead of replacing.
        editPosition = createdTasks.indexOf(task);
        rgTaskType.check(task.getTaskType() == Constants.TaskType.DELIVERY ? R.id.rbDelivery : R.id.rbPickup);
        etName.setText(task.getName());
        etAddress.setText(task.getAddress());
        etDate.setText(task.getDate());
        btnAddTask.setText(R.string.update_text);
    }

    /**
     * Sends every listed task in one request. On success the screen closes with RESULT_OK, on which
     * the home screen reloads its tasks.
     */
    private void createTask() {
        // With no tasks listed, nothing is sent and a snackbar is shown.
        if (createdTasks.isEmpty()) {
            Utils.snackBar(this, getString(R.string.add_at_least_one_task), 0);
            return;
        }
        JSONArray tasks = new JSONArray();
        try {
            // Each task becomes an object with job_type (the enum's value), date, name and
            // address, in list order. A JSONException ends the loop, and the array sent then holds
            // only the tasks built before it.
            for (TaskCreated task : createdTasks) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("job_type", task.getTaskType().value);
                jsonObject.put("date", task.getDate());
                jsonObject.put("name", task.getName());
                jsonObject.put("address", task.getAddress());
                tasks.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("template_name", selectedTemplate)
                .add("tasks", tasks)
                .build();
        RestClient.getApiInterface(this).createTask(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // On failure the screen stays open with its list unchanged, so the user can submit
                // again.
                setResult(RESULT_OK);
                Transition.exit(CreateTaskActivity.this);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }
}
