/*
 * Lets the user pick which of the seven days after a start date to repeat an availability on, and
 * whether to repeat within the next week or every week. Callers set it up through Builder, and
 * setCalendar must come before build, because build calls init and init lays out the day views
 * from startingDate. Each day view keeps its selected state in its view tag; a tap flips the tag,
 * recolours the view and rebuilds the summary text. On Done the dialog closes and hands the
 * summary, an every-week flag and the chosen dates to the listener, together with purposeCode.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RepeatAvailabilityDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private final static String TAG = RepeatAvailabilityDialog.class.getSimpleName();

    /**
     * Tag values stored on each day view to mark it as chosen or not.
     */
    private final int selected = 1;
    private final int unSelected = 0;
    private Activity activity;
    private Listener listener;
    private Bundle backpack;
    private String title;
    private String message;
    private String positiveButton;
    private String negativeButton;
    private Dialog optionsDialog;
    private TextView tvRepeatDays;
    private LinearLayout llRepeatDays;
    private AppCompatRadioButton rb7Days, rbForever;
    private RadioGroup radioGroup;
    /**
     * Start of the seven-day window; the day views cover startingDate plus one through plus seven
     * days.
     */
    private Date startingDate;

    public RepeatAvailabilityDialog() {
    }

    /**
     * Builds the dialog views and wires their listeners; Builder.build calls it once. Any
     * exception is printed and logged, and this is still returned.
     */
    private RepeatAvailabilityDialog init() {
        try {
            optionsDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            optionsDialog.setContentView(R.layout.dialog_repeat_availablity);

            Window dialogWindow = optionsDialog.getWindow();
            dialogWindow.getAttributes().dimAmount = 0.6f;
            dialogWindow.getAttributes().windowAnimations = R.style.CustomDialog;
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            optionsDialog.setCancelable(true);
            optionsDialog.setCanceledOnTouchOutside(true);

            TextView tvTitle = (TextView) optionsDialog.findViewById(R.id.tvTitle);
            Button btnOk = (Button) optionsDialog.findViewById(R.id.btnDone);
            RelativeLayout rlClose = (RelativeLayout) optionsDialog.findViewById(R.id.rlClose);

            // Every day view starts with the unSelected tag, so the first Done with no taps sends
            // an empty date list.
            setDaysLayout();

            TextView tvFrequency = (TextView) optionsDialog.findViewById(R.id.tvFrequency);

            radioGroup = (RadioGroup) optionsDialog.findViewById(R.id.radioGroup);
            radioGroup.setOnCheckedChangeListener(this);

            rb7Days = (AppCompatRadioButton) optionsDialog.findViewById(R.id.rb7Days);
            rbForever = (AppCompatRadioButton) optionsDialog.findViewById(R.id.rbForever);
            tvRepeatDays = (TextView) optionsDialog.findViewById(R.id.tvDays);
            llRepeatDays = (LinearLayout) optionsDialog.findViewById(R.id.llRepeatDays);
            Font.bind(activity, 2, btnOk, tvRepeatDays);
            Font.bind(activity, 0, tvTitle, tvFrequency, rb7Days, rbForever);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDialog.dismiss();
                    AppManager.getInstance().logFirebaseEvent("sched_repeat_on_done");
                    Bundle backpack = new Bundle();
                    backpack.putString("repeat_availability_text",tvRepeatDays.getText().toString());
                    // 1 when Forever is checked, otherwise 0, including when neither option is
                    // checked.
                    backpack.putInt("every_week_status",rbForever.isChecked()?1:0);
                    // Dates are read from each day view's tag at the moment Done is tapped, in the
                    // order vDay1 to vDay7.
                    backpack.putStringArrayList("repeat_json",getSelectedDays(vDay1, vDay2, vDay3, vDay4, vDay5, vDay6, vDay7));
                    if (listener != null) {
                        listener.performPositiveAction(purposeCode, backpack);
                    }
                }
            });
            rlClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppManager.getInstance().logFirebaseEvent("sched_repeat_on_cross");
                    optionsDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "OPTIONS DIALOG: " + e.getMessage());
        }
        return this;
    }

    /**
     * Returns, in view order, startingDate plus the 1-based position of each view tagged selected,
     * formatted as yyyy-MM-dd HH:mm:ss in English. For example, if only the second and fifth views
     * are selected, the list holds startingDate plus 2 days and plus 5 days, each keeping the time
     * of day of startingDate. Unselected views still advance i, so each position stays fixed.
     */
    private ArrayList<String> getSelectedDays(View... views) {
        ArrayList<String> alSelectedDates = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(startingDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        int i = 1;
        for (View view : views) {
            if (((int) view.getTag()) == selected) {
                // Reset on each pass so the offset counts from startingDate rather than adding up.
                cal.setTime(startingDate);
                cal.add(Calendar.DATE, i);
                alSelectedDates.add(sdf.format(cal.getTime()));
            }
            i++;
        }
        return alSelectedDates;
    }

    /**
     * The seven day views in display order; their tags hold selected or unSelected.
     */
    private View vDay1, vDay2, vDay3, vDay4, vDay5, vDay6, vDay7;

    private void setDaysLayout() {
        vDay1 = optionsDialog.findViewById(R.id.vDay1);
        vDay2 = optionsDialog.findViewById(R.id.vDay2);
        vDay3 = optionsDialog.findViewById(R.id.vDay3);
        vDay4 = optionsDialog.findViewById(R.id.vDay4);
        vDay5 = optionsDialog.findViewById(R.id.vDay5);
        vDay7 = optionsDialog.findViewById(R.id.vDay7);
        vDay6 = optionsDialog.findViewById(R.id.vDay6);
        Utils.setOnClickListener(this, vDay1, vDay2, vDay3, vDay4, vDay5, vDay6, vDay7);
        setDaysText(vDay1, vDay2, vDay3, vDay4, vDay5, vDay6, vDay7);
    }

    /**
     * Labels each view with an upper-cased short day name and a date. The calendar advances one
     * day before each view, so the first view shows startingDate plus one day. Every tag is reset
     * to unSelected. These formatters use the default locale, unlike the English one in
     * getSelectedDays.
     */
    private void setDaysText(View... views) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(startingDate);

        SimpleDateFormat sdfDay = new SimpleDateFormat("EEE");
        SimpleDateFormat sdfDate = new SimpleDateFormat("MMM dd");

        for (View view : views) {
            TextView tvDay = (TextView) view.findViewById(R.id.tvDay);
            TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
            cal.add(Calendar.DATE, 1);
            tvDay.setText(sdfDay.format(cal.getTime()).toUpperCase());
            tvDate.setText(sdfDate.format(cal.getTime()));
            Font.bind(activity, 0, tvDate, tvDay);
            view.setTag(unSelected);
        }
    }

    /**
     * Shows the dialog only when an activity is set and init created the dialog; exceptions are
     * printed, not thrown.
     */
    public void show() {
        try {
            if (activity != null)
                if (optionsDialog != null) {
                    optionsDialog.show();
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles a tapped day view. The colours are chosen from the tag before it flips: a day that
     * was selected gets the stroke colour and the plain oval, and an unselected one gets the
     * accent colour and the selected oval. The tag is then inverted and the summary rebuilt.
     */
    @Override
    public void onClick(View v) {
        TextView tvDay = (TextView) v.findViewById(R.id.tvDay);
        TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
        RelativeLayout rlDay = (RelativeLayout) v.findViewById(R.id.rlDay);

        tvDay.setTextColor(ContextCompat.getColor(activity, (int) v.getTag() == selected ? R.color.repeat_day_stroke_color : R.color.accent));
        tvDate.setTextColor(ContextCompat.getColor(activity, (int) v.getTag() != selected ? R.color.accent : R.color.repeat_day_stroke_color));
        rlDay.setBackgroundResource((int) v.getTag() == selected ? R.drawable.repeat_day_oval : R.drawable.repeat_day_oval_selected);

        v.setTag((int) v.getTag() == selected ? unSelected : selected);
        setRepeatDayText(vDay1, vDay2, vDay3, vDay4, vDay5, vDay6, vDay7);
        AppManager.getInstance().logFirebaseEvent("sched_repeat_on_day_click");
    }

    /**
     * Builds the summary: the repeat prefix, then each selected day's short name followed by ", ",
     * then a suffix that depends on the radio group. For example, with the first and third days
     * chosen and the seven-day option checked, it reads prefix, two day names, then the till text
     * and the date startingDate plus 7 in MMM dd form. When no option is checked,
     * getCheckedRadioButtonId returns -1 and no suffix is added.
     */
    private void setRepeatDayText(View... views) {

        StringBuilder sb = new StringBuilder();
        sb.append(activity.getString(R.string.repeat_this_day_on) + " ");

        int i = 1;
        boolean isAnyDaySelect = false;

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfDay = new SimpleDateFormat("EEE");
        SimpleDateFormat sdfDate = new SimpleDateFormat("MMM dd");

        for (View view : views) {
            if (((int) view.getTag()) == selected) {
                cal.setTime(startingDate);
                cal.add(Calendar.DATE, i);
                sb.append(sdfDay.format(cal.getTime()) + ", ");
                isAnyDaySelect = true;
            }
            i++;
        }

        cal.setTime(startingDate);
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.rb7Days:
                cal.add(Calendar.DATE, 7);
                sb.append(activity.getString(R.string.till) + " " + sdfDate.format(cal.getTime()));
                break;
            case R.id.rbForever:
                sb.append(activity.getString(R.string.every_week));
                break;
        }

        // With no day chosen the summary row hides and both radio options are disabled, so the
        // frequency can only be set once at least one day is picked.
        llRepeatDays.setVisibility(isAnyDaySelect ? View.VISIBLE : View.GONE);
        enableRadioButtons(isAnyDaySelect);
        tvRepeatDays.setText(sb.toString());
    }

    private void enableRadioButtons(boolean isEnable) {
        rb7Days.setEnabled(isEnable);
        rbForever.setEnabled(isEnable);
    }

    /**
     * Rebuilds the summary for the new choice, and shows each day's date only for the seven-day
     * option, hiding it for every week.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        setRepeatDayText(vDay1, vDay2, vDay3, vDay4, vDay5, vDay6, vDay7);
        setDateVisibility(checkedId == R.id.rb7Days, vDay1, vDay2, vDay3, vDay4, vDay5, vDay6, vDay7);
        AppManager.getInstance().logFirebaseEvent(checkedId == R.id.rb7Days?"sched_repeat_on_once":"sched_repeat_on_forever");
    }

    private void setDateVisibility(boolean isVisible, View... views) {
        for (View view : views) {
            TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvDate.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public interface Listener {
        public void performPositiveAction(int purposeCode, Bundle backpack);
    }

    /**
     * Passed back unchanged to performPositiveAction, so one listener can tell several dialogs
     * apart.
     */
    private int purposeCode;

    public static class Builder {
        private RepeatAvailabilityDialog optionsDialog;

        /**
         * Uses the activity as the listener when it implements Listener; a later listener() call
         * replaces it.
         */
        public Builder(Activity activity) {
            optionsDialog = new RepeatAvailabilityDialog();
            optionsDialog.activity = activity;
            if (activity instanceof Listener)
                optionsDialog.listener = (Listener) activity;
        }

        /**
         * Takes the activity from the fragment, which is null unless the fragment is attached; the
         * fragment becomes the listener when it implements Listener.
         */
        public Builder(Fragment fragment) {
            optionsDialog = new RepeatAvailabilityDialog();
            optionsDialog.activity = fragment.getActivity();
            if (fragment instanceof Listener)
                optionsDialog.listener = (Listener) fragment;
        }

        public Builder purpose(int purposeCode) {
            optionsDialog.purposeCode = purposeCode;
            return this;
        }

        private String getString(int resourceId) {
            return optionsDialog.activity.getString(resourceId);
        }

        public Builder listener(Listener listener) {
            optionsDialog.listener = listener;
            return this;
        }

        public Builder backpack(Bundle backpack) {
            optionsDialog.backpack = backpack;
            return this;
        }

        public Builder title(int resourceId) {
            return title(getString(resourceId));
        }

        public Builder title(String title) {
            optionsDialog.title = title;
            return this;
        }

        public Builder message(int resourceId) {
            return message(getString(resourceId));
        }

        public Builder message(String message) {
            optionsDialog.message = message;
            return this;
        }

        public Builder positiveButton(int resourcedId) {
            return positiveButton(getString(resourcedId));
        }

        public Builder positiveButton(String buttonText) {
            optionsDialog.positiveButton = buttonText;
            return this;
        }

        public Builder negativeButton(int resourceId) {
            return negativeButton(getString(resourceId));
        }

        public Builder negativeButton(String cancel) {
            optionsDialog.negativeButton = cancel;
            return this;
        }

        /**
         * Passes title, message and both button texts to Utils.assign with resource-string
         * fallbacks, then runs init, which reads startingDate.
         */
        public RepeatAvailabilityDialog build() {
            optionsDialog.title = Utils.assign(optionsDialog.title, getString(R.string.empty));
            optionsDialog.message = Utils.assign(optionsDialog.message, getString(R.string.are_you_sure_text));
            optionsDialog.positiveButton = Utils.assign(optionsDialog.positiveButton, getString(R.string.yes_text));
            optionsDialog.negativeButton = Utils.assign(optionsDialog.negativeButton, getString(R.string.no_text));
            return optionsDialog.init();
        }

        /**
         * Parses a timestamp such as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. The Z is matched as a literal,
         * so the time is read in the default time zone. On a ParseException the trace is printed
         * and startingDate keeps its earlier value.
         */
        public Builder setCalendar(String startingDate) {
            try {
                optionsDialog.startingDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(startingDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return this;
        }
    }
}
