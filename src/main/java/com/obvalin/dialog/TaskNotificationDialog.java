package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.AppNotification;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dialog showing a task notification with accept / decline actions.
 */
public class TaskNotificationDialog {

    private final String TAG = getClass().getSimpleName();
    private AppNotification appNotification;
    private Activity activity;
    public interface Listener {
        void onTaskStatusChanged(int purpose, Bundle backpack);
    }
    private Listener listener;
    private Bundle backpack;
    private Dialog notificationDialog;
    private String positiveButton;
    private String negativeButton;
    private int purposeCode;
    private TextView tvTimer;
    /**
     * Created with the looper of the thread that constructs the dialog. The countdown is posted
     * here, and dismiss() clears every pending callback.
     */
    private Handler handler = new Handler();
    private long timeInSeconds;

    /**
     * Initializing and preparing dialog for job accept or reject action.
     *
     * @return dialog instance, or null if the timer of the notification has already run out.
     */
    private TaskNotificationDialog init() {
        try {
            // A multi-task notification is shown as its pick-up leg, so its job type is forced to
            // the pick-up value before anything reads it.
            if(appNotification.isMultiTask())
                appNotification.setJob_type(String.valueOf(Constants.TaskType.PICK_UP.value));

            notificationDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            notificationDialog.setContentView(R.layout.dialog_task_notification);
            Window dialogWindow = notificationDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.dimAmount = 0.6f;
            dialogWindow.getAttributes().windowAnimations = R.style.CustomDialog;
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            notificationDialog.setCancelable(true);
            notificationDialog.setCanceledOnTouchOutside(true);

            TextView tvMessage = (TextView) notificationDialog.findViewById(R.id.tvMessage);
            tvMessage.setTypeface(Font.getRegular(activity), Typeface.BOLD);

            // Set task Id
            final String message = Utils.assign(appNotification.getMessage());
            tvMessage.setText(appNotification.getJob_id() + ": " + message);

            tvTimer = (TextView) notificationDialog.findViewById(R.id.tvTimer);

            // set date and time
            TextView tvDateTime = (TextView) notificationDialog.findViewById(R.id.tvDateTime);
            // set task type
            TextView tvTaskType = (TextView) notificationDialog.findViewById(R.id.tvTaskType);
            // set customer name
            TextView tvCustomerName = (TextView) notificationDialog.findViewById(R.id.tvCustomerName);
            // set address / geo fence
            TextView tvTaskAddress = (TextView) notificationDialog.findViewById(R.id.tvTaskAddress);

            Font.bind(activity, 1, tvDateTime, tvTaskAddress, tvCustomerName, tvTimer);
            Font.bind(activity, 0, tvTaskType);

            // Keeps only the text before the first comma of the date. A date without a comma is
            // kept whole.
            @SuppressWarnings("ConstantConditions")
            String date = Utils.assign(appNotification.getDate()).split(",")[0];
            @SuppressWarnings("StringBuilderReplaceableByString")
            String appendedDateTime = new StringBuilder(Utils.assign(appNotification.getTime()).toUpperCase()).append(", ").append(date).toString();

            String customerName;
                // With a delivery leg, the first block describes the pick-up, so it shows the
                // pick-up name. The customer name moves to the second block.
                if (appNotification.hasDelivery())
                    customerName = appNotification.getPick_name();
                else
                    customerName = appNotification.getCust_name();

            String jobAddress = Utils.assign(appNotification.getTaskAddress());

            tvDateTime.setText(appendedDateTime);
            tvCustomerName.setText(customerName);
            tvTaskAddress.setText(jobAddress);

            // For addition_fields
            if (!appNotification.getAdditionalFields().isEmpty()) {
                LinearLayout llTaskLayout = (LinearLayout) notificationDialog.findViewById(R.id.llTaskLayout);
                // The field holds alternating label and value entries separated by "|". The pipe
                // is escaped because split takes a regular expression.
                String[] additionalFields = appNotification.getAdditionalFields().split("\\|");
                Log.i(TAG, "additionalFields length=" + additionalFields.length);
                // Integer division drops an unpaired trailing label, so "a|1|b" gives one row,
                // a/1.
                for (int i = 0; i < additionalFields.length / 2; i++) {
                    TextView tvLabel = new TextView(activity);
                    tvLabel.setTextColor(ContextCompat.getColor(activity, R.color.app_text_color));

                    TextView tvField = new TextView(activity);
                    Font.bind(activity, 0, tvField);
                    Font.bind(activity, 1, tvLabel);
                    // adjust padding
                    tvLabel.setPadding(0, 10, 0, 0);
                    // adjust TextView size
                    tvField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                    tvField.setTextColor(ContextCompat.getColor(activity, R.color.app_text_color_99));
                    // The label key "t_d" is shown as "Description". Any other label is shown as
                    // sent.
                    tvLabel.setText(additionalFields[i * 2].equalsIgnoreCase("t_d") ? "Description" : additionalFields[i * 2]);
                    tvField.setText(additionalFields[i * 2 + 1]);

                    llTaskLayout.addView(tvLabel);
                    llTaskLayout.addView(tvField);
                }
                final ScrollView scrollview = (ScrollView) notificationDialog.findViewById(R.id.scrollView);
                // Posted so the scroll runs after the added rows have been laid out. Otherwise it
                // would scroll to the old bottom.
                scrollview.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }

            // For multi-Task
                if (appNotification.hasDelivery()) {
                    tvTaskType.setText(R.string.pickup_text);
                    LinearLayout secondTaskLayout = (LinearLayout) notificationDialog.findViewById(R.id.llSecondTaskLayout);
                    Utils.setVisibility(View.VISIBLE, secondTaskLayout, notificationDialog.findViewById(R.id.vFirstSecondTaskDivider));

                    // set date and time
                    TextView tvSecondDateTime = (TextView) notificationDialog.findViewById(R.id.tvSecondDateTime);
                    // set task type
                    TextView tvSecondTaskType = (TextView) notificationDialog.findViewById(R.id.tvSecondTaskType);
                    // set customer name
                    TextView tvSecondCustomerName = (TextView) notificationDialog.findViewById(R.id.tvSecondCustomerName);
                    // set address / geo fence
                    TextView tvSecondTaskAddress = (TextView) notificationDialog.findViewById(R.id.tvSecondTaskAddress);

                    Font.bind(activity, 1, tvSecondDateTime, tvSecondTaskAddress, tvTimer, tvSecondCustomerName);
                    Font.bind(activity, 0, tvSecondTaskType);

                    @SuppressWarnings("ConstantConditions")
                    String secondDate = Utils.assign(appNotification.getDate()).split(",")[0];
                    @SuppressWarnings("StringBuilderReplaceableByString")
                    String secondAppendedDateTime = new StringBuilder(Utils.assign(appNotification.getEndTime()).toUpperCase()).append(", ").append(secondDate).toString();

                    String secondCustomerName = appNotification.getCust_name();
                    String secondJobAddress = appNotification.getEnd_address();

                    tvSecondDateTime.setText(secondAppendedDateTime);
                    tvSecondCustomerName.setText(secondCustomerName);
                    tvSecondTaskType.setText(R.string.delivery_text);
                    tvSecondTaskAddress.setText(secondJobAddress);
                }

            // Rows with no content are hidden rather than left blank.
            if (date.isEmpty() && Utils.assign(appNotification.getTime()).isEmpty())
                tvDateTime.setVisibility(View.GONE);
            if (customerName.isEmpty())
                tvCustomerName.setVisibility(View.GONE);
            if (jobAddress.isEmpty())
                tvTaskAddress.setVisibility(View.GONE);

            // Check current timer and change text view..
            long timeAvailable = appNotification.getTimer();
            long currentTime = System.currentTimeMillis();
            long assignedTime = appNotification.getArrived_at();
            // Elapsed whole seconds since arrival; integer division truncates. With a timer of 30
            // and arrival 12,500 ms ago, elapsed is 12 and remaining is 18.
            long timeElapsedTillNow = (currentTime - assignedTime) / 1000;
            long timeRemaining = timeAvailable - timeElapsedTillNow;

            // A timer of zero or less means no countdown: the timer stays hidden and the dialog is
            // still built.
            if (timeRemaining > 0) {
                timeInSeconds = timeRemaining;
                tvTimer.setVisibility(View.VISIBLE);
                handler.post(runnableLogic);
            } else if (timeAvailable>0) {
                return null;
            }

            // button texts are taken from the notification
            positiveButton = appNotification.getPositiveButtonText(activity);
            negativeButton = appNotification.getNegativeButtonText(activity);

            Button btnPositive = (Button) notificationDialog.findViewById(R.id.btnPositive);
            btnPositive.setTypeface(Font.getRegular(activity));
            btnPositive.setText(positiveButton);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dismiss() comes first so its removal of callbacks stops the countdown.
                    // Otherwise the countdown could still report IGNORED after the user accepted.
                    dismiss();
                    changeTaskStatus(appNotification.getJob_id(), appNotification.getNextPositiveStatus(), null);
                }
            });
            Button btnNegative = (Button) notificationDialog.findViewById(R.id.btnNegative);
            btnNegative.setTypeface(Font.getRegular(activity));
            btnNegative.setText(negativeButton);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkForReason();
                }
            });
            View.OnClickListener onExitClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    notifyListener();
                }
            };
            RelativeLayout rlExit = (RelativeLayout) notificationDialog.findViewById(R.id.rlExit);
            rlExit.setOnClickListener(onExitClickListener);

            // Later checks override earlier ones: the flag check and the accept_button 3 check can
            // turn the acknowledge button into a plain OK.
            if(appNotification.getAccept_button()==0) {
                btnNegative.setVisibility(View.GONE);
                btnPositive.setText(R.string.acknowledge_text);
            }

            // For any flag other than 1 or 2, the only button just closes the dialog and notifies
            // the listener. No status change is sent.
            if (!(appNotification.getFlag()==Constants.NotificationFlags.REASSIGN || appNotification.getFlag()==Constants.NotificationFlags.JOB_ASSIGN)) {
                btnNegative.setVisibility(View.GONE);
                btnPositive.setText(R.string.ok_text);
                btnPositive.setOnClickListener(onExitClickListener);
            }

            if(appNotification.getAccept_button()==3){
                btnNegative.setVisibility(View.GONE);
                btnPositive.setText(R.string.ok_text);
                btnPositive.setOnClickListener(onExitClickListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init: " + e.getMessage());
        }
        return this;
    }

    public void dismiss() {
        try {
            // Dismissing a dialog that is not showing is skipped. Callbacks are removed either
            // way, so the countdown always stops here.
            if (notificationDialog != null && notificationDialog.isShowing() && activity!=null) {
                notificationDialog.dismiss();
            }
        } catch (Exception e)  {
            e.printStackTrace();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called after every status change, success or failure, and from the exit and OK actions.
     */
    private void notifyListener() {
        // A taxi task is fetched again unless the taxi screen is already in front, so an
        // in-progress ride can be opened.
        if(appNotification.isTaxiTask()){
            Activity currentActivity = AppManager.getInstance().getActivity();
            if(currentActivity != null && !(currentActivity instanceof TaxiNewActivity))
                getTaskFromServer(appNotification.getJob_id()+"", currentActivity);
        }

        if (listener == null) {
            // With no listener, only a HomeActivity in front is told to refresh, through the local
            // "refresh_data" broadcast.
            if (AppManager.getInstance().getActivity() instanceof HomeActivity) {
                Intent intent = new Intent("refresh_data");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        } else {
            if (backpack == null)
                backpack = new Bundle();
            // The notification goes into the backpack under its class name, added to any backpack
            // the caller supplied.
            backpack.putParcelable(AppNotification.class.getName(), appNotification);
            listener.onTaskStatusChanged(purposeCode, backpack);
        }
    }

    private void getTaskFromServer(final String id, final Activity activity) {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", id)
                .build();
        RestClient.getApiInterface(activity).viewTaskViaId(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, true, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                Task[] temp = (Task[]) commonResponse.toResponseModel(Task[].class);
                // Only an in-progress first task opens the taxi screen. That screen replaces the
                // whole task stack. Failures are ignored.
                if(temp.length > 0 && temp[0].isInProgress()) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(Task.class.getName(), temp[0]);
                    Intent intent = new Intent(activity, TaxiNewActivity.class);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    ActivityCompat.finishAffinity(activity);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * @param jobId  job id of task.
     * @param intendedStatus job status.
     * @param message reason sent with the status change, may be null.
     */
    public void changeTaskStatus(int jobId,int intendedStatus, String message) {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_status", intendedStatus)
                .add("job_id", jobId)
                .add("reason", message)
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("version", "v2")
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .build();
        RestClient.getApiInterface(activity).changeJobStatus(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                if (appNotification != null && activity != null) appNotification.removeFromDatabase(activity);
                notifyListener();
            }

            @Override
            public void failure(APIError error) {
                notifyListener();
            }
        });
    }

    /**
     * Ticks once a second and updates the label before decrementing. At zero, the stored
     * notification is deleted, the dialog closes, and IGNORED is sent.
     */
    private final Runnable runnableLogic = new Runnable() {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (timeInSeconds == 0) {
                        appNotification.removeFromDatabase(activity);
                        dismiss();
                        changeTaskStatus(appNotification.getJob_id(), Constants.TaskStatus.IGNORED.value, null);
                    } else {
                        tvTimer.setText(Utils.getTimeAsCounter(timeInSeconds));
                        timeInSeconds--;
                        handler.postDelayed(runnableLogic, 1000);
                    }
                }
            });
        }
    };

    /**
     * Shows the dialog only when the arrival delay is below the threshold. Otherwise the listener
     * is just notified.
     */
    public void show() {
        try {
            // Show the dialog only if the notification reached the device within the allowed delay,
            // otherwise just notify the listener.
            long currentTimeMs = appNotification.getArrived_at();
            // If the time stamp cannot be parsed, this stays 0. The delay then equals the arrival
            // time, so the dialog is not shown.
            long notifiedAt = 0L;
            try {
                String zone = DateUtils.getInstance().convertToLocal(appNotification.getTimeStamp(), "yyyy-MM-dd HH:mm:ss");
                notifiedAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).parse(zone).getTime(); // Notification created time in milliseconds
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long delay = currentTimeMs - notifiedAt; // Delay between creation and arrival of the notification
            Log.e(TAG, "Current: " +currentTimeMs);
            Log.e(TAG, "Notified At: " +notifiedAt);
            Log.e(TAG, "Delay: " +delay+"ms");
            Log.e(TAG, "TimeInSeconds: " +timeInSeconds+"s");
            if(delay < (120000L + timeInSeconds * 1000L)){
                try {
                    if (activity != null && notificationDialog != null) {
                        notificationDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            notifyListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a CANCELED outcome asks for a reason. Discarding that prompt leaves this dialog open
     * and the countdown running.
     */
    public void checkForReason() {
        final int intendedStatus = appNotification.getNextNegativeStatus();
        if (intendedStatus == Constants.TaskStatus.CANCELED.value) {
            new TextInputDialog.Builder(activity)
                    .hint(activity.getString(R.string.add_a_reason_text))
                    .positiveButton(activity.getString(R.string.submit))
                    .negativeButton(activity.getString(R.string.discard_text))
                    .listener(new TextInputDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            // Dismissed only after a reason is submitted, which also stops the
                            // countdown.
                            dismiss();
                            changeTaskStatus(appNotification.getJob_id(), intendedStatus, backpack.getString(TextInputDialog.MESSAGE));
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {

                        }
                    })
                    .build()
                    .show();
        } else {
            dismiss();
            changeTaskStatus(appNotification.getJob_id(), intendedStatus, null);
        }
    }

    /**
     * Builder class for {@link TaskNotificationDialog}.
     */
    public static class Builder {
        private TaskNotificationDialog dialog;

        public Builder(Activity activity) {
            dialog = new TaskNotificationDialog();
            dialog.activity = activity;
            // An activity or fragment that implements Listener is used by default. listener() can
            // replace it.
            if (activity instanceof Listener)
                dialog.listener = (Listener) activity;
        }

        public Builder(Fragment fragment) {
            dialog = new TaskNotificationDialog();
            dialog.activity = fragment.getActivity();
            if (fragment instanceof Listener)
                dialog.listener = (Listener) fragment;
        }

        public Builder purpose(int purpose) {
            dialog.purposeCode = purpose;
            return this;
        }

        public Builder listener(Listener listener) {
            dialog.listener = listener;
            return this;
        }

        public Builder backpack(Bundle backpack) {
            dialog.backpack = backpack;
            return this;
        }

        public Builder notification(AppNotification notification) {
            dialog.appNotification = notification;
            return this;
        }

        public Builder positiveButton(@SuppressWarnings("SameParameterValue") String positive) {
            dialog.positiveButton = positive;
            return this;
        }

        public Builder negativeButton(@SuppressWarnings("SameParameterValue") String negative) {
            dialog.negativeButton = negative;
            return this;
        }

        public TaskNotificationDialog build() {
            // Empty button texts fall back to the accept and decline strings before init runs.
            dialog.positiveButton = Utils.assign(dialog.positiveButton, getString(R.string.accept_text));
            dialog.negativeButton = Utils.assign(dialog.negativeButton, getString(R.string.decline_text));
            return dialog.init();
        }

        @NonNull
        private String getString(int resId) {
            return dialog.activity.getString(resId);
        }
    }
}
