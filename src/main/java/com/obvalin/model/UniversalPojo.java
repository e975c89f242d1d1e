/*
 * Gathers fields from several server responses into one shape: an access token, a job id, calendar
 * edit and view statuses, an inserted id, image references and registration data. Only the
 * registration members have setters; the rest are read-only once deserialized.
 */
package com.obvalin.model;

import java.util.ArrayList;

public class UniversalPojo {
    private String access_token;

    /**
     * Stored as a long but handed out as a string by getJob_id.
     */
    private long job_id;

    private int fleet_calendar__edit_status;

    private int fleet_calendar__view_status;

    private int insertedID;

    private String ref_image;

    private String fleetImage;

    //registration keys
    private int registration_status;
    private FleetInfo fleet_info;
    private ArrayList<CustomField> signup_template_items;
    private ArrayList<String> teams;
    private ArrayList<String> tags;

    /**
     * String concatenation formats the number, so an absent job id reads as "0" rather than null.
     */
    public String getJob_id() {
        return job_id + "";
    }

    public int getFleet_calendar__edit_status() {
        return fleet_calendar__edit_status;
    }

    public int getFleet_calendar__view_status() {
        return fleet_calendar__view_status;
    }

    /**
     * Like getJob_id, an absent id returns "0".
     */
    public String getInsertedID() {
        return insertedID + "";
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getFleetImage() {
        return fleetImage;
    }

    /**
     * Returns the ref_image field under an image-URL name.
     */
    public String getImageUrl() {
        return ref_image;
    }


    /**
     * Kept as an int; meaning of each value is decided by callers.
     */
    public int getRegistration_status() { return registration_status; }

    public void setRegistration_status(int registration_status) { this.registration_status = registration_status; }

    public FleetInfo getFleet_info() {
        return fleet_info;
    }

    public void setFleet_info(FleetInfo fleet_info) {
        this.fleet_info = fleet_info;
    }

    public ArrayList<CustomField> getSignup_template_items() {
        return signup_template_items;
    }

    public void setSignup_template_items(ArrayList<CustomField> signup_template_items) {
        this.signup_template_items = signup_template_items;
    }

    public ArrayList<String> getTeams() {
        return teams;
    }

    public void setTeams(ArrayList<String> teams) {
        this.teams = teams;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

}
