/*
 * Shows the summary of a just-completed task and, when allowed, lets the driver rate the customer
 * before leaving. onCreate reads the Task and an optional JobEarningsReport from the launching
 * intent. If no report came with the intent and the fleet has earnings enabled, fetchJobReport
 * loads one; either path ends in checkMoneyDetails, which reveals the earning and pricing links
 * only when the report carries formula fields. Continue either uploads the rating, which
 * broadcasts "refresh_data" and exits on success, or broadcasts and exits at once. The two detail
 * links open EarningDetailsActivity with the same report but a different title and request code.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.JobEarningsReport;
import com.obvalin.model.Task;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class TaskEarningDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * View ids are kept as fields so onClick can switch over them by name.
     */
    private final int iBack = R.id.rlBack;
    private final int iContinue = R.id.btnContinue;
    private final int iShowEarningDetails = R.id.tvShowEarningDetails;
    private final int iShowPricingDetails = R.id.tvShowPricingDetails;
    private RatingBar rbUserRating;
    private TextView tvTotalDistance, tvTotalDuration, tvTaskId, tvRateCustomer;
    private TextView tvShowEarningDetails, tvShowPricingDetails;
    private Task task;
    private Button btnContinue;
    private WeekTask weekTask;
    /**
     * Guards Continue against a second upload while one is in flight; onClick sets it and both
     * upload callbacks clear it.
     */
    private Boolean isRefreshing = false;
    /**
     * Either passed in the intent or filled by fetchJobReport; it stays null if the fetch fails or
     * earnings are disabled, which leaves both detail links hidden.
     */
    private JobEarningsReport jobEarningsReport;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        task = getIntent().getExtras().getParcelable(Task.class.getName());
        jobEarningsReport = getIntent().getExtras().getParcelable(JobEarningsReport.class.getName());
        setContentView(R.layout.activity_task_earnigs_details);
        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.fabTick);
        floatingActionButton.show();

        btnContinue = (Button) findViewById(R.id.btnContinue);

        rbUserRating = (RatingBar) findViewById(R.id.rbUserRating);
        tvTotalDistance = (TextView) findViewById(R.id.tvTotalDistance);
        tvTotalDuration = (TextView) findViewById(R.id.tvTotalDuration);
        tvShowEarningDetails = (TextView) findViewById(R.id.tvShowEarningDetails);
        tvShowPricingDetails = (TextView) findViewById(R.id.tvShowPricingDetails);
        tvRateCustomer = (TextView) findViewById(R.id.tvRateCustomer);
        tvTaskId = (TextView) findViewById(R.id.tvTaskId);

        // A report supplied by the caller is shown directly. Without one, a fetch is tried only
        // when earnings are enabled for the fleet; otherwise checkMoneyDetails runs against a null
        // report and changes nothing.
        if (jobEarningsReport != null) {
            tvTotalDistance.setText(jobEarningsReport.getTotal_distance());
            tvTotalDuration.setText(jobEarningsReport.getTotal_duration());
            checkMoneyDetails();
        } else if (AppManager.getInstance().getFleetInfo().isEarningsEnable()) {
            fetchJobReport();
        } else {
            checkMoneyDetails();
        }


        Utils.setOnClickListener(this, findViewById(R.id.rlBack), btnContinue, tvShowEarningDetails, tvShowPricingDetails);
        if (task != null) {
            tvTaskId.setText(getString(R.string.you_have_completed_task) + " " + task.getJob_id());
        }

        // The rating bar starts from the customer's stored rating and is shown only when rating is
        // enabled for the task.
        if (task != null && task.isRatingAndCommentEnable()) {
            rbUserRating.setVisibility(View.VISIBLE);

            rbUserRating.setRating(task.getCustomer_rating());
            tvRateCustomer.setVisibility(View.VISIBLE);
        }
       // The "change_rating" extra decides whether the rating can be edited: when it is false or
       // absent, the bar becomes read-only and the prompt is hidden, even if rating is enabled.
       if (!(getIntent().getExtras().getBoolean("change_rating"))) {
            rbUserRating.setIsIndicator(true);
            tvRateCustomer.setVisibility(View.GONE);
        } else {
            rbUserRating.setIsIndicator(false);
        }
    }

    /**
     * Only ever makes the links visible and never hides them, so calling it again after a fetch
     * can only add links.
     */
    private void checkMoneyDetails() {
        if (jobEarningsReport != null) {
            if (jobEarningsReport.hasFormulaFields())
                tvShowEarningDetails.setVisibility(View.VISIBLE);

            if (jobEarningsReport.hasCustomerFormulaFields())
                tvShowPricingDetails.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void performBackAction() {
        Transition.exit(this);
    }

    /**
     * Locks the bar while the request runs so the submitted value cannot change, and always sends
     * an empty comment. Failure unlocks the bar and clears isRefreshing so Continue can retry;
     * success broadcasts "refresh_data" and leaves the screen.
     */
    public void uploadUserRating() {
        rbUserRating.setIsIndicator(true);
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(TaskEarningDetailsActivity.this))
                .add("rating", rbUserRating.getRating())
                .add("comment", "")
                .add("job_id", task.getJob_id()).build();
        RestClient.getApiInterface(this).uploadUserRating(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {


            @Override
            public void success(CommonResponse commonResponse) {
                Log.e("user rating", "success: ");
                Intent intent = new Intent("refresh_data");
                LocalBroadcastManager.getInstance(TaskEarningDetailsActivity.this).sendBroadcast(intent);
                performBackAction();


                isRefreshing = false;
            }

            @Override
            public void failure(APIError error) {
                Utils.snackBar(TaskEarningDetailsActivity.this, error.getMessage(), 0);
                isRefreshing = false;
                rbUserRating.setIsIndicator(false);
            }

        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iBack:
                performBackAction();
                break;
            case iContinue:
                // Uploading happens only when the task allows rating and the screen was opened
                // with "change_rating" true. Every other case just broadcasts "refresh_data" and
                // exits without sending anything.
                if (task != null && task.isRatingAndCommentEnable() && getIntent().getExtras().getBoolean("change_rating")) {
                    if (!isRefreshing) {
                        isRefreshing = true;
                        uploadUserRating();
                    } else {
                        Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), btnContinue, 0);
                    }
                } else {
                    Intent intent = new Intent("refresh_data");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    performBackAction();
                }
                break;

            case iShowEarningDetails:
                openEarningDetails();
                break;

            case iShowPricingDetails:
                openPricingDetails();
                break;


        }
    }

    /**
     * Differs from openEarningDetails only in its title string and request code (536 here, 535
     * there), so returning results can be told apart.
     */
    private void openPricingDetails() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(JobEarningsReport.class.getName(), jobEarningsReport);
        bundle.putString("task_id", task.getJob_id());
        bundle.putString("show_details", getString(R.string.pricing_details));
        Log.i("Size", "==" + getIntent().getExtras().getParcelable(JobEarningsReport.class.getName()));
        Transition.transitForResult(this, EarningDetailsActivity.class, 536, bundle);
    }

    private void openEarningDetails() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(JobEarningsReport.class.getName(), jobEarningsReport);
        bundle.putString("task_id", task.getJob_id());
        bundle.putString("show_details", getString(R.string.earning_details));
        Log.i("Size", "==" + getIntent().getExtras().getParcelable(JobEarningsReport.class.getName()));
        Transition.transitForResult(this, EarningDetailsActivity.class, 535, bundle);
    }


    /**
     * Colours the whole string because the span runs from 0 to its length; for "12.50" it covers
     * all five characters.
     */
    public Spannable getColoredString(String mString, int i) {
        Spannable spannable = new SpannableString(mString);

        spannable.setSpan(new ForegroundColorSpan(i), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private void fetchJobReport() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(TaskEarningDetailsActivity.this))
                .add("job_id", task.getJob_id()).build();


        // On success the parsed report replaces the field and fills in distance and duration
        // before the links are checked. On failure only checkMoneyDetails runs, and with the field
        // still null it leaves both links hidden.
        RestClient.getApiInterface(this).fetchJobReport(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                jobEarningsReport = (JobEarningsReport) commonResponse.toResponseModel(JobEarningsReport.class);

                tvTotalDistance.setText(jobEarningsReport.getTotal_distance());
                tvTotalDuration.setText(jobEarningsReport.getTotal_duration());

                checkMoneyDetails();
            }

            @Override
            public void failure(APIError error) {
                checkMoneyDetails();
            }
        });
    }

}
