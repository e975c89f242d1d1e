/*
 * Requests the tasks for one date from the API and hands them to a callback as a JSON list, tagged
 * with the caller's position. onClickItem builds the request parameters and enqueues the call. The
 * success handler parses the response into fullDayTaskData, flattens it into timeSortedTasksList
 * and passes both on through sucess; a parse error or API failure goes to failure instead. Results
 * arrive asynchronously, so the fields are only current after a callback has run.
 */
package com.obvalin.utility;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.FullDayTaskData;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FetchSingleDeliveryData {
    private Activity activity;
    private SingleDayCallBack callBack;
    @SuppressWarnings("unused")
    private static final String TAG = FetchSingleDeliveryData.class.getSimpleName();
    /**
     * Holds the most recently parsed response and is replaced on every successful call.
     */
    public FullDayTaskData fullDayTaskData;
    private ArrayList<Task> timeSortedTasksList = new ArrayList<>();
    /**
     * The TypeToken keeps the generic List<Task> type so Gson serializes each element as a Task.
     */
    private Type listType = new TypeToken<List<Task>>() {
    }.getType();

    public FetchSingleDeliveryData(Activity activity, SingleDayCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    /**
     * Get data for all task perform after click on particular date
     *
     * @param date date
     */
    public void onClickItem(final int position, String date, boolean showProgress) {
        // When no date is passed, today's date is used, keeping only the text before the first
        // space: a value of the form "<day> <time>" yields "<day>".
        String date1 = (date != null ? date : DateUtils.getInstance().getTodaysDate().split(" ")[0]);
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("date", date1)
                .add("show_history", 1)
                .add("version", "v2")
                .build();
        RestClient.getMyApiService(activity).viewTaskForDate(commonParams.getMap()).enqueue(
                new ResponseResolver<CommonResponse>(activity, showProgress, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        try {
                            fullDayTaskData = (FullDayTaskData) commonResponse.toResponseModel(FullDayTaskData.class);
                            // The list is rebuilt for each response so repeated calls do not pile
                            // up tasks from earlier dates.
                            timeSortedTasksList = new ArrayList<>();
                            // Every routed task is added in its received order, each marked as a
                            // standalone task.
                            for (List<Task> routedTasks : fullDayTaskData.getRouted_tasks()) {
                                for (Task task : routedTasks) {
                                    task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                                    timeSortedTasksList.add(task);
                                }
                            }
                            // Only the first task of each group is listed
                            for (List<Task> tasks : fullDayTaskData.getData()) {
                                // i is fixed at 0, so the if only guards against empty groups; an
                                // empty group adds nothing.
                                int i = 0;
                                if (i < tasks.size()) {
                                    Task task = tasks.get(i);
                                    task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                                    timeSortedTasksList.add(tasks.get(i));
                                }
                            }

                            // The caller receives the flattened list as a JSON string alongside
                            // the full parsed response.
                            String sortedDateTimeList = new Gson().toJson(timeSortedTasksList, listType);
                            callBack.sucess(position, sortedDateTimeList, fullDayTaskData);

                        } catch (Exception e) {
                            // Any exception while parsing or flattening, for example a missing
                            // task group, becomes a failure with a fixed message.
                            e.printStackTrace();
                            callBack.failure(position, "Failed to parse response");
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        // API errors pass an empty message, so callers cannot tell them apart by
                        // their text.
                        callBack.failure(position, "");
                    }
                });
    }


    /**
     * Both callbacks return the position given to onClickItem so the caller can match the result
     * to the item that was clicked.
     */
    public interface SingleDayCallBack {
        void sucess(int pos, String sortedDateTimeList, FullDayTaskData fullDayTaskData);

        void failure(int pos, String errMessage);
    }
}
