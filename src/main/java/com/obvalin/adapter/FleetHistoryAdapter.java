/*
 * Lists one row per date of fleet history, showing the formatted date and the total task count. If
 * the first row's date is today, a "Today" tag coloured with status_successful follows its date.
 * Tapping a row passes that row's raw date to OnDateClickListener when its task count is above
 * zero, and otherwise shows a "No order found" snackbar. updateData swaps the whole list and
 * redraws every row.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.R;
import com.obvalin.databinding.LayoutFleetHistoryBinding;
import com.obvalin.model.FleetHistoryData;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Font;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class FleetHistoryAdapter extends RecyclerView.Adapter<FleetHistoryAdapter.ViewHolder> {

    private static final String TAG = FleetHistoryAdapter.class.getSimpleName();
    private ArrayList<FleetHistoryData> historyDatas = new ArrayList<>();
    private Activity activity;
    private OnDateClickListener listener;

    public FleetHistoryAdapter(Activity activity, ArrayList<FleetHistoryData> historyDatas, OnDateClickListener listener) {
        this.activity = activity;
        this.historyDatas = historyDatas;
        this.listener = listener;
    }

    /**
     * The new list replaces the old reference without a copy; a null list simply shows zero rows.
     */
    public void updateData(final ArrayList<FleetHistoryData> historyDatas) {
        this.historyDatas = historyDatas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fleet_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the first row is tested, so a today-dated row at any other position gets no tag;
        // the raw date goes through DateUtils.getDate before the platform's isToday check.
        if (position == 0 && android.text.format.DateUtils.isToday(DateUtils.getInstance().getDate(historyDatas.get(position).getDate()).getTime())) {
            holder.historyBinding.tvTimeAndType.setText(historyDatas.get(position).getFormattedDate());
            holder.historyBinding.tvTimeAndType.append("  ");
            holder.historyBinding.tvTimeAndType.append(getColoredString("Today",
                    ContextCompat.getColor(activity, R.color.status_successful)));
        } else
            holder.historyBinding.tvTimeAndType.setText(historyDatas.get(position).getFormattedDate());

        holder.historyBinding.tvAddress.setText(activity.getString(R.string.total_task, historyDatas.get(position).getTotalTasks()));
        // Fonts are applied on every bind, using the same indices as DeliveryTaskAsListAdapter.
        Font.bind(activity, 0, holder.historyBinding.tvAddress);
        Font.bind(activity, 6, holder.historyBinding.tvTimeAndType);
    }

    @Override
    public int getItemCount() {
        return historyDatas == null ? 0 : historyDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LayoutFleetHistoryBinding historyBinding;

        public ViewHolder(View itemView) {
            super(itemView);
            historyBinding = DataBindingUtil.bind(itemView);
            historyBinding.rlTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores taps on a holder that is being removed or has not been laid out yet.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    try {
                        // The task count is stored as a string. A value of "3" calls the listener
                        // with the date, and "0" shows the snackbar. A non-numeric value throws,
                        // and the exception is only printed, so the tap has no visible effect.
                        if (Integer.parseInt(historyDatas.get(getAdapterPosition()).getTotalTasks()) > 0)
                            listener.onClickItem(historyDatas.get(getAdapterPosition()).getDate());
                        else
                            Utils.snackBar(activity, "No order found", 2);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Same helper as in EarningAdapter: colorId must be a resolved colour value, and the span
     * covers the whole string.
     */
    public Spannable getColoredString(String mString, int colorId) {
        Spannable mString1 = new SpannableString(mString);
        mString1.setSpan(new ForegroundColorSpan(colorId), 0, mString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mString1;
    }

    /**
     * Receives the row's raw date from getDate, not the formatted date shown in the row.
     */
    public interface OnDateClickListener {
        void onClickItem(String date);
    }
}
