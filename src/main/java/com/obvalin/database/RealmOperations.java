/*
 * Keeps offline task edits in a local Realm database and replays them to the server when a sync
 * runs. The write methods queue task JSON, status actions, table cells and custom-field or image
 * rows. syncPendingTask sends one combined payload for each pending task. Once every task request
 * has answered, it calls sendCustomField, which uploads every queued custom-field row; when those
 * have all answered, refreshTasksFragment closes the progress dialog and tells the calling
 * activity the outcome. The static totalHitCounts, dataSyncingDialog and syncingFail are shared
 * across these calls, so syncPendingTask must start a run so that the counter and dialog exist
 * before any progress is reported.
 */
package com.obvalin.database;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.ProfileActivity;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.dialog.DataSyncingDialog;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.model.TaskHistory;
import com.obvalin.model.UniversalPojo;
import com.obvalin.model.offlinedatabase.PendingActions;
import com.obvalin.model.offlinedatabase.RealmCustomFields;
import com.obvalin.model.offlinedatabase.RealmTask;
import com.obvalin.model.offlinedatabase.RealmTaskStatuses;
import com.obvalin.model.subtask.RealmSubTasks;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealmOperations {
    /**
     * Denominator for the progress percentage, set by syncPendingTask to pending tasks plus queued
     * custom-field rows. For example, 2 tasks and 3 rows give 5, so the first task response shows
     * (1 / 5) * 100 = 20.
     */
    private static int totalHitCounts;
    /**
     * It is reset at the start of each sync and, for HomeActivity and ProfileActivity, set from
     * isPending once the run ends.
     */
    public static boolean syncingFail;
    /**
     * The one progress dialog shared by all sync callbacks; showSyncDialog replaces it and
     * dissmisAlertDialog closes it.
     */
    static DataSyncingDialog dataSyncingDialog = null;

    /**
     * Initializes Realm and opens an instance that is recreated when a migration is needed.
     *
     * @param context The context.
     * @return the Realm instance.
     */
    public static Realm getRealmInstance(Context context) {
        // Realm.init runs on every access, so any method here can safely be the first to touch the
        // database.
        Realm.init(context);
        // deleteRealmIfMigrationNeeded means a schema change drops the stored file, with every
        // queued offline row, instead of migrating it.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build();
        return Realm.getInstance(realmConfig);
    }

    /**
     * Upsert keyed on taskId: an existing row gets the new task JSON and is flagged pending;
     * otherwise insertTaskInDb adds a row that is also pending, so either path queues the task for
     * syncPendingTask.
     */
    public static void updateRealmDatabase(Context context, Task currentTask) {
        Realm realm = getRealmInstance(context);
        RealmTask task = realm.where(RealmTask.class).equalTo("taskId", currentTask.getJob_id()).findFirst();
        Log.i("Task", "==" + currentTask.toString());
        if (task != null) {
            realm.beginTransaction();
            task.setTask(currentTask.toString());
            task.setPending(true);
            realm.commitTransaction();
        } else {
            insertTaskInDb(context, currentTask);
        }
    }

    /**
     * Refreshes the stored JSON but leaves isPending as it was, and does nothing when the task was
     * never stored.
     */
    public static void updateTaskIfExist(Context context, Task currentTask) {
        Realm realm = getRealmInstance(context);
        RealmTask task = realm.where(RealmTask.class).equalTo("taskId", currentTask.getJob_id()).findFirst();
        if (task != null) {
            realm.beginTransaction();
            task.setTask(currentTask.toString());
            realm.commitTransaction();
        }
    }

    /**
     * Adds a new pending row dated from the task; any Realm error is printed and swallowed, so the
     * caller gets no signal that the insert failed.
     */
    public static void insertTaskInDb(Context context, Task task) {
        Realm realm = getRealmInstance(context);
        try {
            RealmTask realmTask = new RealmTask();
            realmTask.setTask(task.toString());
            realmTask.setPending(true);
            realmTask.setTaskId(task.getJob_id());
            realmTask.setDate(task.getDateAsString());
            realm.beginTransaction();
            realm.copyToRealm(realmTask);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues one row for sendCustomField, whose type string picks the endpoint there. insertId is
     * a fresh random UUID that is sent as app_id, and the success callback later finds the row
     * again by insertId or serverInsertId.
     */
    public static void insertImage(Context context, String label, String type, String jobId, String data, String serverInsertId, String caption) {
        RealmCustomFields realmCustomFields = new RealmCustomFields();
        realmCustomFields.setJobId(Utils.assign(jobId));
        realmCustomFields.setLabel(label);
        realmCustomFields.setType(type);
        realmCustomFields.setData(data);
        realmCustomFields.setInsertId(UUID.randomUUID().toString());
        realmCustomFields.setServerInsertId(serverInsertId);
        realmCustomFields.setCaption(caption);
        Realm realm = getRealmInstance(context);
        realm.beginTransaction();
        realm.copyToRealm(realmCustomFields);
        realm.commitTransaction();
    }

    /**
     * Works as a toggle on data: a queued row with the same data is removed, cancelling work not
     * yet uploaded, and otherwise a new row is queued with the given type and an empty caption.
     */
    public static void deleteImage(Context context, String data, String label, String type, String jobId, String serverInsertId) {
        Realm realm = getRealmInstance(context);
        RealmCustomFields customField = realm.where(RealmCustomFields.class).equalTo("data", data).findFirst();
        if (customField != null) {
            realm.beginTransaction();
            customField.deleteFromRealm();
            realm.commitTransaction();
        } else {
            insertImage(context, label, type, jobId, data, serverInsertId, "");
        }
    }

    /**
     * The lookup matches on jobId and a signature type, so it removes the first queued signature
     * row for the job. A new row with an empty label is always inserted.
     */
    public static void updateSignature(Context context, String type, String jobId, String data, String serverInsertId) {
        Realm realm = getRealmInstance(context);
        // beginsWith matches both "signature_image_added" and "signature_image_updated" rows.
        RealmCustomFields customField = realm.where(RealmCustomFields.class).equalTo("jobId", jobId).beginsWith("type", "signature_image").findFirst();
        if (customField != null) {
            realm.beginTransaction();
            customField.deleteFromRealm();
            realm.commitTransaction();
        }
        insertImage(context, "", type, jobId, data, serverInsertId, "");
    }

    /**
     * Replaces any stored value for the same job, label, row and column, so the cell's earlier
     * entry is dropped and the new one gets a fresh timestamp.
     */
    public static void updateSubTask(Context context, String label, String jobId, String data, String row, String col) {
        Realm realm = getRealmInstance(context);
        RealmSubTasks realmSubTask = realm.where(RealmSubTasks.class).equalTo("jobId", jobId).equalTo("label", label).equalTo("row", row).equalTo("col", col).findFirst();
        if (realmSubTask != null) {
            realm.beginTransaction();
            realmSubTask.deleteFromRealm();
            realm.commitTransaction();
        }
        insertSubTask(context, label, jobId, data, row, col);
    }

    public static void insertSubTask(Context context, String label, String jobId, String data, String row, String col) {
        RealmSubTasks realmCustomFields = new RealmSubTasks();
        realmCustomFields.setJobId(Utils.assign(jobId));
        realmCustomFields.setLabel(label);
        realmCustomFields.setValue(data);
        realmCustomFields.setRow(row);
        realmCustomFields.setCol(col);
        // The timestamp is the local time at insertion and is sent unchanged by getTableData.
        realmCustomFields.setTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        Realm realm = getRealmInstance(context);
        realm.beginTransaction();
        realm.copyToRealm(realmCustomFields);
        realm.commitTransaction();
    }

    /**
     * Second phase of a sync. It fires one request per queued custom-field row at once, all
     * sharing a single ResponseResolver. Each response, success or failure, bumps one counter, and
     * the last one triggers refreshTasksFragment. Only a success deletes its row, so rows whose
     * request failed stay queued for the next sync.
     */
    public static void sendCustomField(final Activity context, final boolean isPositive, final String reason) {
        final Realm realm = getRealmInstance(context);
        final RealmResults<RealmCustomFields> customFields = realm.where(RealmCustomFields.class).findAll();
        if (customFields != null && customFields.size() > 0) {
            // Single-element arrays let the anonymous callbacks change these counts, since
            // captured locals must be effectively final.
            final int[] size = new int[]{customFields.size()};
            final int[] hitsCount = new int[]{0};
            Log.i("Size", "==" + size[0]);
            // Task requests already counted in the first phase, so progress carries on from there.
            // With totalHitCounts 5 and 3 rows this is 2, and the first row response shows (2 + 1)
            // / 5 * 100 = 60.
            final int nonImagesHitCount = totalHitCounts - (size[0]);
            ResponseResolver responseResolver = new ResponseResolver(context) {
                @Override
                public void success(CommonResponse commonResponse) {
                    try {
                        hitsCount[0]++;
                        int factor = nonImagesHitCount + hitsCount[0];
                        dataSyncingDialog.setProgress((int) (((double) factor / totalHitCounts) * 100));
                        if (hitsCount[0] >= size[0]) {
                            refreshTasksFragment(context, isPositive, reason);
                        }
                        // Rows sent with app_id get it back as appId; when that is empty, the
                        // inserted ID from the body is used, and the lookup below tries it against
                        // both insertId and serverInsertId.
                        String insertId = commonResponse.getAppId();
                        if (insertId.isEmpty()) {
                            UniversalPojo pojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                            insertId = pojo.getInsertedID();
                        }
                        realm.beginTransaction();
                        RealmCustomFields fields = realm.where(RealmCustomFields.class).equalTo("insertId", insertId).or().equalTo("serverInsertId", insertId).findFirst();
                        fields.deleteFromRealm();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The commit sits in finally so the transaction opened above is closed
                        // even when no row matches and deleteFromRealm throws. It is skipped
                        // when a failure before beginTransaction left no transaction open.
                        if (realm.isInTransaction()) {
                            realm.commitTransaction();
                        }
                    }

                }

                @Override
                public void failure(APIError error) {
                    // A failure counts toward completion exactly like a success, so one failed
                    // upload still lets the sync finish, with its row kept.
                    hitsCount[0]++;
                    int factor = nonImagesHitCount + hitsCount[0];
                    dataSyncingDialog.setProgress((int) (((double) factor / totalHitCounts) * 100));
                    if (hitsCount[0] >= size[0]) {
                        refreshTasksFragment(context, isPositive, reason);
                    }
                }
            };
            // Each case sends its request and uses continue, so only types not listed fall through
            // to the custom-field image upload after the switch.
            for (RealmCustomFields savedCustomField : customFields) {
                String data = savedCustomField.getData();
                String jobId = savedCustomField.getJobId();
                String label = savedCustomField.getLabel();
                String type = savedCustomField.getType();
                String caption = savedCustomField.getCaption();
                MultipartParams param;
                switch (type) {
                    // An updated signature carries the stored server id as "id" and an empty text
                    // instead of app_id, and goes to updateTaskDetail.
                    case "signature_image_updated":
                        param = new MultipartParams.Builder()
                                .add("access_token", Dependencies.getAccessToken(context))
                                .add("type", type)
                                .add("text", "")
                                .add("job_id", jobId)
                                .add("id", savedCustomField.getServerInsertId())
                                .addFile("image", new File(data))
                                .add("lat", LocationUtils.getLATITUDE(context))
                                .add("lng", LocationUtils.getLONGITUDE(context))
                                .build();
                        RestClient.getApiInterface(context).updateTaskDetail(param.getMap()).enqueue(responseResolver);
                        continue;
                    // A new signature posts like a new image, carrying the caption as extra_fields
                    // and the local insertId as app_id.
                    case "signature_image_added":
                        param = new MultipartParams.Builder()
                                .add("access_token", Dependencies.getAccessToken(context))
                                .add("type", type)
                                .add("job_id", jobId)
                                .add("extra_fields", caption)
                                .addFile("image", new File(data))
                                .add("app_id", savedCustomField.getInsertId())
                                .add("lat", LocationUtils.getLATITUDE(context))
                                .add("lng", LocationUtils.getLONGITUDE(context))
                                .build();
                        RestClient.getApiInterface(context).addTaskDetails(param.getMap()).enqueue(responseResolver);
                        continue;
                    // A deletion uploads no file, so plain CommonParams are enough; the server id
                    // names the image to remove.
                    case "image_deleted":
                        CommonParams commonParams = new CommonParams.Builder()
                                .add("access_token", Dependencies.getAccessToken(context))
                                .add("type", "image_deleted")
                                .add("job_id", jobId)
                                .add("id", savedCustomField.getServerInsertId())
                                .add("lat", LocationUtils.getLATITUDE(context))
                                .add("lng", LocationUtils.getLONGITUDE(context))
                                .build();
                        RestClient.getApiInterface(context).deleteTaskDetail(commonParams.getMap()).enqueue(responseResolver);
                        continue;
                    case "image_added":
                        param = new MultipartParams.Builder()
                                .add("access_token", Dependencies.getAccessToken(context))
                                .add("type", type)
                                .add("job_id", jobId)
                                .add("extra_fields", caption)
                                .addFile("image", new File(data))
                                .add("app_id", savedCustomField.getInsertId())
                                .add("lat", LocationUtils.getLATITUDE(context))
                                .add("lng", LocationUtils.getLONGITUDE(context))
                                .build();
                        RestClient.getApiInterface(context).addTaskDetails(param.getMap()).enqueue(responseResolver);
                        continue;
                    // Here data is sent as a text value and the type itself goes as status,
                    // through the same updateCustomFields endpoint as image fields.
                    case "delete":
                        param = new MultipartParams.Builder()
                                .add("access_token", Dependencies.getAccessToken(context))
                                .add("custom_field_label", label)
                                .add("data", data)
                                .add("job_id", jobId)
                                .add("status", type)
                                .add("app_id", savedCustomField.getInsertId())
                                .add("lat", LocationUtils.getLATITUDE(context))
                                .add("lng", LocationUtils.getLONGITUDE(context))
                                .build();
                        RestClient.getApiInterface(context).updateCustomFields(param.getMap()).enqueue(responseResolver);
                        continue;
                }
                // Any other type is treated as a custom image field: data is a file path uploaded
                // as custom_image along with the caption.
                param = new MultipartParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(context))
                        .add("custom_field_label", label)
                        .add("job_id", jobId)
                        .addFile("custom_image", new File(data))
                        .add("caption", caption)
                        .add("app_id", savedCustomField.getInsertId())
                        .add("lat", LocationUtils.getLATITUDE(context))
                        .add("lng", LocationUtils.getLONGITUDE(context))
                        .build();

                RestClient.getApiInterface(context).updateCustomFields(param.getMap()).enqueue(responseResolver);
            }
        } else {
            // With nothing queued, progress jumps to 100 and the run ends at once.
            dataSyncingDialog.setProgress(100);
            refreshTasksFragment(context, isPositive, reason);
        }
    }

    /**
     * Runs on the UI thread because the dialog is a view. Any earlier dialog is dismissed first so
     * the static field refers to only one. The OK listener does nothing.
     */
    private static void showSyncDialog(final String message, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataSyncingDialog != null) {
                    dataSyncingDialog.dismiss();
                }
                dataSyncingDialog = new DataSyncingDialog.Builder(activity)
                        .message(message)
                        .button(R.string.ok_text)
                        .listener(new DataSyncingDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int purpose, Bundle backpack) {

                            }
                        }).build();
                dataSyncingDialog.show();
            }
        });
    }

    /**
     * Dismissal waits 300 ms so the final progress stays visible briefly. new Handler() binds to
     * the calling thread's looper, so this must be called from a thread that has one.
     */
    private static void dissmisAlertDialog() {
        if (dataSyncingDialog != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dataSyncingDialog.dismiss();
                }
            }, 300);
        }
    }

    /**
     * Entry point of a sync. It resets syncingFail and fixes totalHitCounts before any request,
     * then posts each pending task's payload and, once all of them have answered, moves on to
     * sendCustomField. With no pending task it skips both phases and calls refreshTasksFragment
     * directly, so queued custom-field rows are not sent in that case.
     */
    public static void syncPendingTask(final Activity activity, final boolean isPositive, final String reason) {
        ArrayList<Task> pendingTasks = getPendingTasks(activity);
        syncingFail = false;
        totalHitCounts = getTotalHitCount(activity);
        if (pendingTasks != null && pendingTasks.size() > 0) {
            showSyncDialog("Syncing in progress, please wait for while...", activity);
            final int[] size = new int[]{pendingTasks.size()};
            final int[] hitsCount = new int[]{0};
            for (Task task : pendingTasks) {
                JSONObject pendingData = null;
                try {
                    pendingData = new JSONObject();
                    // The payload for one task gathers its queued statuses, changed custom fields,
                    // offline notes, barcodes and table cells under separate keys.
                    pendingData.put("statuses", getChangedStatusesArray(activity, task.getJob_id()));
                    pendingData.put("custom_field", getUpdatableCustomFields(task));
                    pendingData.put("notes", getNotes(task));
                    pendingData.put("barcode", getBarcodes(task));
                    pendingData.put("tb_custom_field", getTableData(activity, task));
                    Log.i("pendingData", "==" + pendingData);

                    CommonParams commonParams = new CommonParams.Builder()
                            .add("access_token", Dependencies.getAccessToken(activity))
                            .add("fleet_id", Dependencies.getFleetId(activity))
                            .add("job_id", task.getJob_id())
                            .add("data", pendingData)
                            .build();
                    // Each task gets its own resolver, but they all share the size and hitsCount
                    // arrays, so completion is counted across every task.
                    RestClient.getApiInterface(activity).updateOfflineData(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity) {
                        @Override
                        public void success(CommonResponse commonResponse) {
                            try {
                                UniversalPojo universalPojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                                // On success the task and its sub-tasks, pending actions and
                                // stored statuses are deleted, using the job id the server
                                // returns, so isPending no longer sees it. On failure the task
                                // stays pending for the next sync.
                                deleteTaskFromRealm(activity, "" + universalPojo.getJob_id());
                                hitsCount[0]++;
                                // This phase counts only task responses against the full total.
                                // With 2 tasks out of 5 hits, progress reaches 20 and then 40.
                                dataSyncingDialog.setProgress((int) (((double) hitsCount[0] / totalHitCounts) * 100));
                                if (hitsCount[0] >= size[0]) {
                                    sendCustomField(activity, isPositive, reason);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(APIError error) {
                            hitsCount[0]++;
                            dataSyncingDialog.setProgress((int) (((double) hitsCount[0] / totalHitCounts) * 100));
                            if (hitsCount[0] >= size[0]) {
                                sendCustomField(activity, isPositive, reason);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            refreshTasksFragment(activity, isPositive, reason);
        }
    }


    /**
     * Reads every row flagged isPending, parses each stored JSON string into an array, and lets
     * Gson turn the array into Task objects. It returns null both when nothing is pending and when
     * any row fails to parse, so callers must check for null.
     */
    private static ArrayList<Task> getPendingTasks(Activity activity) {
        try {
            Realm realm = getRealmInstance(activity);
            RealmResults<RealmTask> pendingTasks = realm.where(RealmTask.class).equalTo("isPending", true).findAll();
            if (pendingTasks != null && pendingTasks.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (RealmTask task :
                        pendingTasks) {
                    JSONObject jObject = new JSONObject(task.getTask());
                    jsonArray.put(jObject);
                    Log.i("realm task", "==" + task.getTask());
                }
                jsonObject.put("data", jsonArray);
                return new Gson().fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Task>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one object per PendingActions row for the job, in Realm result order. A row that
     * fails to serialise is skipped, and the result is an empty array when none exist.
     */
    public static JSONArray getChangedStatusesArray(Context context, String taskId) {
        JSONArray changedStatusesArray = new JSONArray();
        Realm realm = getRealmInstance(context);
        RealmResults<PendingActions> pendingTasks = realm.where(PendingActions.class).equalTo("jobId", taskId).findAll();
        if (pendingTasks != null && pendingTasks.size() > 0) {
            for (PendingActions status : pendingTasks) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("job_status", status.getIntendedStatus());
                    jsonObject.put("latitude", status.getLatitude());
                    jsonObject.put("longitude", status.getLongitude());
                    jsonObject.put("timestamp", status.getTimeStamp());
                    jsonObject.put("reason", status.getReason());
                    changedStatusesArray.put(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return changedStatusesArray;
    }

    /**
     * A visible field is sent when it is flagged needsSync, or when the task is completed and the
     * field needsUpdate. The value is chosen by Utils.assign from the updated value, fleet data
     * and data.
     */
    public static JSONArray getUpdatableCustomFields(Task task) {
        JSONArray customFieldArray = new JSONArray();
        try {
            if (task.hasCustomFields()) {
                for (CustomField customField : task.getFields().getCustom_field()) {
                    Log.i("need Sync", "" + customField.isNeedsSync());
                    boolean isUpdated = customField.isShow() && (customField.isNeedsSync() || (task.isCompleted() && customField.needsUpdate()));
                    if (isUpdated) {
                        String label = customField.getLabel();
                        String data = Utils.assign(customField.getUpdatedValue(), "", Utils.assign(customField.getFleet_data(), customField.getData()));
                        JSONObject customFieldObject = new JSONObject();
                        customFieldObject.put("custom_field_label", label);
                        customFieldObject.put("data", data);
                        customFieldObject.put("timestamp", customField.getUpdatedTimestamp());
                        // Writes the sent value back into the caller's in-memory Task, so the same
                        // object now holds it as fleet data.
                        customField.setFleet_data(data);
                        customFieldArray.put(customFieldObject);
                    }
                }
                Log.i("customFieldArray", "" + customFieldArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customFieldArray;
    }

    /**
     * Final step of every sync path. The dialog is always dismissed. Home and profile screens
     * record whether any task is still pending; a "logout" reason logs out only when nothing is
     * pending, and any other reason sends the in-process "refresh_data" broadcast. The taxi and
     * task-details screens receive the pending flag directly, with a null reason turned into ""
     * for task details. Other activities get only the dismissal.
     */
    public static void refreshTasksFragment(Activity activity, boolean isPositive, String reason) {
        dissmisAlertDialog();
        if (activity instanceof HomeActivity || activity instanceof ProfileActivity) {
            syncingFail = isPending(activity);
            if ("logout".equalsIgnoreCase(reason)) {
                if (!syncingFail)
                    performLogoutAction(activity);
            } else {
                Intent intent = new Intent("refresh_data");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        } else if (activity instanceof TaxiNewActivity) {
            TaxiNewActivity taxiActivity = (TaxiNewActivity) activity;
            taxiActivity.changeTaskStatus(isPositive, reason, isPending(activity));
        } else if (activity instanceof TaskDetailsActivity) {
            TaskDetailsActivity homeActivity = (TaskDetailsActivity) activity;
            homeActivity.changeTaskStatus(isPositive, reason == null ? "" : reason, isPending(activity));
        }

    }

    /**
     * Calls the server logout and invalidates the local session only on success; a failure is
     * ignored and the session stays.
     */
    public static void performLogoutAction(final Activity activity) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .build();
        RestClient.getApiInterface(activity).fleetLogout(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                AppManager.getInstance().invalidateSession(activity, false);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Checks only RealmTask rows, so queued custom-field rows do not count as pending here.
     */
    public static boolean isPending(Context context) {
        Realm realm = getRealmInstance(context);
        RealmTask pendingTask = realm.where(RealmTask.class).equalTo("isPending", true).findFirst();
        Log.i("Pending", "==" + pendingTask);
        return pendingTask != null;
    }

    /**
     * Removes a task and the sub-tasks, pending actions and stored statuses keyed to it in one
     * transaction. Custom-field rows are not touched here, since sendCustomField deletes them
     * itself. If no task row matches, the null dereference is caught, the deletes after it are
     * skipped, and finally still closes the transaction.
     */
    public static void deleteTaskFromRealm(Context context, String taskId) {
        Realm realm = getRealmInstance(context);
        try {
            realm.beginTransaction();
            RealmTask pendingTask = realm.where(RealmTask.class).equalTo("taskId", taskId).findFirst();
            pendingTask.deleteFromRealm();
            realm.where(RealmSubTasks.class).equalTo("jobId", taskId).findAll().deleteAllFromRealm();
            realm.where(PendingActions.class).equalTo("jobId", taskId).findAll().deleteAllFromRealm();
            realm.where(RealmTaskStatuses.class).equalTo("taskId", taskId).findAll().deleteAllFromRealm();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.commitTransaction();
        }
    }


    /**
     * @param task The task from which the notes on the task has to be fetched from.
     *             <p>
     *             Get the notes array. The array consists of those text notes only that were added, updated or deleted offline.
     */
    public static JSONArray getNotes(Task task) {
        // Only history entries whose id contains "offline" were made locally and still need
        // sending.
        JSONArray notesArray = new JSONArray();
        try {
            if (task.hasNotes()) {
                ArrayList<TaskHistory> taskHistoryList = task.getTask_history();
                for (int position = 0; position < taskHistoryList.size(); position++) {
                    TaskHistory history = taskHistoryList.get(position);
                    if ((history.getType().equals("text_added") || history.getType().equals("text_updated") || history.getType().equals("text_deleted")) && history.getId().contains("offline")) {
                        // A new note sends a null id so the server creates one; an update or
                        // deletion strips "offline" from the id, so "offline42" becomes "42".
                        String s = history.getType().equals("text_added") ? null : history.getId().replaceAll("offline", "");
                        JSONObject notesObject = new JSONObject();
                        notesObject.put("latitude", history.getLatitude());
                        notesObject.put("longitude", history.getLongitude());
                        // The creation time is passed through DateUtils.convertToLocal before it
                        // is sent.
                        notesObject.put("timestamp", DateUtils.getInstance().convertToLocal(history.getCreation_datetime()));
                        notesObject.put("data", history.getDescription());
                        notesObject.put("type", history.getType());
                        notesObject.put("id", s);
                        notesArray.put(notesObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notesArray;
    }


    /**
     * @param task The task from which the barcodes on the task has to be fetched from.
     *             <p>
     *             Get the Barcodes array. The array consists of those barcodes only that were added, updated or deleted offline.
     */
    public static JSONArray getBarcodes(Task task) {
        // Barcodes live in the same task history as notes, so the same hasNotes check gates this
        // method.
        JSONArray notesArray = new JSONArray();
        try {
            if (task.hasNotes()) {
                ArrayList<TaskHistory> taskHistoryList = task.getTask_history();
                for (int position = 0; position < taskHistoryList.size(); position++) {
                    TaskHistory history = taskHistoryList.get(position);
                    if ((history.getType().equals("barcode_added") || history.getType().equals("barcode_updated") || history.getType().equals("barcode_deleted")) && history.getId().contains("offline")) {
                        // As with notes, an added barcode sends a null id and any other change
                        // sends the id with "offline" removed.
                        String s = history.getType().equals("barcode_added") ? null : history.getId().replaceAll("offline", "");
                        JSONObject notesObject = new JSONObject();
                        notesObject.put("latitude", history.getLatitude());
                        notesObject.put("longitude", history.getLongitude());
                        notesObject.put("timestamp", DateUtils.getInstance().convertToLocal(history.getCreation_datetime()));
                        notesObject.put("data", history.getDescription());
                        notesObject.put("type", history.getType());
                        notesObject.put("id", s);
                        notesArray.put(notesObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notesArray;
    }

    /**
     * For each visible custom field whose data type is "Table", sends every stored sub-task cell
     * for this job and label. A cell with an empty column also gets flag 1. The Realm instance is
     * fetched again for each table field.
     */
    public static JSONArray getTableData(Context context, Task task) {
        JSONArray subTasksArray = new JSONArray();
        try {
            if (task.hasCustomFields()) {
                for (CustomField customField : task.getFields().getCustom_field()) {
                    if (customField.isShow() && customField.getData_type().equalsIgnoreCase("Table")) {
                        Realm realm = getRealmInstance(context);
                        RealmResults<RealmSubTasks> subTasks = realm.where(RealmSubTasks.class).equalTo("jobId", task.getJob_id()).equalTo("label", customField.getLabel()).findAll();
                        if (subTasks != null) {
                            for (RealmSubTasks subTask : subTasks) {
                                JSONObject subTaskObject = new JSONObject();
                                subTaskObject.put("row", subTask.getRow());
                                subTaskObject.put("col", subTask.getCol());
                                subTaskObject.put("custom_field_label", subTask.getLabel());
                                subTaskObject.put("data", subTask.getValue());
                                subTaskObject.put("timestamp", subTask.getTimestamp());
                                if (subTask.getCol().equalsIgnoreCase("")) {
                                    subTaskObject.put("flag", 1);
                                }
                                subTasksArray.put(subTaskObject);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subTasksArray;
    }

    /**
     * @param jobId          The task id.
     * @param intendedStatus The intended status of task.
     * @param reason         The reason stored with the status change.
     */
    public static void insertPendingAction(Context context, String jobId, String updatableCustomFields, int intendedStatus, String reason) {
        PendingActions pendingActions = new PendingActions();
        pendingActions.setJobId(Utils.assign(jobId));
        pendingActions.setIntendedStatus(intendedStatus);
        pendingActions.setReason(reason);
        pendingActions.setUpdatableCustomFields(updatableCustomFields);
        pendingActions.setTimeStamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss") + "");
        pendingActions.setLatitude(Double.toString(LocationUtils.LATITUDE));
        pendingActions.setLongitude(Double.toString(LocationUtils.LONGITUDE));
        Realm realm = getRealmInstance(context);
        realm.beginTransaction();
        realm.copyToRealm(pendingActions);
        realm.commitTransaction();
    }

    /**
     * Runs only when caching is enabled and date equals today's date part, the first
     * space-separated token of getTodaysDate. It first deletes every stored task row, pending ones
     * included, then stores each given task as not pending, one transaction per task.
     */
    public static void saveTaskInDb(Context activity, ArrayList<Task> timeSortedTasksList, String date) {
        if (AppManager.getInstance().isCachingEnable(activity) && date.equalsIgnoreCase(DateUtils.getInstance().getTodaysDate().split(" ")[0])) {
            Realm realm = getRealmInstance(activity);
            try {
                realm.beginTransaction();
                realm.where(RealmTask.class).findAll().deleteAllFromRealm();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Committing in finally closes the transaction even when the bulk delete throws.
                realm.commitTransaction();
            }
            if (timeSortedTasksList != null) {
                for (Task task :
                        timeSortedTasksList) {
                    RealmTask realmTask = new RealmTask();
                    realmTask.setTask(task.toString());
                    realmTask.setTaskId(task.getJob_id());
                    realmTask.setDate(date);
                    realm.beginTransaction();
                    realm.copyToRealm(realmTask);
                    realm.commitTransaction();
                }
            }
        }
    }


    /**
     * Wipes tasks, sub-tasks, pending actions and task statuses in one transaction;
     * RealmCustomFields rows are left in place.
     */
    public static void clearOfflineData(Context context) {
        Realm realm = getRealmInstance(context);
        try {
            realm.beginTransaction();
            realm.where(RealmTask.class).findAll().deleteAllFromRealm();
            realm.where(RealmSubTasks.class).findAll().deleteAllFromRealm();
            realm.where(PendingActions.class).findAll().deleteAllFromRealm();
            realm.where(RealmTaskStatuses.class).findAll().deleteAllFromRealm();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.commitTransaction();
        }
    }

    /**
     * Total number of requests a full sync will make: one per queued custom-field row plus one per
     * pending task. getPendingTasks returns null when none are pending, which counts as 0.
     */
    public static int getTotalHitCount(Activity context) {
        Realm realm = getRealmInstance(context);
        RealmResults<RealmCustomFields> customFields = realm.where(RealmCustomFields.class).findAll();
        return (customFields != null ? customFields.size() : 0) + (getPendingTasks(context) != null ? getPendingTasks(context).size() : 0);
    }
}
