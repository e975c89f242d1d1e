/*
 * Shows fleet history in a RecyclerView in one of two modes, chosen by the "category_position"
 * argument. Position 3 parses a single day's tasks from JSON arguments at once. Other positions
 * show a shimmer placeholder until an Otto bus event with a matching position supplies either day
 * entries or a task list. A date click fetches that day's tasks over REST, flattens them and hands
 * them back to the host activity as JSON. A task click opens HistoryDetailActivity, first
 * downloading text from a URL on a background AsyncTask when the item supplies one.
 */
package com.obvalin.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.obvalin.R;
import com.obvalin.activities.FleetHistoryActivity;
import com.obvalin.activities.HistoryDetailActivity;
import com.obvalin.adapter.FleetHistoryAdapter;
import com.obvalin.adapter.HistoryAsListAdapter;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.databinding.FragmentFleetHistoryBinding;
import com.obvalin.dialog.ProgressDialog;
import com.obvalin.model.FullDayTaskData;
import com.obvalin.model.Task;
import com.obvalin.model.UpdateHistoryData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the listener for both adapters it builds, so date rows and task rows call back into this
 * fragment.
 */
public class FleetHistoryFragment extends AbstractObvalinFragment implements FleetHistoryAdapter.OnDateClickListener, HistoryAsListAdapter.OnItemClickListener {

    private static final String TAG = FleetHistoryFragment.class.getSimpleName();
    private FragmentFleetHistoryBinding fragmentBinding;
    private HistoryAsListAdapter tasksAdapter;
    private FleetHistoryAdapter historyAdapter;
    private Bus mBus;
    private Gson gson;
    /**
     * Replaced with a fresh list on every load rather than appended to, so results from earlier
     * loads never mix.
     */
    private ArrayList<Task> timeSortedTasksList = new ArrayList<>();
    /**
     * One shared Type is used both to parse and to serialize task lists, so the JSON passed
     * between fragments keeps the same shape.
     */
    private Type listType = new TypeToken<List<Task>>() {
    }.getType();
    /**
     * Defaults to an empty JSON array, so parsing it when no "data" argument was given yields an
     * empty list rather than null.
     */
    private String timeSortedTasks = "[]";
    public FullDayTaskData fullDayTaskData;
    /**
     * Stays -1 when the argument is absent, and updateData then ignores any event whose position
     * is not -1.
     */
    private int position = -1;
    /**
     * May stay null. Gson returns null for a null string, so fullDayTaskData is null in that case.
     */
    private String fullHistoryData;
    /**
     * Kept in fields because MyTask reads them later in onPostExecute. A second click before the
     * download finishes overwrites them.
     */
    private Bundle extras;
    private ActivityOptionsCompat options;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("category_position")) {
                position = getArguments().getInt("category_position");
            }
            if (getArguments().containsKey("data")) {
                timeSortedTasks = getArguments().getString("data", "[]");
            }
            if (getArguments().containsKey("fullData")) {
                fullHistoryData = getArguments().getString("fullData");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.fragmentBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_fleet_history, container, false);
        View view = this.fragmentBinding.getRoot();

        // Must be created before initSingleDayView below, which parses with it.
        gson = new Gson();
        // The placeholder loops without pause until initSingleDayView or updateData stops it and
        // hides it.
        fragmentBinding.shimmerViewContainer.setAutoStart(true);
        fragmentBinding.shimmerViewContainer.setDuration(1000);
        fragmentBinding.shimmerViewContainer.setRepeatCount(ValueAnimator.INFINITE);
        fragmentBinding.shimmerViewContainer.setRepeatDelay(0);
        fragmentBinding.shimmerViewContainer.setRepeatMode(ValueAnimator.RESTART);
        fragmentBinding.shimmerViewContainer.setBaseAlpha(0.1f);
        fragmentBinding.shimmerViewContainer.startShimmerAnimation();

        // Position 3 shows the tasks of a single day passed in the arguments
        if (position == 3) {
            initSingleDayView();
        }
        // Obtained after the view is built and before onStart, which registers with it. The null
        // checks there cover a host that returns no bus.
        mBus = ((FleetHistoryActivity) getActivity()).getBus();
        fragmentBinding.rlCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so bus events reach this fragment only
        // while it is started.
        if (mBus != null) {
            mBus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBus != null) {
            mBus.unregister(this);
        }
    }


    private void initSingleDayView() {
        fragmentBinding.rlTitleBar.setVisibility(View.VISIBLE);
        fragmentBinding.shimmerViewContainer.stopShimmerAnimation();
        fragmentBinding.shimmerViewContainer.setVisibility(View.GONE);
        // With the default "[]" this yields an empty list, and the adapter then shows no rows.
        timeSortedTasksList = gson.fromJson(timeSortedTasks, listType);
        fullDayTaskData = gson.fromJson(fullHistoryData, FullDayTaskData.class);
        tasksAdapter = new HistoryAsListAdapter(getActivity(), timeSortedTasksList, this, fullDayTaskData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fragmentBinding.rvFleetHistory.setLayoutManager(layoutManager);
        fragmentBinding.rvFleetHistory.setAdapter(tasksAdapter);
        // Pull-to-refresh is turned off because no refresh handler is attached in this fragment.
        fragmentBinding.swipeRefreshLayout.setEnabled(false);
        YoYo.with(Techniques.BounceInUp).duration(1000).playOn(fragmentBinding.rvFleetHistory);

    }


    @Override
    public void onClickItem(String date) {
        // A null date falls back to today's date, keeping only the text before the first space. A
        // value of the form "D T" therefore sends just "D".
        String todaysDate = (date != null) ? date : DateUtils.getInstance().getTodaysDate().split(" ")[0];
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(getActivity()))
                .add("date", todaysDate)
                .add("show_history", 1)
                .add("version", "v2")
                .build();
        RestClient.getApiInterface(getActivity()).viewTaskForDate(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(getActivity(), true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        try {
                            // Converts the raw response into the day model. Any failure here or
                            // below lands in the catch block.
                            fullDayTaskData = (FullDayTaskData) commonResponse.toResponseModel(FullDayTaskData.class);

                            timeSortedTasksList = new ArrayList<>();

                            // Flattens every routed group, so groups [[a,b],[c]] add a, b and c,
                            // each marked as a standalone task.
                            for (List<Task> orderTasks : fullDayTaskData.getRouted_tasks()) {
                                for (Task task : orderTasks) {
                                    task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                                    timeSortedTasksList.add(task);
                                }
                            }

                            // Only the first task of each group is listed, as in FetchSingleDeliveryData
                            for (List<Task> dataPerAgent : fullDayTaskData.getData()) {
                                // Empty groups are skipped so get(0) cannot throw. Groups
                                // [[x,y],[],[z]] add only x and z.
                                if (!dataPerAgent.isEmpty()) {
                                    Task task = dataPerAgent.get(0);
                                    task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                                    timeSortedTasksList.add(task);
                                }
                            }

                            Gson gson = new Gson();
                            // Both values are passed to the host activity as JSON strings,
                            // serialized with the same listType used for parsing.
                            String timeSortedTask = gson.toJson(timeSortedTasksList, listType);
                            String fullDayTaskDataStr = gson.toJson(fullDayTaskData, FullDayTaskData.class);
                            ((FleetHistoryActivity) getActivity()).loadFragment(timeSortedTask, fullDayTaskDataStr);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.snackBar(getActivity(), "Failed to parse response", getActivity().getWindow().getDecorView().findViewById(android.R.id.content), 0);
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    @Override
    public void onClick(String url, Bundle extras, ActivityOptionsCompat options) {
        // An empty or null URL opens the detail screen directly. Otherwise the URL's content is
        // downloaded first and attached as an extra.
        if (TextUtils.isEmpty(url)) {
            Intent intent = new Intent(getActivity(), HistoryDetailActivity.class);
            intent.putExtras(extras);
            // Request code 507 is the same one used after a download, so both paths return results
            // under one code.
            startActivityForResult(intent, 507, options.toBundle());
        } else {
            this.extras = extras;
            this.options = options;
            new MyTask().execute(url);
        }
    }

    @Subscribe
    public void updateData(UpdateHistoryData historyData) {
        // Every branch requires the event's position to equal this fragment's, so fragments
        // sharing the bus each handle only their own events. Day entries take precedence over a
        // task JSON string.
        if (historyData.position == position && historyData.historyDatas != null && historyData.hasData) {
            fragmentBinding.shimmerViewContainer.stopShimmerAnimation();
            fragmentBinding.shimmerViewContainer.setVisibility(View.GONE);
            historyAdapter = new FleetHistoryAdapter(getActivity(), historyData.historyDatas, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            fragmentBinding.rvFleetHistory.setLayoutManager(layoutManager);
            fragmentBinding.rvFleetHistory.setAdapter(historyAdapter);
            fragmentBinding.swipeRefreshLayout.setEnabled(false);
            fragmentBinding.dataLayout.setVisibility(View.VISIBLE);
        } else if (historyData.position == position && !TextUtils.isEmpty(historyData.data) && historyData.hasData) {
            fragmentBinding.shimmerViewContainer.stopShimmerAnimation();
            fragmentBinding.shimmerViewContainer.setVisibility(View.GONE);
            // The event's JSON is parsed with the same listType used when it was serialized in
            // onClickItem.
            timeSortedTasksList = new Gson().fromJson(historyData.data, listType);
            tasksAdapter = new HistoryAsListAdapter(getActivity(), timeSortedTasksList, this, historyData.fullDayTaskData);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            fragmentBinding.rvFleetHistory.setLayoutManager(layoutManager);
            fragmentBinding.rvFleetHistory.setAdapter(tasksAdapter);
            fragmentBinding.swipeRefreshLayout.setEnabled(false);
            fragmentBinding.noOrderLayout.setVisibility(View.GONE);
            fragmentBinding.dataLayout.setVisibility(View.VISIBLE);
        } else if (historyData.position == position) {
            if (historyData.hasData && historyData.historyDatas != null) {
                fragmentBinding.noOrderLayout.setVisibility(View.GONE);
                fragmentBinding.dataLayout.setVisibility(View.VISIBLE);
            } else {
                fragmentBinding.noOrderLayout.setVisibility(View.VISIBLE);
                fragmentBinding.dataLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs the URL download off the UI thread. onPreExecute shows the progress dialog, and
     * onPostExecute dismisses it on the UI thread before starting the detail activity.
     */
    class MyTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            try {
                return getJSONObjectFromURL(url);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An IO or JSON exception leaves an empty string, so the detail screen still opens,
            // with "" as the downloaded data.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            com.obvalin.utility.Log.d(TAG,"Result = "+result);
            ProgressDialog.dismiss();
            // The downloaded text travels to the detail screen inside the same extras bundle the
            // adapter passed in.
            extras.putString("attitional_data",result);
            Intent intent = new Intent(getActivity(), HistoryDetailActivity.class);
            intent.putExtras(extras);
            startActivityForResult(intent, 507, options.toBundle());
        }

        @Override
        protected void onPreExecute() {
            ProgressDialog.show(getActivity());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * Issues a plain GET with a 15 s connect timeout and a 10 s read timeout and returns the raw
     * body text without parsing it. An error status makes getInputStream throw, and the
     * IOException reaches the caller.
     */
    public String getJSONObjectFromURL(String urlString) throws IOException, JSONException {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setReadTimeout(10000 /* milliseconds */);
        urlConnection.setConnectTimeout(15000 /* milliseconds */);
        urlConnection.setDoOutput(false);
        BufferedReader br = null;
        try {
            urlConnection.connect();

            br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String strTemp = "";
            StringBuilder content = new StringBuilder();
            while ((strTemp = br.readLine()) != null) {
                // A newline follows every line read, so a body "a\nb" comes back as "a\nb\n".
                content.append(strTemp + "\n");
            }
            String jsonString = content.toString();
            System.out.println("JSON: " + jsonString);
            return jsonString;
        } finally {
            // The reader is closed and the connection released even when connecting or reading
            // throws. The null check covers a failure before the reader exists.
            if (br != null) {
                br.close();
            }
            urlConnection.disconnect();
        }
    }
}
