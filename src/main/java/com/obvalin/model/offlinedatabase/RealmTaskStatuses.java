/*
 * Realm-stored status entry for a task, with the task id, status, coordinates and timestamp all
 * kept as strings. Public accessors delegate to realmGet$ and realmSet$ methods, which a managed
 * proxy overrides. No primary key is declared, so several rows may share one taskId.
 */
package com.obvalin.model.offlinedatabase;

import io.realm.RealmObject;
import io.realm.RealmTaskStatusesRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmTaskStatuses extends RealmObject implements RealmTaskStatusesRealmProxyInterface {


    String taskId;
    /**
     * Status is text here, unlike the int intendedStatus in PendingActions, so comparing the two
     * needs conversion.
     */
    String status;
    String latitude;
    String longitude;
    /**
     * Stored as text; this class enforces no format.
     */
    String timestamp;

    /**
     * Injects the Realm context only when this instance is a proxy; plain objects skip the call.
     */
    public RealmTaskStatuses() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getTaskId() {
        return realmGet$taskId();
    }

    public void setTaskId(String taskId) {
        realmSet$taskId(taskId);
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    public String getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(String latitude) {
        realmSet$latitude(latitude);
    }

    public String getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(String timestamp) {
        realmSet$timestamp(timestamp);
    }

    public String getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(String longitude) {
        realmSet$longitude(longitude);
    }

    /**
     * On a plain object, these getters and the setters below read and write the fields directly,
     * with no conversion or checks.
     */
    @Override
    public String realmGet$latitude() {
        return latitude;
    }

    @Override
    public String realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$taskId() {
        return taskId;
    }

    @Override
    public String realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$latitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$taskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public void realmSet$timestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
