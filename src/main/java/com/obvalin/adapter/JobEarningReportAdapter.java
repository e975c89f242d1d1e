/*
 * Lists the earnings fields of a job report, one row each, with the field's display name as the
 * label and its sum as the value. The adapter holds the list it was given directly and reads it on
 * every bind and count. A null list simply shows no rows.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.model.FormulaField;

import java.util.ArrayList;

public class JobEarningReportAdapter extends RecyclerView.Adapter<JobEarningReportAdapter.ViewHolder> {


    private Activity activity;
    /**
     * Holds the caller's own list, not a copy, so the caller's later edits show up after the
     * adapter is notified.
     */
    private ArrayList<FormulaField> formulaFieldList;

    public JobEarningReportAdapter(Activity activity, ArrayList<FormulaField> tasksList) {
        this.activity = activity;
        formulaFieldList = tasksList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.layout_job_earning_report_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // Nothing is formatted here: the label is the display name as given and the value is the
        // sum as given.
        final FormulaField formulaField = formulaFieldList.get(position);
        viewHolder.tvLabel.setText(formulaField.getDisplay_name());
        viewHolder.tvValue.setText(formulaField.getSum());

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so a missing report gives an empty list instead of a
        // crash.
        return formulaFieldList != null ?formulaFieldList.size():0;
    }

    /**
     * Finds the label and value views once for each inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvLabel;
        private final TextView tvValue;

        public ViewHolder(View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tvLabel);
            tvValue = (TextView) itemView.findViewById(R.id.tvValue);
        }
    }

}
