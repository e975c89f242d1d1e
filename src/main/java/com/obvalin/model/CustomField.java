/*
 * Holds one task custom field: its attributes, a default value in data, an agent-entered value in
 * fleet_data, local edit state (updatedValue, needsUpdate, needsSync) and an optional Listener set
 * by whatever displays it. getData and getFleet_data turn the raw data objects into strings,
 * re-serialising Table values to JSON with Gson. isInComplete combines those strings with
 * required, app_side and the listener's status to decide whether the field still blocks
 * completion. The class is Parcelable, and its Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.appdata.Constants;
import com.obvalin.model.subtask.Body;
import com.obvalin.model.subtask.Head;
import com.obvalin.model.subtask.TableData;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * POJO
 * This class contains all the attributes of
 * a customField inside a Task
 */

public class CustomField implements Parcelable {

    private String label;
    private String display_name;
    private String value;
    private String required;
    private String data_type;
    private String app_side;
    private String template_id;
    /**
     * data and fleet_data are typed Object so each can hold a plain string or a structured value.
     * Callers get a string view through getData or getFleet_data, which choose between JSON and
     * toString by data_type.
     */
    private Object data; // Can be String or List<String> or Table entry
    private Object fleet_data;// Can be String or List<String> or Table entry
    private ArrayList<CustomFieldDropDownItem> dropdown;
    /**
     * Transient, so Gson serialisation skips it, and it is never written to the Parcel; the Parcel
     * constructor refills it from getFleet_data.
     */
    private transient String updatedValue;
    private boolean needsUpdate;
    private ArrayList<Caption> caption;
    // This flag is used to identify if this custom field is update by this agent using app and it needs to be sync with our server
    private boolean needsSync;
    private String updatedTimestamp;
    /**
     * Transient and not parcelled, so a field read back from a Parcel has no listener until
     * setListener is called, and getView and getStatus return null until then.
     */
    private transient Listener listener;

    public ArrayList<CustomFieldDropDownItem> getDropdown() {
        return dropdown;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getUpdatedValue() {
        return updatedValue;
    }

    public void setUpdatedValue(String updatedValue) {
        this.updatedValue = updatedValue;
    }

    public boolean needsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    public boolean isNeedsSync() {
        return needsSync;
    }

    public void setNeedsSync(boolean needsSync) {
        this.needsSync = needsSync;
    }

    public String getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public void setUpdatedTimestamp(String updatedTimeStamp) {
        this.updatedTimestamp = updatedTimeStamp;
    }

    public String getLabel() {
        return Utils.assign(label);
    }

    /**
     * Falls back to the label when display_name is null or empty.
     */
    public String getDisplayName() {
        if (display_name != null && !display_name.isEmpty()) {
            return display_name;
        } else {
            return Utils.assign(label);
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getData_type() {
        return data_type;
    }

    /**
     * data_type must be non-null, since it is compared before data is checked. Table values are
     * re-serialised with Gson so callers always get JSON, and other types use toString. A null
     * data gives an empty string, unlike getFleet_data, which can return null.
     */
    public String getData() {
        String cData = "";
        if (getData_type().equalsIgnoreCase("Table")) {
            Gson gson = new Gson();
            if (data != null) {
                cData = gson.toJson(data);
            } else {
                return "";
            }

        } else {
            if (data != null) {
                cData = data.toString();
            } else {
                return "";
            }
        }

        return cData;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field in only one of the
     * two methods shifts every later value.
     */
    protected CustomField(Parcel in){
        label = in.readString();
        display_name = in.readString();
        value = in.readString();
        required = in.readString();
        data_type = in.readString();
        data = in.readValue(getClass().getClassLoader());
        fleet_data = in.readValue(getClass().getClassLoader());
        app_side = in.readString();
        template_id = in.readString();
        updatedTimestamp = in.readString();
        dropdown = new ArrayList<>();
        in.readTypedList(dropdown, CustomFieldDropDownItem.CREATOR);
        caption = new ArrayList<>();
        in.readTypedList(caption, Caption.CREATOR);
        // Each boolean travels as one byte, 1 for true and 0 for false.
        needsUpdate = in.readByte() == 1;
        needsSync = in.readByte() == 1;
        // updatedValue is not parcelled, so it is rebuilt from fleet_data here; this also needs a
        // non-null data_type.
        updatedValue = Utils.assign(getFleet_data());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(label);
        parcel.writeString(display_name);
        parcel.writeString(value);
        parcel.writeString(required);
        parcel.writeString(data_type);
        parcel.writeValue(data);
        parcel.writeValue(fleet_data);
        parcel.writeString(app_side);
        parcel.writeString(template_id);
        parcel.writeString(updatedTimestamp);
        parcel.writeTypedList(dropdown);
        parcel.writeTypedList(caption);
        parcel.writeByte((byte) (needsUpdate ? 1 : 0));
        parcel.writeByte((byte) (needsSync ? 1 : 0));

    }

    public static final Creator<CustomField> CREATOR = new Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel in) {
            return new CustomField(in);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };

    /**
     * Mandatory only when required converts to the integer 1 through Utils.toInt.
     */
    public boolean isMandatory() {
        return Utils.toInt(required) == 1;
    }

    /**
     * Read-only when app_side is the text "Read Only" or "0"; any other value leaves the field
     * editable.
     */
    public boolean isReadOnly() {
        String temp = Utils.assign(app_side);
        return temp.equals("Read Only") || temp.equals("0");
    }

    public CustomField() {

    }

    public String getTemplateName() {
        return template_id;
    }

    /**
     * For Table fields, a String is returned unchanged, any other object is serialised with Gson,
     * and null becomes "". For every other type, null stays null, so the callers shown here check
     * for null or wrap the result in Utils.assign.
     */
    public String getFleet_data() {
        if (getData_type().equalsIgnoreCase("Table")) {
            if (fleet_data instanceof String) {
                return fleet_data.toString();
            }else{
                Gson gson = new Gson();
                if (fleet_data != null) {
                    return gson.toJson(fleet_data);
                } else {
                    return "";
                }
            }
        }

        return fleet_data != null ? fleet_data.toString() : null;
    }

    public void setFleet_data(String fleet_data) {
        this.fleet_data = fleet_data;
    }

    /**
     * app_side 2 hides the field, and isInComplete only reports shown fields.
     */
    public boolean isShow() {
        return Utils.toInt(app_side) != 2;
    }

    public String toString() {
        return "label: " + label + ", value: " + value + ", required: " + required + ", data_type: " + data_type + ", data: " + data + ", fleet_data: " + fleet_data + ", app_side: " + app_side + ", dropdown: " + (dropdown == null ? null : dropdown.toString()) + ", updatedValue: " + updatedValue + ", needsUpdate: " + needsUpdate;
    }

    public int getApp_side() {
        return Utils.toInt(app_side);
    }

    public void setApp_side(int app_side) {
        this.app_side = String.valueOf(app_side);
    }

    /**
     * A listener status that is processing, or a mandatory field flagged needsUpdate with an empty
     * updatedValue, makes the field incomplete at once. Otherwise, only a field that is shown,
     * mandatory and editable can be incomplete, and the test depends on data_type.
     */
    public boolean isInComplete() {
        Constants.ActionEvent event = getStatus();
        if (event != null && event.isProcessing()) {
            return true;
        } else if (isMandatory() && needsUpdate && Utils.assign(updatedValue).isEmpty()) {
            return true;
        }

        boolean iShow = isShow();
        boolean iRequired = isMandatory();
        boolean editable = !isReadOnly();

        // Switching on a null String throws a NullPointerException. The Checklist and Table cases
        // return on their own, and every other type falls through to the emptiness test below.
        switch (data_type) {
            case "Checklist":
                boolean check = false;
                try {
                    ArrayList<CustomFieldCheckListItem> listCheck;
                    // Uses fleet_data when it is non-empty and otherwise falls back to data.
                    if (getFleet_data() != null && !getFleet_data().isEmpty()) {
                        listCheck = new Gson().fromJson(getFleet_data(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                        }.getType());
                    } else {
                        listCheck = new Gson().fromJson(data != null ? data.toString() : "", new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                        }.getType());
                    }
                    // One checked item is enough. If parsing fails or yields no list, the
                    // exception is caught and check stays false, so a shown, mandatory, editable
                    // checklist is reported incomplete.
                    for (CustomFieldCheckListItem obj : listCheck) {
                        check = obj.getCheck();
                        if (check) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return iShow && iRequired && editable && !check;
            case "Table":
                boolean isAllSubTaskCompleted = true;
                try {
                    TableData tableData;
                    if (getFleet_data() != null && !getFleet_data().isEmpty()) {
                        tableData = new Gson().fromJson(getFleet_data(), TableData.class);
                    } else {
                        tableData = new Gson().fromJson(getData(), TableData.class);

                    }

                    // position is the column index of the current head and picks the matching cell
                    // from every row.
                    int position = 0;

                    for (Head head :
                            tableData.getHead()) {

                        // Only a column that is both mandatory and editable needs a non-empty
                        // cell; a status column is judged by its own rule.
                        boolean isMandatory = head.isMandatory() && head.isEditable();

                        for (List<Body> body :
                                tableData.getBody()) {
                            // A status cell of "0" or "" marks the table incomplete. Example: with
                            // heads [name, status] and rows [[a, 1], [b, 0]], at position 1 the
                            // second row holds "0", so the flag becomes false. The break only
                            // leaves the row loop, but the flag never returns to true.
                            if (head.getType().equalsIgnoreCase("status")) {
                                if (body.get(position).getVal("").equalsIgnoreCase("0") || body.get(position).getVal("").equalsIgnoreCase("")) {
                                    isAllSubTaskCompleted = false;
                                    break;
                                }
                            } else if (isMandatory && body.get(position).getVal("").isEmpty()) {
                                isAllSubTaskCompleted = false;
                            }
                            if (!isAllSubTaskCompleted) {
                                break;
                            }
                        }
                        position++;
                    }

                } catch (Exception e) {
                    // A parse failure here leaves isAllSubTaskCompleted true, so a table that
                    // cannot be read is not reported incomplete.
                    e.printStackTrace();
                }
                return iShow && iRequired && editable && !isAllSubTaskCompleted;
        }
        // Any other type is incomplete only when data, fleet_data and updatedValue are all empty;
        // a value in any one of them is enough.
        boolean iIsDataEmpty = Utils.assign((data != null ? data.toString() : "")).isEmpty();
        boolean iIsFleetData = Utils.assign(getFleet_data()).isEmpty();
        boolean iIsUpdatedValueEmpty = Utils.assign(updatedValue).isEmpty();

        return iShow && iRequired && editable && iIsDataEmpty && iIsFleetData && iIsUpdatedValueEmpty;
    }

    /**
     * Delegates to the attached Listener and returns null when none is set.
     */
    public Object getView() {
        return listener != null ? listener.getView() : null;
    }

    public Constants.ActionEvent getStatus() {
        return listener != null ? listener.getStatus() : null;
    }

    public ArrayList<Caption> getCaption() {
        return caption;
    }

    public void setCaption(ArrayList<Caption> caption) {
        this.caption = caption;
    }

    /**
     * Supplies the view and current action status that getView, getStatus and isInComplete rely
     * on.
     */
    public interface Listener {
        Object getView();

        Constants.ActionEvent getStatus();

        void reflect(CustomField field);
    }
}
