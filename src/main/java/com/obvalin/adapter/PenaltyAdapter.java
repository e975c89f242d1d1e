/*
 * Lists penalty records by order, with a loading footer at the end whose order id is -1. Each row
 * shows the order id, the reformatted task end time and up to four penalty sections, and a section
 * is shown only when its amount is present and greater than zero. setData replaces the list, and
 * showPaginationProgressBar adds or removes one shared footer item and posts a runnable to
 * announce the change. The ViewHolder constructor and getAmount read the context field, so
 * onCreateViewHolder must set context before anything creates a holder or formats an amount.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.R;
import com.obvalin.databinding.LayoutLoadmoreBinding;
import com.obvalin.databinding.LayoutPenaltyItemBinding;
import com.obvalin.model.PenaltyDataResponse;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.ProgressBarDisplayRunnable;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class PenaltyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = PenaltyAdapter.class.getSimpleName();
    private static final int VIEW_TYPE = 1;
    private static final int VIEW_TYPE_LOADING = 2;
    private Context context;
    private ArrayList<PenaltyDataResponse> data = new ArrayList<>();
    private RecyclerView recyclerView;
    private ProgressBarDisplayRunnable progressBarDisplayRunnable;


    public PenaltyAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be set before the ViewHolder below is built, because its constructor passes context
        // to Font.bind.
        context = parent.getContext();
        return viewType == VIEW_TYPE_LOADING ? new LoadMoreHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_loadmore, parent, false)) :
                new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_penalty_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders show a fixed layout and get no data.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;


            // Prefixes the order id with "#", so order 42 shows as "#42".
            viewHolder.itemBinding.tvOrderId.setText("#" + data.get(position).getOrderId());
            // Reformats the ISO end time into day, month, year and 12-hour time with AM/PM.
            String time = DateUtils.getInstance().parseDateAs(data.get(position).getTaskEndTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM, yyyy, hh:mm aa");
            viewHolder.itemBinding.tvDateTime.setText(time + "");
            // Each section is set both ways, VISIBLE with an amount or GONE, because a recycled
            // holder may still show the values of the last record it held.
            if (data.get(position).getPickupPenalty() != null && data.get(position).getPickupPenalty() > 0) {
                viewHolder.itemBinding.rlPickup.setVisibility(View.VISIBLE);
                viewHolder.itemBinding.tvPickupAmount.setText(getAmount(data.get(position).getPickupPenalty()) + "");
            } else {
                viewHolder.itemBinding.rlPickup.setVisibility(View.GONE);
            }

            if (data.get(position).getDeliveryPenality() != null && data.get(position).getDeliveryPenality() > 0) {
                viewHolder.itemBinding.rlDelivery.setVisibility(View.VISIBLE);
                viewHolder.itemBinding.tvDeliveryAmount.setText(getAmount(data.get(position).getDeliveryPenality()) + "");
            } else {
                viewHolder.itemBinding.rlDelivery.setVisibility(View.GONE);
            }

            if (data.get(position).getStartEndPenalty() != null && data.get(position).getStartEndPenalty() > 0) {
                viewHolder.itemBinding.rlStartEnd.setVisibility(View.VISIBLE);
                viewHolder.itemBinding.tvStartEndAmount.setText(getAmount(data.get(position).getStartEndPenalty()) + "");
            } else {
                viewHolder.itemBinding.rlStartEnd.setVisibility(View.GONE);
            }

            // Uses the same rule as the three sections above: a null or zero cancellation penalty
            // hides the section.
            if (data.get(position).getCancelationPenalty() != null && data.get(position).getCancelationPenalty() > 0) {
                viewHolder.itemBinding.rlCancelation.setVisibility(View.VISIBLE);
                viewHolder.itemBinding.tvCancelationAmount.setText(getAmount(data.get(position).getCancelationPenalty()) + "");
            } else {
                viewHolder.itemBinding.rlCancelation.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "data.get(position).getOrderId() = " + data.get(position).getOrderId());
        // Only an order id equal to -1 gets the footer layout. Every item needs a non-null order
        // id, because equals is called on it directly.
        return (data.get(position).getOrderId().equals(-1) ? VIEW_TYPE_LOADING : VIEW_TYPE);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Keeps the caller's list by reference. When flag is false, nothing is announced, so the
     * caller must notify the adapter itself.
     */
    public void setData(ArrayList<PenaltyDataResponse> data, boolean flag) {
        this.data = data;
        if (flag) {
            notifyDataSetChanged();
        }
    }

    /**
     * Formats the amount with the app's money decimal format inside the rupees string resource. It
     * relies on context, which is set only once a holder has been created.
     */
    private String getAmount(Double amount) {
        return context.getString(R.string.rupees_value_format, Utils.getMoneyDecimalFormat().format(amount));
    }

    public void showPaginationProgressBar(boolean show, boolean notifyAdapter) {
        if (data == null || data.size() == 0)
            return;

        // Checks only the last item for the footer, so the footer is always expected at the end.
        boolean isProgressBarExist = data.get(data.size() - 1).getOrderId().equals(-1);
        if (show) {
            if (!isProgressBarExist) {
                data.add(ProgressBarModel.getInstance());
                if (notifyAdapter) {
                    // Posts the runnable with the list size after the add, for example 21 after a
                    // footer is added to 20 records.
                    recyclerView.post(getProgressDisplayRunnable(true, data.size()));
                }
            }
        } else {
            // Announces a change only if a matching footer was actually removed.
            if (data.remove(ProgressBarModel.getInstance())) {
                if (notifyAdapter) {
                    recyclerView.post(getProgressDisplayRunnable(false, data.size()));
                }
            }
        }
    }

    /**
     * A single runnable is reused, and each call overwrites its insert flag and position.
     */
    private ProgressBarDisplayRunnable getProgressDisplayRunnable(boolean isInsert, int position) {
        if (progressBarDisplayRunnable == null) {
            progressBarDisplayRunnable = new ProgressBarDisplayRunnable(this);
        }
        progressBarDisplayRunnable.setInsert(isInsert);
        progressBarDisplayRunnable.setPosition(position);
        return progressBarDisplayRunnable;
    }

    /**
     * Holds one footer record with order id -1, created on first use and shared through a static
     * field by every PenaltyAdapter.
     */
    private static class ProgressBarModel {
        private static PenaltyDataResponse progressBarModel;

        public static PenaltyDataResponse getInstance() {
            if (progressBarModel == null) {
                progressBarModel = new PenaltyDataResponse(-1);

            }
            return progressBarModel;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LayoutPenaltyItemBinding itemBinding;

        public ViewHolder(View itemView) {
            super(itemView);

            itemBinding = DataBindingUtil.bind(itemView);
            // Fonts are set once when the holder is created, not on every bind.
            Font.bind(context, 6, itemBinding.tvOrderId);
            Font.bind(context, 3, itemBinding.tvDateTime);
            Font.bind(context, 0, itemBinding.tvPickupAmount);
            Font.bind(context, 0, itemBinding.tvDeliveryAmount);
            Font.bind(context, 0, itemBinding.tvStartEndAmount);

        }
    }

    public class LoadMoreHolder extends RecyclerView.ViewHolder {
        private LayoutLoadmoreBinding loadmoreBinding;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            loadmoreBinding = DataBindingUtil.bind(itemView);
        }
    }
}
