package com.obvalin.model.CreateTask;

/**
 * A field the vendor asks for when an order is created (vendor_labels). data holds the agent's
 * answer; the whole list is sent back as the order's templates.
 */
public class CustomVendorModel {

    private String label;
    private String display_name;
    private String data_type;
    private String hint;
    private String data;

    public String getLabel() {
        return label;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getData_type() {
        return data_type;
    }

    public String getHint() {
        return hint;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
