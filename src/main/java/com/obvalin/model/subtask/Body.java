package com.obvalin.model.subtask;

/**
 * A cell of a table custom field. val is its stored value and head the label of its column.
 * editable and updatedValue only live on the table screen (edit mode and unsaved input), so they
 * are left out of the JSON.
 */
public class Body {

    private String val;
    private String head;
    private transient boolean editable;
    private transient String updatedValue;

    public String getVal(String defaultValue) {
        return val != null ? val : defaultValue;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getUpdatedValue() {
        return updatedValue;
    }

    public void setUpdatedValue(String updatedValue) {
        this.updatedValue = updatedValue;
    }
}
