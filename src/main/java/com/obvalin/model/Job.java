/*
 * Holds one job as a set of text fields (customer contact, delivery and pickup address, time and
 * coordinates, status, type) plus two typed lists. It can be passed between Android components as
 * a Parcelable. writeToParcel flattens the fields in a fixed sequence, and the Parcel constructor,
 * reached through CREATOR, reads them back in exactly that sequence. toString renders the whole
 * object as JSON through Gson, nested lists included.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

public class Job implements Parcelable {
    private String customer_email;
    private String customer_phone;
    private String customer_username;
    private String job_address;
    private String job_delivery_datetime;
    private String job_description;
    private String job_id;
    /**
     * Coordinates are kept as text, so any numeric use must parse them first.
     */
    private String job_latitude;
    private String job_longitude;
    private String has_pickup;

    private String job_pickup_address;
    private String job_pickup_datetime;
    private String job_pickup_latitude;
    private String job_pickup_longitude;
    private String job_pickup_name;
    private String job_pickup_phone;
    private String job_status;
    private String job_time;

    private String job_type;
    private String session_id;
    private String pickup_delivery_relationship;
    private String has_field_input;


    private ArrayList<AppointmentDetails> job_details_by_fleet;
    private ArrayList<AcknowledgedImage> acknowledged_images;

    /**
     * Each read takes the next value from the parcel, so this sequence must mirror writeToParcel
     * one for one. Adding, removing or reordering a field on only one side shifts every later
     * value into the wrong field.
     */
    public Job(Parcel in) {
        customer_email = in.readString();
        customer_phone = in.readString();
        customer_username = in.readString();
        job_address = in.readString();
        job_delivery_datetime = in.readString();
        job_description = in.readString();
        job_id = in.readString();
        job_latitude = in.readString();
        job_longitude = in.readString();
        has_pickup = in.readString();
        job_pickup_address = in.readString();
        job_pickup_datetime = in.readString();
        job_pickup_latitude = in.readString();
        job_pickup_longitude = in.readString();
        job_pickup_name = in.readString();
        job_pickup_phone = in.readString();
        job_status = in.readString();
        job_time = in.readString();
        job_type = in.readString();
        session_id = in.readString();
        pickup_delivery_relationship = in.readString();
        has_field_input = in.readString();


        // readTypedList fills a list it is handed rather than creating one, so an empty list is
        // made first; the element types' CREATORs rebuild each entry.
        job_details_by_fleet = new ArrayList<>();
        in.readTypedList(job_details_by_fleet, AppointmentDetails.CREATOR);

        acknowledged_images = new ArrayList<>();
        in.readTypedList(acknowledged_images, AcknowledgedImage.CREATOR);
    }

    /**
     * Gson reflects over every field of this instance, so the output carries personal contact data
     * along with the two lists.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(Job.this);
    }

    /**
     * Android looks up this static field by name to rebuild a Job, and newArray sizes arrays for
     * bulk unparceling.
     */
    public static Creator<Job> CREATOR = new Creator<Job>() {
        @Override
        public Job createFromParcel(Parcel in) {
            return new Job(in);
        }

        @Override
        public Job[] newArray(int size) {
            return new Job[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customer_email);
        dest.writeString(customer_phone);
        dest.writeString(customer_username);
        dest.writeString(job_address);
        dest.writeString(job_delivery_datetime);
        dest.writeString(job_description);
        dest.writeString(job_id);
        dest.writeString(job_latitude);
        dest.writeString(job_longitude);
        dest.writeString(has_pickup);
        dest.writeString(job_pickup_address);
        dest.writeString(job_pickup_datetime);
        dest.writeString(job_pickup_latitude);
        dest.writeString(job_pickup_longitude);
        dest.writeString(job_pickup_name);
        dest.writeString(job_pickup_phone);
        dest.writeString(job_status);
        dest.writeString(job_time);
        dest.writeString(job_type);
        dest.writeString(session_id);
        dest.writeString(pickup_delivery_relationship);
        dest.writeString(has_field_input);


        // The lists are written last, after every string, which is where the constructor reads
        // them.
        dest.writeTypedList(job_details_by_fleet);
        dest.writeTypedList(acknowledged_images);


    }
}
