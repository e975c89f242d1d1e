package com.obvalin.model;

import com.obvalin.appdata.Constants;
import com.obvalin.utility.Utils;

/**
 * A task the agent has filled in on the create-task screen and not yet submitted. For pickups
 * and deliveries date is the task time; other types run from date to endDate.
 */
public class TaskCreated {

    private Constants.TaskType taskType;
    private String date;
    private String endDate;
    private String name;
    private String address;

    public TaskCreated(Constants.TaskType taskType, String date, String endDate, String name, String address) {
        this.taskType = taskType;
        this.date = date;
        this.endDate = endDate;
        this.name = name;
        this.address = address;
    }

    public Constants.TaskType getTaskType() {
        return taskType;
    }

    public String getDate() {
        return date;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getName() {
        return Utils.assign(name);
    }

    public String getAddress() {
        return Utils.assign(address);
    }
}
