/*
 * Builds one sign-up form row on VerificationActivity for a custom field shown as a checkbox or a
 * dropdown. render sets the label, with a red asterisk for mandatory fields, and the initial
 * state. Taps on the row container, wired only for fields that are not read-only, flip the
 * checkbox or open the spinner. Spinner selections write back through onItemSelected. The checkbox
 * state lives in the icon's tag, and the CustomField is changed in place, so the caller reads the
 * chosen values from the same object.
 */
package com.obvalin.customview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.model.CustomField;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class SignupTemplateCheckbox implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private final String TAG = SignupTemplateCheckbox.class.getSimpleName();
    private View view;
    CustomField customField;
    Context context;
    private final VerificationActivity activity;
    private TextView tvPlaceHolder;
    private ImageView vCustomFieldIcon;
    private String dataType;
    private Spinner spnCustomFieldValues;

    /**
     * Spinner position of the saved value, where position 0 is the "select" placeholder; it stays
     * 0 when no option matches.
     */
    private int lastPosition = 0;

    //************************************************
    //     INITIALISATION
    //************************************************

    public SignupTemplateCheckbox(Context context) {
        this.context = context;
        // The cast throws if the context is not a VerificationActivity.
        activity = (VerificationActivity) context;

        if (activity != null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.layout_signup_template_checkbox, null);
            tvPlaceHolder = view.findViewById(R.id.tvPlaceHolder);
            vCustomFieldIcon = view.findViewById(R.id.vCustomFieldIcon);
            spnCustomFieldValues = (Spinner) view.findViewById(R.id.spnCustomFieldValues);
        }
    }

    public View render(CustomField customField) {
        this.customField = customField;
        // Only "Checkbox" and "Dropdown" are set up below; any other type leaves the placeholder
        // text unset.
        dataType = Utils.assign(this.customField.getData_type(), "", "text");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(customField.getLabel());
        if (customField.isMandatory()) {
            String colored = "*";
            // The span covers only the appended asterisk; for example, label "Name" gives start 4
            // and end 5.
            int start = builder.length();
            builder.append(colored);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        switch (dataType) {
            case "Checkbox":
                // The box starts checked only when the data equals "true", ignoring case.
                boolean isChecked = customField.getData().equalsIgnoreCase("true");
                // The tag keeps the drawable id so that onClick can read the current state back.
                vCustomFieldIcon.setTag(isChecked ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                vCustomFieldIcon.setBackgroundResource(isChecked ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                tvPlaceHolder.setTextColor(ContextCompat.getColor(context, isChecked ? R.color.black : R.color.black_30));
                tvPlaceHolder.setText(builder);
                break;
            case "Dropdown":
                tvPlaceHolder.setText(builder);
                List<String> values = new ArrayList<>();
                // The placeholder takes position 0, so option i sits at position i + 1. For
                // example, data matching the second option (i = 1) gives lastPosition 2; if
                // several options match, the last one wins.
                values.add(activity.getString(R.string.select_text));
                for (int i = 0; i < customField.getDropdown().size(); i++) {
                    String value = customField.getDropdown().get(i).getValue();
                    values.add(value);
                    if (value.equals(customField.getData())) {
                        lastPosition = i + 1;
                    }
                }
                spnCustomFieldValues.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, values));
                spnCustomFieldValues.setSelection(lastPosition);
                spnCustomFieldValues.setOnItemSelectedListener(this);
                break;
        }
        if (!customField.isReadOnly()) {
            Utils.setOnClickListener(this, view.findViewById(R.id.rlParent));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlParent:
                switch (dataType) {
                    case "Dropdown":
                        spnCustomFieldValues.performClick();
                        break;
                    case "Checkbox":
                        // The tag holds a boxed Integer, so equals compares the drawable id
                        // values. Unchecking writes "false" to both the data and the fleet data,
                        // and checking writes "true".
                        if (vCustomFieldIcon.getTag().equals(R.drawable.ic_icon_checkbox_ticked)) {
                            vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_unticked);
                            vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_unticked);
                            tvPlaceHolder.setTextColor(ContextCompat.getColor(context, R.color.black_30));
                            this.customField.setData("false");
                            this.customField.setFleet_data("false");
                            Log.e("onClick: ", "" + this.customField.getData());
                        } else {
                            vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_ticked);
                            vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_ticked);
                            tvPlaceHolder.setTextColor(ContextCompat.getColor(context, R.color.black));
                            this.customField.setData("true");
                            this.customField.setFleet_data("true");
                            Log.e("onClick: ", "" + this.customField.getData());
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 maps to an empty value, and any other position maps to dropdown entry
        // position - 1. Only the data is updated here, not the fleet data.
        String value = position == 0 ? "" : customField.getDropdown().get(position - 1).getValue();
        customField.setData(value);
        // This replaces the label text with the selected value, or with the "select" text when the
        // value is empty.
        tvPlaceHolder.setText(customField.getData().toString().isEmpty() ? activity.getString(R.string.select_text) : customField.getData().toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
