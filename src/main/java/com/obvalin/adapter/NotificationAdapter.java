/*
 * Shows notifications in a RecyclerView, with an optional loading footer at the end of the list.
 * The caller hands over its list through setData, and showPaginationProgressBar adds one shared
 * footer item with order id -1 to that same list or removes it. Each list change is announced
 * through a call posted to the RecyclerView, so it runs on a later turn of the main thread's
 * queue. getItemViewType picks the layout that onCreateViewHolder inflates, and onBindViewHolder
 * fills only notification rows.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.R;
import com.obvalin.databinding.LayoutLoadmoreBinding;
import com.obvalin.databinding.LayoutNewNotificationItemBinding;
import com.obvalin.model.NotificationData;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.ProgressBarDisplayRunnable;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final String TAG = NotificationAdapter.class.getSimpleName();
    private static final int VIEW_TYPE = 1;
    private static final int VIEW_TYPE_LOADING = 2;
    private int oldItemSize = 0;

    private Context context;
    private ArrayList<NotificationData> data = new ArrayList<>();
    /**
     * A shared DateUtils instance, used by every bind to reformat dates.
     */
    private DateUtils dateUtils = DateUtils.getInstance();
    private RecyclerView recyclerView;
    /**
     * A single runnable, created on first use by getProgressDisplayRunnable and changed before
     * each post.
     */
    private ProgressBarDisplayRunnable progressBarDisplayRunnable;
    private boolean flag;


    public NotificationAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // The view type comes from getItemViewType: VIEW_TYPE_LOADING inflates the footer layout,
        // and any other type inflates a notification row.
        return viewType == VIEW_TYPE_LOADING ? new LoadMoreHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_loadmore, parent, false)) :
                new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_new_notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders show a fixed layout, so only notification rows are filled here.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.itemBinding.tvAddress.setText(data.get(position).getMessage());
            String date = "";
            try {
                // First tries to convert the stored date to local time and reformat it from the
                // ISO pattern into day, month, year and 12-hour time with AM/PM.
                date = dateUtils.parseDateAs(dateUtils.convertToLocal(data.get(position).getDate()), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM, yyyy hh:mm aa");
            } catch (Exception e) {
                try {
                    // If the reformat throws, the elapsed-time text is used instead; if that also
                    // throws, date stays empty.
                    date = dateUtils.getElapsedTimeFormat(data.get(position).getDate());
                } catch (Exception ex) {
                    // no usable date; the time view is hidden below
                }
            }
            viewHolder.itemBinding.tvTimeAndType.setText(date);
            // The time view is hidden when there is no usable date and shown otherwise.
            if (TextUtils.isEmpty(date)) {
                viewHolder.itemBinding.tvTimeAndType.setVisibility(View.GONE);
            } else {
                viewHolder.itemBinding.tvTimeAndType.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Any item with a non-null order id gets the footer layout, not only the -1 footer.
            // The catch returns the row type if the lookup throws, for example for a position
            // outside the list.
            return data.get(position).getOrderId() != null ? VIEW_TYPE_LOADING : VIEW_TYPE;
        } catch (Exception e) {
            return VIEW_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return data == null ? 0 : data.size();
    }

    /**
     * Keeps the caller's list by reference, and showPaginationProgressBar adds the footer to it.
     * When flag is false, the rows from length on are announced as inserted, after the footer's
     * posted removal.
     */
    public void setData(ArrayList<NotificationData> data, boolean flag, final int length) {
        this.data = data;
        if (flag) {
            notifyDataSetChanged();
        } else {
            // The rows added since the last call are the ones at positions length and above. For
            // example, with length 10 and a list that now holds 25 items, 15 rows are announced
            // starting at position 10.
            final int count = data.size() - length;
            recyclerView.post(() -> notifyItemRangeInserted(length, count));
        }
    }


    public void showPaginationProgressBar(boolean show, boolean notifyAdapter) {
        // A null or empty list gets no footer, so a footer never appears on its own.
        if (data == null || data.size() == 0)
            return;

        // The last item counts as an existing footer when its order id is the footer's -1.
        boolean isProgressBarExist = (data.get(data.size() - 1).getOrderId() != null && data.get(data.size() - 1).getOrderId() == -1);
        // The footer is added only if the last item is not already one, which keeps it from
        // appearing twice.
        if (show) {
            if (!isProgressBarExist) {
                data.add(NotificationProgressBarModel.getInstance());
                if (notifyAdapter) {
                    // The runnable gets the list size after the add, for example 11 after a footer
                    // is added to 10 rows.
                    recyclerView.post(getProgressDisplayRunnable(true, data.size()));
                }
            }
        } else {
            // remove returns true only when a matching element was in the list, so nothing is
            // announced if there was no footer.
            if (data.remove(NotificationProgressBarModel.getInstance())) {
                if (notifyAdapter) {
                    recyclerView.post(getProgressDisplayRunnable(false, data.size()));
                }
            }
        }
    }

    /**
     * The same runnable object is reused: each call overwrites its insert flag and position before
     * it is posted.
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
     * Holds one footer item with order id -1, created on first use and shared through a static
     * field by every adapter instance.
     */
    private static class NotificationProgressBarModel {
        private static NotificationData progressBarModel;

        public static NotificationData getInstance() {
            if (progressBarModel == null) {
                progressBarModel = new NotificationData(-1);

            }
            return progressBarModel;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LayoutNewNotificationItemBinding itemBinding;

        public ViewHolder(View itemView) {
            super(itemView);

            // Binds the inflated row once, and later binds reuse the generated binding.
            itemBinding = DataBindingUtil.bind(itemView);


        }
    }

    public class LoadMoreHolder extends RecyclerView.ViewHolder {
        private LayoutLoadmoreBinding loadmoreBinding;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            // Holds the binding of the footer layout. The footer shows no item data, so
            // onBindViewHolder does nothing for it.
            loadmoreBinding = DataBindingUtil.bind(itemView);
        }
    }
}
