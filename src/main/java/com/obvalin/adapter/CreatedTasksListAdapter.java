/*
 * Lists the tasks created so far in CreateTaskActivity, one row each. A row shows a time line, the
 * name and address, and a timeline dot, and tapping it passes that task to editTask. The context
 * used on bind is captured in onCreateViewHolder, which RecyclerView calls before binding a newly
 * created holder.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.CreateTaskActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.model.TaskCreated;
import com.obvalin.utility.Font;

import java.util.List;

public class CreatedTasksListAdapter
        extends RecyclerView.Adapter<CreatedTasksListAdapter.ViewHolder> {

    private CreateTaskActivity activity;
    /**
     * Set from the parent in onCreateViewHolder and read in onBindViewHolder for strings and
     * fonts. It is null until the first holder is created.
     */
    private Context context;
    private List<TaskCreated> tasksList;

    public CreatedTasksListAdapter(CreateTaskActivity activity, @NonNull List<TaskCreated> tasksList) {
        this.activity = activity;
        this.tasksList = tasksList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.layout_task_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final TaskCreated task = tasksList.get(position);
        Constants.TaskType taskType  = task.getTaskType();

        // Delivery and pick-up rows show one time plus the type label, as "<date> - <label>".
        // Every other type shows a range, as "<date> <to_text> <endDate>".
        if (taskType == Constants.TaskType.DELIVERY
                || taskType == Constants.TaskType.PICK_UP){

            String text = task.getDate() + " - " + context.getString(taskType.resourceId);
            viewHolder.tvTaskTimeAndType.setText(text);
        } else {
            String text = task.getDate() + " " + context.getString(R.string.to_text) + " "
                    + task.getEndDate();
            viewHolder.tvTaskTimeAndType.setText(text);
        }

        // A non-empty name is put before the address, separated by a comma. Newline characters are
        // removed from the address in both cases.
        if (!task.getName().isEmpty()) {
            viewHolder.tvTaskAddress.setText(task.getName() + ", "
                    + task.getAddress().replaceAll("\\n", ""));
        } else{
            viewHolder.tvTaskAddress.setText(task.getAddress().replaceAll("\\n", ""));
        }

        Font.bind(context, 0, viewHolder.tvTaskAddress);
        Font.bind(context, 6, viewHolder.tvTaskTimeAndType);

        viewHolder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);
        // Only the first row gets the black filled oval; every other row gets the outlined oval.
        viewHolder.imgDot.setBackgroundResource(position == 0 ? R.drawable.black_color_oval
                : R.drawable.white_oval_stroke);

        // The task is captured at each bind, so a row's click edits the task that row currently
        // shows.
        viewHolder.rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.editTask(task);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasksList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTaskTimeAndType, tvTaskAddress;

        private View vVerticalSeparator, rlTask;

        private ImageView imgDot;

        private final ImageView imgRightArrow;

        private View taskView;


        public ViewHolder(View itemView) {
            super(itemView);

            taskView = itemView;
            tvTaskTimeAndType = (TextView) itemView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            vVerticalSeparator = itemView.findViewById(R.id.vSeparator);
            imgDot = (ImageView) itemView.findViewById(R.id.imgDot);
            imgRightArrow = (ImageView) itemView.findViewById(R.id.imgRightArrow);
            rlTask = itemView.findViewById(R.id.rlTask);
        }

        public View getTaskView() {
            return taskView;
        }
    }

}
