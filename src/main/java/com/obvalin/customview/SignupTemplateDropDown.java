/*
 * Shows a custom field as a label plus a spinner whose first entry is a "select" placeholder
 * followed by the field's dropdown values. render preselects the option that matches the saved
 * fleet data and flags a mandatory field that has no value. Each spinner selection writes the
 * chosen value into the field's fleet data and updated value and mirrors it in tvDropDownValue.
 * Choosing the placeholder clears both values and flags the field as needing an update. Read-only
 * fields have the spinner disabled and show a lock icon.
 */
package com.obvalin.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldDropDownItem;
import com.obvalin.utility.Font;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class SignupTemplateDropDown implements CustomField.Listener, AdapterView.OnItemSelectedListener {
    private VerificationActivity activity;
    private View view;
    private RelativeLayout rlDropDownParent;
    private TextView tvDropDownValue;
    private TextView tvLabel;
    private ImageView vDownArrow;
    private Spinner spnCustomFieldValues;
    private CustomField customField;
    /**
     * Starts at the placeholder and is raised only when a saved value matches an option. Each
     * render resets it to the placeholder before matching.
     */
    private int lastPosition = 0;
    /**
     * Holds the label text plus the optional red asterisk. It is rebuilt on every render.
     */
    private SpannableStringBuilder builder;

    public SignupTemplateDropDown(Activity activity) {
        this.activity = (VerificationActivity) activity;
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_signup_template_dropdown, null);
        rlDropDownParent = (RelativeLayout) view.findViewById(R.id.rlDropDownParent);
        spnCustomFieldValues = (Spinner) view.findViewById(R.id.spnCustomFieldValues);
        tvDropDownValue = (TextView) view.findViewById(R.id.tvDropDownValue);
        vDownArrow = (ImageView) view.findViewById(R.id.vDownArrow);
        tvLabel = (TextView) view.findViewById(R.id.tvLabel);
        Font.bind(activity, 3, tvDropDownValue);
    }

    public View render(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);
        String label = Utils.assign(this.customField.getDisplayName(), "Custom Field");
        // The data type only picks the arrow drawable: the case-sensitive value "Dropdown" sets
        // the dropdown icon.
        String dataType = Utils.assign(this.customField.getData_type(), "", "text");

        // The saved value that the options are matched against to choose the initial selection.
        String data = Utils.assign(this.customField.getFleet_data());
        builder = new SpannableStringBuilder();
        builder.append(label);
        if (this.customField.isMandatory()) {
            String message = "*";
            int start = builder.length();
            builder.append(message);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvLabel.setText(builder);

        // Placeholder text shown until the value is set again further down in render.
        tvDropDownValue.setText(activity.getString(R.string.select_text));
        switch (dataType) {
            case "Dropdown":
                vDownArrow.setBackgroundResource(R.drawable.custom_field_dropdown);
                break;
        }
        ArrayList<CustomFieldDropDownItem> dropdownList = this.customField.getDropdown();
        // With no dropdown list, no adapter, selection listener or click handler is installed.
        // Only the label and the text are filled in.
        if (dropdownList != null) {
            int size = dropdownList.size();
            // First entry is the "select" placeholder, options follow it.
            String[] dropDownItems = new String[size + 1];
            dropDownItems[0] = activity.getString(R.string.select_text);
            lastPosition = 0;
            // Matching trims both sides and ignores case, and a later match overwrites an earlier
            // one. Example: options "Yes" and "No" with saved data " no " give items [select, Yes,
            // No] and lastPosition 2.
            for (int i = 0; i < size; i++) {
                String value = dropdownList.get(i).getValue().trim();
                dropDownItems[i + 1] = value;
                if (data.trim().equalsIgnoreCase(value.trim())) {
                    lastPosition = i + 1;
                }
            }
            // A mandatory field with no saved value is flagged as needing an update, with an empty
            // updated value.
            if (data.equalsIgnoreCase("") && this.customField.isMandatory()) {
                this.customField.setNeedsUpdate(true);
                this.customField.setUpdatedValue("");
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.layout_custom_field_drop_down_list_item, dropDownItems);
            spnCustomFieldValues.setAdapter(adapter);
            // The listener is attached before setSelection, so the spinner's callback for the
            // initial selection runs onItemSelected. That callback writes the preselected option
            // back into the field, or clears it when the position is 0.
            spnCustomFieldValues.setOnItemSelectedListener(this);
            spnCustomFieldValues.setSelection(lastPosition);
            tvDropDownValue.setHint(activity.getString(R.string.select_text));
            rlDropDownParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read-only is checked at tap time, so a field made read-only later stops
                    // opening the spinner.
                    if (!SignupTemplateDropDown.this.customField.isReadOnly())
                        spnCustomFieldValues.performClick();
                }
            });
        }
        tvDropDownValue.setText(Utils.assign(Utils.assign(this.customField.getFleet_data(), this.customField.getData()), "", this.customField.getUpdatedValue()));

        // Read-only fields disable the spinner and swap the arrow for a lock icon. They also use
        // the same fallback value as the hint.
        if (this.customField.isReadOnly()) {
            tvDropDownValue.setFocusableInTouchMode(false);
            tvDropDownValue.setOnClickListener(null);
            spnCustomFieldValues.setEnabled(false);
            vDownArrow.setBackgroundResource(R.drawable.ic_icon_lock_field);
            tvDropDownValue.setText(Utils.assign(Utils.assign(this.customField.getFleet_data(), this.customField.getData()), "", this.customField.getUpdatedValue()));
            tvDropDownValue.setHint(Utils.assign(Utils.assign(this.customField.getFleet_data(), this.customField.getData()), "", this.customField.getUpdatedValue()));
        }
        return view;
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
        // Swaps in the new model without redrawing anything. Later selections write into this
        // object.
        this.customField = customField;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Position 0 is the placeholder. Choosing it clears fleet data and the updated value and
        // flags the field as needing an update.
        if (position == 0) {
            lastPosition = position;
            this.customField.setFleet_data("");
            this.customField.setUpdatedValue("");
            tvDropDownValue.setText(activity.getString(R.string.select_text));
            this.customField.setNeedsUpdate(true);
        } else {
            this.customField.setNeedsUpdate(false);
            // The placeholder shifts every option by one, so position 2 maps to
            // getDropdown().get(1). The label shows the trimmed value, while the field stores the
            // untrimmed value.
            tvDropDownValue.setText(this.customField.getDropdown().get(position - 1).getValue().trim());
            this.customField.setFleet_data(this.customField.getDropdown().get(position - 1).getValue());
            this.customField.setUpdatedValue(this.customField.getDropdown().get(position - 1).getValue());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
