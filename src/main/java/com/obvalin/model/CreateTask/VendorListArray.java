/*
 * Gson-mapped description of one vendor: ids, names, coordinates, a latest-update string, delivery
 * limit, selection flag, label list and order type. Most accessors pass values through unchanged.
 * getReceiptImageEnabled turns the stored integer into a boolean, and hasCustomFields reports
 * whether any labels are present.
 */
package com.obvalin.model.CreateTask;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VendorListArray {

    @SerializedName("vendor_id")
    @Expose
    private Integer vendorId;
    @Expose
    @SerializedName("receipt_image_enabled")
    private Integer receiptImageEnabled;
    @SerializedName("business_name")
    @Expose
    private String businessName;

    @SerializedName("vendor_name")
    @Expose
    private String vendorName;

    @SerializedName("latitude")
    @Expose
    private Double latitude;

    @SerializedName("longitude")
    @Expose
    private Double longitude;

    /**
     * The JSON key is matched literally, parentheses and dot included, so the field fills only
     * when the payload uses exactly this name.
     */
    @SerializedName("MAX(c.updated_at)")
    @Expose
    private String mAXCUpdatedAt;

    @SerializedName("max_allowed_deliveries")
    @Expose
    private Integer maxAllowedDeliveries;

    /**
     * Boxed Boolean, so the getter returns null when the key was absent.
     */
    @SerializedName("is_selected")
    @Expose
    private Boolean isSelected;

    /**
     * Initialized empty so that hasCustomFields gives false when no labels arrive; a null passed
     * to the setter can still replace it, which hasCustomFields checks for.
     */
    @SerializedName("vendor_labels")
    @Expose
    private List<CustomVendorModel> customVendorModels = new ArrayList<>();
    @SerializedName("order_type")
    @Expose
    private Integer orderType;

    /**
     * Unboxes the Integer, so a null value throws NullPointerException; only 1 yields true, so 0
     * and 2 both yield false.
     */
    public boolean getReceiptImageEnabled() {
        return receiptImageEnabled == 1;
    }

    public void setReceiptImageEnabled(Integer receiptImageEnabled) {
        this.receiptImageEnabled = receiptImageEnabled;
    }

    public Integer getMaxAllowedDeliveries() {
        return maxAllowedDeliveries;
    }

    public void setMaxAllowedDeliveries(Integer maxAllowedDeliveries) {
        this.maxAllowedDeliveries = maxAllowedDeliveries;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public Integer getVendorId() {
        return vendorId;
    }

    public void setVendorId(Integer vendorId) {
        this.vendorId = vendorId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getMAXCUpdatedAt() {
        return mAXCUpdatedAt;
    }

    public void setMAXCUpdatedAt(String mAXCUpdatedAt) {
        this.mAXCUpdatedAt = mAXCUpdatedAt;
    }

    public List<CustomVendorModel> getCustomVendorModels() {
        return customVendorModels;
    }

    /**
     * Accepts only an ArrayList, though the field and the getter are typed as List.
     */
    public void setCustomVendorModels(ArrayList<CustomVendorModel> customVendorModels) {
        this.customVendorModels = customVendorModels;
    }
    /**
     * True only for a non-null list with at least one entry; for example, an empty list gives
     * false.
     */
    public boolean hasCustomFields()
    {
        return getCustomVendorModels() != null && getCustomVendorModels().size() > 0;
    }

    public Integer getOrderType() {
        return orderType;
    }

    private boolean isBulkOrder() {
        return orderType == 1;
    }
}
