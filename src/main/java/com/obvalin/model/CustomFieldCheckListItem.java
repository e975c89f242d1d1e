package com.obvalin.model;

/**
 * One item of a checklist custom field. The list travels as JSON text in the field's data; check
 * holds "true" or "false".
 */
public class CustomFieldCheckListItem {

    private String value;
    private String check;

    public String getValue() {
        return value;
    }

    public boolean getCheck() {
        return Boolean.parseBoolean(check);
    }

    public void setCheck(String check) {
        this.check = check;
    }
}
