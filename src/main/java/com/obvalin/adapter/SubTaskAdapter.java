/*
 * Shows the rows of a table custom field in a RecyclerView and lets the user mark each row
 * completed, canceled or back to its initial state. Each row is a list of Body cells read in
 * parallel with the shared head column list: ordinary cells are drawn by TableField, while the
 * status column only decides which button panel is visible. A click writes the new status into
 * bodyList at once. performSaveAction then either stores it locally through updateDatabase and
 * RealmOperations, or sends it with updateTableFields. If that request fails and caching does not
 * apply, the cell is rolled back to its old value. hitCount counts saves still in progress, and
 * getStatus exposes it.
 */
package com.obvalin.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.activities.SubTaskActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.customview.TableField;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.subtask.Body;
import com.obvalin.model.subtask.Head;
import com.obvalin.model.subtask.TableData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;

import java.util.ArrayList;
import java.util.List;

public class SubTaskAdapter extends RecyclerView.Adapter<SubTaskAdapter.ViewHolder> {
    private final String TAG = SubTaskAdapter.class.getSimpleName();
    /**
     * Column definitions; index i describes cell i of every row, so no row may have more cells
     * than this list has entries.
     */
    private final List<Head> head;
    /**
     * Set from the parent in onCreateViewHolder and used only for inflating the item layout.
     */
    private Context context;
    // Hosting sub task activity reference
    private SubTaskActivity activity;

    /**
     * One inner list per table row and one Body per cell; onClick edits the status cells here in
     * place before the save starts.
     */
    private List<List<Body>> bodyList;

    /**
     * State of the latest save: UPDATING when a save starts, then SUCCESSFUL or FAILED once a path
     * finishes.
     */
    private Constants.ActionEvent event;

    /**
     * Number of saves started but not yet finished; every path of performSaveAction decrements it
     * exactly once.
     */
    private int hitCount;

    /**
     * The activity must be a SubTaskActivity or the cast throws ClassCastException; its current
     * task and custom field decide editability and supply the save parameters.
     */
    public SubTaskAdapter(Activity activity, @NonNull List<List<Body>> bodyList, @NonNull List<Head> head) {
        this.bodyList = bodyList;
        this.head = head;
        this.activity = (SubTaskActivity) activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Inflated with a null parent, so layout_ attributes on the item's root view are not
        // applied.
        View taskItem = LayoutInflater.from(context).inflate(R.layout.layout_subtask_item, null);
        return new ViewHolder(taskItem);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // This local list shadows the field and holds only the cells of the row being bound.
        List<Body> bodyList = this.bodyList.get(position);
        // Cleared first because a recycled holder still contains the cell views of the row it
        // showed before.
        viewHolder.llTableFields.removeAllViews();
        for (int i = 0; i < bodyList.size(); i++) {
            // Non-status cells each get their own view; the status cell adds no view and only
            // switches the panels below.
            if (!head.get(i).getType().equalsIgnoreCase("status")) {
                View customFieldView = new TableField(activity).render(bodyList.get(i), head.get(i));
                viewHolder.llTableFields.addView(customFieldView);

            } else {
                // Editable task and writable field: status "1" shows the completed label, "2"
                // shows the canceled label, and any other value shows the complete and cancel
                // buttons instead.
                if (activity.getCurrentTask().isEditable() && !activity.getCurrentTaskCustomField().isReadOnly()) {
                    switch (bodyList.get(i).getVal("")) {
                        case "1":
                            viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);
                            viewHolder.llCompleteCancel.setVisibility(View.GONE);
                            viewHolder.btnAction.setBackgroundResource(R.drawable.table_action_completed_button_background);
                            viewHolder.btnAction.setText(R.string.completed);
                            break;
                        case "2":
                            viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);
                            viewHolder.llCompleteCancel.setVisibility(View.GONE);
                            viewHolder.btnAction.setBackgroundResource(R.drawable.table_action_button_background);
                            viewHolder.btnAction.setText(R.string.canceled_text);
                            break;
                        default:
                            viewHolder.llCompleteCancel.setVisibility(View.VISIBLE);
                            viewHolder.linearTaskCompleted.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    // Read-only case: both panels stay hidden unless the whole task is completed.
                    // Then the undo control is hidden and the label shows "1" as completed or "2"
                    // as canceled, while any other value hides the label again.
                    viewHolder.llCompleteCancel.setVisibility(View.GONE);
                    viewHolder.linearTaskCompleted.setVisibility(View.GONE);
                    if (activity.getCurrentTask().isCompleted()) {
                        viewHolder.rlUndo.setVisibility(View.GONE);
                        viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);
                        switch (bodyList.get(i).getVal("")) {
                            case "1":
                                viewHolder.btnAction.setBackgroundResource(R.drawable.table_action_completed_button_background);
                                viewHolder.btnAction.setText(R.string.completed);
                                break;
                            case "2":
                                viewHolder.btnAction.setBackgroundResource(R.drawable.table_action_button_background);
                                viewHolder.btnAction.setText(R.string.canceled_text);
                                break;
                            default:
                                viewHolder.linearTaskCompleted.setVisibility(View.GONE);
                                break;
                        }
                    }
                }
            }

            // Checked for every cell, not only the status cell. An editable cell at or after the
            // status column therefore hides both panels, while one before it is overridden when
            // the status cell is bound.
            if (bodyList.get(i).isEditable()) {
                viewHolder.llCompleteCancel.setVisibility(View.GONE);
                viewHolder.linearTaskCompleted.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return bodyList.size();
    }

    /**
     * Wires the complete, cancel and undo controls to onClick; btnAction gets no listener and only
     * displays the status.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final Button btnComplete, btnCancel;
        private final Button btnAction;
        private final RelativeLayout rlUndo;
        private LinearLayout llTableFields;
        private LinearLayout linearTaskCompleted, llCompleteCancel;

        public ViewHolder(View itemView) {
            super(itemView);
            llTableFields = (LinearLayout) itemView.findViewById(R.id.llTablesItems);
            linearTaskCompleted = (LinearLayout) itemView.findViewById(R.id.linearTaskCompleted);
            llCompleteCancel = (LinearLayout) itemView.findViewById(R.id.llCompleteCancel);
            btnComplete = (Button) itemView.findViewById(R.id.btnComplete);
            btnCancel = (Button) itemView.findViewById(R.id.btnCancel);
            btnAction = (Button) itemView.findViewById(R.id.btnAction);
            rlUndo = (RelativeLayout) itemView.findViewById(R.id.rlRevert);

            btnComplete.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            rlUndo.setOnClickListener(this);

            Font.bind(activity, 2, btnCancel, btnComplete, btnAction);
        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "onClick " + getAdapterPosition() + " ");
            // NO_POSITION means the holder is being removed or its data awaits a layout pass, so
            // the click is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The old status is captured before any change so that a failed server update can
            // restore it.
            String currentState=bodyList.get(position).get(getStatusPosition(bodyList.get(position))).getVal("");
            Bundle firbaseParams = new Bundle();
            switch (view.getId()) {
                case R.id.btnComplete:
                    try {
                        firbaseParams.putString("action", "COMPLETED");
                        // The row is changed before saving so the redraw below shows the new
                        // status at once. For example, a click in row 3 with the status in column
                        // 2 saves row 3, col 2, data "1".
                        bodyList.get(position).get(getStatusPosition(bodyList.get(position))).setVal("1");
                        performSaveAction(getStatusPosition(bodyList.get(position)), position, "1",currentState);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.btnCancel:
                    try {
                        firbaseParams.putString("action", "CANCELLED");
                        bodyList.get(position).get(getStatusPosition(bodyList.get(position))).setVal("2");
                        performSaveAction(getStatusPosition(bodyList.get(position)), position, "2",currentState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.rlRevert:
                    try {
                        firbaseParams.putString("action", "INITIAL");
                        // Revert writes "0", which the editable bind case treats as undecided, so
                        // the complete and cancel buttons show again.
                        bodyList.get(position).get(getStatusPosition(bodyList.get(position))).setVal("0");
                        performSaveAction(getStatusPosition(bodyList.get(position)), position, "0",currentState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Logged after the switch; only the three controls wired in the ViewHolder reach this
            // listener, so the action is always set.
            AppManager.getInstance().logFirebaseEvent("custom_field_table_status", firbaseParams);
            // Redraws every row, which is needed because the status panels depend on the value
            // just set.
            notifyDataSetChanged();
        }
    }

    /**
     * Saves the status of a table row, either locally or on the server
     *
     * @param headerPosition      column of the status cell
     * @param rowPositiom         row of the status cell
     * @param statusReceivedOrnot new status value
     * @param currentState        status value restored when the update fails
     */
    private void performSaveAction(int headerPosition, int rowPositiom, String statusReceivedOrnot,String currentState) {

        // Incremented before either path so getStatus reports the save as pending until that path
        // decrements it.
        hitCount++;

        event = Constants.ActionEvent.UPDATING;

        // Local path: updateDatabase applies the value and decrements hitCount synchronously, and
        // updateSubTask records the change with row and column passed as strings.
        if (AppManager.getInstance().isCachingRequired(activity)) {
            updateDatabase(statusReceivedOrnot, rowPositiom, headerPosition);
            RealmOperations.updateSubTask(activity,
                    activity.getCurrentTaskCustomField().getLabel(),
                    activity.getCurrentTask().getJob_id(),
                    statusReceivedOrnot,
                    ""+rowPositiom,
                    ""+headerPosition);
        }else {
            // Server path: row and col are zero-based indexes into the table body, and the current
            // location is sent along with them.
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", activity.getCurrentTaskCustomField().getLabel())
                    .add("data", statusReceivedOrnot)
                    .add("job_id", activity.getCurrentTask().getJob_id())
                    .add("row", rowPositiom)
                    .add("col", headerPosition)
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();

            RestClient.getApiInterface(activity).updateTableFields(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    event = Constants.ActionEvent.SUCCESSFUL;
                    // Mirrors the new value into the activity's TableData and stores the table as
                    // JSON in the field's fleet_data. Exceptions are caught, so hitCount is still
                    // decremented.
                    try {
                        TableData tableData = activity.getSubTasks();
                        tableData.getBody().get(rowPositiom).get(headerPosition).setVal(statusReceivedOrnot);
                        activity.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(tableData));
                        Log.e(TAG, "performSaveAction: " + tableData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hitCount--;
                }
                @Override
                public void failure(APIError error) {
                    // A failure whose status code still calls for caching falls back to the same
                    // local save as the caching branch above.
                    if(AppManager.getInstance().isCachingRequired(activity,error.getStatusCode())){
                        // updateDatabase already decrements hitCount
                        updateDatabase(statusReceivedOrnot, rowPositiom, headerPosition);
                        RealmOperations.updateSubTask(activity,
                                activity.getCurrentTaskCustomField().getLabel(),
                                activity.getCurrentTask().getJob_id(),
                                statusReceivedOrnot,
                                ""+rowPositiom,
                                ""+headerPosition);
                    }else{
                        // Otherwise the optimistic change in bodyList is undone with currentState
                        // and the list is redrawn.
                        event = Constants.ActionEvent.FAILED;
                        bodyList.get(rowPositiom).get(headerPosition)
                                .setVal(currentState);
                        notifyDataSetChanged();
                        hitCount--;
                    }
                }
            });
        }


    }

    /**
     * Applies one status change to the current task and persists it. The cell in the activity's
     * TableData is set and the table is re-serialized into the custom field's fleet_data. That
     * field then replaces the entry with the same label in the task's custom field list, and the
     * whole task is written with updateRealmDatabase.
     */
    public void updateDatabase(String statusReceivedOrnot, int rowPositiom, int headerPosition) {
        event = Constants.ActionEvent.SUCCESSFUL;
        CustomField customField = activity.getCurrentTaskCustomField();
        try {
            TableData tableData = activity.getSubTasks();
            tableData.getBody().get(rowPositiom).get(headerPosition).setVal(statusReceivedOrnot);
            customField.setFleet_data(new Gson().toJson(tableData));
            Log.e(TAG, "performSaveAction: " + tableData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This decrement pairs with the increment in performSaveAction, and both local paths rely
        // on it; a call from anywhere else lowers the count without a matching increment.
        hitCount--;

        ArrayList<CustomField> customFieldArrayList = activity.getCurrentTask().getFields().getCustom_field();
        // Only the first field with a matching label is replaced; if none matches, the list is
        // left as is but the task is still saved.
        for (int j = 0; j < customFieldArrayList.size(); j++) {
            CustomField customField1 = customFieldArrayList.get(j);
            if (customField1.getLabel().equals(customField.getLabel())) {
                customFieldArrayList.set(j, customField);
                Log.e(TAG, "CustomField Changed");
                break;
            }
        }
        RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
    }


    /**
     * True while at least one save started by performSaveAction has not finished.
     */
    public boolean getStatus() {
        return hitCount > 0;
    }

    /**
     * Finds the status column by scanning head up to the row's length; only the size of the given
     * list is used. Returns 0 when no column has type status, so a click then writes into the
     * row's first cell.
     */
    public int getStatusPosition(List<Body> headList) {
        int position = 0;
        for (int i = 0; i < headList.size(); i++) {
            if (head.get(i).getType().equalsIgnoreCase("status")) {
                position = i;
                break;
            }

        }
        return position;

    }
}
