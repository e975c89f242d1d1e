/*
 * Fetches earnings data for the logged-in fleet and reports each result to the OnUpdateAmount
 * listener given at construction. The last completed task comes through the Retrofit client with
 * the stored access token and is turned back into JSON. Total earnings and extra data are plain
 * GET requests run in AsyncTasks through getJSONObjectFromURL. Callers start one of the three
 * public fetch methods and later get the matching callback, which the AsyncTask results deliver on
 * the UI thread.
 */
package com.obvalin.appdata;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obvalin.dialog.ProgressDialog;
import com.obvalin.model.FullDayTaskData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TotalEarnings {

    private static final String TAG = TotalEarnings.class.getSimpleName();
    private Activity activity;
    private OnUpdateAmount updateAmount;
    private Bundle bundle;

    public TotalEarnings(Activity activity, OnUpdateAmount updateAmount) {
        this.activity = activity;
        this.updateAmount = updateAmount;
    }

    public void getLastCompletedTask() {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .build();
        RestClient.getApiInterface(activity).getLastTask(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Only an ACTION_COMPLETE status counts as success; any other status, like a
                // transport failure, goes to lastTaskFailed.
                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.ACTION_COMPLETE) {
                    FullDayTaskData saveData = (FullDayTaskData) commonResponse.toResponseModel(FullDayTaskData.class);
                    // The parsed model is serialized back to a JSON string because the listener
                    // takes text, not the model.
                    String jsonData = new Gson().toJson(saveData, FullDayTaskData.class);
                    updateAmount.lastTask(jsonData);
                } else {
                    updateAmount.lastTaskFailed();
                }
            }

            @Override
            public void failure(APIError error) {
                updateAmount.lastTaskFailed();
            }
        });
    }

    public void getTotalEarning() {
        // The earnings URL is built from the stored fleet id, and the request runs in MyTask so no
        // network I/O happens on the caller's thread.
        String link = Config.getExternalLink(Dependencies.getFleetId(activity));
        new MyTask().execute(link);
    }

    public void getExternalData(String url, Bundle bundle) {
        // The bundle is kept in a field and captured by each task when it is created, so every
        // result carries the bundle of its own call.
        this.bundle = bundle;
        new getExternalAdditionalData().execute(url);
    }

    /**
     * Performs a blocking GET and returns the whole body with a newline after every line; for
     * example, a body of lines "a" and "b" becomes "a\nb\n". Errors propagate to the caller, and
     * the reader and connection are closed in finally either way.
     */
    public String getJSONObjectFromURL(String urlString) throws Exception {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        BufferedReader br = null;
        try {
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line = new String();
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line + "\n");
            }
            String result = builder.toString();
            System.out.println("JSON: " + result);
            return result;
        } finally {
            if (br != null) {
                br.close();
            }
            urlConnection.disconnect();
        }
    }

    class MyTask extends AsyncTask<String, Integer, String> {

        // Runs in UI before background thread is called
        @Override
        protected void onPreExecute() {

        }

        // This is ran in a background thread
        @Override
        protected String doInBackground(String... params) {
            // Failures are only printed and leave the result empty, which onPostExecute treats as
            // failure.
            String link = params[0];
            String data = "";
            try {
                data = getJSONObjectFromURL(link);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return data;
        }

        // This runs in UI when background thread finishes
        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "Result = " + result);
            // An empty string, whether from an exception or an empty body, becomes
            // totalEarningFailed.
            if (!TextUtils.isEmpty(result)) {
                updateAmount.totalEarnings(result);
            } else {
                updateAmount.totalEarningFailed();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Success and failure pairs cover total earnings and the last task. The single additionalData
     * callback receives the body even when it is empty.
     */
    public interface OnUpdateAmount {
        void totalEarnings(String amount);

        void totalEarningFailed();

        void lastTask(String jsonData);

        void lastTaskFailed();

        void additionalData(String json, Bundle bundle);
    }

    class getExternalAdditionalData extends AsyncTask<String, Integer, String> {

        private final Bundle taskBundle = bundle;

        // Runs in UI before background thread is called
        @Override
        protected void onPreExecute() {
            // The dialog shown here is dismissed in onPostExecute, which AsyncTask runs after
            // doInBackground even when the request failed.
            ProgressDialog.show(activity);
        }

        // This is ran in a background thread
        @Override
        protected String doInBackground(String... params) {
            String link = params[0];
            String data = "";
            try {
                data = getJSONObjectFromURL(link);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return data;
        }

        // This runs in UI when background thread finishes
        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "Result = " + result);
            ProgressDialog.dismiss();
            // There is no empty check here, so a failed request reaches additionalData as an empty
            // string together with the caller's bundle.
            updateAmount.additionalData(result, taskBundle);
        }
    }

}
