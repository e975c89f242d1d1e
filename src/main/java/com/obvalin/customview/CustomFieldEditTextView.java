/*
 * Provides a reusable text box that edits the data of a CustomVendorModel. render binds a model,
 * fills the box with the model's data and sets the keyboard type from its data type. From then on,
 * every keystroke writes the full text back into the model through onTextChanged. isValid checks a
 * given string against the model's data type and shows an error on the box. Because of this,
 * render must be called before typing or validation.
 */
package com.obvalin.customview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obvalin.R;
import com.obvalin.model.CreateTask.CustomVendorModel;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

public class CustomFieldEditTextView implements TextWatcher, View.OnFocusChangeListener {
    private final static String TAG = CustomFieldEditTextView.class.getSimpleName();
    private Context context;
    private View view;
    private EditText etCustomFieldValue;

    /**
     * dataType is set by render; lastData holds the model data that render puts into the box.
     */
    private String dataType, lastData;

    private CustomVendorModel vendorModel;

    public CustomFieldEditTextView(Context context) {
        this.context = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_custom_edit_text, null);
        etCustomFieldValue = (EditText) view.findViewById(R.id.etCustomFieldValue);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Each change copies the whole current text into the bound model, so vendorModel must already
     * be set by render.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String data = s.toString();
        vendorModel.setData(data);
        Log.e(TAG, "Custom Field: " + vendorModel.getLabel() + ": " + data);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Every focus change, gained or lost, asks the input method to show the keyboard for this
     * view.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public View render(CustomVendorModel customVendorModel) {
        this.vendorModel = customVendorModel;
        etCustomFieldValue.setEnabled(true);
        // With the watcher removed, clearing and refilling the box cannot write into the new
        // model. Otherwise setText("") would set its data to "" before getData is read below.
        etCustomFieldValue.removeTextChangedListener(this);
        etCustomFieldValue.setText("");
        dataType = Utils.assign(vendorModel.getData_type(), "", "Text");
        lastData = Utils.assign(vendorModel.getData(), "");
        etCustomFieldValue.setText(lastData);
        etCustomFieldValue.setHint(vendorModel.getHint());
        // Number allows decimals on one line. Email and Telephone pick their keyboards, and any
        // other type leaves the input type as the previous render set it, because the box is
        // reused.
        switch (dataType) {
            case "Number":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                etCustomFieldValue.setSingleLine(true);
                break;
            case "Email":
                etCustomFieldValue.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        | InputType.TYPE_CLASS_TEXT);
                break;
            case "Telephone":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
        }
        // Each render() call removes this watcher above and adds it again here, so it is
        // registered once.
        etCustomFieldValue.addTextChangedListener(this);
        etCustomFieldValue.setOnFocusChangeListener(this);
        etCustomFieldValue.requestFocus();
        return view;
    }

    /**
     * Empty data is always valid and leaves the box's error untouched. Otherwise the type is read
     * again from the bound model and the result is shown on the box.
     */
    public boolean isValid(String data) {
        boolean valid = true;
        if (!data.isEmpty()) {
            String error = null;
            int validation = -1;
            String datatype = Utils.assign(vendorModel.getData_type(), "Text");
            switch (datatype) {
                case "URL":
                    validation = 2;
                    break;
                case "Telephone":
                    validation = 3;
                    break;
                case "Email":
                    validation = 1;
                    break;
                case "Number":
                    validation = 0;
                    break;
            }
            // Types other than URL, Telephone, Email and Number keep validation at -1, so valid
            // stays true. The null error then clears any earlier message. For example, "Number"
            // maps to 0 and the data goes to Utils.isNumeric.
            switch (validation) {
                case 0:
                    valid = Utils.isNumeric(data);
                    error = valid ? null : "Enter numeric values only";
                    break;
                case 1:
                    valid = Utils.isEmailValid(data);
                    error = valid ? null : "Enter valid email";
                    break;
                case 2:
                    valid = Utils.isUrlValid(data);
                    error = valid ? null : "Enter valid URL";
                    break;
                case 3:
                    valid = Utils.isValidPhoneNumber(data);
                    error = valid ? null : "Enter valid phone number";
                    break;
            }
            // Focus moves to the box so the error message is visible; a null error removes it.
            etCustomFieldValue.requestFocus();
            etCustomFieldValue.setError(error);
        }
        return valid;
    }
}
