/*
 * Builds and drives one note row on the task details screen: a text field plus a single button
 * whose tag switches it between saving and deleting the note. render fills the row from an
 * AddNoteItem and sets the button's first state, the TextWatcher callbacks flip that state as the
 * user types, and onClick then calls addNote or deleteNote. Both of those either write the current
 * task's history to Realm when AppManager reports that caching is required, marking ids with an
 * "offline" prefix, or send a request to the server and update the task when it answers. The
 * constructor must get a TaskDetailsActivity context before render is called, because render and
 * the click handlers use the views it inflates.
 */
package com.obvalin.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.obvalin.model.AddNoteItem;
import com.obvalin.model.Task;
import com.obvalin.model.TaskHistory;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Font;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Acts as the click listener and text watcher for its own row only, so every callback reads and
 * writes the single item and views held in the fields below.
 */
public class AddNotesView implements View.OnClickListener, TextWatcher {

    private final String TAG = getClass().getSimpleName();
    private TaskDetailsActivity activity;
    private AddNoteItem item;
    private View view, vCustomFieldIcon, vEdit, vSave, vSeparator;
    private TextView tvCustomFieldValue, tvCustomFieldLabel;
    private String lastData, dataType;
    private ImageView imgLock;
    private ProgressBar vProgress;
    private EditText etCustomFieldValue;
    private RelativeLayout rlEdit, rlEditSave, rlSaveDelete;
    private ImageView imgSaveDelete;
    private Task task;
    private Constants.ActionEvent event;

    /**
     * The context is cast straight to TaskDetailsActivity, so any other Context type throws here.
     * The layout is inflated with no parent, which leaves the caller to attach the returned row.
     */
    public AddNotesView(Context context) {
        activity = (TaskDetailsActivity) context;
        if (activity != null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_add_note_field, null);
            tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
            tvCustomFieldLabel.setTypeface(Font.getMedium(activity));
            etCustomFieldValue = (EditText) view.findViewById(R.id.etCustomFieldValue);
            etCustomFieldValue.setTypeface(Font.getRegular(activity));
            rlSaveDelete = (RelativeLayout) view.findViewById(R.id.rlSaveDelete);
            // Tag true means the button saves the note, false means it deletes it
            rlSaveDelete.setTag(true);
            rlSaveDelete.setOnClickListener(this);
            imgSaveDelete = (ImageView) view.findViewById(R.id.imgSaveDelete);
        }
    }

    /**
     * The text is set before the watcher is attached, so loading an existing note does not trigger
     * onTextChanged. Both branches therefore set the button to delete mode themselves. An empty
     * note opens the keyboard for typing, and a saved note is shown read-only. A completed task
     * hides the button and locks the field whatever the note holds.
     */
    public View render(AddNoteItem item) {
        this.item = item;
        etCustomFieldValue.setEnabled(true);
        etCustomFieldValue.setVisibility(View.VISIBLE);
        tvCustomFieldLabel.setText(activity.getString(R.string.notes));
        etCustomFieldValue.setText(item.getNote());
        etCustomFieldValue.addTextChangedListener(this);
        if (item.getNote().isEmpty()) {
            Utils.showSoftKeyboard(activity, etCustomFieldValue);
            etCustomFieldValue.requestFocus();
            rlSaveDelete.setTag(false);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
            etCustomFieldValue.setEnabled(true);
        } else {
            rlSaveDelete.setTag(false);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
            etCustomFieldValue.setEnabled(false);
        }
        if (activity.getCurrentTask().isCompleted()) {
            rlSaveDelete.setVisibility(View.GONE);
            etCustomFieldValue.setEnabled(false);
        }
        return view;
    }

    private void enableControls(boolean isEnable) {
        etCustomFieldValue.setEnabled(isEnable);
        vProgress.setVisibility(View.GONE);
    }

    /**
     * When caching is required, the note goes straight into the task history under an id made of
     * "offline" plus the current millisecond count and is saved to Realm. It is flagged as
     * uploaded, and no request is sent.
     */
    public void addNote(AddNoteItem item) {
        final Task currentTask = activity.getCurrentTask();
        final AddNoteItem addNoteItem = item;
        if (AppManager.getInstance().isCachingRequired(activity)) {
            addNoteItem.setUploaded(true);
            addNoteItem.setId("offline" + System.currentTimeMillis());
            currentTask.getTask_history().add(addNoteItem.toTaskHistory());
            RealmOperations.updateRealmDatabase(activity, currentTask);
        } else {
            // Empty notes are skipped, and so are notes whose id already carries the "offline"
            // marker. This keeps a note that is already cached from being posted a second time.
            if (!item.getNote().isEmpty() && !(addNoteItem.getId() != null && addNoteItem.getId().contains("offline"))) {
                MultipartParams params = new MultipartParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(activity))
                        .add("type", "text_added")
                        .add("job_id", currentTask.getJob_id())
                        .add("text", addNoteItem.getNote())
                        .add("lat", LocationUtils.getLATITUDE(activity))
                        .add("lng", LocationUtils.getLONGITUDE(activity))
                        .build();
                Call<CommonResponse> commonResponseCall = RestClient.getApiInterface(activity).addTaskDetails(params.getMap());
                commonResponseCall.enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        UniversalPojo response = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                        // The server's inserted id replaces the local one, which lets a later
                        // deleteNote match this history entry and send the id the server knows.
                        addNoteItem.setId(response.getInsertedID());
                        addNoteItem.setUploaded(true);
                        currentTask.getTask_history().add(addNoteItem.toTaskHistory());
                        RealmOperations.updateTaskIfExist(activity, currentTask);
                        activity.itemAdded("text_added");
                    }

                    @Override
                    public void failure(APIError error) {
                        // The status code decides whether the note is cached offline like the path
                        // above. If it isn't cached, the note only gets "Retry" as its information
                        // and is not added to the history.
                        if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                            addNoteItem.setUploaded(true);
                            addNoteItem.setId("offline" + System.currentTimeMillis());
                            currentTask.getTask_history().add(addNoteItem.toTaskHistory());
                            RealmOperations.updateRealmDatabase(activity, currentTask);
                        } else {
                            addNoteItem.setInformation("Retry");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlSaveDelete:
                // The tag is the boolean set by the constructor, render or onTextChanged. True
                // saves what is typed, and false deletes the row.
                boolean isSave = (boolean) rlSaveDelete.getTag();
                Utils.hideSoftKeyboard(activity, etCustomFieldValue);
                if (isSave) {
                    // After a save the field is locked and the button returns to delete mode, so a
                    // second tap removes the note rather than posting it again.
                    item.setNote(Utils.get(etCustomFieldValue));
                    addNote(item);
                    rlSaveDelete.setTag(false);
                    etCustomFieldValue.setEnabled(false);
                    imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
                } else {
                    // The row is removed from the screen first. History and server are touched
                    // only when the note has text, because an empty row was never added to the
                    // history.
                    activity.removeNotes(view);
                    rlSaveDelete.setTag(true);
                    if (!item.getNote().isEmpty()) {
                        deleteNote(item);
                    }
                }
                break;
        }
    }


    /**
     * Finds the first note entry (added, updated or deleted) whose id equals the item's id. With
     * caching on and a server-side id such as "42", the entry is kept as a "text_deleted" entry
     * with id "offline42", and the item takes the same id. An entry that is already offline, or
     * any entry while online, is removed from the list instead.
     */
    private void deleteNote(AddNoteItem addNoteItem) {
        try {
            ArrayList<TaskHistory> historyList = activity.getCurrentTask().getTask_history();
            for (int i = 0; i < historyList.size(); i++) {
                TaskHistory item = historyList.get(i);
                if ((item.getType().equals("text_added") || item.getType().equals("text_updated")
                        || item.getType().equals("text_deleted")) && item.getId().equals(addNoteItem.getId())) {
                    if (AppManager.getInstance().isCachingRequired(activity) && !item.getId().contains("offline")) {
                        item.setType("text_deleted");
                        item.setId("offline" + item.getId());
                        addNoteItem.setId(item.getId());
                        RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
                    } else {
                        historyList.remove(i);
                        if (AppManager.getInstance().isCachingRequired(activity)) {
                            RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The delete request goes out only when online, after the local history has already been
        // changed. A failure is ignored, so the local removal stands.
        if (!AppManager.getInstance().isCachingRequired(activity)) {
            CommonParams params = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("type", "text_deleted")
                    .add("job_id", activity.getCurrentTask().getJob_id())
                    .add("id", addNoteItem.getId())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();
            Call<CommonResponse> commonResponseCall = RestClient.getApiInterface(activity).deleteTaskDetail(params.getMap());
            commonResponseCall.enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    activity.itemAdded("text_deleted");
                }

                @Override
                public void failure(APIError error) {
                }
            });
        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            rlSaveDelete.setTag(true);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_done_small);
        } else {
            rlSaveDelete.setTag(false);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
