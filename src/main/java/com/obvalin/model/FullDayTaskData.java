/*
 * Holds one day's task payload: plain, routed and new tasks as lists of lists, plus route
 * polylines and a separate new-task count. The getters and setters only pass the references.
 */
package com.obvalin.model;

import java.util.ArrayList;
import java.util.List;

public class FullDayTaskData {
    private List<List<Task>> tasks = null;
    private ArrayList<String> polylines = null;
    private List<List<NewTask>> new_tasks = null;
    private List<List<Task>> routed_tasks = null;
    /**
     * This count is stored on its own and is not computed from new_tasks, so setting one leaves
     * the other unchanged.
     */
    private int total_new_task_count = 0;

    public List<List<Task>> getData() {
        return tasks;
    }

    public void setData(List<List<Task>> data) {
        this.tasks = data;
    }

    public ArrayList<String> getPolylines() {
        return polylines;
    }

    public void setPolylines(ArrayList<String> polylines) {
        this.polylines = polylines;
    }

    public List<List<NewTask>> getNewTasks() {
        return new_tasks;
    }

    public void setNewTasks(List<List<NewTask>> newTasksArray) {
        this.new_tasks = newTasksArray;
    }

    public int getNewTaskCount() {
        return total_new_task_count;
    }

    public void setNewTaskCount(int total_new_task_count) {
        this.total_new_task_count = total_new_task_count;
    }

    public List<List<Task>> getRouted_tasks() {
        return routed_tasks;
    }
}
