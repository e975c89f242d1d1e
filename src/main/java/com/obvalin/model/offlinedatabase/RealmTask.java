/*
 * Realm-stored task keyed by taskId, holding the task as a string, a date string and a pending
 * flag. Accessors go through realmGet$ and realmSet$ methods, which a managed proxy overrides.
 */
package com.obvalin.model.offlinedatabase;

import io.realm.RealmObject;
import io.realm.RealmTaskRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class RealmTask extends RealmObject implements RealmTaskRealmProxyInterface {

    /**
     * Marked as primary key and required, so within a Realm each taskId must be unique and
     * non-null.
     */
    @PrimaryKey
    @Required
    private String taskId;
    private String task;
    private String date;
    /**
     * Named isPending, so its Realm accessors are realmGet$isPending and realmSet$isPending, while
     * the public pair is isPending and setPending.
     */
    private boolean isPending;

    /**
     * For a proxy instance, injects its Realm context before any field is used; for a plain
     * instance, does nothing.
     */
    public RealmTask()
    {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public boolean isPending() {
        return realmGet$isPending();
    }

    public void setPending(boolean pending) {
        realmSet$isPending(pending);
    }

    public String getTask() {
        return realmGet$task();
    }

    public void setTask(String task) {
        realmSet$task(task);
    }

    public String getTaskId() {
        return realmGet$taskId();
    }

    public void setTaskId(String taskId) {
        realmSet$taskId(taskId);
    }

    public String getDate() {
        return realmGet$date();
    }

    public void setDate(String date) {
        realmSet$date(date);
    }

    /**
     * On a plain object these read and write the fields with no checks.
     */
    @Override
    public String realmGet$date() {
        return date;
    }

    @Override
    public boolean realmGet$isPending() {
        return isPending;
    }

    @Override
    public String realmGet$task() {
        return task;
    }

    @Override
    public String realmGet$taskId() {
        return taskId;
    }

    @Override
    public void realmSet$date(String date) {
        this.date = date;
    }

    @Override
    public void realmSet$isPending(boolean isPending) {
        this.isPending = isPending;
    }

    @Override
    public void realmSet$task(String task) {
        this.task = task;
    }

    @Override
    public void realmSet$taskId(String taskId) {
        this.taskId = taskId;
    }
}
