package com.obvalin.model.subtask;

/**
 * A column of a table custom field. type is "status", "phone", "number", "location" or "text";
 * mandatory and editable are 1 for yes.
 */
public class Head {

    private String label;
    private String type;
    private int mandatory;
    private int editable;

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMandatory() {
        return mandatory == 1;
    }

    public boolean isEditable() {
        return editable == 1;
    }
}
