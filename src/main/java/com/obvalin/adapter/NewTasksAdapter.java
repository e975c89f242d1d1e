/*
 * A RecyclerView adapter that shows incoming task offers, one row per NewTask, with type and
 * business, pickup distance, cash-on-delivery amount, key/value description rows, address, chain
 * markers, a priority badge, a countdown and accept/decline buttons. onBindViewHolder fills each
 * row; for rows that close a chain it calls loadPriority, which writes label, labelText and
 * labelColor into adapter fields that showPriorityTask then reads, so the two must run in that
 * order. Button clicks in ViewHolder go to changeTaskStatus, with decline passing through
 * checkForReason. After the server accepts the change, the adapter either refreshes the hosting
 * NewTaskActivity or, for a vertical-1 task that was not declined, fetches the task and may open
 * TaxiNewActivity. Each holder owns at most one CountDownTimer, which is cancelled at every bind
 * and on recycle so a reused row never ticks for its old task.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.NewTaskActivity;
import com.obvalin.activities.RelatedTaskActivity;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.dialog.ProgressDialog;
import com.obvalin.dialog.TextInputDialog;
import com.obvalin.location.LocationUtils;
import com.obvalin.metering.utils.MapUtils;
import com.obvalin.model.NewTask;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.CustomTypeFaceSpan;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NewTasksAdapter extends RecyclerView.Adapter<NewTasksAdapter.ViewHolder> {
    /**
     * Stored as passed in, not copied; rows and click handlers index into it at the time they run.
     */
    private ArrayList<NewTask> tasksList;
    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first row is
     * created; binding and button texts depend on it.
     */
    private Context context;
    private Activity activity;
    int deliveryCount = 0;
    /**
     * Scratch state for the row being bound: written by loadPriority and read right after by
     * showPriorityTask.
     */
    private String label, labelText, labelColor;
    /**
     * Reused for each key row; a fresh builder replaces it per key before spans are set.
     */
    private SpannableStringBuilder spannableString;

    @SuppressWarnings("unchecked")
    public NewTasksAdapter(Activity context, @NonNull ArrayList<NewTask> tasksList) {
        this.activity = context;
        this.tasksList = tasksList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_new_task_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Rows inside a chain get a negative 20dp top margin so they tuck up against the row
        // above; rows that open a group get a 9dp gap instead.
        LinearLayout.LayoutParams middleTaskParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        middleTaskParams.setMargins(0, -convertDpToPixel(20, context), 0, 0);
        LinearLayout.LayoutParams borderTaskParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        borderTaskParams.setMargins(0, convertDpToPixel(9, context), 0, 0);
        final NewTask newTask = tasksList.get(position);
        // A recycled holder may still carry the timer of the task it showed before; cancelling it
        // here also clears cdTimer so setTimer can start a new one.
        cancelTimer(viewHolder);
        Constants.TaskType taskType = newTask.getTaskType();
        // Other types get an empty header, since the recycled view may still hold text, including
        // an earlier " from " suffix.
        if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP)
            viewHolder.tvTaskTimeAndType.setText(newTask.getTaskTypeText(activity));
        else
            viewHolder.tvTaskTimeAndType.setText("");
        if (taskType == Constants.TaskType.PICK_UP) {
            deliveryCount = 1;
            Double currentTaskDistance = MapUtils.distance(LocationUtils.getLastLatLng(activity), newTask.getLatLng());
            // The raw distance is scaled by the fleet factor, divided by 1000 and shown as Km,
            // then rounded to three decimals through a US-locale format so the decimal point is
            // always '.', which parseDouble needs. Example: 2345.6 with factor 1.0 gives 2.3456,
            // formatted "2.346", parsed back to 2.346.
            currentTaskDistance = (currentTaskDistance * AppManager.getInstance().getFleetInfo().getDistance_multiplication_factor()) / 1000.0;
            DecimalFormat decim = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US));
            currentTaskDistance = Double.parseDouble(decim.format(currentTaskDistance));
            viewHolder.tvCurrentTaskDistance.setText(currentTaskDistance + " Km Away");
            // A distance that rounds to 0.0 hides the distance text. Both this call and the next
            // set vMiddleLine, so the cash check decides its final state.
            Utils.setVisibility((currentTaskDistance > 0.0) ? View.VISIBLE : View.GONE, viewHolder.tvCurrentTaskDistance, viewHolder.vMiddleLine);
            Utils.setVisibility(newTask.getM().contains("cash to be collected") ? View.VISIBLE : View.GONE, viewHolder.tvCodAmount, viewHolder.vMiddleLine);
            // The whole box shows if either the cash amount or the distance shows.
            Utils.setVisibility((newTask.getM().contains("cash to be collected") || (currentTaskDistance > 0.0)) ? View.VISIBLE : View.GONE, viewHolder.rlCashOnDelivery);

        } else
            viewHolder.rlCashOnDelivery.setVisibility(View.GONE);

        // Description is a "|"-separated list of alternating keys and values
        String jobDescription = newTask.getM();
        // Old key rows from a recycled view are removed before parsing.
        viewHolder.llKeyValue.removeAllViews();
        if (!jobDescription.isEmpty()) {
            String[] keyValue = jobDescription.split("\\|");
            // Only an even count of parts is rendered; an odd count shows no key rows at all.
            // split drops trailing empty parts, so "a|" yields one part and is skipped. Example:
            // "t_d|Leave at door|cash to be collected|250" gives four parts, one Description row
            // plus the COD text.
            if (keyValue.length % 2 == 0) {
                viewHolder.llKeyValue.removeAllViews();
                // Every key consumes its value at x + 1; the ++x inside plus the loop step moves x
                // by two per pair.
                for (int x = 0; x < keyValue.length; x++) {
                    TextView tvKey = new TextView(context);
                    if (keyValue[x].equals("t_d"))
                        spannableString = new SpannableStringBuilder("Description: ");
                    else if (keyValue[x].equals("cash to be collected")) {
                        // The cash value goes into the COD text view, not into a key row.
                        viewHolder.tvCodAmount.setText("COD - " + activity.getString(R.string.rupees_value_format, keyValue[x + 1]));
                        ++x;
                        continue;
                    } else if (keyValue[x].equals("business name")) {
                        // The business name extends the header text rather than adding a row.
                        viewHolder.tvTaskTimeAndType.append(" from " + keyValue[x + 1]);
                        ++x;
                        continue;
                    } else {
                        spannableString = new SpannableStringBuilder(Utils.toCamelCase(keyValue[x]) + " : ");
                    }
                    // The spans stop one character before the end, so the key text is bold and
                    // black; the value appended next is not styled.
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    tvKey.setText(spannableString);
                    tvKey.append(keyValue[x + 1]);
                    tvKey.setTypeface(Font.getRegular(activity));
                    tvKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    ++x;
                    viewHolder.llKeyValue.addView(tvKey);
                }
            }
        }

        // The divider depends only on key rows actually added; cash and business name pairs do not
        // count.
        viewHolder.vPickupLine.setVisibility(viewHolder.llKeyValue.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.vDeliveryLine.setVisibility(taskType == Constants.TaskType.DELIVERY ? View.VISIBLE : View.GONE);
        // The regex removes every newline character from the address.
        viewHolder.tvTaskAddress.setText(newTask.getJobAddress().replaceAll("\\n", ""));
        Font.bind(context, 0, new TextView[]{viewHolder.tvTaskAddress, viewHolder.tvAccept, viewHolder.tvDecline});
        Font.bind(context, 6, new TextView[]{viewHolder.tvTaskTimeAndType});
        viewHolder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);

        // On RelatedTaskActivity every row is one chain: the first row gets the filled dot and the
        // last row drops its separator. Buttons, timer and priority are not set in this branch.
        if (activity instanceof RelatedTaskActivity) {
            viewHolder.vVerticalSeparator.setVisibility((position == tasksList.size() - 1) ? View.GONE : View.VISIBLE);
            viewHolder.imgDot.setBackgroundResource((position == 0) ? R.drawable.black_color_oval : R.drawable.white_oval_stroke);
        } else {
            // Otherwise the linking status decides the row's shape. ONLY_TASK and LAST_TASK close
            // a chain and carry the buttons, timer and priority badge; first and middle rows hide
            // them.
            switch (Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(newTask.getLinkedStatus())) {
                case ONLY_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    viewHolder.llBottomButtons.setVisibility(View.VISIBLE);
                    viewHolder.rlRoot.setLayoutParams(borderTaskParams);
                    // The countdown starts only when the parent job has a timer; otherwise the
                    // timer text is hidden.
                    if (newTask.getParentJobTimer() > 0)
                        setTimer(viewHolder, newTask);
                    else
                        viewHolder.tvTimerText.setVisibility(View.GONE);
                    // Must run before showPriorityTask, which reads the fields this call sets.
                    loadPriority(position);
                    showPriorityTask(viewHolder.priorityOrderLayout, viewHolder.label, viewHolder.labelText);
                    break;
                case FIRST_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    viewHolder.llBottomButtons.setVisibility(View.GONE);
                    viewHolder.priorityOrderLayout.setVisibility(View.GONE);
                    viewHolder.priorityOrderLayout.setVisibility(View.GONE);
                    viewHolder.rlRoot.setLayoutParams(borderTaskParams);
                    break;
                case LAST_TASK:
                    viewHolder.vVerticalSeparator.setVisibility(View.GONE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    viewHolder.llBottomButtons.setVisibility(View.VISIBLE);
                    viewHolder.rlRoot.setLayoutParams(middleTaskParams);
                    if (newTask.getParentJobTimer() > 0)
                        setTimer(viewHolder, newTask);
                    else
                        viewHolder.tvTimerText.setVisibility(View.GONE);
                    loadPriority(position);
                    showPriorityTask(viewHolder.priorityOrderLayout, viewHolder.label, viewHolder.labelText);
                    break;
                default:
                    viewHolder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    viewHolder.llBottomButtons.setVisibility(View.GONE);
                    viewHolder.priorityOrderLayout.setVisibility(View.GONE);
                    viewHolder.rlRoot.setLayoutParams(middleTaskParams);
                    break;
            }
        }
        try {
            // The accept value is parsed as a double and truncated, so "1.0" gives 1 and the
            // accept text. Any exception in this block is printed and binding ends, leaving both
            // button texts as they were.
            int acceptButton = Double.valueOf(newTask.getAccept_button()).intValue();
            viewHolder.tvAccept.setText(getPositiveButtonText(acceptButton));
            // The negative button is offered where the offer has a negative status: decline for 1,
            // cancel for 2.
            int negativeStatus = newTask.getNextNegativeStatusNotification();
            // A NONE status hides the decline button.
            viewHolder.llDecline.setVisibility(negativeStatus == Constants.TaskStatus.NONE.value ? View.GONE : View.VISIBLE);
            viewHolder.tvDecline.setText(Constants.TaskStatus.getTaskStatusByValue(negativeStatus).getActive(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the priority of the nearest pickup at or above position within the same chain. A
     * priority counts as present if either the label or the label text is non-empty; otherwise
     * all three stay cleared, so an earlier row's priority is not shown again.
     */
    private void loadPriority(int position) {
        // Cleared first so that a search that finds nothing leaves no value from an earlier row.
        label = null;
        labelText = null;
        labelColor = null;
        for (int i = position; i >= 0; i--) {
            NewTask task = tasksList.get(i);
            // Rows above the current one that are ONLY_TASK or LAST_TASK close an earlier chain,
            // so the search stops there with nothing loaded. Example: rows 0 ONLY pickup, 1 FIRST
            // pickup with a label, 2 LAST delivery; binding row 2 skips the delivery, takes row
            // 1's label and never reaches row 0.
            if (i < position) {
                switch (Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(task.getLinkedStatus())) {
                    case ONLY_TASK:
                    case LAST_TASK:
                        return;
                }
            }
            // The first pickup found ends the search whether or not it carries a priority.
            if (task.getTaskType() == Constants.TaskType.PICK_UP) {
                if (task.getPriorityValues() != null && (!TextUtils.isEmpty(task.getPriorityValues().getLabel()) || !TextUtils.isEmpty(task.getPriorityValues().getLabelText()))) {
                    label = task.getPriorityValues().getLabel();
                    labelText = task.getPriorityValues().getLabelText();
                    labelColor = task.getPriorityValues().getColor();
                }
                return;
            }
        }
    }

    /**
     * Nulling the field after cancel is what lets setTimer create a new timer on the next bind.
     */
    private void cancelTimer(ViewHolder viewHolder) {
        if (viewHolder.cdTimer != null) {
            viewHolder.cdTimer.cancel();
            viewHolder.cdTimer = null;
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        cancelTimer(holder);
    }

    /**
     * The view parameters share names with the fields. this.label and this.labelText are the
     * values loaded for the row's chain.
     */
    private void showPriorityTask(RelativeLayout priorityOrderLayout, TextView label, TextView labelText) {
        if (TextUtils.isEmpty(this.label) && TextUtils.isEmpty(this.labelText)) {
            priorityOrderLayout.setVisibility(View.GONE);
        } else {
            priorityOrderLayout.setVisibility(View.VISIBLE);
            labelText.setText(this.labelText);
            // The spans cover only index 0 to 1, the first character of the star_icon string: that
            // character gets the icon font and labelColor, parsed by Color.parseColor from a form
            // such as "#FF0000".
            Spannable spanText = new SpannableString(activity.getString(R.string.star_icon) + " " + this.label);
            spanText.setSpan(new CustomTypeFaceSpan("", Font.iconsFont(activity)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(Color.parseColor(this.labelColor)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            label.setText(spanText);
        }

    }


    /**
     * Only the first call since the holder's timer was last cancelled creates and starts a timer.
     * While cdTimer is set, later calls change nothing.
     */
    private void setTimer(final ViewHolder viewHolder, final NewTask newTask) {
        if (viewHolder.cdTimer == null) {
            // Runs for the task's remaining seconds, ticking once per second. Example: 125 seconds
            // gives 125000 ms.
            viewHolder.cdTimer = new CountDownTimer(newTask.getTime_left_in_seconds() * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // A finishing activity stops the timer on the next tick so it no longer
                    // updates views.
                    if (activity.isFinishing()) {
                        cancel();
                        return;
                    }
                    // Shows minutes within the hour and seconds within the minute; hours are
                    // dropped. Example: 125000 ms gives "02:05", and 3725000 ms also gives
                    // "02:05".
                    String timerText = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    viewHolder.tvTimerText.setText(timerText);
                    // Remaining time is written back to the task, so a rebind after recycling
                    // restarts the countdown from where it stopped.
                    newTask.setTime_left_in_seconds(millisUntilFinished / 1000);
                }

                public void onFinish() {
                    // The list refresh runs at most once per task, guarded by the expired flag,
                    // and only when at most one second was left and the activity is still running.
                    if (newTask.getTime_left_in_seconds() <= 1 && !newTask.isTimerExpired() && !activity.isFinishing()) {
                        viewHolder.cdTimer.cancel();
                        newTask.setTimerExpired(true);
                        (NewTaskActivity.class.cast(activity)).refreshTaskList(newTask.getParentJobID(), newTask.getJust_now(), 100, true);
                    }
                }

            };
            // The timer text is made visible only when a timer is actually created.
            viewHolder.tvTimerText.setVisibility(View.VISIBLE);
            viewHolder.cdTimer.start();
        }

    }


    @Override
    public int getItemCount() {
        return tasksList.size();
    }


    /**
     * Views are looked up once per holder. The click handlers read getAdapterPosition at click
     * time so they act on the item now bound, not the one bound when the listener was set.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTaskTimeAndType;
        private RelativeLayout rlCashOnDelivery;
        private TextView tvTaskAddress;
        private View vVerticalSeparator;
        private ImageView imgDot;
        private View rlTask;
        private LinearLayout llBottomButtons;
        private TextView tvTimerText;
        private LinearLayout llAccept;
        private LinearLayout llDecline;
        private CountDownTimer cdTimer;
        private RelativeLayout rlRoot;
        private RelativeLayout priorityOrderLayout;
        private TextView label;
        private TextView labelText;
        private LinearLayout llKeyValue;
        private TextView tvDecline;
        private TextView tvCodAmount;
        private View vPickupLine;
        private TextView tvAccept;
        private View vDeliveryLine;
        private TextView tvCurrentTaskDistance;
        private View vMiddleLine;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTaskTimeAndType = (TextView) itemView.findViewById(R.id.tvTimeAndType);
            rlCashOnDelivery = (RelativeLayout) itemView.findViewById(R.id.rlCashOnDelivery);
            tvTaskAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            vVerticalSeparator = itemView.findViewById(R.id.vSeparator);
            imgDot = (ImageView) itemView.findViewById(R.id.imgDot);
            rlTask = itemView.findViewById(R.id.rlTask);
            llBottomButtons = (LinearLayout) itemView.findViewById(R.id.llBottomButtons);
            tvTimerText = (TextView) itemView.findViewById(R.id.tvTimer);
            llAccept = (LinearLayout) itemView.findViewById(R.id.llAccept);
            llDecline = (LinearLayout) itemView.findViewById(R.id.llDecline);
            rlRoot = (RelativeLayout) itemView.findViewById(R.id.rlRoot);
            priorityOrderLayout = (RelativeLayout) itemView.findViewById(R.id.priority_order_layout);
            label = (TextView) itemView.findViewById(R.id.label);
            labelText = (TextView) itemView.findViewById(R.id.label_text);
            llKeyValue = (LinearLayout) itemView.findViewById(R.id.llKeyValue);
            tvDecline = (TextView) itemView.findViewById(R.id.tvDecline);
            tvCodAmount = (TextView) itemView.findViewById(R.id.tvCodAmount);
            vPickupLine = itemView.findViewById(R.id.vPickupLine);
            tvAccept = (TextView) itemView.findViewById(R.id.tvAccept);
            vDeliveryLine = itemView.findViewById(R.id.vDeliveryLine);
            tvCurrentTaskDistance = (TextView) itemView.findViewById(R.id.tvCurrentTaskDistance);
            vMiddleLine = itemView.findViewById(R.id.vMiddleLine);
            llAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppManager.getInstance().stopRingtone();
                    // Clicks are ignored while the holder has no position, the list is empty or
                    // the item is null.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && !tasksList.isEmpty() && tasksList.get(getAdapterPosition()) != null) {
                        final NewTask newTask = tasksList.get(getAdapterPosition());
                        // Sends the task's next positive status with no reason.
                        changeTaskStatus(newTask.getParentJobID(), newTask.getNextPositiveStatusNotification(), null, newTask);
                    }
                }
            });

            llDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppManager.getInstance().stopRingtone();
                    // A holder with no position ignores the click.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    final NewTask newTask = tasksList.get(getAdapterPosition());
                    checkForReason(getAdapterPosition(), newTask);
                }
            });
        }
    }

    /**
     * px = dp * densityDpi / 160, truncated toward zero. Example: 9dp at 480 dpi gives 27; at 240
     * dpi 13.5 becomes 13.
     */
    public static int convertDpToPixel(double dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        double px = dp * ((double) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    /**
     * 0 gives the ACKNOWLEDGED text, 1 ACCEPTED and 2 OK; any other value falls back to
     * ACKNOWLEDGED. It reads the context field, so it needs a row to have been created first.
     */
    public String getPositiveButtonText(int acceptButton) {
        String buttonText;
        switch (acceptButton) {
            case 0:
                buttonText = Constants.TaskStatus.ACKNOWLEDGED.getActive(context);
                break;
            case 1:
                buttonText = Constants.TaskStatus.ACCEPTED.getActive(context);
                break;
            case 2:
                buttonText = Constants.TaskStatus.OK.getActive(context);
                break;
            default:
                buttonText = Constants.TaskStatus.ACKNOWLEDGED.getActive(context);
                break;
        }
        return buttonText;
    }


    @SuppressWarnings("unchecked")
    private void changeTaskStatus(final int jobId, final int intendedStatus, final String reason, final NewTask newTask) {
        // Cached updates still pending are synced first; the status change is sent as well.
        isCachingRequired(false, reason);
        {
            // reason is null for accepts and for negative statuses other than cancel.
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("job_status", intendedStatus)
                    .add("job_id", jobId)
                    .add("reason", reason)
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("version", "v2")
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();
            RestClient.getApiInterface(activity).changeJobStatus(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    // A non-decline on a vertical-1 task fetches the task, which may open the ride
                    // screen; every other success refreshes the host list.
                    if (intendedStatus != Constants.TaskStatus.DECLINED.value && newTask.getVertical() == 1)
                        getTaskFromServer(newTask.getJob_id(), activity);
                    else {
                        ((NewTaskActivity) activity).refreshTaskList(newTask.getParentJobID(), newTask.getJust_now(), 100, false);
                        // When the server reports the task as deleted, the list is refreshed again
                        // with 1000 in place of 100 and the server's message is shown.
                        if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                            ((NewTaskActivity) activity).refreshTaskList(newTask.getParentJobID(), newTask.getJust_now(), 1000, false);
                            Utils.snackBar(activity, commonResponse.getMessage(), 0);
                        }
                    }
                }

                @Override
                public void failure(APIError error) {
                    // Failures are only logged; the list and buttons stay as they are.
                    Log.e("FAILURE", error.getStatusCode() + "\t" + error.getMessage());
                }
            });
        }
    }


    /**
     * Reads the negative status from the list at the given index; only a cancel asks for a reason.
     */
    private void checkForReason(final int index, final NewTask newTask) {
        final int intendedStatus = tasksList.get(index).getNextNegativeStatusNotification();
        if (intendedStatus == Constants.TaskStatus.CANCELED.value) {
            // Discarding the dialog does nothing, so no request is sent and the task stays
            // offered.
            new TextInputDialog.Builder(activity)
                    .hint(activity.getString(R.string.add_a_reason_text))
                    .positiveButton(activity.getString(R.string.submit))
                    .negativeButton(activity.getString(R.string.discard_text))
                    .listener(new TextInputDialog.Listener() {
                        @Override
                        public void performPositiveAction(int requestCode, Bundle arguments) {
                            ProgressDialog.dismiss();
                            // The typed reason arrives in the dialog's arguments under "message".
                            changeTaskStatus(tasksList.get(index).getParentJobID(), intendedStatus, arguments.getString("message"), newTask);
                        }

                        @Override
                        public void performNegativeAction(int requestCode, Bundle arguments) {
                        }
                    }).build().show();
        } else {
            // Other negative statuses are sent right away with no reason.
            ProgressDialog.dismiss();
            changeTaskStatus(tasksList.get(index).getParentJobID(), intendedStatus, null, newTask);
        }
    }


    @SuppressWarnings("unchecked")
    private void getTaskFromServer(final String jobId, final Activity activity) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", jobId)
                .build();
        RestClient.getApiInterface(activity).viewTaskViaId(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, true, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Only the first task of the response is checked; a task not in progress opens
                // nothing.
                Task task[] = (Task[]) commonResponse.toResponseModel(Task[].class);
                if (task.length > 0 && task[0].isInProgress()) {
                    Bundle bundle = new Bundle();
                    // The task travels as a parcelable keyed by the Task class name, and the
                    // current task stack is finished so the new screen starts alone.
                    bundle.putParcelable(Task.class.getName(), task[0]);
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
     * Syncs only when caching is enabled, the device is online and stored updates are pending;
     * returns whether a sync was started.
     */
    private boolean isCachingRequired(boolean isStarted, String reason) {
        boolean isPending = false;
        AppManager appManager = AppManager.getInstance();
        if (appManager.isCachingEnable(activity) && NetworkUtils.isDeviceOnline(activity) && RealmOperations.isPending(activity)) {
            RealmOperations.syncPendingTask(activity, isStarted, reason);
            isPending = true;
        }
        return isPending;
    }
}
