package com.obvalin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the notification history and the total number of notifications.
 */
public class NotificationDataResponse {

    @Expose
    @SerializedName("notifications")
    private List<NotificationData> notifications = new ArrayList<>();

    @Expose
    @SerializedName("total_count")
    private int totalCount;

    public List<NotificationData> getNotifications() {
        return notifications;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
