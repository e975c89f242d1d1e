/*
 * Shows one custom field's table, parsed from JSON into header columns and rows of Body cells, and
 * lets the user edit it when the task is editable and the field's app_side is 3. Edit marks every
 * cell editable, and Cancel clears pending values. Save checks mandatory editable columns, commits
 * pending values into each cell's val, writes the table back into the field's fleet_data and
 * stores it. Storage goes to the Realm cache or to the updateTableFields API, which falls back to
 * the cache on some error codes. The event field tracks the save, and back returns the edited
 * CustomField as the activity result only once no update is pending.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.adapter.CheckListAdapter;
import com.obvalin.adapter.SubTaskAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.model.subtask.Body;
import com.obvalin.model.subtask.TableData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class SubTaskActivity extends BaseActivity implements View.OnClickListener {

    private List<List<Body>> body;
    private TableData subTasks;
    private RecyclerView rvCheckList;
    private CheckListAdapter checkListAdapter;
    private SubTaskAdapter subTaskAdapter;
    private CustomField customField;
    private Task currentTask;
    private RelativeLayout rlParent, rlBack;
    private ImageView imgNoData;
    /**
     * Set to UPDATING when a save starts and to SUCCESSFUL once it is cached or the request
     * completes; performBackAction refuses to leave while it is UPDATING.
     */
    private Constants.ActionEvent event;

    private static final int iEdit = R.id.rlEdit, iSave = R.id.rlSave, iCancel = R.id.rlCancel;
    private final int iBack = R.id.rlBack;

    private RelativeLayout rlSave;
    private RelativeLayout rlCancel;
    private RelativeLayout rlEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);
        init(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iBack:
                performBackAction();
                break;
            case iSave:
                sendData();
                break;
            case iCancel:
                // toggleView(false) clears each cell's pending updatedValue, so Cancel discards
                // unsaved edits and cells show their stored val again.
                toggleEditMode(false);
                toggleView(false);
                break;
            case iEdit:
                AppManager.getInstance().logFirebaseEvent("custom_field_table_edit");
                // subTasks stays null when parsing failed in setAdapter, so Edit does nothing
                // then.
                if (subTasks == null)
                    break;
                toggleEditMode(true);
                toggleView(true);
                break;
            default:
                break;
        }
    }

    private void init(Bundle savedInstanceState) {
        Log.e(TAG, "init");
        Bundle args;
        if (savedInstanceState == null) {
            args = getIntent().getExtras();
        } else {
            args = savedInstanceState;
        }

        customField = args.getParcelable(CustomField.class.getName());
        currentTask = args.getParcelable(Task.class.getName());

        rlParent = (RelativeLayout) findViewById(R.id.rlParent);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        Font.bind(this, 0, tvTitle);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        rlCancel = (RelativeLayout) findViewById(iCancel);
        rlEdit = (RelativeLayout) findViewById(iEdit);
        // Needs currentTask and customField already read from args, as above; Edit shows only for
        // an editable task whose field has app_side 3.
        rlEdit.setVisibility(getCurrentTask().isEditable() &&
                getCurrentTaskCustomField().getApp_side() == 3 ? View.VISIBLE : View.GONE);
        rlSave = (RelativeLayout) findViewById(iSave);
        rvCheckList = (RecyclerView) findViewById(R.id.rvCheckList);
        rvCheckList.setLayoutManager(new LinearLayoutManager(this));

        imgNoData = (ImageView) findViewById(R.id.imgNoData);
        setAdapter();
        tvTitle.setText(customField.getDisplayName());
        Utils.setOnClickListener(this, rlBack, rlEdit, rlSave, rlCancel);
    }

    public void performBackAction() {
        AppManager.getInstance().logFirebaseEvent("custom_field_table_back");
        // Evaluates as (adapter busy) or (save UPDATING): either keeps the user on the screen with
        // a snackbar. Otherwise the possibly edited customField is returned under its class-name
        // key, the key init reads.
        if (subTaskAdapter != null && subTaskAdapter.getStatus() || event == Constants.ActionEvent.UPDATING)
            Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), rlParent, 2);
        else {
            Intent dataIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(CustomField.class.getName(), customField);
            Log.e(TAG, "CustomField Sent: " + customField.toString());
            dataIntent.putExtras(bundle);
            setResult(RESULT_OK, dataIntent);
            Transition.exit(this);
        }
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void setAdapter() {
        try {
            // A parse error, or a null result from null or empty JSON failing at getBody, lands in
            // the catch below. No adapter is set then, and subTasks may stay null.
            subTasks = getSubTasks();
            // An empty table shows the no-data image on a white background instead of the list.
            if (subTasks.getBody().size() > 0) {
                rlParent.setBackgroundResource(R.color.list_background);
                rvCheckList.setAdapter(subTaskAdapter = new SubTaskAdapter(this, subTasks.getBody(), subTasks.getHead()));
                rvCheckList.setVisibility(View.VISIBLE);
                imgNoData.setVisibility(View.GONE);
            } else {
                rlParent.setBackgroundResource(R.color.white);
                rvCheckList.setVisibility(View.GONE);
                imgNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this, "Parse problem", rlParent, 0);
        }
    }

    public TableData getSubTasks() throws Exception {

        Log.e(TAG, "CustomField: " + customField.toString());
        Log.e(TAG, "CustomField Data: " + customField.getData());
        // fleet_data, which sendData and updateDatabase overwrite with the edited table, wins over
        // data; data is parsed only when fleet_data is null or empty.
        if (customField.getFleet_data() == null || customField.getFleet_data().equalsIgnoreCase("")) {
            return new Gson().fromJson(customField.getData(), TableData.class);
        }
        Log.e(TAG, "CustomField fleet Data: " + customField.getFleet_data());
        return new Gson().fromJson(customField.getFleet_data(), TableData.class);
    }

    public CustomField getCurrentTaskCustomField() {
        return customField;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(Task.class.getName(), currentTask);
        outState.putParcelable(CustomField.class.getName(), customField);
        super.onSaveInstanceState(outState);
    }

    /**
     * Appends a blank row shaped like the first row: one Body per cell, copying that cell's head,
     * with val "". With no rows yet, get(0) throws, and the error is shown as a parse problem.
     */
    public void addRow() {
        try {
            List<Body> body = new ArrayList<>();
            List<Body> innerBody = subTasks.getBody().get(0);     // For copying template fields.
            for (int i = 0; i < innerBody.size(); i++) {
                Body newBody = new Body();
                newBody.setVal("");
                newBody.setHead(innerBody.get(i).getHead());
                body.add(newBody);
            }
            subTasks.addBody(body);
            if (subTaskAdapter != null)
                subTaskAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this, "Parse problem", rlParent, 0);
        }
    }

    /**
     * Edit mode shows Save and Cancel and hides Edit and Back, so the user has to save or cancel
     * before leaving through the header.
     */
    private void toggleEditMode(boolean edit) {
        Utils.hideSoftKeyboard(this);
        rlSave.setVisibility(edit ? View.VISIBLE : View.GONE);
        rlCancel.setVisibility(edit ? View.VISIBLE : View.GONE);
        rlEdit.setVisibility(edit ? View.GONE : View.VISIBLE);
        rlBack.setVisibility(edit ? View.GONE : View.VISIBLE);
    }

    /**
     * Validates and commits every row, then saves. position walks the header list in step with
     * each row's cells, so a row must not have more cells than there are headers. Example: a
     * mandatory editable column whose cell has val "5" and updatedValue "" fails, because a
     * pending value, even an empty one, is checked instead of val. On the first failure the method
     * returns; earlier cells have already been locked and committed by then.
     */
    private void sendData() {
        Utils.hideSoftKeyboard(this);
        boolean cancel;
        int position;
        for (List<Body> bodies : subTasks.getBody()) {
            position = 0;
            for (Body head : bodies) {
                cancel = false;
                head.setEditable(false);
                String value = Utils.assign(head.getUpdatedValue());
                boolean check = subTasks.getHead().get(position).isMandatory() && subTasks.getHead().get(position).isEditable();
                if (check) {
                    if (head.getUpdatedValue() == null) {
                        if (head.getVal("").isEmpty())
                            cancel = true;
                    } else {
                        if (head.getUpdatedValue().isEmpty())
                            cancel = true;
                    }
                }
                if (cancel) {
                    Utils.snackBar(this, "Please fill all mandatory fields", rlParent, 0);
                    return;
                }
                // Only cells with a pending edit change; null updatedValue leaves val as it was,
                // and clearing it afterwards ends the pending state.
                if (head.getUpdatedValue() != null) {
                    head.setVal(value);
                    head.setUpdatedValue(null);
                }
                position++;
            }
        }
        // Updated before saving so the result sent on back and a later getSubTasks both see the
        // committed table.
        getCurrentTaskCustomField().setFleet_data(new Gson().toJson(subTasks));
        Log.i("body", "==" + new Gson().toJson(subTasks.getBody()));
        toggleEditMode(false);
        // Only the rows go to the server or cache as data; the headers are kept in fleet_data
        // through the line above.
        performSaveAction(new Gson().toJson(subTasks.getBody()));
        if (subTaskAdapter != null) {
            subTaskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets every cell's editable flag; leaving edit mode also drops pending updatedValue so the
     * adapter redraws the stored values.
     */
    private void toggleView(boolean action) {
        for (List<Body> bodies : subTasks.getBody())
            for (Body head : bodies) {
                head.setEditable(action);
                if (!action)
                    head.setUpdatedValue(null);
            }
        if (subTaskAdapter != null)
            subTaskAdapter.notifyDataSetChanged();
    }

    /**
     * When caching is required the table is only written locally. Otherwise it is posted with flag
     * 1 and the current location. On failure it is cached if the status code calls for caching; if
     * not, the save is still marked SUCCESSFUL, so back is no longer blocked.
     */
    private void performSaveAction(final String data) {

        event = Constants.ActionEvent.UPDATING;

        if (AppManager.getInstance().isCachingRequired(this)) {
            updateDatabase();
            RealmOperations.updateSubTask(this, getCurrentTaskCustomField().getLabel(), getCurrentTask().getJob_id(), data, "", "");

        } else {
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("custom_field_label", getCurrentTaskCustomField().getLabel())
                    .add("data", data)
                    .add("job_id", getCurrentTask().getJob_id())
                    .add("flag", 1)
                    .add("lat", LocationUtils.getLATITUDE(this))
                    .add("lng", LocationUtils.getLONGITUDE(this))
                    .build();

            RestClient.getApiInterface(this).updateTableFields(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {

                    event = Constants.ActionEvent.SUCCESSFUL;
                }

                @Override
                public void failure(APIError error) {

                    if (AppManager.getInstance().isCachingRequired(SubTaskActivity.this, error.getStatusCode())) {

                        updateDatabase();
                        RealmOperations.updateSubTask(SubTaskActivity.this, getCurrentTaskCustomField().getLabel(), getCurrentTask().getJob_id(), data, "", "");
                    } else {
                        event = Constants.ActionEvent.SUCCESSFUL;
                    }
                }
            });
        }

    }

    /**
     * Marks the save SUCCESSFUL, then copies the table into the field's fleet_data. It swaps the
     * first field with the same label in the task's custom field list for this instance and
     * persists the whole task to Realm. If no label matches, the task is written without this
     * field changing.
     */
    public void updateDatabase() {
        event = Constants.ActionEvent.SUCCESSFUL;
        CustomField cus = getCurrentTaskCustomField();
        try {
            cus.setFleet_data(new Gson().toJson(subTasks));
            Log.e(TAG, "performSaveAction: " + subTasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<CustomField> cusArray = getCurrentTask().getFields().getCustom_field();
        for (int i = 0; i < cusArray.size(); i++) {
            CustomField field = cusArray.get(i);
            if (field.getLabel().equals(cus.getLabel())) {
                cusArray.set(i, cus);
                Log.e(TAG, "CustomField Changed");
                break;
            }
        }
        RealmOperations.updateRealmDatabase(this, getCurrentTask());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 527:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Settings.canDrawOverlays(this)) {
                        // You have permission
                    }
                }
                break;
            default:
                break;
        }
    }

}
