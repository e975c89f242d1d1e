package com.obvalin.model;

import com.obvalin.appdata.Constants;

import java.io.Serializable;

/**
 * The task list filter chosen on the home screen; taskSorting holds a
 * Constants.TaskSortingFilter code.
 */
public class Filters implements Serializable {

    private int taskSorting = Constants.TaskSortingFilter.DEFAULT.code;

    public int getTaskSorting() {
        return taskSorting;
    }

    public void setTaskSorting(int taskSorting) {
        this.taskSorting = taskSorting;
    }
}
