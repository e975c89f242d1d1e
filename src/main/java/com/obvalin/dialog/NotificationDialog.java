/*
 * Shows a short-lived notification banner at the top of the given activity. The banner closes
 * after five seconds, when its close area is tapped, or when another notification replaces it.
 * showDialog tears down any earlier banner and timer, then builds a fresh Dialog from the
 * notification's time, job type, customer name and message. It then starts a countdown whose
 * finish calls dismissDialog. The two fields hold the one banner and timer this instance manages,
 * so each call replaces the banner rather than stacking a second one.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.model.AppNotification;

public class NotificationDialog extends DialogFragment {

    /**
     * The banner currently managed; a new Dialog is assigned on every showDialog call.
     */
    private Dialog notificationDialog;
    private CountDownTimer countDownTimer;

    public NotificationDialog() {
        // Empty constructor is required for DialogFragment
    }

    public void showDialog(Activity activity, AppNotification appNotification) {

        // Closes any banner still on screen before the new one is built, so this instance shows
        // one at a time.
        dismissDialog();
        // The earlier countdown is stopped too, so its onFinish cannot fire later and close the
        // new banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        notificationDialog = new Dialog(activity, R.style.NotificationDialogTheme);
        notificationDialog.setCancelable(true);
        notificationDialog.setContentView(R.layout.layout_push_notification);

        Window window = notificationDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pins the banner to the top; this only takes effect once wlp is applied through
        // setAttributes below.
        wlp.gravity = Gravity.TOP;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView timeType = (TextView) notificationDialog.findViewById(R.id.tvTimeAndType);

        // Delivery reads "time - type to customer" and pick-up reads "time - type from customer";
        // any other job type shows the time alone.
        if (appNotification.getJob_type() == Constants.TaskType.DELIVERY) {
            timeType.setText(appNotification.getTime() + " - " + activity.getString(appNotification.getJob_type().resourceId) + " to " + appNotification.getCust_name());
        } else if (appNotification.getJob_type() == Constants.TaskType.PICK_UP) {
            timeType.setText(appNotification.getTime() + " - " + activity.getString(appNotification.getJob_type().resourceId) + " from " + appNotification.getCust_name());
        } else {
            timeType.setText(appNotification.getTime());
        }

        // Hides the whole line when the time is empty, even if a job type and customer name were
        // set above.
        timeType.setVisibility(TextUtils.isEmpty(appNotification.getTime()) ? View.GONE : View.VISIBLE);

        TextView title = (TextView) notificationDialog.findViewById(R.id.tvMessage);
        title.setText(appNotification.getMessage());

        RelativeLayout cancel = (RelativeLayout) notificationDialog.findViewById(R.id.rlCloseNotification);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        window.setAttributes(wlp);
        try {
            notificationDialog.show();
            // Five seconds in total with one-second ticks, and only onFinish does any work; the
            // timer is created only if show did not throw.
            countDownTimer = new CountDownTimer(5 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    dismissDialog();
                }
            };
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the countdown and closes the banner, but only while a banner exists and is showing;
     * exceptions are printed rather than rethrown.
     */
    public void dismissDialog() {
        if (notificationDialog != null && notificationDialog.isShowing()) {
            try {
                countDownTimer.cancel();
                notificationDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
