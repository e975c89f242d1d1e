/*
 * Wraps the new tasks as a list of task lists, each inner list a separate group.
 */
package com.obvalin.model;

import java.util.List;

public class NewTaskData {
    private List<List<NewTask>> new_tasks = null;

    public List<List<NewTask>> getNewTasks() {
        return new_tasks;
    }

    public void setNewTasks(List<List<NewTask>> newTasks) {
        new_tasks = newTasks;
    }
}
