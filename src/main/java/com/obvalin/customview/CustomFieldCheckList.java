/*
 * Builds one row for a checklist-style custom field on the task details screen: a label, a
 * required marker and a clickable area. The constructor inflates the layout and reads the current
 * task from TaskDetailsActivity, so it must run before render. render binds the CustomField,
 * registers this object as its listener and attaches the click handler. A click bundles the task
 * and the field and opens SubTaskActivity or CheckListActivity depending on the field's data type.
 * getStatus reports SUCCESSFUL only once render has seen a completed task or a read-only field.
 */
package com.obvalin.customview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.CheckListActivity;
import com.obvalin.R;
import com.obvalin.activities.SubTaskActivity;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.utility.Font;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class CustomFieldCheckList implements View.OnClickListener, CustomField.Listener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Null until render sees a completed task or a read-only field, which sets it to SUCCESSFUL;
     * no other line here assigns it, so getStatus can return null.
     */
    private Constants.ActionEvent event;
    /**
     * The Activity's reference for making Activities' operations and maintaining lifecycle
     */
    private TaskDetailsActivity activity;

    private Task task;

    private CustomField customField;
    /**
     * Root layout
     */
    private View view;
    /**
     * Label of the custom field and its required marker.
     */
    private TextView tvCustomFieldLabel, tvRequired;

    private RelativeLayout rlCheckList;

    /**
     * The context must be a TaskDetailsActivity or the cast throws ClassCastException; the task is
     * read once here, so later clicks send the task as it was at construction.
     */
    public CustomFieldCheckList(Context context) {
        this.activity = (TaskDetailsActivity) context;
        if (activity != null) {
            task = activity.getCurrentTask();
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_custom_field_checklist, null);
            tvCustomFieldLabel = (TextView) view
                    .findViewById(R.id.tvCustomFieldLabel);
            tvRequired = (TextView) view.findViewById(R.id.tvRequired);
            rlCheckList = (RelativeLayout) view.findViewById(R.id.rlCheckList);
            Font.bind(activity, 0, tvCustomFieldLabel, tvRequired);
        }
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    public View render(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);
        // Utils.assign is given a fallback label for the display name.
        String dispName = Utils.assign(this.customField.getDisplayName(), "Custom Field");
        tvRequired.setVisibility(this.customField.isMandatory() ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(dispName);
        // A completed task or a read-only field counts as done, so the marker is hidden even for a
        // mandatory field; the row still gets its click listener below.
        if (task.isCompleted() || this.customField.isReadOnly()) {
            event = Constants.ActionEvent.SUCCESSFUL;
            tvRequired.setVisibility(View.GONE);
        }
        rlCheckList.setOnClickListener(this);
        return view;
    }

    private void enableControls(boolean isEnable) {

        rlCheckList.setEnabled(isEnable);
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(Task.class.getName(), task);
        bundle.putParcelable(CustomField.class.getName(), customField);
        // render must have run first so customField is set, and getData_type must not be null.
        // "Table" opens SubTaskActivity with 521, any other type opens CheckListActivity with 517;
        // both get the same bundle, keyed by the class names of Task and CustomField.
        if (customField.getData_type().equals("Table"))
            Transition.transitForResult(activity, SubTaskActivity.class, 521, bundle);
        else
            Transition.transitForResult(activity, CheckListActivity.class, 517, bundle);
    }

    public CustomField getCurrentCustomFields() {
        return customField;
    }
}
