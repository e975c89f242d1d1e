/*
 * Renders tasks as timeline rows, each showing time, type, a colored status, customer and address,
 * and opens a detail screen when a row is tapped. The adapter keeps its own copy of the task list,
 * which refreshAdapterDataSet replaces as a whole. It also reads state from the host activity:
 * HomeActivity supplies the sort filter and related tasks, FleetHistoryActivity supplies related
 * tasks from its history fragment, and RelatedTaskActivity gets a simpler chain view. The Context
 * captured in onCreateViewHolder is later used during binding and in the click listener, so rows
 * must be created before they are bound, which RecyclerView does.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Constants.TaskSortingFilter;
import com.obvalin.appdata.Constants.TaskStatus;
import com.obvalin.appdata.Constants.TaskType;
import com.obvalin.model.Filters;
import com.obvalin.model.Task;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class TasksAsListAdapter extends RecyclerView.Adapter<TasksAsListAdapter.ViewHolder> {

    /**
     * Owned copy of the tasks. The constructor and refreshAdapterDataSet copy into it, so later
     * changes to the caller's list do not show until refreshAdapterDataSet is called again.
     */
    private ArrayList<Task> tasksList = new ArrayList<>();
    private Activity activity;
    /**
     * Set from the parent view in onCreateViewHolder and null until the first row is created.
     */
    private Context context;

    public TasksAsListAdapter(Activity activity, @NonNull ArrayList<Task> tasksList) {
        this.activity = activity;
        this.tasksList.clear();
        this.tasksList.addAll(tasksList);
    }

    /**
     * Replaces every row and redraws the whole list, so passing an empty list clears it.
     */
    public void refreshAdapterDataSet(@NonNull ArrayList<Task> tasksList) {
        this.tasksList.clear();
        this.tasksList.addAll(tasksList);
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder and the click listener, which use it to format the OTP string
        // and build the detail Intent.
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.layout_task_item, parent, false);
        return new ViewHolder(taskItem);
    }

    /**
     * Binds one row in order: the time and type text, then the address, OTP, fonts, dot-and-line
     * decoration chosen by host activity and linking status, and the delivery enable state. The
     * colored status is appended last, and the click listener is set at the end.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final Task task = this.tasksList.get(position);
        Constants.TaskType taskType = task.getTaskType();
        // Deliveries and pick-ups show "time - type", and a returned delivery uses the return
        // string as its type. Every other type shows only the lowercased time.
        if (taskType == TaskType.DELIVERY || taskType == TaskType.PICK_UP) {
            if (taskType == TaskType.DELIVERY && task.isReturnedDelivery()) {
                viewHolder.tvTaskTimeAndType.setText(task.getTimeOfTask(activity) + " - " + activity.getString(R.string.return_text));
            }
            else {
                viewHolder.tvTaskTimeAndType.setText(task.getTimeOfTask(activity) + " - " + task.getTaskTypeText(activity));
            }

        } else {
            viewHolder.tvTaskTimeAndType.setText(task.getTimeOfTask(activity).toLowerCase());
        }
        // Two spaces separate the time text from the status span appended at the end of binding.
        viewHolder.tvTaskTimeAndType.append("  ");
        // Default status label. For an accepted delivery whose related pick-ups are all done, it
        // is swapped for the in-progress string further down.
        int statusText = task.getTaskStatusDescription();
        Log.i("tvTaskTimeAndType", "==" + task.getTimeOfTask(activity).toLowerCase());
        // With an empty customer name only the address shows. Newlines are removed so the address
        // stays on one line, for example "A St\nCity" shows as "A StCity".
        if (task.getCustomerName().isEmpty()) {
            viewHolder.tvTaskAddress.setText(task.getJobAddress().replaceAll("\\n", ""));
        } else {
            viewHolder.tvTaskAddress.setText(task.getCustomerName() + ", " + task.getJobAddress().replaceAll("\\n", ""));
        }

        // The OTP line appears only for a pick-up whose merchant OTP is positive. Zero or negative
        // hides it, so a recycled row does not keep an old value.
        if (taskType == TaskType.PICK_UP && task.getMerchantOtp() > 0) {
            viewHolder.tvOtp.setText(context.getString(R.string.otp, task.getMerchantOtp()));
            viewHolder.tvOtp.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvOtp.setVisibility(View.GONE);
        }

        Font.bind(context, 0, viewHolder.tvTaskAddress);
        Font.bind(context, 6, viewHolder.tvTaskTimeAndType);

        // Each branch below sets visibility explicitly, because recycled rows would otherwise keep
        // the previous row's state.
        viewHolder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);
        // Chain view: the first row gets a filled dot and the others a hollow one, and the last
        // row hides its connecting line. With three tasks, positions 0 and 1 show the line and
        // position 2 does not.
        if (this.activity instanceof RelatedTaskActivity) {
            viewHolder.vVerticalSeparator.setVisibility(position == this.tasksList.size() - 1 ? View.GONE : View.VISIBLE);
            viewHolder.imgDot.setBackgroundResource(position == 0 ? R.drawable.black_color_oval : R.drawable.white_oval_stroke);
            viewHolder.imgRightArrow.setVisibility(View.GONE);
        } else {
            Filters filter = null;
            if (this.activity instanceof HomeActivity) {
                filter = ((HomeActivity) activity).getFilter();
            }
            // Only HomeActivity rows get this decoration; other hosts keep the layout's own. When
            // a non-default sort is active the rows are not in chain order, so every row is drawn
            // as a standalone task with a divider.
            if (this.activity instanceof HomeActivity) {
                if (filter != null && filter.getTaskSorting() != TaskSortingFilter.DEFAULT.code) {
                    viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    viewHolder.vSeparatorAboveDot.setVisibility(View.GONE);
                    viewHolder.vDivider.setVisibility(View.VISIBLE);
                } else {
                    // Linking status picks the connector. A lone task has no lines, the first task
                    // of a chain has a line only below, the last has one only above, and any
                    // middle task has both. A divider shows only after lone and last tasks.
                    switch (Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(task.getLinkedStatus())) {
                        case ONLY_TASK:
                            viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                            viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                            viewHolder.vSeparatorAboveDot.setVisibility(View.GONE);
                            viewHolder.vDivider.setVisibility(View.VISIBLE);
                            break;
                        case FIRST_TASK:
                            viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                            viewHolder.vSeparatorAboveDot.setVisibility(View.GONE);
                            viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                            viewHolder.vDivider.setVisibility(View.GONE);
                            break;
                        case LAST_TASK:
                            viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                            viewHolder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                            viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                            viewHolder.vDivider.setVisibility(View.VISIBLE);
                            break;
                        default:
                            viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                            viewHolder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                            viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                            viewHolder.vDivider.setVisibility(View.GONE);
                            break;
                    }
                }
            }

            // Deliveries look up their related tasks from the host. Any host other than
            // HomeActivity reaches the FleetHistoryActivity cast here, so outside
            // RelatedTaskActivity this adapter must be hosted by one of those two.
            if (task.getTaskType() == TaskType.DELIVERY) {
                ArrayList<Task> tasks = new ArrayList<>();
                if(this.activity instanceof HomeActivity){
                    tasks.addAll(((HomeActivity) this.activity).getParentTaskList(task));
                }else {
                    tasks.addAll(((FleetHistoryActivity) this.activity).getParentTaskList(((FleetHistoryActivity) this.activity).getHistoryFragment().fullDayTaskData, task));
                }
                // Only the first related task decides whether this delivery is enabled
                Iterator<Task> iterator = tasks.iterator();
                // Reset first so a recycled row starts enabled with no overlay. It is disabled
                // only when the first related task is an unfinished pick-up and the task itself
                // reports its delivery as disabled.
                viewHolder.rlTask.setEnabled(true);
                viewHolder.vOverlay.setVisibility(View.GONE);
                if (iterator.hasNext()) {
                    Task relatedTask = iterator.next();
                    if (relatedTask.getTaskType() == TaskType.PICK_UP && relatedTask.getTaskStatus() != TaskStatus.SUCCESSFUL) {
                        if (task.isDeliveryDisable()) {
                            viewHolder.vOverlay.setVisibility(View.VISIBLE);
                            viewHolder.rlTask.setEnabled(false);
                        }
                    } else {
                        viewHolder.rlTask.setEnabled(true);
                        viewHolder.vOverlay.setVisibility(View.GONE);
                    }
                }
                // Unlike the check above, this scans every related task, and any pick-up that is
                // not SUCCESSFUL blocks the in-progress label. An empty list counts as success, so
                // an ACCEPTED delivery with no related tasks also shows as in progress.
                boolean success = true;
                for (Task temp : tasks) {
                    if (temp.getTaskType() == TaskType.PICK_UP && temp.getTaskStatus() != TaskStatus.SUCCESSFUL) {
                        success = false;
                        break;
                    }
                }
                if (success && task.getTaskStatus() == TaskStatus.ACCEPTED) {
                    statusText = R.string.in_progress;
                }
            } else {
                viewHolder.rlTask.setEnabled(true);
                viewHolder.vOverlay.setVisibility(View.GONE);
            }
        }
        // The color always comes from the task's own status, even when the label was swapped to in
        // progress.
        viewHolder.tvTaskTimeAndType.append(getColoredString(this.activity.getString(statusText),ContextCompat.getColor(this.activity, task.getTaskStatus().colorResourceId)));

        // The listener is set again on each bind and captures this row's task, so a recycled row
        // opens the task it currently shows.
        viewHolder.rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isClickable()) {
                    return;
                }
                // Tasks without fields are refused with a snackbar instead of being opened.
                if (task.getFields() == null) {
                    Utils.snackBar(activity, activity.getString(R.string.insufficient_data), 0);
                    return;
                }

                // In the chain view the host activity shows the details itself, and no Intent is
                // started.
                if (activity instanceof RelatedTaskActivity) {
                    RelatedTaskActivity relatedTaskActivity = (RelatedTaskActivity) activity;
                    relatedTaskActivity.showTaskDetails(task);
                } else {
                    // Tasks that are not completed and have vertical 1 go to TaxiNewActivity, but
                    // only while the fleet is on duty. Everything else opens TaskDetailsActivity.
                    if (!task.isCompleted() && task.getVertical() == 1) {
                        if (!AppManager.getInstance().getFleetStatus(activity)) {
                            Utils.snackBar(activity, activity.getString(R.string.switch_to_on_duty), 2);
                            return;
                        }
                        Bundle extras = new Bundle();
                        extras.putParcelable(Task.class.getName(), task);
                        Transition.transit(activity, TaxiNewActivity.class, extras);
                    } else {
                        AppManager.getInstance().logFirebaseEvent("task_list_task_card");
                        Intent intent = new Intent(context, TaskDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        // The detail screen receives the total row count, the task, and its
                        // related tasks, which are fetched again from the host at click time.
                        bundle.putInt("total_count", tasksList.size());
                        bundle.putParcelable(Task.class.getName(), task);
                        if(activity instanceof HomeActivity){
                            bundle.putParcelableArrayList("parent_tasks_list", ((HomeActivity) activity).getParentTaskList(task));
                        }else {
                            bundle.putParcelableArrayList("parent_tasks_list", ((FleetHistoryActivity) activity).getParentTaskList(((FleetHistoryActivity) activity).getHistoryFragment().fullDayTaskData, task));
                        }
                        intent.putExtras(bundle);
                        // The address and time views are shared with the detail screen under the
                        // names "address" and "taskTypeAndTime". Its layout must use the same
                        // names for the transition to match.
                        Pair<View, String> p1 = Pair.create((View) viewHolder.tvTaskAddress, "address");
                        Pair<View, String> p2 = Pair.create((View) viewHolder.tvTaskTimeAndType, "taskTypeAndTime");
                        //noinspection unchecked
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1, p2);
                        // The result comes back to the host activity's onActivityResult with
                        // request code 507.
                        activity.startActivityForResult(intent, 507, options.toBundle());
                    }
                    // Reached after either launch, including the taxi path. The on-duty refusal
                    // returns before this line.
                    Utils.hideSoftKeyboard(activity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.tasksList.size();
    }

    /**
     * Clicks the first row after timeDelay milliseconds, using a Handler bound to the calling
     * thread's Looper, so call it from a thread that has one, such as the main thread. If row 0 is
     * not laid out by then, nothing happens. The click goes to the row's root view.
     */
    public void setFirstItemClicked(final RecyclerView recyclerView, long timeDelay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder firstHolder = recyclerView.findViewHolderForAdapterPosition(0);
                if (firstHolder != null) {
                    firstHolder.itemView.performClick();
                }
            }
        }, timeDelay);
    }

    /**
     * Looks up the row's views once at creation, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View taskView;
        private TextView tvTaskTimeAndType, tvTaskAddress, tvOtp;
        private View vVerticalSeparator;
        private ImageView imgDot;
        private final ImageView imgRightArrow;
        private View rlTask;
        private View vDivider, vSeparatorAboveDot, vOverlay;

        public ViewHolder(View itemView) {
            super(itemView);
            taskView = itemView;
            tvTaskTimeAndType = (TextView) itemView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            tvOtp = (TextView) itemView.findViewById(R.id.tvOtp);
            vVerticalSeparator = itemView.findViewById(R.id.vSeparator);
            imgDot = (ImageView) itemView.findViewById(R.id.imgDot);
            imgRightArrow = (ImageView) itemView.findViewById(R.id.imgRightArrow);
            rlTask = itemView.findViewById(R.id.rlTask);
            vDivider = itemView.findViewById(R.id.vDivider);
            vSeparatorAboveDot = itemView.findViewById(R.id.vSeparatorAboveDot);
            vOverlay = itemView.findViewById(R.id.vOverlay);
        }

        public View getTaskView() {
            return taskView;
        }
    }

    /**
     * Wraps the whole string in one foreground span. colorId is a resolved color value, as
     * returned by ContextCompat.getColor, not a resource id.
     */
    public Spannable getColoredString(String mString, int colorId){
        Spannable spannable = new SpannableString(mString);
        spannable.setSpan(new ForegroundColorSpan(colorId), 0, spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }
}
