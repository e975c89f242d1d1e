/*
 * Shows each checklist entry of the current task's custom field as a checkbox and saves the whole
 * list after every tap. A tap stores the item's new check flag, counts a pending save in hitCount
 * and calls performSaveAction. That method serializes all items to JSON and then either writes
 * them to the local task record or sends them to the server. A network error with caching enabled
 * falls back to the local record. getStatus lets the activity ask whether any save is still
 * unfinished.
 */
package com.obvalin.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.CheckListActivity;
import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldCheckListItem;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;

import java.util.ArrayList;

public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.ViewHolder> {

     private final String TAG = CheckListAdapter.class.getSimpleName();

    /**
     * Cast from the constructor argument. It supplies the current task and custom field that are
     * read on bind and on save.
     */
    private CheckListActivity activity;
    private ArrayList<CustomFieldCheckListItem> checkListItems;
    /**
     * Count of taps whose save has not finished. It rises on each click and falls once when the
     * save ends: in success, in updateDatabase, or in the non-network failure branch. Two quick
     * taps give 2, and it drops back to 0 after both finish.
     */
    private int hitCount;
    private Constants.ActionEvent event;


    /**
     * The Activity passed in must be a CheckListActivity, or the cast throws ClassCastException.
     * The list is kept by reference, so check changes made here show in the caller's list.
     */
    public CheckListAdapter(Activity activity, @NonNull ArrayList<CustomFieldCheckListItem> checkListItems) {
        this.checkListItems = checkListItems;
        this.activity = (CheckListActivity) activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.layout_checklist_item, null);
        return new ViewHolder(taskItem);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final CustomFieldCheckListItem checkListItem = checkListItems.get(position);
        viewHolder.cbCheckListItem.setText(checkListItem.getValue());

        viewHolder.cbCheckListItem.setChecked(checkListItem.getCheck());

        Log.i("getCheck", "=="+position+" "+checkListItem.getCheck());

        // A disabled checkbox receives no clicks, so no save can start from a task that is not
        // editable or a field that is read-only.
        if (!activity.getCurrentTask().isEditable() || activity.getCurrentTaskCustomField().isReadOnly())
            viewHolder.cbCheckListItem.setEnabled(false);

        viewHolder.cbCheckListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("onClick", "=="+viewHolder.cbCheckListItem.isChecked());
                hitCount ++;
                // The box has already toggled when onClick runs. Its new state is stored as the
                // string "true" or "false" before the list is serialized.
                checkListItem.setCheck(""+viewHolder.cbCheckListItem.isChecked());
                performSaveAction(v, viewHolder.pbCheckList, viewHolder.cbCheckListItem, checkListItem);


            }
        });
    }

    @Override
    public int getItemCount() {
        return checkListItems.size();
    }

    /**
     * The JSON covers every item in checkListItems, not just the tapped one, so the stored value
     * is always the full list.
     */
    private void performSaveAction(final View view, final ProgressBar progressBar, final AppCompatCheckBox cbCheckListItem, final CustomFieldCheckListItem checkListItem) {
        final String data = new Gson().toJson(checkListItems
                , new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                }.getType());
        Log.e(TAG, "performSaveAction: "+data);
        // When caching is required the server is skipped and the change goes only to the local
        // task record.
        if(AppManager.getInstance().isCachingRequired(activity)) {
            updateDatabase(data);
        }else{

            event = Constants.ActionEvent.UPDATING;
            progressBar.setVisibility(View.VISIBLE);
            // The tapped checkbox stays disabled until the response arrives, so the same item
            // cannot be toggled again while its request is in flight.
            view.setEnabled(false);

            MultipartParams multipartParams = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", activity.getCurrentTaskCustomField().getLabel())
                    .add("data", data)
                    .add("job_id", activity.getCurrentTask().getJob_id())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();


            RestClient.getApiInterface(activity).updateCustomFields(multipartParams.getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse customField) {
                    // Success stores the sent JSON as both the field's data and its updated value
                    // and clears needsUpdate. This matches updateDatabase except for the sync flag
                    // and the timestamp.
                    event = Constants.ActionEvent.SUCCESSFUL;
                    final CustomField customField1 = activity.getCurrentTaskCustomField();
                    customField1.setFleet_data(data);
                    customField1.setUpdatedValue(data);
                    customField1.setNeedsUpdate(false);
                    hitCount--;
                    progressBar.setVisibility(View.GONE);
                    view.setEnabled(true);
                }

                @Override
                public void failure(APIError error) {
                    progressBar.setVisibility(View.GONE);
                    view.setEnabled(true);
                    // Only a network error with caching enabled is saved locally for later sync.
                    // Any other failure undoes the tap.
                    if(AppManager.getInstance().isCachingEnable(activity) && Codes.StatusCode.get(error.getStatusCode()) == Codes.StatusCode.NETWORK_ERROR){
                        updateDatabase(data);
                    } else {
                        hitCount--;
                        // The model takes the opposite of the box's current state, then the box is
                        // flipped, so both return to their value before the tap. For example, a
                        // box just ticked to true is stored back as false and unticked.
                        checkListItem.setCheck(""+!cbCheckListItem.isChecked());
                        cbCheckListItem.setChecked(cbCheckListItem.isChecked()?false:true);
                    }
                }
            });
        }
    }

    /**
     * True while at least one tap's save is still pending.
     */
    public  boolean getStatus() {
        return hitCount > 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatCheckBox cbCheckListItem;
        private ProgressBar pbCheckList;

        public ViewHolder(View itemView) {
            super(itemView);

            cbCheckListItem = (AppCompatCheckBox) itemView.findViewById(R.id.cbCheckListItem);
            cbCheckListItem.setTypeface(Font.getRegular(activity));

            pbCheckList = (ProgressBar) itemView.findViewById(R.id.pbCheckList);

        }
    }

    /**
     * Saves without the network. It marks the field for sync with the current time, replaces the
     * first field with the same label in the task's list, and writes the whole task to Realm. It
     * also closes one pending save in hitCount.
     */
    public void updateDatabase(String data) {
        event = Constants.ActionEvent.SUCCESSFUL;
        final CustomField customField1 = activity.getCurrentTaskCustomField();
        customField1.setFleet_data(data);
        customField1.setUpdatedValue(data);
        customField1.setNeedsUpdate(false);
        customField1.setNeedsSync(true);
        customField1.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        hitCount--;
        ArrayList<CustomField> customFields = activity.getCurrentTask().getFields().getCustom_field();

        for (int i = 0; i < customFields.size(); i++) {
            CustomField customField = customFields.get(i);
            // Fields are matched by label. If none matches, the list is unchanged, but the task is
            // still written.
            if (customField.getLabel().equals(customField1.getLabel())) {
                customFields.set(i, customField1);
                Log.e(TAG, "CustomField Changed");
                break;
            }
        }
        RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
    }
}
