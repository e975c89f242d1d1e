/*
 * Shows a list of earnings or pricing formula lines for one task, in one of two modes chosen in
 * onCreate by which activity launched it. When started from EarningsActivity, it reads a WeekTask
 * from the intent, fills the summary header and loads the job report from the server through
 * fetchJobReport. Any other caller must supply a ready JobEarningsReport plus "task_id" and
 * "show_details" extras; the bottom summary is then hidden and no request is made. A shimmer
 * placeholder runs from creation, and every outcome of both paths hides it, showing either the
 * list or the empty-state text.
 */
package com.obvalin.activities;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.obvalin.R;
import com.obvalin.adapter.JobEarningReportAdapter;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.JobEarningsReport;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Utils;

/**
 * This activity handles detailed earnings information for a task
 */
public class EarningDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Being final with a constant initializer lets this field serve as a case label in onClick.
     */
    private final int iBack = R.id.rlBack;
    private JobEarningReportAdapter jobEarningReportAdapter;
    private RecyclerView recyclerView;
    private String taskId;
    private WeekTask weekTask;
    private ShimmerFrameLayout shimmerFrameLayout;
    private TextView tvNoTaskDetails;
    private String showDetails;
    private TextView tvDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning_details);

        TextView tvTaskId = (TextView) findViewById(R.id.tvTaskId);
        tvDetails = (TextView) findViewById(R.id.tvDetails);
        shimmerFrameLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        // Auto-start is off so the shimmer starts only at the explicit call below, after its
        // timing and alpha are configured.
        shimmerFrameLayout.setAutoStart(false);
        tvNoTaskDetails = (TextView) findViewById(R.id.tvNoTaskDetails);
        tvNoTaskDetails.setVisibility(View.GONE);
        shimmerFrameLayout.setDuration(1000);
        // An infinite count with zero delay loops the shimmer until the view is hidden.
        shimmerFrameLayout.setRepeatCount(ValueAnimator.INFINITE);
        shimmerFrameLayout.setRepeatDelay(0);
        shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
        shimmerFrameLayout.setBaseAlpha(0.1f);
        shimmerFrameLayout.startShimmerAnimation();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Only a caller whose class name matches EarningsActivity triggers the network path; the
        // comparison ignores case.
        if (getCallingActivity().getClassName() != null && getCallingActivity().getClassName().equalsIgnoreCase(EarningsActivity.class.getName())) {
            // Show task details
            weekTask = getIntent().getExtras().getParcelable(WeekTask.class.getName());
            TextView tvTaskTimeAndType = (TextView) findViewById(R.id.tvTimeAndType);
            TextView tvShowTaskId = (TextView) findViewById(R.id.tvShowTaskId);
            TextView tvtaskDistanceTime = (TextView) findViewById(R.id.tvtaskDistanceTime);
            TextView tvMoneyEarned = (TextView) findViewById(R.id.tvMoneyEarned);
            tvTaskTimeAndType.setText(weekTask.getTime() + " - " + weekTask.getJob_type());
            tvTaskTimeAndType.append("  ");
            // The status text follows two spaces and is colored with the status's own color
            // resource, so only that suffix is tinted.
            tvTaskTimeAndType.append(getColoredString(getString(weekTask.getTaskStatusDescription()), ContextCompat.getColor(this, weekTask.getTaskStatus().colorResourceId)));
            tvMoneyEarned.setText(weekTask.getTotal());
            tvtaskDistanceTime.setText(weekTask.getDistance() + " " + weekTask.getDuration());
            // Appending "" turns the job id into the String used both for display and as the
            // job_id request parameter.
            taskId = weekTask.getJob_id() + "";
            tvShowTaskId.setText("ID:" + taskId);
            tvTaskId.setText(taskId + "");
            tvDetails.setText(getString(R.string.earning_details));
            fetchJobReport();
        } else {
            findViewById(R.id.llBottom).setVisibility(View.GONE);
            JobEarningsReport jobEarningsReport = getIntent().getExtras().getParcelable(JobEarningsReport.class.getName());
            taskId = getIntent().getExtras().getString("task_id");
            showDetails = getIntent().getExtras().getString("show_details");
            // Any show_details value other than the pricing_details string falls to the earnings
            // branch.
            if (showDetails.equals(getString(R.string.pricing_details))) {
                // With no customer formula fields, the list stays empty and the no-pricing message
                // replaces the shimmer.
                if (jobEarningsReport.hasCustomerFormulaFields()) {
                    jobEarningReportAdapter = new JobEarningReportAdapter(this, jobEarningsReport.getCustomer_formula_fields());
                    recyclerView.setAdapter(jobEarningReportAdapter);
                    shimmerFrameLayout.setVisibility(View.GONE);
                    tvDetails.setText(getString(R.string.pricing_details));
                } else {
                    tvNoTaskDetails.setText(R.string.no_pricing_details_found);
                    tvDetails.setText(getString(R.string.pricing_details));
                    shimmerFrameLayout.setVisibility(View.GONE);
                    tvNoTaskDetails.setVisibility(View.VISIBLE);
                }
            } else {
                // Same check as above, but over the earnings formula fields.
                if (jobEarningsReport.hasFormulaFields()) {
                    jobEarningReportAdapter = new JobEarningReportAdapter(this, jobEarningsReport.getFormula_fields());
                    recyclerView.setAdapter(jobEarningReportAdapter);
                    shimmerFrameLayout.setVisibility(View.GONE);
                    tvDetails.setText(getString(R.string.earning_details));
                } else {
                    tvNoTaskDetails.setText(R.string.no_earning_details_found);
                    shimmerFrameLayout.setVisibility(View.GONE);
                    tvNoTaskDetails.setVisibility(View.VISIBLE);
                    tvDetails.setText(getString(R.string.earning_details));

                }
            }
        }
        // Re-sets the id on both paths; in the extras path this is the only place tvTaskId gets
        // its text.
        tvTaskId.setText(taskId);
        Utils.setOnClickListener(this, findViewById(iBack));
    }

    /**
     * Requires taskId to be set beforehand, since it is sent as job_id along with the stored
     * access token.
     */
    private void fetchJobReport() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", taskId).build();
        RestClient.getApiInterface(this).fetchJobReport(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                JobEarningsReport jobEarningsReport = (JobEarningsReport) commonResponse.toResponseModel(JobEarningsReport.class);
                // The adapter is installed even when the report has no formula fields; the
                // empty-state view is then shown as well.
                jobEarningReportAdapter = new JobEarningReportAdapter(EarningDetailsActivity.this, jobEarningsReport.getFormula_fields());
                recyclerView.setAdapter(jobEarningReportAdapter);
                shimmerFrameLayout.setVisibility(View.GONE);
                if (!jobEarningsReport.hasFormulaFields()) {
                    // The empty-state text is not set on this path, so it keeps whatever the
                    // layout defines.
                    tvNoTaskDetails.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(APIError error) {
                // A failed request ends the same way as an empty report: shimmer hidden and
                // empty-state text shown.
                shimmerFrameLayout.setVisibility(View.GONE);
                tvNoTaskDetails.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * System back and the on-screen back button both end here, so both finish with the same
     * slide-out animation.
     */
    private void performBackAction() {
        supportFinishAfterTransition();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // The back control is the only view this listener reacts to; other ids are ignored.
            case iBack:
                performBackAction();
                break;
        }
    }

    /**
     * Method to set colored string to textview
     *
     * @param mString String to set.
     * @param color   Color to set.
     */
    public Spannable getColoredString(final String mString, final int color) {
        Spannable spannable = new SpannableString(mString);
        // The span runs from 0 to the full length, so a status of "Completed" is colored over
        // characters 0 to 9; exclusive edges keep text appended later uncolored.
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
