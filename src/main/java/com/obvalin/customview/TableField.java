/*
 * Renders one cell of a sub-task table, taking the label and its rules from the column Head and
 * the value from the Body cell. render decides from the Head's type how the cell looks and what a
 * tap on the row does: location cells show the address parsed from the cell's JSON and open
 * navigation, phone cells open the dialer, and number cells get a numeric keyboard. The cell is
 * editable only when both the cell and its column allow it, and only then does the text watcher
 * copy each edit back into the Body.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.activities.SubTaskActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.model.subtask.Body;
import com.obvalin.model.subtask.Head;
import com.obvalin.model.subtask.Location;
import com.obvalin.utility.Font;
import com.obvalin.utility.Utils;

public class TableField implements CustomField.Listener, View.OnClickListener, TextWatcher {

    private final String TAG = this.getClass().getSimpleName();
    private SubTaskActivity activity;
    private Task task;
    private TextView tvTableLabel;
    private EditText tvTableValue;
    private ImageView imgTableFieldType;
    private RelativeLayout rlTableFieldParent;
    private View vEditableLine;
    private View view;
    private String lastData;
    private Constants.ActionEvent event;
    private Body body;
    private Head bodyHead;

    /**
     * The context must be a SubTaskActivity or the cast throws; the parent row is the tap target
     * for navigation and dialing.
     */
    public TableField(Context mContext) {
        this.activity = (SubTaskActivity) mContext;
        if (activity != null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_table_field, null);
            tvTableLabel = (TextView) view.findViewById(R.id.tvTableLabel);
            tvTableLabel.setTypeface(Font.getMedium(activity));
            tvTableValue = (EditText) view.findViewById(R.id.tvTableValue);
            tvTableValue.setTypeface(Font.getRegular(activity));
            imgTableFieldType = (ImageView) view.findViewById(R.id.imgTableFieldType);
            rlTableFieldParent = (RelativeLayout) view.findViewById(R.id.rlTableFieldParent);
            vEditableLine = view.findViewById(R.id.vEditableLine);
            rlTableFieldParent.setOnClickListener(this);
        }
    }

    public View render(Body body, Head bodyHead) {
        this.body = body;
        this.bodyHead = bodyHead;
        // A mandatory column gets an HTML red asterisk: label "Qty" becomes "Qty <font
        // color="red">*</font>", which Utils.fromHtml turns into styled text.
        String label = bodyHead.isMandatory() ? bodyHead.getLabel() + " <font color=\"red\">*</font>" : bodyHead.getLabel();
        tvTableLabel.setText(Utils.fromHtml(label));
        tvTableValue.setText(body.getVal(""));
        // The row starts disabled, so taps do nothing unless a location parses or the type is
        // phone below.
        rlTableFieldParent.setEnabled(false);
        // Both the cell and its column must allow editing; the underline is shown only in that
        // case.
        boolean isEditAble = body.isEditable() && bodyHead.isEditable();

        tvTableValue.setEnabled(isEditAble);
        vEditableLine.setVisibility(isEditAble ? View.VISIBLE : View.GONE);

        switch (bodyHead.getType()) {
            case "location":
                imgTableFieldType.setVisibility(View.VISIBLE);
                imgTableFieldType.setBackgroundResource(R.drawable.directions);
                if (!body.getVal("location").isEmpty()) {
                    try {
                        Gson gson = new Gson();
                        // If parsing throws, the exception is printed, the cell keeps the raw
                        // value set above and the row stays disabled.
                        Location location = gson.fromJson(body.getVal("location"), Location.class);
                        tvTableValue.setText(location.getAdd());
                        rlTableFieldParent.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "phone":
                tvTableValue.setInputType(InputType.TYPE_CLASS_PHONE);
                imgTableFieldType.setVisibility(View.VISIBLE);
                imgTableFieldType.setBackgroundResource(R.drawable.call);
                // Phone rows are tappable whatever the value, including an empty one.
                rlTableFieldParent.setEnabled(true);
                break;
            case "number":
                tvTableValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            // Only unknown types hide the icon; number cells keep the layout's default icon
            // visibility.
            default:
                imgTableFieldType.setVisibility(View.GONE);
                break;
        }
        // The watcher is added after every setText above, so loading the value (or a location's
        // address) never writes an updated value.
        if (isEditAble)
            tvTableValue.addTextChangedListener(this);
        return view;
    }

    private void enableControls(boolean enabled) {
        tvTableValue.setEnabled(enabled);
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

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlTableFieldParent:
                switch (bodyHead.getType()) {
                    case "location":
                        try {
                            AppManager.getInstance().logFirebaseEvent("custom_field_table_navigation");
                            Gson gson = new Gson();
                            Location location = gson.fromJson(body.getVal("location"), Location.class);
                            Utils.openNavigationApp(activity, location.getLatLng());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "phone":
                        AppManager.getInstance().logFirebaseEvent("custom_field_table_call");
                        Utils.openCallDialer(activity, body.getVal(""));
                        break;
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence userInput, int start, int before, int count) {
        // Each change stores the whole current text, so the Body always holds the latest full
        // value.
        body.setUpdatedValue(userInput.toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
