/*
 * Shows the AppNotification list supplied by NotificationsActivity, with each row built from three
 * text views found once in its ViewHolder. A row's time text depends on the job type, its status
 * text on the notification flag, and its address text on whether a customer name is present. The
 * activity supplies the inflater, the strings and the colors.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.NotificationsActivity;
import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.model.AppNotification;
import com.obvalin.utility.Font;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {
    private final String TAG = getClass().getSimpleName();
    private NotificationsActivity activity;
    private ArrayList<AppNotification> appNotificationList;

    /**
     * Keeps the caller's list by reference, so the caller's later changes show up only after it
     * notifies the adapter.
     */
    public NotificationsAdapter(NotificationsActivity activity, @NonNull ArrayList<AppNotification> notificationList) {
        this.activity = activity;
        appNotificationList = notificationList;
    }

    @Override
    public NotificationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Gets the inflater from the activity's system service instead of from the parent's
        // context.
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View notificationView = inflater.inflate(R.layout.layout_new_notification_item,
                parent, false);

        return new ViewHolder(notificationView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        AppNotification notification = appNotificationList.get(position);

        // Delivery and pick-up rows show the time, the part of Utils.assign's result before its
        // first comma, and the job type's label resource. For example, time T, assigned text "X,
        // Y" and type label L give "T, X - L". Any other type shows only the time.
        if (notification.getJob_type() == Constants.TaskType.DELIVERY
                || notification.getJob_type() == Constants.TaskType.PICK_UP) {
            String date = Utils.assign(notification.getDate()).split(",")[0];
            viewHolder.tvTaskTimeAndType.setText(notification.getTime() + ", " + date + " - " + activity.getString(notification.getJob_type().resourceId));
        } else {
            viewHolder.tvTaskTimeAndType.setText(notification.getTime());
        }

        // flag 4 marks a deleted task
        if (notification.getFlag() == Constants.NotificationFlags.JOB_DELETED) {
            viewHolder.tvTaskStatus.setText(activity.getString(R.string.deleted));
        } else
            viewHolder.tvTaskStatus.setText(activity.getString(R.string.updated_text));
        // The status color is the same for deleted and updated notifications, and only the text
        // differs.
        viewHolder.tvTaskStatus.setTextColor(ContextCompat.getColor(activity, R.color.status_assigned));

        // The regex removes newlines from the address. When the customer name is not empty, it
        // goes first, as "name, address".
        if (notification.getCust_name().isEmpty())
            viewHolder.tvTaskAddress.setText(notification.getAddress().replaceAll("\\n", ""));
        else
            viewHolder.tvTaskAddress.setText(notification.getCust_name() + ", " + notification.getAddress().replaceAll("\\n", ""));

        // Fonts are applied again on every bind, using the style indexes that Font.bind takes.
        Font.bind(activity, 0, viewHolder.tvTaskStatus);
        Font.bind(activity, 6, viewHolder.tvTaskTimeAndType);
        Font.bind(activity, 3, viewHolder.tvTaskAddress);

    }

    @Override
    public int getItemCount() {
        return appNotificationList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTaskTimeAndType;
        private TextView tvTaskAddress;
        private TextView tvTaskStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up by id once per holder, not on every bind.
            tvTaskTimeAndType = (TextView) itemView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            tvTaskStatus = (TextView) itemView.findViewById(R.id.tvTaskStatus);
        }
    }


}
