/*
 * Shows a single summary row for a bulk order, made of a count of the tasks held plus a complete
 * button and a tappable background. Both of these report to the BulkOrderClick listener given at
 * construction. New task lists arrive through refreshAdapterDataSet, which redraws the row.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.R;
import com.obvalin.databinding.LayoutBulkOrderBinding;
import com.obvalin.model.Task;

import java.util.ArrayList;

public class BulkOrderAdapter extends RecyclerView.Adapter<BulkOrderAdapter.ViewHolder> {

    private static final String TAG = BulkOrderAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<Task> timeSortedTasksList;
    private BulkOrderClick orderClick;


    public BulkOrderAdapter(ArrayList<Task> timeSortedTasksList, BulkOrderClick orderClick) {
        this.timeSortedTasksList = timeSortedTasksList;
        this.orderClick = orderClick;
    }

    public void refreshAdapterDataSet(ArrayList<Task> timeSortedTasksList) {
        this.timeSortedTasksList = timeSortedTasksList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_bulk_order, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is ignored because there is only one row, and the delivery_count string is
        // filled with the list size; for example, 5 tasks puts 5 into that string.
        holder.orderBinding.orderCount.setText(context.getString(R.string.delivery_count, timeSortedTasksList.size()));
    }

    @Override
    public int getItemCount() {
        // There is always exactly one row, even for an empty task list, in which case the count
        // shows zero.
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LayoutBulkOrderBinding orderBinding;

        public ViewHolder(View itemView) {
            super(itemView);
            orderBinding = DataBindingUtil.bind(itemView);
            // The listeners are attached once when the holder is created, because they do not
            // depend on position and only one row exists.
            orderBinding.completeBulkOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderClick.onBulkOrderCompleted();
                }
            });
            orderBinding.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderClick.closeMenu();
                }
            });
        }
    }

    /**
     * Callbacks for the summary row: one fires when the whole bulk order is completed, the other
     * when the row background is tapped.
     */
    public interface BulkOrderClick {
        void onBulkOrderCompleted();

        void closeMenu();
    }
}
