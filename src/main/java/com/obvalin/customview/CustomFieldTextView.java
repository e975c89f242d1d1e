/*
 * Builds one text-style custom field row for the task details screen and handles viewing, editing
 * and saving its value. The constructor inflates the layout and finds the views, and render fills
 * them from a CustomField and picks the input type, the icon and whether editing is allowed. Taps
 * on the edit and save controls go through resolveEditSaveAction, which switches between read-only
 * and editing modes via enableControls or saves through performSaveAction. A save either stores
 * the value locally with updateCustomFieldAndDb or posts it to the server first. The event field
 * tracks NONE, UPDATING, SUCCESSFUL or FAILED for getStatus, and render must run before any other
 * method, because it sets dataType, lastData and the listeners.
 */
package com.obvalin.customview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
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

import java.lang.reflect.Field;

public class CustomFieldTextView implements TextWatcher, CustomField.Listener, View.OnFocusChangeListener, View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();
    TaskDetailsActivity activity;
    private View view;
    Task task;
    CustomField customField;
    /**
     * dataType is the field type string that every switch in this class checks. lastData is the
     * last value known to be saved: performSaveAction compares against it to skip unchanged saves,
     * and the value-tap actions use it.
     */
    String dataType,lastData;
    /**
     * Save status reported through getStatus; it stays null until render assigns it.
     */
    Constants.ActionEvent event;

    private ImageView imgLock;
    private RelativeLayout rlEdit, rlEditSave;
    private View vEdit, vSave;
    private ProgressBar vProgress;
    private TextView tvCustomFieldLabel, tvRequired, tvCustomFieldValue;
    private EditText etCustomFieldValue;
    private ImageView vCustomFieldIcon;

    //************************************************
    //     INITIALISATION
    //************************************************

    public CustomFieldTextView(Context context) {
        // The cast throws if the context is not a TaskDetailsActivity, so the null check only
        // guards a null context; in that case every view stays null and render would fail.
        activity = (TaskDetailsActivity) context;

        if (activity != null) {
            task = activity.getCurrentTask();
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated without a parent, so the caller must attach the view that
            // render returns.
            view = layoutInflater.inflate(R.layout.layout_custom_field_text, null);
            imgLock = view.findViewById(R.id.imgLock);
            rlEdit = (RelativeLayout) view.findViewById(R.id.rlEdit);
            rlEditSave = (RelativeLayout) view.findViewById(R.id.rlEditSave);
            vEdit = view.findViewById(R.id.vEdit);
            vSave = view.findViewById(R.id.vSave);
            vProgress = view.findViewById(R.id.vProgress);
            tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
            tvRequired = view.findViewById(R.id.tvRequired);
            tvCustomFieldValue = view.findViewById(R.id.tvCustomFieldValue);
            etCustomFieldValue = view.findViewById(R.id.etCustomFieldValue);
            vCustomFieldIcon = view.findViewById(R.id.vCustomFieldsIcon);
            Font.bind(activity, 0, tvCustomFieldLabel, tvRequired);
            Font.bind(activity, 3, tvCustomFieldValue, etCustomFieldValue);
        }
    }

    public View render(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);
        String label = Utils.assign(this.customField.getDisplayName(), "Custom Field");
        tvCustomFieldLabel.setText(label);

        // For the field labelled merchant_phone_no, the label shows the task's merchant name, or
        // the display name as a fallback; getLabel must not be null here.
        if (this.customField.getLabel().equals("merchant_phone_no")) {
            tvCustomFieldLabel.setText(Utils.assign(task.getMerchantName(), this.customField.getDisplayName()));
        }

        // Clear any text watchers already attached to the EditText
        try {
            Field field = TextView.class.getDeclaredField("mListeners");
            field.setAccessible(true);
            // Setting the private listener list to null drops every watcher, including this object
            // if render ran before. That is why addTextChangedListener is called again near the
            // end of render. If reflection fails, the exception is only printed and rendering
            // continues.
            field.set(etCustomFieldValue, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        dataType = Utils.assign(this.customField.getData_type(), "", "text");
        // For example, data type Email gives the hint "Add Email here...".
        String dataTypeHint = "Add " + dataType + " here...";

        Log.i("Fleet data",  "=" + this.customField.getFleet_data());
        Log.i(" data",  "=" + this.customField.getData());
        Log.i("Updated Value",  "=" + this.customField.getUpdatedValue());

        // The starting value is built from the fleet data, the data and the updated value through
        // Utils.assign. It is shown in the EditText and becomes the baseline for change detection.
        lastData = Utils.assign(Utils.assign(this.customField.getFleet_data(), this.customField.getData()), "", this.customField.getUpdatedValue());
        // The required marker shows only while the task is in progress, the field is mandatory and
        // no value exists yet.
        tvRequired.setVisibility(task.isInProgress() && this.customField.isMandatory() && lastData.isEmpty() ? View.VISIBLE : View.GONE);
        // This runs before the watcher is attached, so filling in the stored value does not reach
        // onTextChanged or mark the field as needing an update.
        etCustomFieldValue.setText(lastData);
        etCustomFieldValue.setHint(dataTypeHint);
        tvCustomFieldValue.setHint(dataTypeHint);
        Utils.adjustCursor(etCustomFieldValue);
        Utils.bindFocusChangeListener(etCustomFieldValue);


        // The case strings are compared exactly, so the default "text" and any other type keep the
        // layout's input type and icon. URL and Barcode change only the icon.
        switch (dataType) {
            case "Number":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_display_number);
                break;
            case "Email":
                etCustomFieldValue.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_email_icon);
                break;
            case "Telephone":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_PHONE);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_call_icon);
                break;
            case "URL":
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_url_icon);
                break;
            case "Barcode":
                vCustomFieldIcon.setBackgroundResource(R.drawable.scanner);
                break;
        }

        // Tapping the read-only value acts on lastData, not on the current EditText text. It opens
        // the email app, the browser or the dialer by type, does nothing when the value is empty,
        // and only prints exceptions thrown while launching.
        tvCustomFieldValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!lastData.isEmpty()) {
                        switch (dataType) {
                            case "Email":
                                Utils.openEmailApp(activity, "", new String[]{lastData}, "");
                                break;
                            case "URL":
                                Utils.redirectUserToUrl(activity, lastData);
                                break;
                            case "Telephone":
                                Utils.openCallDialer(activity, lastData);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rlEditSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolveEditSaveAction();
            }
        });

        // This must follow setText, because in read-only mode enableControls copies the EditText
        // text into tvCustomFieldValue for URL, Email and Telephone fields.
        enableControls(false);//start in read-only mode

        // Editable fields report NONE when empty and SUCCESSFUL when a value already exists.
        // Non-editable fields always report SUCCESSFUL, lose the save button, and show "-" for a
        // blank value.
        if (task.isEditable() && !this.customField.isReadOnly()) {
            boolean empty = lastData.isEmpty();
            event = empty ? Constants.ActionEvent.NONE : Constants.ActionEvent.SUCCESSFUL;
        } else {
            event = Constants.ActionEvent.SUCCESSFUL;
            rlEditSave.setVisibility(View.GONE);
            if(lastData.trim().isEmpty()){
                etCustomFieldValue.setText("-");
                // The TextView was already filled with the blank text by enableControls, so the
                // dash is shown there through its hint. The "-" set on the EditText comes before
                // the watcher is attached and is not written back to the model.
                tvCustomFieldValue.setHint("-");
            }
        }
        etCustomFieldValue.addTextChangedListener(this);
        // Only editable fields get the edit-row click, which goes through the same
        // resolveEditSaveAction as the save button.
        if (task.isEditable() && !this.customField.isReadOnly()) {
            etCustomFieldValue.setOnFocusChangeListener(this);
            rlEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("Click","Click");

                    resolveEditSaveAction();
                }
            });
        }

        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Each text change marks the field as needing an update and copies the text into both the
     * fleet data and the updated value. The model therefore holds unsaved edits before any save,
     * including text set by addBarcode.
     */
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
        // The timestamp is refreshed after every change, formatted as yyyy-MM-dd HH:mm:ss.
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void onFocusChange(View view, boolean b) {

    }

    private void resolveEditSaveAction(){
        // Taps are ignored while a request is running, meaning the progress bar is visible. A
        // visible save icon means the row is in editing mode, so the tap saves; otherwise it
        // enters editing mode.
        if (vProgress.getVisibility() != View.VISIBLE) {
            boolean isSave = vSave.getVisibility() == View.VISIBLE;
            if (isSave) {
                performSaveAction();
            } else {
                enableControls(true);
            }
        }
    }

    private void enableControls(boolean isEnabled) {
        etCustomFieldValue.setEnabled(isEnabled);
        // The progress bar is hidden on every call, so both request callbacks end the spinner by
        // calling this.
        vProgress.setVisibility(View.GONE);
        if (isEnabled) {
            switch (dataType) {
                case "URL":
                case "Email":
                case "Telephone":
                    etCustomFieldValue.setVisibility(View.VISIBLE);
                    tvCustomFieldValue.setVisibility(View.GONE);
                    break;
                // Barcode fields do not open the keyboard. They store a request code and this
                // field's index (-1 if the field is not in the task's list) on the activity, start
                // scanning with the EditText disabled, and return before the save icon is shown.
                // The result comes back through addBarcode.
                case "Barcode":
                    // custom field barcode handling
                    activity.setBarcodeRequestCode(525);
                    activity.setCustomFieldPosition(task.getFields().getCustom_field().indexOf(customField));
                    etCustomFieldValue.setEnabled(false);
                    activity.selectBarcode();
                    return;
            }
            etCustomFieldValue.requestFocus();
            etCustomFieldValue.setSelection(etCustomFieldValue.getText().length());
            vEdit.setVisibility(View.GONE);
            vSave.setVisibility(View.VISIBLE);
            rlEdit.setVisibility(View.GONE);
            Utils.showSoftKeyboard(activity, etCustomFieldValue);
        } else {
            // In read-only mode, link-like types show their text in the clickable TextView. For
            // them the edit row is made visible only when the value is empty; other types show it
            // whenever the field is editable.
            switch (dataType) {
                case "URL":
                case "Email":
                case "Telephone":
                    etCustomFieldValue.setVisibility(View.GONE);
                    tvCustomFieldValue.setText(etCustomFieldValue.getText().toString());
                    tvCustomFieldValue.setVisibility(View.VISIBLE);
                    if(task.isEditable()&&!this.customField.isReadOnly()){
                        if(etCustomFieldValue.getText().toString().isEmpty()){
                            rlEdit.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    if(task.isEditable()&&!this.customField.isReadOnly()){
                        rlEdit.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            vSave.setVisibility(View.GONE);
            vEdit.setVisibility(View.VISIBLE);
            Utils.hideSoftKeyboard(activity, etCustomFieldValue);
        }
    }

    /**
     * There are three exits before any request. A mandatory empty value sets an error and stays in
     * editing mode, an unchanged value just returns to read-only mode, and an invalid value keeps
     * the error that isValid set.
     */
    private void performSaveAction() {
        String data = Utils.get(etCustomFieldValue);
        if (customField.isMandatory() && data.isEmpty()) {
            etCustomFieldValue.requestFocus();
            etCustomFieldValue.setError("Field is mandatory");
            return;
        }
        // no changes performed
        if (data.equals(lastData)) {
            enableControls(false);
        } else if (isValid(data)) {
            // When AppManager reports that caching is required, the value is saved locally and no
            // request is sent.
            if (AppManager.getInstance().isCachingRequired(activity))
                updateCustomFieldAndDb(data);
            else {
                // The save icon is hidden and the spinner shown, so resolveEditSaveAction ignores
                // further taps until a callback runs.
                vSave.setVisibility(View.GONE);
                vProgress.setVisibility(View.VISIBLE);
                etCustomFieldValue.setEnabled(false);
                event = Constants.ActionEvent.UPDATING;
                MultipartParams params = new MultipartParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(activity))
                        .add("custom_field_label", customField.getLabel())
                        .add("data", data)
                        .add("job_id", task.getJob_id())
                        .add("lat", LocationUtils.getLATITUDE(activity))
                        .add("lng", LocationUtils.getLONGITUDE(activity))
                        .build();
                RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        event = Constants.ActionEvent.SUCCESSFUL;
                        enableControls(false);
                        customField.setFleet_data(data);
                        customField.setNeedsUpdate(false);
                        tvRequired.setVisibility(View.GONE);
                        // Only a successful request moves lastData forward, so after a failure the
                        // same text counts as changed and a later save retries the request.
                        lastData = data;
                        RealmOperations.updateTaskIfExist(activity,task);
                    }

                    @Override
                    public void failure(APIError error) {
                        event = Constants.ActionEvent.FAILED;
                        enableControls(false);
                        // If AppManager reports that caching is required for the error's status
                        // code, the failure is turned into a local save, and the status ends up
                        // SUCCESSFUL instead of FAILED.
                        if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                            event = Constants.ActionEvent.SUCCESSFUL;
                            updateCustomFieldAndDb(data);
                        }
                    }
                });
            }
        }
    }

    /**
     * Saves locally: it returns to read-only mode, stores the value as fleet data, sets needsSync
     * to true and needsUpdate to false, stamps the time, moves lastData forward, and writes the
     * whole task through RealmOperations.updateRealmDatabase.
     */
    private void updateCustomFieldAndDb(String data) {
        event = Constants.ActionEvent.SUCCESSFUL;
        enableControls(false);
        customField.setFleet_data(data);
        customField.setNeedsUpdate(false);
        customField.setNeedsSync(true);
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        lastData = data;
        RealmOperations.updateRealmDatabase(activity, task);
    }

    /**
     * An empty value is always valid here, since mandatory fields are checked first in
     * performSaveAction. The type is read again from the model with "Text" as the fallback. Types
     * without a case, such as Text or Barcode, always pass.
     */
    private boolean isValid(String data) {
        boolean isValid = true;
        if (!data.isEmpty()) {
            String message = null;
            String dataType = Utils.assign(customField.getData_type(), "Text");
            switch (dataType) {
                case "Number":
                    isValid = Utils.isNumeric(data);
                    message = isValid ? null : "Enter numeric values only";
                    break;
                case "Email":
                    isValid = Utils.isEmailValid(data);
                    message = isValid ? null : "Enter valid email";
                    break;
                case "URL":
                    isValid = Utils.isUrlValid(data);
                    message = isValid ? null : "Enter valid URL";
                    break;
                case "Telephone":
                    isValid = Utils.isValidPhoneNumber(data);
                    message = isValid ? null : "Enter valid phone number";
                    break;
            }
            etCustomFieldValue.requestFocus();
            // When the value is valid, the message is null, which clears any earlier error; focus
            // is requested either way.
            etCustomFieldValue.setError(message);
        }
        return isValid;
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
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    /**
     * setText goes through onTextChanged first, then the value is saved at once through the normal
     * validation and request path.
     */
    public void addBarcode(String result) {
        etCustomFieldValue.setText(result);
        performSaveAction();
    }


    //************************************************
    //     add barcode manually method
    //************************************************

    public void addBarcodeManually() {
        etCustomFieldValue.setEnabled(true);
        etCustomFieldValue.requestFocus();
        vEdit.setVisibility(View.GONE);
        vSave.setVisibility(View.VISIBLE);
        Utils.showSoftKeyboard(activity, etCustomFieldValue);
    }

}
