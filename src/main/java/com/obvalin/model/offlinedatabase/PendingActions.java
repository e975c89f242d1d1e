/*
 * Realm-stored record of a status change to apply to a job: coordinates, job id, intended status,
 * timestamp, reason and custom-field data, all strings except the status. Each public getter and
 * setter delegates to a realmGet$ or realmSet$ method, which reads or writes the field itself on a
 * plain object. A Realm proxy subclass overrides those methods, so callers must use the accessors
 * rather than the fields.
 */
package com.obvalin.model.offlinedatabase;

import io.realm.PendingActionsRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class PendingActions extends RealmObject implements PendingActionsRealmProxyInterface {


    /**
     * Coordinates are stored as text, so any numeric use needs parsing first.
     */
    String latitude;
    String longitude;
    String jobId;
    /**
     * Primitive int, so a status that was never set reads as 0.
     */
    int intendedStatus;
    String timeStamp;
    String reason;
    /**
     * Custom-field updates are held as one string rather than as linked objects.
     */
    String updatableCustomFields;

    /**
     * When Realm builds this object as a proxy, the proxy gets its context injected here so its
     * accessors are bound before use; a plain instance skips this step.
     */
    public PendingActions() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(String latitude) {
        realmSet$latitude(latitude);
    }

    public String getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(String longitude) {
        realmSet$longitude(longitude);
    }

    public String getJobId() {
        return realmGet$jobId();
    }

    public void setJobId(String jobId) {
        realmSet$jobId(jobId);
    }

    public int getIntendedStatus() {
        return realmGet$intendedStatus();
    }

    public void setIntendedStatus(int intendedStatus) {
        realmSet$intendedStatus(intendedStatus);
    }

    public String getTimeStamp() {
        return realmGet$timeStamp();
    }

    public void setTimeStamp(String timeStamp) {
        realmSet$timeStamp(timeStamp);
    }

    public String getReason() {
        return realmGet$reason();
    }

    public void setReason(String reason) {
        realmSet$reason(reason);
    }

    public String getUpdatableCustomFields() {
        return realmGet$updatableCustomFields();
    }

    public void setUpdatableCustomFields(String updatableCustomFields) {
        realmSet$updatableCustomFields(updatableCustomFields);
    }

    /**
     * These overrides and the realmSet$ ones below are the only code that touches the fields
     * directly.
     */
    @Override
    public int realmGet$intendedStatus() {
        return intendedStatus;
    }

    @Override
    public String realmGet$jobId() {
        return jobId;
    }

    @Override
    public String realmGet$latitude() {
        return latitude;
    }

    @Override
    public String realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$reason() {
        return reason;
    }

    @Override
    public String realmGet$timeStamp() {
        return timeStamp;
    }

    @Override
    public String realmGet$updatableCustomFields() {
        return updatableCustomFields;
    }

    @Override
    public void realmSet$intendedStatus(int intendedStatus) {
        this.intendedStatus = intendedStatus;
    }

    @Override
    public void realmSet$jobId(String jobId) {
        this.jobId = jobId;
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
    public void realmSet$reason(String reason) {
        this.reason = reason;
    }

    @Override
    public void realmSet$timeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public void realmSet$updatableCustomFields(String updatableCustomFields) {
        this.updatableCustomFields = updatableCustomFields;
    }
}
