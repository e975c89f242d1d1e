/*
 * Shows one boolean custom field as a row with a check icon and saves each toggle. render sets the
 * icon from the stored text. Only "true" in any letter case counts as checked, and any other value
 * is cleared to empty strings. onClick flips the icon at once, records whether the field now
 * differs from lastData, and calls performSaveAction. That method saves locally or sends the value
 * to the server, and a failed request that does not call for caching flips the icon back. The
 * drawable id kept in the checkbox view's tag tracks the state, and event reports progress through
 * getStatus.
 */
package com.obvalin.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Font;
import com.obvalin.utility.Utils;

/**
 * A view of checkbox related custom field functionality.
 */
public class CustomFieldCheckBox implements View.OnClickListener, CustomField.Listener {
    private final String TAG = getClass().getSimpleName();
    private TaskDetailsActivity activity;
    private Task task;
    private View view;
    private RelativeLayout rlCheckbox;
    private TextView tvCustomFieldLabel;
    private ProgressBar vProgress;
    private View vCheckbox;
    private CustomField customField;
    private Constants.ActionEvent event;
    /**
     * Last stored state as "true" or some other text. onClick compares it with the new state to
     * set needsUpdate, and each completed save updates it.
     */
    private String lastData;

    /**
     * The context must be a TaskDetailsActivity, because the cast fails for any other class.
     */
    public CustomFieldCheckBox(Context context) {
        this.activity = (TaskDetailsActivity) context;
        if (activity != null) {
            task = activity.getCurrentTask();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_custom_field_checkbox, null);
            vProgress = view.findViewById(R.id.vProgress);
            rlCheckbox = view.findViewById(R.id.rlCheckbox);
            vCheckbox = view.findViewById(R.id.vCheckbox);
            tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
            Font.bind(activity, 0, tvCustomFieldLabel);
        }
    }

    /**
     * Render the current view after initialization.
     *
     * @param customField which is having a set of attribute related to this view.
     * @return View whose initialization has been completed.
     */
    public View render(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);
        String label = Utils.assign(this.customField.getDisplayName(), "Custom Field");
        // A mandatory field gets a red asterisk, which Utils.fromHtml turns into styled text.
        if (this.customField.isMandatory()) {
            label += " <font color=\"red\">*</font>";
        }
        tvCustomFieldLabel.setText(Utils.fromHtml(label));

        lastData = Utils.assign(this.customField.getFleet_data(), "", this.customField.getData());
        if (lastData.equalsIgnoreCase("true")) {
            vCheckbox.setBackgroundResource(R.drawable.custom_field_check_icon);
            // The drawable id is also stored as the tag, because onClick and the failure path read
            // the checked state from the tag.
            vCheckbox.setTag(R.drawable.custom_field_check_icon);
        } else {
            vCheckbox.setBackgroundResource(R.drawable.custom_field_uncheck_icon);
            vCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
            // The unchecked state is stored as empty strings, not as "false".
            customField.setFleet_data("");
            customField.setData("");
            customField.setUpdatedValue("");
        }
        /* whether to make this view active or not. */
        if (!task.isEditable() || this.customField.isReadOnly()) {
            enableControls(false);
            event = Constants.ActionEvent.SUCCESSFUL;
        }
        rlCheckbox.setOnClickListener(this);
        return view;
    }

    /**
     * Enable or disable view on based of boolean value.
     *
     * @param isEnabled which decides whether view is to be set active or not
     */
    private void enableControls(boolean isEnabled) {
        rlCheckbox.setEnabled(isEnabled);
    }

    /**
     * perform save or update action.
     *
     * @param isChecked tells whether checkbox part is checked or not.
     */
    private void performSaveAction(final boolean isChecked) {
        // The text form, "true" or "false", is what lastData holds after a successful request.
        final String data = isChecked + "";
        if (AppManager.getInstance().isCachingRequired(activity)) {
            event = Constants.ActionEvent.SUCCESSFUL;
            updateCustomFieldAndUpdateDb(isChecked);
        } else {
            // The row is disabled and the icon hidden until the request ends. Each branch of both
            // callbacks enables the row again.
            enableControls(false);
            vProgress.setVisibility(View.VISIBLE);
            vCheckbox.setVisibility(View.GONE);
            event = Constants.ActionEvent.UPDATING;
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", customField.getLabel())
                    .add("data", isChecked)
                    .add("job_id", task.getJob_id())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();
            RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(final CommonResponse commonResponse) {
                    enableControls(true);
                    event = Constants.ActionEvent.SUCCESSFUL;
                    // Same storage rule as render: checked stores "true", unchecked clears all
                    // three values.
                    if (isChecked) {
                        customField.setFleet_data(data);
                    } else {
                        customField.setFleet_data("");
                        customField.setData("");
                        customField.setUpdatedValue("");
                    }
                    customField.setNeedsUpdate(false);
                    vProgress.setVisibility(View.INVISIBLE);
                    vCheckbox.setVisibility(View.VISIBLE);
                    lastData = data;
                    RealmOperations.updateTaskIfExist(activity, task);
                }

                @Override
                public void failure(APIError error) {
                    enableControls(true);
                    // Error codes that call for caching still count as success and are saved
                    // locally. Otherwise, because onClick already flipped the icon, the icon is
                    // flipped back and updatedValue returns to the previous state.
                    if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                        event = Constants.ActionEvent.SUCCESSFUL;
                        updateCustomFieldAndUpdateDb(isChecked);
                    } else {
                        event = Constants.ActionEvent.FAILED;
                        if (vCheckbox.getTag().equals(R.drawable.custom_field_check_icon)) {
                            vCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
                            vCheckbox.setBackgroundResource(R.drawable.custom_field_uncheck_icon);
                        } else {
                            vCheckbox.setTag(R.drawable.custom_field_check_icon);
                            vCheckbox.setBackgroundResource(R.drawable.custom_field_check_icon);
                        }
                        customField.setUpdatedValue("" + (isChecked ? false : true));
                    }

                    vProgress.setVisibility(View.INVISIBLE);
                    vCheckbox.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Update custom field into db and update status.
     *
     * @param isChecked tells whether checkbox is marked as checked or not
     */
    private void updateCustomFieldAndUpdateDb(final boolean isChecked) {
        // Local save: besides storing the state like a successful request, it marks the field for
        // a later sync and stamps it with the local time.
        if (isChecked) {
            customField.setFleet_data(isChecked + "");
        } else {
            customField.setFleet_data("");
            customField.setData("");
            customField.setUpdatedValue("");
        }
        customField.setNeedsUpdate(false);
        customField.setNeedsSync(true);
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        lastData = isChecked + "";
        RealmOperations.updateRealmDatabase(activity, task);
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    @Override
    public void onClick(View view) {
        // The state is read from the tag: a check tag becomes unchecked, and any other tag becomes
        // checked.
        boolean isChecked = false;
        if (vCheckbox.getTag().equals(R.drawable.custom_field_check_icon)) {
            vCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
            vCheckbox.setBackgroundResource(R.drawable.custom_field_uncheck_icon);
        } else {
            vCheckbox.setTag(R.drawable.custom_field_check_icon);
            vCheckbox.setBackgroundResource(R.drawable.custom_field_check_icon);
            isChecked = true;
        }

        // needsUpdate is true only when the new state differs from the last stored one. For
        // example, lastData "" and a new state of false still count as different.
        customField.setNeedsUpdate(!lastData.equals(isChecked + ""));
        customField.setUpdatedValue(isChecked + "");

        performSaveAction(isChecked);
    }

    @Override
    public void reflect(CustomField customField) {
        // Replaces only the field reference. The icon and label are not redrawn.
        this.customField = customField;
    }
}
