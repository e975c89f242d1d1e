/*
 * Fills a fixed list of 96 rows, one for every quarter hour of the day, using its own row layout.
 * interpretTime turns each position into a number of minutes from midnight, splits that into hours
 * and minutes, and formats the pair with DateUtils.getTimeIn12Hours.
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
import com.obvalin.utility.DateUtils;

import java.text.SimpleDateFormat;

public class HourViewAdapterForEdit extends RecyclerView.Adapter<HourViewAdapterForEdit.ViewHolder> {

    private Activity activity;
    private final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm\na");

    public HourViewAdapterForEdit(Activity activity) {
        this.activity = activity;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.hour_view_item_edit, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        viewHolder.tvTime.setText(interpretTime(position));
    }

    @Override
    public int getItemCount() {
        // 96 rows of 15 minutes each cover exactly 24 hours, so the last row, 95, is 1425 minutes,
        // which is 23 hours 45 minutes.
        return 96;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }

    }

    /**
     * Each step adds 15 minutes. Position 37 gives 555 minutes, and 555 / 60 = 9 hours with 555 %
     * 60 = 15 minutes, so the slot passed on is 9:15.
     */
    public String interpretTime(int indexPath) {
        int minuteInterval = 15;
        int slotMinutesAtIndex = minuteInterval * indexPath;
        int slotTimeHoursPart = slotMinutesAtIndex / 60;
        int slotTimeMinutesPart = slotMinutesAtIndex % 60;
        return DateUtils.getInstance().getTimeIn12Hours(slotTimeHoursPart, slotTimeMinutesPart);
    }
}
