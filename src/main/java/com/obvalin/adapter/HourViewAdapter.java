/*
 * Fills a fixed list of 24 rows, one for each hour of the day. Each row's position is turned into
 * a time label by interpretTime, which converts the position to hours and minutes and passes them
 * to DateUtils.getTimeIn12Hours.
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

public class HourViewAdapter extends RecyclerView.Adapter<HourViewAdapter.ViewHolder> {


    private Activity activity;
    private final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm\na");

    public HourViewAdapter(Activity activity) {
        this.activity = activity;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.hour_view_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        viewHolder.tvTime.setText(interpretTime(position));
    }

    @Override
    public int getItemCount() {
        // A fixed count of 24 keeps positions at 0 to 23, so each label stays within one day.
        return 24;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }

    }

    /**
     * Multiplies the position by 60 minutes, then splits the result into hours and minutes. For
     * position 13 that is 780 minutes, which gives 13 hours and 0 minutes; with this interval the
     * minutes part is always 0.
     */
    public String interpretTime(int indexPath) {
        int minuteInterval = 60;
        int slotMinutesAtIndex = minuteInterval * indexPath;
        int slotTimeHoursPart = slotMinutesAtIndex / 60;
        int slotTimeMinutesPart = slotMinutesAtIndex % 60;
        return DateUtils.getInstance().getTimeIn12Hours(slotTimeHoursPart, slotTimeMinutesPart);
    }

}
