/*
 * Lists earning tasks as a timeline of rows, each showing time, type and a coloured status, the
 * task id, the money earned, distance and duration, and the date. The dot and dotted connectors of
 * each row depend on the host. Inside RelatedTaskActivity they follow the row's position. In any
 * other activity they follow the task's linked status, so grouped tasks appear as one chain.
 * Tapping a row opens EarningDetailsActivity with the task as a parcelable, uses a shared-element
 * transition for four of its text views, and starts it for a result with request code 507.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.obvalin.R;
import com.obvalin.activities.EarningDetailsActivity;
import com.obvalin.activities.RelatedTaskActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class EarningAdapter extends RecyclerView.Adapter<EarningAdapter.ViewHolder> {

    private Context context;
    private Activity activity;
    private ArrayList<WeekTask> tasksList;

    /**
     * The list is kept by reference; getItemCount calls size() on it, so it must not be null.
     */
    public EarningAdapter(Activity activity, @NonNull ArrayList<WeekTask> tasksList) {
        this.activity = activity;
        this.tasksList = tasksList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This context is used later by the click handler to build the Intent, while inflation
        // itself goes through the activity's inflater service.
        this.context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.layout_earning_item, parent, false);
        return new ViewHolder(taskItem);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvDate;
        private final TextView tvTaskId;
        private final TextView tvMoneyEarned;
        private final TextView tvtaskDistanceTime;
        private View taskView;
        private TextView tvTaskTimeAndType;
        private View vSeparatorAboveimgDot;
        private View vVerticalSeparator;
        private ImageView imgDot;
        private final ImageView imgRightArrow;
        private View rlTask;
        private View vDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            this.taskView = itemView;
            tvDate = itemView.findViewById(R.id.tvDate);
            tvTaskTimeAndType = itemView.findViewById(R.id.tvTimeAndType);
            tvTaskId = itemView.findViewById(R.id.tvTaskId);
            tvtaskDistanceTime = itemView.findViewById(R.id.tvtaskDistanceTime);
            tvMoneyEarned = itemView.findViewById(R.id.tvMoneyEarned);
            vVerticalSeparator = itemView.findViewById(R.id.vSeparator);
            vSeparatorAboveimgDot = itemView.findViewById(R.id.vSeparatorAboveimgDot);
            imgDot = itemView.findViewById(R.id.imgDot);
            imgRightArrow = itemView.findViewById(R.id.imgRightArrow);
            rlTask = itemView.findViewById(R.id.rlTask);
            vDivider = itemView.findViewById(R.id.vDivider);
        }

        public View getTaskView() {
            return taskView;
        }


    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final WeekTask task = tasksList.get(position);

        String taskType = task.getJob_type();
        // With time "10:30" and type "Pickup", the text becomes "10:30 - Pickup" followed by two
        // spaces and then the status description, coloured by the status's colour resource.
        viewHolder.tvTaskTimeAndType.setText(task.getTime() + " - " + taskType);
        viewHolder.tvTaskTimeAndType.append("  ");

        viewHolder.tvTaskTimeAndType.append(getColoredString(activity.getString(task.getTaskStatusDescription()), ContextCompat.getColor(activity, task.getTaskStatus().colorResourceId)));

        viewHolder.tvTaskId.setText(activity.getString(R.string.id) + " " + task.getJob_id());

        viewHolder.tvMoneyEarned.setText(task.getTotal());

        viewHolder.tvtaskDistanceTime.setText(task.getDistance() + " " + task.getDuration());


        viewHolder.tvDate.setText(task.getDate());
        // The dotted background is set on every bind, so a recycled holder always starts with the
        // same connector drawable.
        viewHolder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);

        // In RelatedTaskActivity all rows form one chain, and the arrow is hidden. With three
        // rows, row 0 gets the filled dot and rows 1 and 2 get outlined dots. The connector below
        // shows on rows 0 and 1 and is hidden on row 2.
        if (activity instanceof RelatedTaskActivity) {
            viewHolder.vVerticalSeparator.setVisibility((position == tasksList.size() - 1) ? View.GONE : View.VISIBLE);
            viewHolder.imgDot.setBackgroundResource(position == 0 ? R.drawable.black_color_oval : R.drawable.white_oval_stroke);
            viewHolder.imgRightArrow.setVisibility(View.GONE);
        } else {
            // FIRST_TASK starts a chain with the date and a connector below. LAST_TASK ends it
            // with a connector above and the divider. Any other status draws connectors above and
            // below with no date or divider. ONLY_TASK stands alone with the date and divider.
            // Every branch sets all four views, so a recycled holder never keeps another row's
            // layout.
            switch (Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(task.getLinkedStatus())) {
                case ONLY_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    viewHolder.vSeparatorAboveimgDot.setVisibility(View.GONE);
                    viewHolder.tvDate.setVisibility(View.VISIBLE);
                    viewHolder.vDivider.setVisibility(View.VISIBLE);
                    break;
                case FIRST_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    viewHolder.tvDate.setVisibility(View.VISIBLE);
                    viewHolder.vSeparatorAboveimgDot.setVisibility(View.GONE);
                    viewHolder.vDivider.setVisibility(View.GONE);
                    break;
                case LAST_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    viewHolder.tvDate.setVisibility(View.GONE);
                    viewHolder.vDivider.setVisibility(View.VISIBLE);
                    viewHolder.vSeparatorAboveimgDot.setVisibility(View.VISIBLE);
                    break;
                default:
                    viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    viewHolder.tvDate.setVisibility(View.GONE);
                    viewHolder.vDivider.setVisibility(View.GONE);
                    viewHolder.vSeparatorAboveimgDot.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // A new listener is attached on every bind so that it captures this row's final task and
        // holder.
        viewHolder.rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().logFirebaseEvent("open_earning_details");
                Intent intent = new Intent(context, EarningDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The task is stored under WeekTask's class name, so the details activity must
                // read it with the same key.
                bundle.putParcelable(WeekTask.class.getName(), task);
                intent.putExtras(bundle);

                // These transition names pair each row view with the view of the same name in the
                // started activity's layout; a name with no match there is not animated.
                Pair<View, String> p1 = Pair.create((View) viewHolder.tvTaskId, "taskId");
                Pair<View, String> p2 = Pair.create((View) viewHolder.tvTaskTimeAndType, "taskTypeAndTime");
                Pair<View, String> p4 = Pair.create((View) viewHolder.tvtaskDistanceTime, "distanceDuration");
                Pair<View, String> p5 = Pair.create((View) viewHolder.tvMoneyEarned, "moneyEarned");

                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(activity, p1, p2, p4, p5);

                // The result returns to the activity's onActivityResult with request code 507.
                activity.startActivityForResult(intent, 507, options.toBundle());
                Utils.hideSoftKeyboard(activity);

            }
        });

    }

    @Override
    public int getItemCount() {
        return tasksList.size();
    }

    /**
     * colorId is a resolved colour value, as returned by ContextCompat.getColor, not a resource
     * id; the span covers the whole string, and an empty string gets an empty span.
     */
    public Spannable getColoredString(String mString, int colorId) {
        Spannable mString1 = new SpannableString(mString);
        mString1.setSpan(new ForegroundColorSpan(colorId), 0, mString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mString1;
    }
}
