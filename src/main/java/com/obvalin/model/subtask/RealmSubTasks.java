/*
 * A Realm-persisted record of six string fields (timestamp, row, col, jobId, value, label) with
 * plain getters and setters; nothing converts or validates them, so even row and col are stored as
 * text.
 */
package com.obvalin.model.subtask;

import io.realm.RealmObject;

public class RealmSubTasks extends RealmObject {
    private String timestamp;
    private String  row;
    private String  col;
    private String  jobId;
    private String  value;
    private String  label;

    /**
     * Realm needs a public no-argument constructor to build instances when it reads rows back.
     */
    public RealmSubTasks() {
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getCol() {
        return col;
    }

    public void setCol(String col) {
        this.col = col;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
