/*
 * Inflates the task-row layout and applies fonts to its address and time-and-type text views. It
 * holds no data and reports zero items.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.R;
import com.obvalin.databinding.LayoutTaskItemBinding;
import com.obvalin.utility.Font;

public class DeliveryTaskAsListAdapter extends RecyclerView.Adapter<DeliveryTaskAsListAdapter.ViewHolder> {

    private static final String TAG = DeliveryTaskAsListAdapter.class.getSimpleName();
    private Context context;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is saved for onBindViewHolder, which always runs after a holder has
        // been created, so Font.bind never receives a context that was not set.
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_task_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Uses the same Font indices, 0 for the address and 6 for the time-and-type view, as
        // FleetHistoryAdapter uses for the same view ids.
        Font.bind(context, 0, holder.taskItemBinding.tvAddress);
        Font.bind(context, 6, holder.taskItemBinding.tvTimeAndType);
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LayoutTaskItemBinding taskItemBinding;

        public ViewHolder(View itemView) {
            super(itemView);
            taskItemBinding = DataBindingUtil.bind(itemView);
        }

    }

}
