/*
 * Shows a dropdown custom field as a label plus a spinner whose first row is a "select" prompt,
 * and saves each new choice. render fills the spinner from the field's dropdown items and selects
 * the stored value. onItemSelected sends only a changed choice to performSaveAction. That method
 * either stores the value locally through updateCfAndDb or posts it with updateCustomFields. On a
 * failed post that is not cached, it puts the label and spinner back to the last saved choice.
 * lastPosition and event are shared by all of these methods and record the saved spinner index and
 * the save state that getStatus returns.
 */
package com.obvalin.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldDropDownItem;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class CustomFieldDropDownView implements CustomField.Listener, AdapterView.OnItemSelectedListener {

    private final String TAG = CustomFieldDropDownView.class.getSimpleName();

    /**
     * Null until a save starts. It is UPDATING while a request is pending, then SUCCESSFUL, or
     * FAILED when a failed request is not cached.
     */
    private Constants.ActionEvent event;
    /**
     * The Activity's reference for making Activities' operations and maintaining lifecycle
     */
    private TaskDetailsActivity activity;

    private CustomField customField;
    /**
     * Root layout
     */
    private View view;

    private RelativeLayout rlDropDownParent, rlDropDown;
    private Spinner spnCustomFieldValues;
    private TextView tvCustomFieldLabel, tvDropDownValue, tvRequired;
    private ProgressBar vProgress;
    private ImageView imgLock;
    private View vDownArrow;
    private Task task;
    /**
     * Spinner index of the saved or rendered choice, where 0 is the prompt row; the matching
     * dropdown item is at lastPosition - 1.
     */
    private int lastPosition = 0;

    public CustomFieldDropDownView(Context context) {
        this.activity = (TaskDetailsActivity) context;
        if (activity != null) {
            task = activity.getCurrentTask();
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_custom_field_drop_down, null);
            vProgress = (ProgressBar) view.findViewById(R.id.vProgress);
            imgLock=(ImageView) view.findViewById(R.id.imgLock);
            tvCustomFieldLabel = (TextView) view
                    .findViewById(R.id.tvCustomFieldLabel);
            spnCustomFieldValues = (Spinner) view.findViewById(R.id.spnCustomFieldValues);
            rlDropDownParent = (RelativeLayout) view.findViewById(R.id.rlDropDownParent);
            // Taps anywhere on the parent row open the spinner's list, so disabling this parent is
            // what locks the field.
            rlDropDownParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spnCustomFieldValues.performClick();
                }
            });
            rlDropDown = (RelativeLayout) view.findViewById(R.id.rlDropDown);
            tvDropDownValue = (TextView) view
                    .findViewById(R.id.tvDropDownValue);
            tvRequired = (TextView) view.findViewById(R.id.tvRequired);
            vDownArrow = view.findViewById(R.id.vDownArrow);
            Font.bind(activity, 0, tvCustomFieldLabel, tvRequired);
            Font.bind(activity, 3, tvDropDownValue);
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
        // A read-only field or a non-editable task locks the row: the parent is disabled, the lock
        // icon is shown and the dropdown area is hidden.
        boolean disableListener = customField.isReadOnly() || !task.isEditable() ? true : false;
        rlDropDownParent.setEnabled(!disableListener);
        imgLock.setVisibility(disableListener ? View.VISIBLE : View.GONE);
        rlDropDown.setVisibility(disableListener ? View.GONE : View.VISIBLE);

        String dispName = Utils.assign(this.customField.getDisplayName(), activity.getString(R.string.custom_field_text));
        String data = Utils.assign(this.customField.getFleet_data());
        // The marker shows only for a mandatory field with no data while the task is in progress.
        tvRequired.setVisibility(task.isInProgress() && this.customField.isMandatory() && data.isEmpty() ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(dispName);
        Log.e(TAG, "render: data=" + data);
        ArrayList<CustomFieldDropDownItem> arrayList = this.customField.getDropdown();
        if (arrayList != null) {
            int LIST_SIZE = arrayList.size();
            // The prompt takes slot 0 and every item moves up by one. For items ["Low", "High"]
            // the array is ["Select", "Low", "High"], so a stored value of "high " matches at i =
            // 1 and lastPosition becomes 2.
            String[] array = new String[LIST_SIZE + 1];
            array[0] = activity.getString(R.string.select_text);
            for (int i = 0; i < LIST_SIZE; i++) {
                String value = arrayList.get(i).getValue();
                array[i + 1] = value;
                // Matching is trimmed and case-insensitive. If no item matches, lastPosition keeps
                // its earlier value, which is 0 on the first render.
                if (data.trim().equalsIgnoreCase(value.trim())) {
                    lastPosition = i + 1;
                }
            }
            // An empty mandatory field is flagged as needing an update with an empty value.
            if (data.equalsIgnoreCase("") && this.customField.isMandatory()) {
                this.customField.setNeedsUpdate(true);
                this.customField.setUpdatedValue("");
            }
            tvDropDownValue.setText(data.equalsIgnoreCase("") ? activity.getString(R.string.select_text) : data);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.layout_custom_field_drop_down_list_item, array);
            spnCustomFieldValues.setAdapter(adapter);
            spnCustomFieldValues.setOnItemSelectedListener(this);
            // Selecting lastPosition makes the spinner report that same index, and onItemSelected
            // returns early for it, so rendering never triggers a save.
            spnCustomFieldValues.setSelection(lastPosition);
        }
        return view;
    }

    private void performSaveAction(final String data, final int position) {
        Log.e(TAG, "performSaveAction: " + data);
        // When caching is required, the choice is stored locally and counted as saved without any
        // request.
        if (AppManager.getInstance().isCachingRequired(activity)) {
            event = Constants.ActionEvent.SUCCESSFUL;
            updateCfAndDb(data);
            lastPosition = position;
        } else {
            // While the request runs, the arrow gives way to a progress bar and the row is
            // disabled, which stops a second choice until a callback re-enables it.
            vDownArrow.setVisibility(View.GONE);
            vProgress.setVisibility(View.VISIBLE);
            rlDropDownParent.setEnabled(false);
            event = Constants.ActionEvent.UPDATING;
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", customField.getLabel())
                    .add("data", data)
                    .add("job_id", task.getJob_id())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();
            RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    event = Constants.ActionEvent.SUCCESSFUL;
                    customField.setFleet_data(data);
                    customField.setUpdatedValue(data);
                    // Clearing the value leaves the field flagged as needing an update, matching
                    // what updateCfAndDb does.
                    customField.setNeedsUpdate(data.isEmpty());
                    vProgress.setVisibility(View.INVISIBLE);
                    vDownArrow.setVisibility(View.VISIBLE);
                    rlDropDownParent.setEnabled(true);
                    // lastPosition moves only once a choice is saved, here or locally, so a later
                    // failure restores the label of the last saved choice.
                    lastPosition = position;
                    RealmOperations.updateTaskIfExist(CustomFieldDropDownView.this.activity, task);
                    tvRequired.setVisibility(View.GONE);
                }

                @Override
                public void failure(APIError error) {
                    event = Constants.ActionEvent.FAILED;
                    // If the error's status code still calls for caching, the choice is kept
                    // locally and counted as saved. Otherwise the label goes back to the last
                    // saved item: with lastPosition 2 and a failed pick of "Low", the label
                    // returns to dropdown item 1, "High".
                    if (AppManager.getInstance().isCachingRequired(CustomFieldDropDownView.this.activity, error.getStatusCode())) {
                        updateCfAndDb(data);
                        lastPosition = position;
                        event = Constants.ActionEvent.SUCCESSFUL;
                    } else {
                        if (lastPosition != 0)
                            tvDropDownValue.setText(CustomFieldDropDownView.this.customField.getDropdown().get(lastPosition - 1).getValue());
                        else
                            tvDropDownValue.setText(activity.getString(R.string.select_text));
                        // Restoring lastPosition makes onItemSelected see position ==
                        // lastPosition, or the prompt row, so the rollback sends no new request.
                        spnCustomFieldValues.setSelection(lastPosition);
                    }
                    vProgress.setVisibility(View.GONE);
                    vDownArrow.setVisibility(View.VISIBLE);
                    rlDropDownParent.setEnabled(true);
                }
            });
        }
    }

    /**
     * Writes the value into the field and marks it for sync with the current time, then passes the
     * task to RealmOperations.updateRealmDatabase. An empty value also leaves needsUpdate set.
     */
    private void updateCfAndDb(final String data) {
        customField.setFleet_data(data);
        customField.setUpdatedValue(data);
        customField.setNeedsUpdate(data.isEmpty());
        customField.setNeedsSync(true);
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        RealmOperations.updateRealmDatabase(activity, task);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Log.e(TAG, "onItemSelected: position=" + position + ", last_position=" + lastPosition);
        // Without braces this check covers the whole if-else chain, so a completed task ignores
        // every selection.
        if (!task.isCompleted())
            if (position == 0) {
                lastPosition = position;
            } else if (position == lastPosition) {
                if (position != 0)
                    tvDropDownValue.setText(customField.getDropdown().get(position - 1).getValue());
                else {
                    customField.setNeedsUpdate(true);
                    customField.setFleet_data("");
                    customField.setUpdatedValue("");
                }
                Log.e(TAG, "onItemSelected: returned");
                return;
            } else {
                tvDropDownValue.setText(customField.getDropdown().get(position - 1).getValue());
                Log.e(TAG, "onItemSelected: not returned");
                performSaveAction(customField.getDropdown().get(position - 1).getValue(), position);
            }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
