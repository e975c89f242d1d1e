package com.obvalin.fragment.picker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Time picker dialog. It opens on the current time unless an hour and minute were set, in the
 * device's 12/24-hour style. The pick goes to the listener.
 */
public class TimePickerFragment extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener listener;
    private int hour = -1, minute = -1;

    public void setListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = hour >= 0 ? hour : calendar.get(Calendar.HOUR_OF_DAY);
        int minuteOfHour = minute >= 0 ? minute : calendar.get(Calendar.MINUTE);
        return new TimePickerDialog(getActivity(), listener, hourOfDay, minuteOfHour,
                DateFormat.is24HourFormat(getActivity()));
    }
}
