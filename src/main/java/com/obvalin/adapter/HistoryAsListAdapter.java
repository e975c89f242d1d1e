/*
 * Shows a day's tasks as a RecyclerView list and routes a tapped row to the right screen. Each row
 * shows the task's time followed by its status in the status colour, and then the business name,
 * or the customer name when there is none. A tap is handled in one of four ways. It can warn that
 * data is missing, hand the task to a RelatedTaskActivity host, open the taxi screen for an
 * unfinished task whose vertical is 1 (only while on duty), or pass a bundle of the task and its
 * parent tasks to the click listener along with any external order URL and a shared-element
 * transition. refreshAdapterDataSet replaces the rows and the day data in one step.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.FleetHistoryActivity;
import com.obvalin.activities.RelatedTaskActivity;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.model.FullDayTaskData;
import com.obvalin.model.Task;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class HistoryAsListAdapter extends RecyclerView.Adapter<HistoryAsListAdapter.ViewHolder> {

    /**
     * Private copy of the rows, so changes to the caller's list show only after
     * refreshAdapterDataSet.
     */
    private ArrayList<Task> tasksList;
    private Activity activity;
    private Context context;
    /**
     * Receives the URL, bundle and transition options for taps that reach the default branch.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Passed to FleetHistoryActivity.getParentTaskList when the host is not a HomeActivity.
     */
    private FullDayTaskData fullDayTaskData;

    public interface OnItemClickListener {
        void onClick(String url, Bundle extras, ActivityOptionsCompat options);
    }



    /**
     * Copies the given tasks instead of keeping the caller's list, and stores the day data used
     * later by row taps.
     */
    public HistoryAsListAdapter(Activity activity, @NonNull ArrayList<Task> tasksList, OnItemClickListener itemClickListener, FullDayTaskData mFullDayTaskData) {
        this.activity = activity;
        this.tasksList = new ArrayList<>();
        this.tasksList.clear();
        this.tasksList.addAll(tasksList);
        this.itemClickListener = itemClickListener;
        this.fullDayTaskData = mFullDayTaskData;
    }

    /**
     * Swaps the whole data set and redraws every row; an empty list leaves the adapter with zero
     * items.
     */
    public void refreshAdapterDataSet(@NonNull ArrayList<Task> tasksList, FullDayTaskData mFullDayTaskData) {
        this.tasksList.clear();
        this.tasksList.addAll(tasksList);
        this.fullDayTaskData = mFullDayTaskData;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // onBindViewHolder reads this context for Font.bind, and RecyclerView always creates a
        // holder before binding it.
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.layout_task_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final Task task = tasksList.get(position);

        // The text is built in three pieces: time, two spaces, then the coloured status.
        viewHolder.tvTaskTimeAndType.setText(task.getTimeOfTask(activity));
        viewHolder.tvTaskTimeAndType.append("  ");
        // Color.parseColor throws IllegalArgumentException if the status colour string cannot be
        // parsed, so every task needs a valid colour.
        viewHolder.tvTaskTimeAndType.append(getColoredString(task.getTaskStatusText(), Color.parseColor(task.getTaskStatusColor())));
        Log.i("tvTaskTimeAndType", "==" + task.getTimeOfTask(activity).toLowerCase());
        // TextUtils.isEmpty also treats null as empty, so a null business name falls back to the
        // customer name.
        String pickupPoint = TextUtils.isEmpty(task.getBusinessName()) ? task.getCustomerName() : task.getBusinessName();
        viewHolder.tvTaskAddress.setText(pickupPoint);

        Font.bind(context, 0, new TextView[]{viewHolder.tvTaskAddress});
        Font.bind(context, 6, new TextView[]{viewHolder.tvTaskTimeAndType});

        // The listener captures this row's task, so a tap acts on the task that was bound when the
        // listener was set.
        viewHolder.rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that Utils.isClickable rejects do nothing at all.
                if (Utils.isClickable()) {
                    // A task without fields cannot be opened, so the user only gets a message.
                    if (task.getFields() == null) {
                        Utils.snackBar(activity, activity.getString(R.string.insufficient_data), 0);
                    } else if (activity instanceof RelatedTaskActivity) {
                        RelatedTaskActivity relatedTaskActivity = (RelatedTaskActivity) activity;
                        relatedTaskActivity.showTaskDetails(task);
                    } else {
                        // An unfinished task with vertical 1 opens the taxi screen instead of
                        // going to the click listener.
                        if (!task.isCompleted() && task.getVertical() == 1) {
                            if (AppManager.getInstance().getFleetStatus(activity)) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable(Task.class.getName(), task);
                                Transition.transit(activity, TaxiNewActivity.class, bundle);
                            } else {
                                Utils.snackBar(activity, activity.getString(R.string.switch_to_on_duty), 2);
                                // Returning here skips hideSoftKeyboard, unlike the other
                                // branches.
                                return;
                            }
                        } else {

                            // The task travels under its class name as key, together with the
                            // parent list under "parent_tasks_list".
                            Bundle bundle = new Bundle();
                            bundle.putParcelable(Task.class.getName(), task);
                            if (activity instanceof HomeActivity) {
                                HomeActivity bottomSheetActivity = (HomeActivity) activity;
                                ArrayList<Task> parentTasks = bottomSheetActivity.getParentTaskList(task);
                                bundle.putParcelableArrayList("parent_tasks_list", parentTasks);
                            } else {
                                // Any host other than HomeActivity or RelatedTaskActivity must be
                                // a FleetHistoryActivity, or this cast throws ClassCastException.
                                FleetHistoryActivity historyActivity = (FleetHistoryActivity) activity;
                                ArrayList<Task> parentTasks = historyActivity.getParentTaskList(fullDayTaskData, task);
                                bundle.putParcelableArrayList("parent_tasks_list", parentTasks);
                            }
                            //To add animation
                            Pair<View, String> p3 = Pair.create((View) viewHolder.tvTaskAddress, "address");
                            // These transition names pair the row views with views of the same
                            // name on the opened screen.
                            Pair<View, String> p4 = Pair.create((View) viewHolder.tvTaskTimeAndType, "taskTypeAndTime");


                            // The URL stays empty when no custom field matches, and the listener
                            // receives it that way.
                            String externalOrderDetailsURL = "";
                            if (task.getFields() != null && task.getFields().getCustom_field() != null) {
                                // Picks the first custom field whose label is
                                // "external_order_details", whose data type is "url" (both
                                // case-insensitive) and whose data is not empty. The loop stops at
                                // that first match, so any later matching field is ignored.
                                for (int c = 0; c < task.getFields().getCustom_field().size(); c++) {
                                    if (task.getFields().getCustom_field().get(c).getLabel().equalsIgnoreCase("external_order_details")
                                            && task.getFields().getCustom_field().get(c).getData_type().equalsIgnoreCase("url")
                                            && !TextUtils.isEmpty(task.getFields().getCustom_field().get(c).getData())) {
                                        externalOrderDetailsURL = task.getFields().getCustom_field().get(c).getData();
                                        break;
                                    }
                                }
                            }

                            ActivityOptionsCompat options = ActivityOptionsCompat.
                                    makeSceneTransitionAnimation(activity, p3, p4);
                            itemClickListener.onClick(externalOrderDetailsURL,bundle, options);
                        }
                        // Runs after the related-task, taxi and listener branches alike.
                        Utils.hideSoftKeyboard(activity);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return tasksList.size();
    }

    /**
     * Finds the row views once, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTaskTimeAndType;
        private TextView tvTaskAddress;
        private View vVerticalSeparator;
        private View vOverlay;
        private View taskView;
        private ImageView imgDot;
        private final ImageView imgRightArrow;
        private View rlTask;
        private View vDivider;
        private View vSeparatorAboveDot;

        public ViewHolder(View itemView) {
            super(itemView);
            taskView = itemView;
            tvTaskTimeAndType = (TextView) itemView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            vVerticalSeparator = itemView.findViewById(R.id.vSeparator);
            imgDot = (ImageView) itemView.findViewById(R.id.imgDot);
            imgRightArrow = (ImageView) itemView.findViewById(R.id.imgRightArrow);
            rlTask = itemView.findViewById(R.id.rlTask);
            vDivider = itemView.findViewById(R.id.vDivider);
            vSeparatorAboveDot = itemView.findViewById(R.id.vSeparatorAboveDot);
            vOverlay = itemView.findViewById(R.id.vOverlay);
        }

        /**
         * Returns the inflated root view of the row.
         */
        public View getTaskView() {
            return taskView;
        }
    }

    /**
     * Colours every character: for "Done" the span runs from 0 to 4. SPAN_EXCLUSIVE_EXCLUSIVE
     * keeps text that is later inserted at either edge uncoloured.
     */
    public Spannable getColoredString(String mString, int color) {
        Spannable spannable = new SpannableString(mString);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

}
