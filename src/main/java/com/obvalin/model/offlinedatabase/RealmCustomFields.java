/*
 * Stores a job's custom field in Realm as strings: two insert ids, label, job id, type, caption
 * and data. Each getter and setter passes through its realmGet$ or realmSet$ method, which reads
 * or writes the field on a plain object and is overridden by the proxy on a managed one. No
 * primary key is declared, so Realm does not stop two rows from sharing the same ids.
 */
package com.obvalin.model.offlinedatabase;

import io.realm.RealmCustomFieldsRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/*
 * Custom field of a task, stored for offline use.
 */
public class RealmCustomFields extends RealmObject implements RealmCustomFieldsRealmProxyInterface {

    private String serverInsertId;

    /**
     * Kept separately from serverInsertId; nothing in this class links or checks the two.
     */
    private String insertId;

    private String label;

    /**
     * Links to a job by string value, not by a Realm relation, so lookups must match this text
     * exactly.
     */
    private String jobId;

    private String type;

    private String caption;

    /**
     * Holds the value as text whatever type says, so reading it as another kind of value needs
     * conversion.
     */
    private String data;


    /**
     * Injects the Realm context only when the instance is a proxy; a plain object built with new
     * skips the call.
     */
    public RealmCustomFields() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getServerInsertId() {
        return realmGet$serverInsertId();
    }

    public void setServerInsertId(String serverInsertId) {
        realmSet$serverInsertId(serverInsertId);
    }

    public String getInsertId() {
        return realmGet$insertId();
    }

    public void setInsertId(String insertId) {
        realmSet$insertId(insertId);
    }

    public String getLabel() {
        return realmGet$label();
    }

    public void setLabel(String label) {
        realmSet$label(label);
    }

    public String getJobId() {
        return realmGet$jobId();
    }

    public void setJobId(String jobId) {
        realmSet$jobId(jobId);
    }

    public String getData() {
        return realmGet$data();
    }

    public void setData(String data) {
        realmSet$data(data);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getCaption() {
        return realmGet$caption();
    }

    public void setCaption(String caption) {
        realmSet$caption(caption);
    }

    /**
     * These overrides and the setters below are the only code that reads or writes the fields.
     */
    @Override
    public String realmGet$caption() {
        return caption;
    }

    @Override
    public String realmGet$data() {
        return data;
    }

    @Override
    public String realmGet$insertId() {
        return insertId;
    }

    @Override
    public String realmGet$jobId() {
        return jobId;
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public String realmGet$serverInsertId() {
        return serverInsertId;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$caption(String caption) {
        this.caption = caption;
    }

    @Override
    public void realmSet$data(String data) {
        this.data = data;
    }

    @Override
    public void realmSet$insertId(String insertId) {
        this.insertId = insertId;
    }

    @Override
    public void realmSet$jobId(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }

    @Override
    public void realmSet$serverInsertId(String serverInsertId) {
        this.serverInsertId = serverInsertId;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
