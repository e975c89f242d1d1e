package com.obvalin.model;

/**
 * One entry of the agent's notification history. orderId is not server data: it is set only on
 * the list's loading-row placeholder, so the adapter can tell that row apart.
 */
public class NotificationData {

    private String message;
    private String date;
    private transient Integer orderId;

    public NotificationData(int orderId) {
        this.orderId = orderId;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public Integer getOrderId() {
        return orderId;
    }
}
