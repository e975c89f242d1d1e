/*
 * Holds the penalty figures for one order as read from JSON: an order id, a timing string and four
 * amounts. Gson maps each field through its serialized name. Fields can be read and written
 * through plain getters and setters.
 */
package com.obvalin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PenaltyDataResponse {

    /**
     * Only the order id is set here; the timing string and all four amounts stay null until a
     * setter or Gson fills them.
     */
    public PenaltyDataResponse(int orderId) {
        this.orderId = orderId;
    }

    @SerializedName("order_id")
    @Expose
    private Integer orderId;

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getTaskEndTime() {
        return taskEndTime;
    }

    public void setTaskEndTime(String taskEndTime) {
        this.taskEndTime = taskEndTime;
    }

    public Double getDeliveryPenality() {
        return deliveryPenality;
    }

    public void setDeliveryPenality(Double deliveryPenality) {
        this.deliveryPenality = deliveryPenality;
    }

    public Double getPickupPenalty() {
        return pickupPenalty;
    }

    public void setPickupPenalty(Double pickupPenalty) {
        this.pickupPenalty = pickupPenalty;
    }

    public Double getStartEndPenalty() {
        return startEndPenalty;
    }

    public void setStartEndPenalty(Double startEndPenalty) {
        this.startEndPenalty = startEndPenalty;
    }

    public Double getCancelationPenalty() {
        return cancelationPenalty;
    }

    public void setCancelationPenalty(Double cancelationPenalty) {
        this.cancelationPenalty = cancelationPenalty;
    }

    /**
     * The JSON key is "timing", not a name matching the field.
     */
    @SerializedName("timing")
    @Expose
    private String taskEndTime;

    /**
     * The amounts are boxed Doubles, so a key missing from the JSON reads back as null rather than
     * 0.0.
     */
    @SerializedName("delivery_penality")
    @Expose
    private Double deliveryPenality;

    @SerializedName("pickup_penalty")
    @Expose
    private Double pickupPenalty;

    @SerializedName("start_end_penalty")
    @Expose
    private Double startEndPenalty;

    /**
     * Reads the JSON key "cancellation_charges" into a field spelled differently.
     */
    @SerializedName("cancellation_charges")
    @Expose
    private Double cancelationPenalty;

}
