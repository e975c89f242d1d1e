/*
 * Shows one date or date-time custom field of the current task as a tappable row, opens a date
 * picker and, for date-time types, a time picker after it, then saves the chosen text. render
 * fills the label and value and parses the stored text into the year, month, day, hour and minute
 * fields that preset the pickers. The picker callbacks onDateSet and onTimeSet build the value
 * text and pass it to performSaveAction. That method either stores the value locally through
 * updateCfAndDb or sends it to the server, falling back to local storage when the error status
 * calls for caching. The row's click listener is removed while a save runs and set again when it
 * ends, and event reports progress through getStatus.
 */
package com.obvalin.customview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.UIManager;
import com.obvalin.database.RealmOperations;
import com.obvalin.fragment.picker.DatePickerFragment;
import com.obvalin.fragment.picker.TimePickerFragment;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.util.Calendar;

/**
 * A view to select date and time related data input.
 */
public class CustomFieldCalendarView implements CustomField.Listener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    private final String TAG = CustomFieldCalendarView.class.getSimpleName();

    /**
     * Last value that was rendered or saved. A failed request puts it back on screen, and a new
     * selection equal to it is not saved.
     */
    private String currentDate = "";

    private TaskDetailsActivity activity;
    private Task task;
    private View view;
    private RelativeLayout rootCustomFieldCalendar;
    private TextView tvCustomFieldLabel, tvCustomFieldValue, tvRequired;
    private ImageView imgLock;
    private CustomField customField;
    private ProgressBar vProgress;
    /**
     * Stays null until the field is made read-only or a save starts. After that it moves through
     * UPDATING to SUCCESSFUL or FAILED.
     */
    private Constants.ActionEvent event;

    /**
     * Zero-based month as used by Calendar and DatePicker. These values stay 0 until render parses
     * a stored date or a picker reports one, and 0 means "no preset".
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;

    /**
     * Hour and minute from the stored value or the last time pick. showTimePicker presets the
     * picker only when either one is nonzero.
     */
    private int hour = 0;
    private int minute = 0;

    /**
     * The context must be a TaskDetailsActivity, because the cast fails for any other class. With
     * a null context, every view field stays null and render would throw.
     */
    public CustomFieldCalendarView(Context context) {
        this.activity = (TaskDetailsActivity) context;
        if (activity != null) {
            task = activity.getCurrentTask();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_custom_field_calendar, null);
            imgLock = view.findViewById(R.id.imgLock);
            vProgress = view.findViewById(R.id.vProgress);
            rootCustomFieldCalendar = view.findViewById(R.id.rootCustomFieldCalendar);
            tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
            tvCustomFieldValue = view.findViewById(R.id.tvCustomFieldValue);
            tvRequired = view.findViewById(R.id.tvRequired);
            Font.bind(activity, 0, tvCustomFieldLabel, tvRequired);
            Font.bind(activity, 3, tvCustomFieldValue);
        }
    }

    /**
     * Builds a new listener each time, because the listener removes itself from the row and a
     * delayed task sets a fresh one again.
     */
    private View.OnClickListener getListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
                // Removing the listener for 1000 ms stops a second tap from opening a second
                // picker while the first one is opening.
                rootCustomFieldCalendar.setOnClickListener(null);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootCustomFieldCalendar.setOnClickListener(getListener());
                    }
                }, 1000);
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setListener(CustomFieldCalendarView.this);

                // Limits the selectable range by data type. Types without a case, such as
                // "Date-Time", get no limit.
                long taskTime = activity.getCurrentTask().getOnlyDateOfTask().getTime();
                switch (customField.getData_type()) {
                    case "Date-Past":
                        // Raises the limit to the last minute of the task's day: (23 * 60 + 59) *
                        // 60 * 1000 = 86,340,000 ms is added to the task date.
                        datePickerFragment.setMaxDate(taskTime + ((23 * 60 + 59) * 60 * 1000L));
                        break;

                    case "Date-Future":
                        datePickerFragment.setMinDate(taskTime);
                        break;

                    case "Date-Today":
                        datePickerFragment.setMinDate(taskTime);
                        datePickerFragment.setMaxDate(taskTime);
                        break;

                    case "Datetime-Future":
                        // The Datetime types are bounded by the current time instead of the task
                        // date. The past type gets one extra minute so that the present moment can
                        // still be picked.
                        datePickerFragment.setMinDate(System.currentTimeMillis());
                        break;

                    case "Datetime-Past":
                        datePickerFragment.setMaxDate(System.currentTimeMillis() + (60 * 1000));
                        break;
                }
                // Presets the picker only after a date was parsed or picked. month >= 0 is needed
                // because January is 0, while year and day must be positive.
                if (year > 0 && month >= 0 && day > 0) {
                    datePickerFragment.setDay(day);
                    datePickerFragment.setMonth(month);
                    datePickerFragment.setYear(year);
                }
                datePickerFragment.show(activity.getSupportFragmentManager(), TAG);
            }
        };
    }

    /**
     * Render the current view after initialization.
     *
     * @param customField which is having a set of attribute related to this view.
     * @return View whose initialization has been completed.
     */
    public View render(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);
        // Falls back to a generic label string when the field has no display name.
        String label = Utils.assign(this.customField.getDisplayName(), activity.getString(R.string.custom_fields_text));
        tvCustomFieldLabel.setText(label);
        String data = Utils.assign(this.customField.getFleet_data(), this.customField.getData());
        // The required marker is shown only for a mandatory field that is still empty while the
        // task is in progress.
        tvRequired.setVisibility(task.isInProgress() && this.customField.isMandatory() && data.isEmpty() ? View.VISIBLE : View.GONE);
        tvCustomFieldValue.setText(data);
        this.currentDate = data;
        // parse month, day and year from a MM/DD/YYYY date
        if (this.currentDate.contains("/")) {
            // Counts slashes by comparing the length of the text with and without them, so only a
            // value with exactly three parts is split into month, day and year. A month part of
            // "1" becomes 0 to match the zero-based month.
            int slashCount = this.currentDate.length() - this.currentDate.replaceAll("/", "").length();
            if (slashCount == 2) {
                String[] elaboratedDate = this.currentDate.split("/");
                month = (Utils.toInt(elaboratedDate[0]) - 1);
                day = Utils.toInt(elaboratedDate[1]);
                year = Utils.toInt(elaboratedDate[2]);
            }
        }
        // Only the "Date-Time" type reads a time back here. The text after the first space is
        // split at the colon, and a value without a time part throws and is only logged, so hour
        // and minute stay as they were.
        if (this.customField.getData_type().equals("Date-Time") && this.currentDate.contains(":")) {
            try {
                // date is containing time, get hour and minute separately
                String[] elaboratedTime = this.currentDate.split(" ")[1].split(":");
                hour = Utils.toInt(elaboratedTime[0]);
                minute = Utils.toInt(elaboratedTime[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        boolean disableListener = false;
        // Read-only fields and tasks that can't be edited get a lock icon and no click listener.
        // An empty value is shown as "-".
        if (this.customField.isReadOnly() || !task.isEditable()) disableListener = true;
        if (disableListener) {
            if (Utils.assign(this.customField.getFleet_data(), this.customField.getData()).trim().isEmpty()) {
                tvCustomFieldValue.setText("-");
            }
            imgLock.setVisibility(View.VISIBLE);
        } else {
            rootCustomFieldCalendar.setOnClickListener(getListener());
        }
        return view;
    }

    /**
     * The caller removes the row's click listener before calling this, and each path below sets it
     * again.
     */
    private void performSaveAction(final String date) {
        // When caching is required, the value is saved only to the local field and database, and
        // the request is skipped.
        if (AppManager.getInstance().isCachingRequired(activity)) {
            event = Constants.ActionEvent.SUCCESSFUL;
            updateCfAndDb(date);
        } else {
            vProgress.setVisibility(View.VISIBLE);
            event = Constants.ActionEvent.UPDATING;
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", customField.getLabel())
                    .add("data", date)
                    .add("job_id", task.getJob_id())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();
            // While the request runs, the row has no click listener, so no other save can start.
            RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(final CommonResponse commonResponse) {
                    event = Constants.ActionEvent.SUCCESSFUL;
                    // The field value and currentDate change only once the new date is saved, here
                    // or locally in updateCfAndDb.
                    customField.setFleet_data(date);
                    customField.setNeedsUpdate(false);
                    vProgress.setVisibility(View.INVISIBLE);
                    rootCustomFieldCalendar.setOnClickListener(getListener());
                    // Unlike updateCfAndDb, this path leaves needsSync untouched, because the
                    // server already holds the value.
                    RealmOperations.updateTaskIfExist(activity, task);
                    currentDate = date;
                    tvRequired.setVisibility(View.GONE);
                }

                @Override
                public void failure(APIError error) {
                    // Some error status codes still count as success and are kept locally for a
                    // later sync. Any other error marks FAILED and puts the last saved value back
                    // on screen.
                    if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                        event = Constants.ActionEvent.SUCCESSFUL;
                        updateCfAndDb(date);
                    } else {
                        event = Constants.ActionEvent.FAILED;
                        tvCustomFieldValue.setText(currentDate);
                    }
                    rootCustomFieldCalendar.setOnClickListener(getListener());


                    vProgress.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * update custom field and task in realm database.
     *
     * @param date time to be set.
     */
    private void updateCfAndDb(String date) {
        // Marks the field as needing a sync and stamps it with the local time, then writes the
        // task to the database.
        customField.setFleet_data(date);
        customField.setNeedsUpdate(false);
        customField.setNeedsSync(true);
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        rootCustomFieldCalendar.setOnClickListener(getListener());
        RealmOperations.updateRealmDatabase(activity, task);
        currentDate = date;
        tvRequired.setVisibility(View.GONE);
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.day = dayOfMonth;
        rootCustomFieldCalendar.setEnabled(true);
        String dataType = customField.getData_type();
        // For date-time types, the value is completed and saved in onTimeSet. The time picker
        // opens only while the date picker view is still shown.
        if (dataType.equals("Date-Time") || dataType.equals("Datetime-Past") || dataType.equals("Datetime-Future")) {
            if (view.isShown()) {
                showTimePicker();
            }
        } else {
            // Builds M/D/Y without zero padding: picker month 0 and day 5 give "1/5/" followed by
            // the year.
            String dateSelected = (month + 1) + "/" + dayOfMonth + "/" + year;
            // On API 21 and 22, the picked date is checked again against the task date. A rejected
            // date turns into currentDate, so the comparison below skips the save.
            if (UIManager.DEVICE_API_LEVEL == Build.VERSION_CODES.LOLLIPOP || UIManager.DEVICE_API_LEVEL == Build.VERSION_CODES.LOLLIPOP_MR1) {
                dateSelected = getSelectedDateInLollipopDevices();
            }
            Log.e(TAG, dateSelected);
            tvCustomFieldValue.setText(dateSelected);
            if (!dateSelected.equals(currentDate)) {
                rootCustomFieldCalendar.setOnClickListener(null);
                performSaveAction(dateSelected);
            }
        }
    }


    /**
     * @return selected date post applying validations to it.
     */
    public String getSelectedDateInLollipopDevices() {
        // Works from the year, month and day fields that onDateSet has just set.
        Calendar taskDate = Calendar.getInstance();
        taskDate.setTime(activity.getCurrentTask().getOnlyDateOfTask());
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(year, month, day);
        String dateSelected = (month + 1) + "/" + day + "/" + year;
        switch (customField.getData_type()) {
            case "Date-Past":
                // Packs each date into year*10000 + month*100 + day so that one integer comparison
                // orders them. Month (0 to 11) and day (1 to 31) both stay below 100, so the parts
                // never overlap.
                if (year * 10000 + month * 100 + day > taskDate.get(Calendar.YEAR) * 10000 + taskDate.get(Calendar.MONTH) * 100 + taskDate.get(Calendar.DATE)) {
                    dateSelected = currentDate;
                    Utils.snackBar(activity, "Please select past date", tvCustomFieldLabel, 0);
                }
                break;

            case "Date-Future":
                if (year * 10000 + month * 100 + day < taskDate.get(Calendar.YEAR) * 10000 + taskDate.get(Calendar.MONTH) * 100 + taskDate.get(Calendar.DATE)) {
                    dateSelected = currentDate;
                    Utils.snackBar(activity, "Please select future date", tvCustomFieldLabel, 0);
                }
                break;

            case "Date-Today":
                // "Date-Today" accepts only the exact task date. Any other date falls back to
                // currentDate and shows a message.
                if (!(year == taskDate.get(Calendar.YEAR) && month == taskDate.get(Calendar.MONTH) && day == taskDate.get(Calendar.DATE))) {
                    dateSelected = currentDate;
                    Utils.snackBar(activity, "Please select today date", tvCustomFieldLabel, 0);

                }
                break;
        }
        return dateSelected;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourofDay, int minute) {
        // Stores the picked time so that showTimePicker can preset it the next time.
        hour = hourofDay;
        this.minute = minute;
        Log.i("Hour", "==" + hourofDay);
        Log.i("Hour", "==" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        Log.i("Data type", "==" + customField.getData_type());
        switch (customField.getData_type()) {
            case "Datetime-Past": {
                boolean isValidDateTime;
                if (year >= Calendar.getInstance().get(Calendar.YEAR) && month >= Calendar.getInstance().get(Calendar.MONTH) &&
                        day >= Calendar.getInstance().get(Calendar.DATE) && hourofDay >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                    isValidDateTime = true;
                } else {
                    isValidDateTime = false;
                }
                if (hourofDay == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                    if (isValidDateTime && minute > Calendar.getInstance().get(Calendar.MINUTE)) {
                        isValidDateTime = true;
                    } else {
                        isValidDateTime = false;
                    }
                }
                // When the flag is set, the display goes back to currentDate, a message is shown,
                // and the method returns without saving.
                if (isValidDateTime) {
                    tvCustomFieldValue.setText(currentDate);
                    Utils.snackBar(activity, "Please select past date time", tvCustomFieldLabel, 0);
                    return;
                }
            }
            break;

            case "Datetime-Future": {
                boolean isValid;
                if (year <= Calendar.getInstance().get(Calendar.YEAR) && month <= Calendar.getInstance().get(Calendar.MONTH) &&
                        day <= Calendar.getInstance().get(Calendar.DATE) && hourofDay <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                    isValid = true;
                } else {
                    isValid = false;
                }
                if (hourofDay == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                    if (isValid && minute < Calendar.getInstance().get(Calendar.MINUTE)) {
                        isValid = true;
                    } else {
                        isValid = false;
                    }
                }
                // When the flag is set, the display goes back to currentDate, a message is shown,
                // and nothing is saved.
                if (isValid) {
                    tvCustomFieldValue.setText(currentDate);
                    Utils.snackBar(activity, "Please select future date time", tvCustomFieldLabel, 0);
                    return;
                }
            }
            break;
        }

        // Joins the unpadded M/D/Y date and the 12-hour time with one space. The result is saved
        // only when it differs from currentDate.
        String timeSelected = DateUtils.getInstance().getTimeIn12Hours(hourofDay, minute);
        String dateSelected = (month + 1) + "/" + day + "/" + year;
        tvCustomFieldValue.setText(dateSelected + " " + timeSelected);
        Log.e(TAG, timeSelected);
        if (!(dateSelected + " " + timeSelected).equals(currentDate)) {
            rootCustomFieldCalendar.setOnClickListener(null);
            performSaveAction(dateSelected + " " + timeSelected);
        }
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    /**
     * Called from onDateSet for date-time types. The picked time comes back through onTimeSet.
     */
    public void showTimePicker() {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setListener(CustomFieldCalendarView.this);
        // The picker is pre-filled only when the hour or the minute parsed or picked earlier
        // is nonzero.
        if (hour > 0 || minute > 0) {
            timePickerFragment.setHour(hour);
            timePickerFragment.setMinute(minute);
        }
        timePickerFragment.show(activity.getSupportFragmentManager(), TAG);
    }
}
