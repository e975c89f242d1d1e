/*
 * Carries an access token, one job status and a list of job ids, all set in the constructor; no
 * getter reads them back.
 */
package com.obvalin.model.CreateTask;

import java.util.ArrayList;

public class CompleteBulkOrderModel {
    String access_token;
    int job_status;
    ArrayList<Integer> job_ids = new ArrayList<>();

    public CompleteBulkOrderModel(String accessToken, int jobStatus, ArrayList<Integer> jobIds) {
        access_token = accessToken;
        job_status = jobStatus;
        job_ids = jobIds;
    }
}
