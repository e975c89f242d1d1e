/*
 * Holds the start date and bounds set on the fragment before it is shown, and applies them only
 * when the dialog is built, with -1 marking any value as unset.
 */
package com.obvalin.fragment.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog. It opens on today unless a day, month (0-based) and year were set, and
 * min/max dates (ms) bound the choice. The pick goes to the listener.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;
    private long minDate = -1, maxDate = -1;
    /**
     * All three must be set for the preset date to be used; if any one is still -1, the dialog
     * opens on today.
     */
    private int day = -1, month = -1, year = -1;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        if (day >= 0 && month >= 0 && year >= 0) {
            // Calendar is lenient by default, so out-of-range values roll over: month 12 of 2020
            // becomes January 2021.
            calendar.set(year, month, day);
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Only negative values mean "unset", so a bound of 0 (the epoch) is still applied.
        if (minDate >= 0) {
            dialog.getDatePicker().setMinDate(minDate);
        }
        if (maxDate >= 0) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        return dialog;
    }
}
