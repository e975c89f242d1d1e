/*
 * Gson-mapped payload holding a list of vendors, a maximum delivery count and a message, each with
 * a plain getter and setter and no other logic.
 */
package com.obvalin.model.CreateTask;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {

    /**
     * Starts as an empty list, so it stays non-null until a setter or deserialization replaces it.
     */
    @SerializedName("vendor_list")
    @Expose
    private List<VendorListArray> vendorList = new ArrayList<>();
    /**
     * Boxed, so it stays null when nothing sets it; each vendor entry also carries its own value
     * under the same JSON key.
     */
    @SerializedName("max_allowed_deliveries")
    @Expose
    private Integer maxAllowedDeliveries;
    @SerializedName("message")
    @Expose
    private String message;

    public Integer getMaxAllowedDeliveries() {
        return maxAllowedDeliveries;
    }

    public void setMaxAllowedDeliveries(Integer maxAllowedDeliveries) {
        this.maxAllowedDeliveries = maxAllowedDeliveries;
    }

    public List<VendorListArray> getVendorList() {
        return vendorList;
    }

    public void setVendorList(List<VendorListArray> vendorList) {
        this.vendorList = vendorList;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
