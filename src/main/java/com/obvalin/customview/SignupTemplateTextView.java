/*
 * Builds one input row for a custom field on the verification screen and keeps the CustomField
 * model in step with whatever the user types or picks. render labels the row, loads the stored
 * value and, by the field's data type, sets the keyboard, icon and tap behaviour; after that, each
 * text change is copied into the model and stamped with the current time. Date types open a
 * DatePickerFragment, and onDateSet either writes the date or, for the date-time types, chains
 * into a TimePickerFragment handled by onTimeSet. Barcode taps hand scanning to the hosting
 * VerificationActivity. The last picked date and time stay in fields so the pickers reopen there.
 */
package com.obvalin.customview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.obvalin.R;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.fragment.picker.DatePickerFragment;
import com.obvalin.fragment.picker.TimePickerFragment;
import com.obvalin.model.CustomField;
import com.obvalin.plugin.MaterialEditText;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * One instance serves as watcher, picker callback, click, focus and model listener for a single
 * rendered row, and its fields hold that row's picked date, time and model.
 */
public class SignupTemplateTextView implements TextWatcher, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener, View.OnFocusChangeListener, CustomField.Listener {

    private VerificationActivity activity;

    private final String TAG = this.getClass().getSimpleName();
    private MaterialEditText etCustomFieldValue;
    private ImageView vCustomFieldIcon;
    private View view;

    /**
     * Last picked values: zero in year, day, hour and minute means nothing has been picked yet,
     * while month holds the zero-based month from the date callback.
     */
    private int year = 0, month = 0, day = 0, hour = 0, minute = 0;
    /**
     * Last date-time string accepted by onTimeSet; it is written back into the field when a
     * Datetime-Past or Datetime-Future pick is rejected, and it stays null until the first
     * accepted pick.
     */
    private String currentDate;
    private CustomField customField;
    private String dataType;

    /**
     * The layout is inflated with no parent, so the caller attaches the view that render returns;
     * the activity must be a VerificationActivity or the cast throws ClassCastException.
     */
    public SignupTemplateTextView(Activity activity) {
        this.activity = (VerificationActivity) activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.signup_template_text_item, null);
        etCustomFieldValue = (MaterialEditText) view.findViewById(R.id.etCustomFieldValue);
        vCustomFieldIcon = (ImageView) view.findViewById(R.id.vCustomFieldsIcon);
    }

    /**
     * Must run before any callback fires, because every listener here dereferences customField; it
     * also registers this object with the model so reflect can swap the model later.
     */
    public View render(CustomField customField) {
        this.customField = customField;
        customField.setListener(this);
        String displayName = Utils.assign(customField.getDisplayName(), "Custom Field");
        dataType = Utils.assign(customField.getData_type(), "", "text");
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder();
        ssbuilder.append(displayName);
        // Mandatory fields get a red asterisk after the label
        if (customField.isMandatory()) {
            String redSpannable= "*";
            // The span covers only the appended character: for the label "Name", start is 4 and
            // end is 5.
            int start = ssbuilder.length() ;
            ssbuilder.append(redSpannable);
            int end = ssbuilder.length();
            ssbuilder.setSpan(new ForegroundColorSpan(Color.RED), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Hint and floating label share one spannable, so the red asterisk shows in both.
        etCustomFieldValue.setHint(ssbuilder);
        etCustomFieldValue.setFloatingLabelText(ssbuilder);
        Utils.adjustCursor(etCustomFieldValue);
        Utils.bindFocusChangeListener(etCustomFieldValue);
        // The stored value is loaded before the watcher is attached further down, so loading does
        // not flag the model as updated or change its timestamp.
        etCustomFieldValue.setText(Utils.assign(Utils.assign(customField.getFleet_data(),
                customField.getData()), "", customField.getUpdatedValue()));
        // Matching is exact and case-sensitive; any type not listed keeps the layout's default
        // input type and icon.
        switch (dataType){
            case "Number":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_display_number);
                break;
            case "Email":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_email_icon);
                break;
            case "Telephone":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_PHONE);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_call_icon);
                break;
            case "URL":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_url_icon);
                break;
            case "Date-Today":
            case "Date-Future":
            case "Date-Past":
            case "Date-Time":
            case "Datetime-Future":
            case "Datetime-Past":
            // A non-focusable field never raises the keyboard, so for every date type the value
            // can change only through the click listener that opens the picker.
            case "Date":
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_date_time);
                etCustomFieldValue.setFocusable(false);
                etCustomFieldValue.setFocusableInTouchMode(false);
                etCustomFieldValue.setClickable(true);
                etCustomFieldValue.setOnClickListener(getListener());
                break;
            // Not focusable in touch mode, so a tap reaches onClick and starts scanning;
            // addBarcodeManually turns focus on for typing, and onFocusChange turns it off again
            // once focus leaves.
            case "Barcode":
                vCustomFieldIcon.setBackgroundResource(R.drawable.scanner);
                etCustomFieldValue.setFocusableInTouchMode(false);
                etCustomFieldValue.setOnFocusChangeListener(this);
                etCustomFieldValue.setOnClickListener(this);
                break;
            default:
                break;
        }
        etCustomFieldValue.addTextChangedListener(this);

        // Runs after the type switch and overrides it: clearing the click listener stops pickers
        // and scanning from opening, and the lock icon replaces the type icon.
        if (customField.isReadOnly()) {
            etCustomFieldValue.setFocusableInTouchMode(false);
            etCustomFieldValue.setOnFocusChangeListener(this);
            etCustomFieldValue.setOnClickListener(null);

            vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_lock_field);
            // The watcher is detached around the reload so that rewriting the value does not mark
            // the model as changed.
            etCustomFieldValue.removeTextChangedListener(this);
            etCustomFieldValue.setText(Utils.assign(Utils.assign(customField.getFleet_data(),
                    customField.getData()), "", customField.getUpdatedValue()));
            etCustomFieldValue.addTextChangedListener(this);
        }
        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence userInput, int start, int before, int count) {
        String data = userInput.toString();
        customField.setNeedsUpdate(true);
        customField.setFleet_data(data);
        customField.setUpdatedValue(data);
        Log.e(TAG, "Custom Field: " + customField.getLabel() + ": " + data);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after each change and records the time of the last edit in the yyyy-MM-dd HH:mm:ss
        // pattern.
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
    }

    public void addBarcode(String scannedCode) {
        // Goes through setText, so the watcher stores the scanned code in the model and stamps it
        // like a typed edit.
        etCustomFieldValue.setText(scannedCode);
    }

    public void addBarcodeManually() {
        // Lets a Barcode field take typed input; focusability lasts only until focus leaves, when
        // onFocusChange switches it off.
        etCustomFieldValue.setFocusableInTouchMode(true);
        etCustomFieldValue.requestFocus();
        etCustomFieldValue.setSelected(true);
    }

    /**
     * Each call builds a new listener; the delayed task calls this again, so the field gets a
     * fresh listener after the pause.
     */
    private View.OnClickListener getListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(activity, etCustomFieldValue);
                // Ignore further clicks for a second to avoid opening the picker twice
                etCustomFieldValue.setOnClickListener(null);
                // The Handler binds to the looper of the calling thread, which is the UI thread
                // inside onClick, so the listener is restored there after 1000 ms.
                Handler uiHandler = new Handler();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etCustomFieldValue.setOnClickListener(getListener());
                    }
                }, 1000);

                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setListener(SignupTemplateTextView.this);
                long currentTime = System.currentTimeMillis();
                // Plain Date and Date-Time fall through with no limits, so any date can be picked
                // for them.
                switch (customField.getData_type()) {
                    case "Date-Future":
                        datePickerFragment.setMinDate(currentTime);
                        break;

                    case "Date-Past":
                        // The limit is one minute ahead of now (1000 * 60 = 60000 ms), which keeps
                        // today selectable as the latest day.
                        datePickerFragment.setMaxDate(currentTime + (1000 * 60));
                        break;
                    case "Date-Today":
                        // With minimum and maximum both set to now, only today's date can be
                        // chosen.
                        datePickerFragment.setMinDate(currentTime);
                        datePickerFragment.setMaxDate(currentTime);
                        break;
                    case "Datetime-Future":
                        datePickerFragment.setMinDate(System.currentTimeMillis());
                        break;
                    case "Datetime-Past":
                        datePickerFragment.setMaxDate(currentTime + (1000 * 60));
                        break;
                }
                // The last pick is preset only when year and day are positive (month is
                // zero-based); zeros mean nothing has been picked yet.
                if (year > 0 && month >= 0 && day > 0) {
                    datePickerFragment.setDay(day);
                    datePickerFragment.setMonth(month);
                    datePickerFragment.setYear(year);
                }
                // The pick arrives in onDateSet because this object was registered as the
                // fragment's listener above.
                datePickerFragment.show(activity.getSupportFragmentManager(), TAG);
            }
        };
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
        etCustomFieldValue.setEnabled(true);
        String dataType = customField.getData_type();
        // Date-time types write no text yet; the time picker opens only while the date picker view
        // is still on screen, and the combined value is written in onTimeSet.
        if (dataType.equals("Date-Time") || dataType.equals("Datetime-Past") || dataType.equals("Datetime-Future")) {
            if (view.isShown())
                showTimePicker();
        } else {
            DecimalFormat mFormat = new DecimalFormat("00");
            // Month is shifted from zero-based and both parts are zero-padded: monthOfYear 0 and
            // dayOfMonth 5 give "/01/05" after the year.
            String dateSelected = year + "/" + mFormat.format(Double.valueOf(monthOfYear + 1)) + "/" + mFormat.format(Double.valueOf(dayOfMonth));
            Log.e(TAG, dateSelected);
            etCustomFieldValue.setText(dateSelected);
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        this.hour = hourOfDay;
        this.minute = minute;
        Log.i("Hour", "==" + hourOfDay);
        Log.i("Hour", "==" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        Log.i("Data type", "==" + customField.getData_type());
        switch (customField.getData_type()) {
            case "Datetime-Past":
                // Compares the stored year, month, day and the chosen hour with the current clock
                // field by field; when the hours match, the minute is compared too.
                boolean isValidDateTime = year >= Calendar.getInstance().get(Calendar.YEAR) && month >= Calendar.getInstance().get(Calendar.MONTH) &&
                        day >= Calendar.getInstance().get(Calendar.DAY_OF_MONTH) && (hourOfDay >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY));


                if (hourOfDay == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                    isValidDateTime = isValidDateTime && minute > Calendar.getInstance().get(Calendar.MINUTE);
                }
                if (isValidDateTime) {
                    // A rejected pick restores the last accepted value and returns early, leaving
                    // currentDate and the field unchanged otherwise.
                    etCustomFieldValue.setText(currentDate);
                    Utils.snackBar(activity, "Please select past date time", etCustomFieldValue, 0);
                    return;

                }
                break;

            case "Datetime-Future":

                boolean chekCorrect = year <= Calendar.getInstance().get(Calendar.YEAR) && month <= Calendar.getInstance().get(Calendar.MONTH) &&
                        day <= Calendar.getInstance().get(Calendar.DAY_OF_MONTH) && (hourOfDay <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                if (hourOfDay == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                    chekCorrect = chekCorrect && minute < Calendar.getInstance().get(Calendar.MINUTE);
                }

                if (chekCorrect) {
                    etCustomFieldValue.setText(currentDate);
                    Utils.snackBar(activity, "Please select future date time", etCustomFieldValue, 0);
                    return;

                }

                break;
        }
        // The time comes as a 12-hour string from DateUtils and is appended after a space to the
        // same zero-padded yyyy/MM/dd date that onDateSet writes.
        String timeSelected = DateUtils.getInstance().getTimeIn12Hours(hourOfDay, minute);
        DecimalFormat mFormat = new DecimalFormat("00");
        String dateSelected = year + "/" + mFormat.format(Double.valueOf(month + 1)) + "/" + mFormat.format(Double.valueOf(day));
        String date = dateSelected + " " + timeSelected;

        etCustomFieldValue.setText(date);
        Log.e(TAG, timeSelected);

        // The accepted value becomes the one restored after a later rejected pick.
        if (!date.equals(currentDate)) {
            currentDate = date;
        }
    }

    /**
     * Function to show the time picker dialog.
     */
    public void showTimePicker() {
        // The chosen time arrives in onTimeSet through this registration.
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setListener(this);
        // The previous time is preset only when the hour or the minute is positive; otherwise the
        // picker opens at its default.
        if (hour > 0 || minute > 0) {
            timePickerFragment.setHour(hour);
            timePickerFragment.setMinute(minute);
        }
        timePickerFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onClick(View v) {
        // Registered only for Barcode fields: stores request code 525 and this field on the
        // activity, then asks the activity to start barcode selection.
        switch (v.getId()) {
            case R.id.etCustomFieldValue:
                activity.setBarcodeRequestCode(525);
                activity.setCustomFieldPosition(customField);
                activity.selectBarcode();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus makes the field non-focusable in touch mode again, so the next tap goes
        // back to scanning.
        if (!hasFocus) {
            etCustomFieldValue.setFocusableInTouchMode(false);
        }
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return null;
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }
}
