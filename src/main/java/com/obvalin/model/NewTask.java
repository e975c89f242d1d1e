/*
 * Models one job that has a pickup side and a delivery side, keeping most server values as raw
 * strings and numbers. Accessors turn the numeric text in job_type and job_status into
 * Constants.TaskType and Constants.TaskStatus, then use those to choose which side's address,
 * time, phone, name or coordinates to return. A small status workflow picks the next positive or
 * negative status and its label, with branches set by optional fields looked up by label in
 * fields. Instances pass between components through a Parcel with a fixed field order, print
 * themselves as JSON through Gson, and can be refreshed in place by absorb.
 */
package com.obvalin.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.structure.ResponsiveList;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * State falls into three groups with different lifetimes: the server fields, which Gson names as
 * they stand and writeToParcel carries; the transient taskType and linkedStatus, which neither
 * Gson nor the Parcel carries; and parentJobID, parentJobTimer and timerExpired, which Gson
 * includes but the Parcel and absorb leave out.
 */
public class NewTask implements Parcelable {

    /**
     * Gson uses these snake_case field names unchanged as JSON keys, as toString shows; only
     * priorityValues is given a different key.
     */
    private String customer_email;
    private String customer_phone;
    private String customer_username;
    /**
     * This field and the two public datetime fields can be written directly by callers; no cache
     * depends on them, since the getters read them on every call.
     */
    public String job_address;
    public String job_delivery_datetime;
    private String job_description;
    private String m;
    /**
     * Stored as a number but exposed as text by getJob_id, e.g. 42 gives "42".
     */
    private long job_id;
    /**
     * Coordinates are kept as text and are only converted to doubles in getLatLng.
     */
    private String job_latitude;
    private String job_longitude;
    private String has_pickup;
    private String job_pickup_address;
    public String job_pickup_datetime;
    private String job_pickup_latitude;
    private String job_pickup_longitude;
    private String job_pickup_name;
    private String job_pickup_phone;
    /**
     * Numeric status code held as text; getTaskStatus parses it on every call, so setJob_status
     * takes effect at once.
     */
    private String job_status;
    private String job_time;
    /**
     * Numeric type code held as text; getTaskType parses it once into the taskType cache.
     */
    private String job_type;
    private String session_id;
    /**
     * A zero in delivery_job_id or pickup_job_id means no linked job, which is what hasDelivery
     * and hasPickup test.
     */
    private long delivery_job_id;
    private long pickup_job_id;
    private String pickup_delivery_relationship;
    private String has_field_input;
    /**
     * Parsed by hasPayment, where only a value of 0 returns true.
     */
    private String payment_status;
    private String fare;
    /**
     * Numeric text parsed by getDistance; total_time is parsed by getRideTimeTillArrived.
     */
    private String total_distance_travelled;
    private String total_time;
    /**
     * Numeric text; a value of 1 makes getTaskTypeText show the taxi label.
     */
    private String vertical;
    private int related_job_count;
    private int related_job_type;
    private long time_left_in_seconds;
    private int just_now;
    /**
     * Mode code read by both notification methods, where 0, 1 and 2 lead to different status
     * codes.
     */
    private int accept_button;
    /**
     * These three are set only through their setters; absorb and the Parcel format leave them out.
     */
    private int parentJobID;
    private boolean timerExpired;
    private long parentJobTimer;
    private ArrayList<AppointmentDetails> job_details_by_fleet;
    private ArrayList<AcknowledgedImage> acknowledged_images;
    private Fields fields;
    private boolean isAnimate;
    /**
     * Lazy cache of the value derived from job_type; being transient, Gson skips it, and it is not
     * written to the Parcel, so it is rebuilt on first use after unparcelling.
     */
    private transient Constants.TaskType taskType;
    /**
     * Set only through setLinkedLineStatus and kept on this object alone: transient, not written
     * to the Parcel and not copied by absorb.
     */
    private transient int linkedStatus;
    /**
     * Read and written by Gson under the JSON key priority_values.
     */
    @Expose
    @SerializedName("priority_values")
    private PriorityValues priorityValues;

    /**
     * When no history is set, a new empty list is returned and not stored, so items added to that
     * list do not stay on the task.
     */
    public ResponsiveList<TaskHistory> getTask_history() {
        return task_history != null ? task_history : new ResponsiveList<TaskHistory>();
    }

    private ResponsiveList<TaskHistory> task_history;
    /**
     * Public flag carried through the Parcel as one byte and copied by absorb.
     */
    public boolean isPaymentDone;

    /**
     * Builds text from the long id, so an unset id gives "0" rather than an empty string.
     */
    public String getDelivery_job_id() {
        return "" + delivery_job_id;
    }

    public Fields getFields() {
        return fields;
    }

    public void setFields(Fields fields) {
        this.fields = fields;
    }

    public PriorityValues getPriorityValues() {
        return priorityValues;
    }


    public void setPriorityValues(PriorityValues priorityValues) {
        this.priorityValues = priorityValues;
    }

    /**
     * Overwrites this task in place with the other task's values. Lists and fields are shared by
     * reference, not copied. The cached taskType is cleared so it is derived again from the new
     * job_type. linkedStatus, priorityValues, parentJobID, parentJobTimer and timerExpired keep
     * their current values.
     */
    public void absorb(NewTask task) {
        this.customer_email = task.customer_email;
        this.customer_phone = task.customer_phone;
        this.customer_username = task.customer_username;
        this.job_address = task.job_address;
        this.job_delivery_datetime = task.job_delivery_datetime;
        this.job_description = task.job_description;
        this.m = task.m;
        this.job_id = task.job_id;
        this.job_latitude = task.job_latitude;
        this.job_longitude = task.job_longitude;
        this.has_pickup = task.has_pickup;
        this.job_pickup_address = task.job_pickup_address;
        this.job_pickup_datetime = task.job_pickup_datetime;
        this.job_pickup_latitude = task.job_pickup_latitude;
        this.job_pickup_longitude = task.job_pickup_longitude;
        this.job_pickup_name = task.job_pickup_name;
        this.job_pickup_phone = task.job_pickup_phone;
        this.job_status = task.job_status;
        this.job_time = task.job_time;
        this.job_type = task.job_type;
        this.taskType = null;
        this.session_id = task.session_id;
        this.delivery_job_id = task.delivery_job_id;
        this.pickup_job_id = task.pickup_job_id;
        this.pickup_delivery_relationship = task.pickup_delivery_relationship;
        this.has_field_input = task.has_field_input;
        this.payment_status = task.payment_status;
        this.fare = task.fare;
        this.total_distance_travelled = task.total_distance_travelled;
        this.total_time = task.total_time;
        this.vertical = task.vertical;
        this.related_job_type = task.related_job_type;
        this.related_job_count = task.related_job_count;
        this.job_details_by_fleet = task.job_details_by_fleet;
        this.acknowledged_images = task.acknowledged_images;
        this.fields = task.fields;
        this.time_left_in_seconds = task.time_left_in_seconds;
        this.just_now = task.just_now;
        this.accept_button = task.accept_button;
        this.task_history = task.task_history;
        this.isAnimate = task.isAnimate;
        this.isPaymentDone = task.isPaymentDone;
    }


    public boolean isAnimate() {
        return isAnimate;
    }

    public void setAnimate(boolean animate) {
        isAnimate = animate;
    }

    /**
     * A null description reads as an empty string.
     */
    public String getJob_description() {
        return job_description != null ? job_description : "";
    }

    public String getM() {
        return m != null ? m : "";
    }

    /**
     * Null is stored as an empty string, so getM and the Parcel both see "" afterwards.
     */
    public void setM(String m) {
        if (m != null) {
            this.m = m;
        } else {
            this.m = "";
        }
    }

    public String getJob_id() {
        return job_id + "";
    }

    public void setJob_status(String job_status) {
        this.job_status = job_status;
    }

    /**
     * Serialises every non-transient field with a new Gson instance, so taskType and linkedStatus
     * are absent; the result is the full JSON of the task, not a short label.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes is the wire format: NewTask(Parcel) reads in exactly this sequence, so a
     * field added, removed or moved here must change there at the same position. parentJobID,
     * parentJobTimer, timerExpired, taskType and linkedStatus are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.customer_email);
        dest.writeString(this.customer_phone);
        dest.writeString(this.customer_username);
        dest.writeString(this.job_address);
        dest.writeString(this.job_delivery_datetime);
        dest.writeString(this.job_description);
        dest.writeString(this.m);
        dest.writeLong(this.job_id);
        dest.writeString(this.job_latitude);
        dest.writeString(this.job_longitude);
        dest.writeString(this.has_pickup);
        dest.writeString(this.job_pickup_address);
        dest.writeString(this.job_pickup_datetime);
        dest.writeString(this.job_pickup_latitude);
        dest.writeString(this.job_pickup_longitude);
        dest.writeString(this.job_pickup_name);
        dest.writeString(this.job_pickup_phone);
        dest.writeString(this.job_status);
        dest.writeString(this.job_time);
        dest.writeString(this.job_type);
        dest.writeString(this.session_id);
        dest.writeLong(this.delivery_job_id);
        dest.writeLong(this.pickup_job_id);
        dest.writeString(this.pickup_delivery_relationship);
        dest.writeString(this.has_field_input);
        dest.writeString(this.payment_status);
        dest.writeString(this.fare);
        dest.writeString(this.total_distance_travelled);
        dest.writeString(this.total_time);
        dest.writeString(this.vertical);
        dest.writeInt(this.related_job_count);
        dest.writeInt(this.related_job_type);
        dest.writeLong(this.time_left_in_seconds);
        dest.writeInt(this.just_now);
        dest.writeInt(this.accept_button);
        // Each typed list is written with its element creator; the reader creates the list before
        // filling it, so a list written here as null comes back non-null.
        dest.writeTypedList(job_details_by_fleet);
        dest.writeTypedList(acknowledged_images);
        dest.writeParcelable(this.fields, flags);
        dest.writeParcelable(priorityValues, flags);
        dest.writeTypedList(task_history);
        // Booleans travel as single bytes, 1 for true; the reader compares each byte with 1.
        dest.writeByte(isAnimate ? (byte) 1 : (byte) 0);
        dest.writeByte(isPaymentDone ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every field at its default, so the getters that guard against null return "" and the
     * numeric ids read as "0".
     */
    public NewTask() {
    }

    /**
     * Reads the values back in the order writeToParcel writes them; the taskType cache starts
     * empty and is derived again on first use.
     */
    public NewTask(Parcel in) {
        this.customer_email = in.readString();
        this.customer_phone = in.readString();
        this.customer_username = in.readString();
        this.job_address = in.readString();
        this.job_delivery_datetime = in.readString();
        this.job_description = in.readString();
        this.m = in.readString();
        this.job_id = in.readLong();
        this.job_latitude = in.readString();
        this.job_longitude = in.readString();
        this.has_pickup = in.readString();
        this.job_pickup_address = in.readString();
        this.job_pickup_datetime = in.readString();
        this.job_pickup_latitude = in.readString();
        this.job_pickup_longitude = in.readString();
        this.job_pickup_name = in.readString();
        this.job_pickup_phone = in.readString();
        this.job_status = in.readString();
        this.job_time = in.readString();
        this.job_type = in.readString();
        this.session_id = in.readString();
        this.delivery_job_id = in.readLong();
        this.pickup_job_id = in.readLong();
        this.pickup_delivery_relationship = in.readString();
        this.has_field_input = in.readString();
        this.payment_status = in.readString();
        this.fare = in.readString();
        this.total_distance_travelled = in.readString();
        this.total_time = in.readString();
        this.vertical = in.readString();
        this.related_job_count = in.readInt();
        this.related_job_type = in.readInt();
        this.time_left_in_seconds = in.readLong();
        this.just_now = in.readInt();
        this.accept_button = in.readInt();
        // Each list is created before readTypedList fills it, so all three lists are non-null
        // after unparcelling.
        this.job_details_by_fleet = new ArrayList<>();
        in.readTypedList(job_details_by_fleet, AppointmentDetails.CREATOR);
        this.acknowledged_images = new ArrayList<>();
        in.readTypedList(acknowledged_images, AcknowledgedImage.CREATOR);
        this.fields = in.readParcelable(Fields.class.getClassLoader());
        priorityValues = in.readParcelable(PriorityValues.class.getClassLoader());
        this.task_history = new ResponsiveList<>();
        in.readTypedList(task_history, TaskHistory.CREATOR);
        this.isAnimate = in.readByte() == 1;
        this.isPaymentDone = in.readByte() == 1;
    }

    /**
     * Used by the Android framework to rebuild tasks from a Parcel and to size arrays of them.
     */
    public static Parcelable.Creator<NewTask> CREATOR = new Parcelable.Creator<NewTask>() {
        @Override
        public NewTask createFromParcel(Parcel source) {
            return new NewTask(source);
        }

        @Override
        public NewTask[] newArray(int size) {
            return new NewTask[size];
        }
    };


    /**
     * Pickup tasks show job_pickup_datetime and delivery tasks job_delivery_datetime, formatted
     * with the pattern hh:mm aa. Appointment and mobile workforce tasks instead return a range,
     * start and end joined by the to_text string, each in the longer dd MMMM, hh:mm aa pattern
     * from getStartTime and getEndTime. Any other type leaves time empty, so the value that
     * Utils.assign gives with the N/A fallback is what gets formatted.
     */
    public String getTimeOfTask(Context context) {
        String time = "";
        Constants.TaskType taskType = getTaskType();
        switch (taskType) {
            case PICK_UP:
                time = job_pickup_datetime;
                break;

            case DELIVERY:
                time = job_delivery_datetime;
                break;

            case APPOINTMENT:
                return getStartTime() + " " + context.getString(R.string.to_text) + " " + getEndTime();

            case MOBILE_WORKFORCE:
                return getStartTime() + " " + context.getString(R.string.to_text) + " " + getEndTime();
        }
        time = Utils.assign(time, "N/A");
        return DateUtils.getInstance().parseDateAs(time, "hh:mm aa");
    }

    /**
     * Chooses its source the same way as getTimeOfTask, but pickup and delivery times keep the day
     * and month, so every branch uses the dd MMMM, hh:mm aa pattern.
     */
    public String getTimeAndDateOfTask(Context context) {
        String time = "";
        Constants.TaskType taskType = getTaskType();
        switch (taskType) {
            case PICK_UP:
                time = job_pickup_datetime;
                break;

            case DELIVERY:
                time = job_delivery_datetime;
                break;

            case APPOINTMENT:
                return getStartTime() + " " + context.getString(R.string.to_text) + " " + getEndTime();

            case MOBILE_WORKFORCE:
                return getStartTime() + " " + context.getString(R.string.to_text) + " " + getEndTime();
        }
        time = Utils.assign(time, "N/A");
        return DateUtils.getInstance().parseDateAs(time, "dd MMMM, hh:mm aa");
    }

    /**
     * Pickup and delivery tasks yield hh:mm aa text, while every other type returns getStartTime
     * in the longer day, month and time pattern, so values from different types come in two text
     * formats.
     */
    public String getTimeOfTaskForSorting() {
        String time = "";
        Constants.TaskType taskType = getTaskType();
        switch (taskType) {
            case PICK_UP:
                time = job_pickup_datetime;
                break;

            case DELIVERY:
                time = job_delivery_datetime;
                break;

            default:
                time = getStartTime();
                return time;
        }
        time = Utils.assign(time, "N/A");
        return DateUtils.getInstance().parseDateAs(time, "hh:mm aa");
    }

    /**
     * Only delivery tasks use job_delivery_datetime; pickups and every other type use
     * job_pickup_datetime. The stored value is split on spaces and the first token, the date part
     * of a date-then-time value, is passed to DateUtils.getDate. The chosen datetime must be
     * non-null, since split is called on it directly.
     */
    public Date getOnlyDateOfTask() {
        Date date = null;
        Constants.TaskType taskType = getTaskType();
        switch (taskType) {
            case DELIVERY:
                String[] elaboratedDate = job_delivery_datetime.split(" ");
                date = DateUtils.getInstance().getDate(elaboratedDate[0]);
                break;

            default:
                String[] elaboratePickupDate = job_pickup_datetime.split(" ");
                date = DateUtils.getInstance().getDate(elaboratePickupDate[0]);
                break;
        }
        return date;

    }

    /**
     * Same source choice and split as getOnlyDateOfTask, but the date token is returned as text
     * without parsing.
     */
    public String getDateAsString() {
        String dateTime = "";
        Constants.TaskType taskType = getTaskType();
        switch (taskType) {

            case DELIVERY:
                String[] elaboratedDate = job_delivery_datetime.split(" ");
                dateTime = elaboratedDate[0];
                break;

            default:
                String[] elaboratePickupDate = job_pickup_datetime.split(" ");
                dateTime = elaboratePickupDate[0];
                break;
        }
        return dateTime;

    }

    /**
     * Start and end always come from the pickup and the delivery datetime respectively, whatever
     * the task type, each formatted with the day, month and time pattern.
     */
    public String getStartTime() {
        String time = Utils.assign(job_pickup_datetime, "N/A");
        return DateUtils.getInstance().parseDateAs(time, "dd MMMM, hh:mm aa");
    }

    public String getEndTime() {
        String time = Utils.assign(job_delivery_datetime, "N/A");
        return DateUtils.getInstance().parseDateAs(time, "dd MMMM, hh:mm aa");
    }

    /**
     * Computed from job_type and cached. absorb() clears the cache; other later changes to
     * job_type do not update the cached value.
     */
    public Constants.TaskType getTaskType() {
        if (taskType == null)
            taskType = Constants.TaskType.getTaskByValue(Utils.toInt(job_type));
        return taskType;
    }

    /**
     * Pickup tasks show job_pickup_address; delivery tasks and every other type show job_address.
     * A null address is returned as "".
     */
    public String getJobAddress() {
        String address = "";
        Constants.TaskType taskType = getTaskType();
        switch (taskType) {
            case PICK_UP:
                address = job_pickup_address != null ? job_pickup_address : "";
                break;

            case DELIVERY:
            default:
                address = job_address != null ? job_address : "";
                break;
        }
        return address;
    }

    /**
     * NONE is listed after default but still matches its own label, since a switch picks the case
     * by value, not by order; so NONE yields an empty name, pickups use job_pickup_name and every
     * other type uses customer_username.
     */
    public String getCustomerName() {
        String name = "";
        Constants.TaskType taskType = getTaskType();
        switch (taskType) {
            case PICK_UP:
                name = job_pickup_name != null ? job_pickup_name : "";
                break;

            default:
                name = customer_username != null ? customer_username : "";
                break;

            case NONE:
                name = "";
                break;
        }
        return name;
    }

    /**
     * These five terminal states do not overlap the four in isInProgress; a task in ASSIGNED or
     * NONE is neither completed nor in progress.
     */
    public boolean isCompleted() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        return taskStatus == Constants.TaskStatus.SUCCESSFUL || taskStatus == Constants.TaskStatus.FAILED
                || taskStatus == Constants.TaskStatus.PARTIAL || taskStatus == Constants.TaskStatus.DECLINED
                || taskStatus == Constants.TaskStatus.CANCELED;
    }

    /**
     * A started task is editable only when it has no arrive step; e.g. with the arrived field at
     * 1, STARTED is not editable and ARRIVED is.
     */
    public boolean isEditable() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        return (taskStatus == Constants.TaskStatus.STARTED && !hasArriveOption())
                || taskStatus == Constants.TaskStatus.ARRIVED;
    }

    public boolean isInProgress() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        return taskStatus == Constants.TaskStatus.ACCEPTED
                || taskStatus == Constants.TaskStatus.STARTED
                || taskStatus == Constants.TaskStatus.ARRIVED
                || taskStatus == Constants.TaskStatus.ACKNOWLEDGED;
    }

    public boolean isSuccessful() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        return taskStatus == Constants.TaskStatus.SUCCESSFUL;
    }

    /**
     * Recomputed from job_status on every call rather than cached like the task type.
     */
    public Constants.TaskStatus getTaskStatus() {
        return Constants.TaskStatus.getTaskStatusByValue(Utils.toInt(job_status));
    }

    public int getTaskStatusDescription() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        // Without a decline option an accepted task is described as acknowledged.
        if (taskStatus == Constants.TaskStatus.ACCEPTED) {
            if (!isDecline())
                taskStatus = Constants.TaskStatus.ACKNOWLEDGED;
        }
        return taskStatus.passiveResourceId;
    }

    /**
     * ASSIGNED goes to ACCEPTED when hasAcceptOption holds, otherwise straight to STARTED; STARTED
     * goes to ARRIVED only when hasArriveOption holds, otherwise to SUCCESSFUL. Any status without
     * a case, such as ACKNOWLEDGED or a completed one, yields NONE. Example: accept value 2 and
     * arrived value 1 give the chain ASSIGNED, STARTED, ARRIVED, SUCCESSFUL.
     */
    public Constants.TaskStatus getNextPositiveStatus() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        Constants.TaskStatus nextStatus = Constants.TaskStatus.NONE;
        switch (taskStatus) {
            case ASSIGNED:
                if (hasAcceptOption())
                    nextStatus = Constants.TaskStatus.ACCEPTED;
                else
                    nextStatus = Constants.TaskStatus.STARTED;
                break;

            case ACCEPTED:
                nextStatus = Constants.TaskStatus.STARTED;
                break;

            case STARTED:
                if (hasArriveOption())
                    nextStatus = Constants.TaskStatus.ARRIVED;
                else
                    nextStatus = Constants.TaskStatus.SUCCESSFUL;
                break;

            case ARRIVED:
                nextStatus = Constants.TaskStatus.SUCCESSFUL;
                break;
        }
        return nextStatus;
    }

    /**
     * Maps accept_button: 2 gives the OK code, 0 the ACKNOWLEDGED code, and any other value,
     * including 1, the ACCEPTED code; the catch also falls back to ACCEPTED. The result is the raw
     * status value, not the enum.
     */
    public int getNextPositiveStatusNotification() {
        int nextStatusNotification;
        try {
            // Double.valueOf widens the int and intValue returns it unchanged, so the test is on
            // accept_button itself.
            if (Double.valueOf(getAccept_button()).intValue() == 2)
                nextStatusNotification = Constants.TaskStatus.OK.value;
            else if (Double.valueOf(getAccept_button()).intValue() == 0)
                nextStatusNotification = Constants.TaskStatus.ACKNOWLEDGED.value;
            else
                nextStatusNotification = Constants.TaskStatus.ACCEPTED.value;
        } catch (Exception e) {
            e.printStackTrace();
            nextStatusNotification = Constants.TaskStatus.ACCEPTED.value;
        }
        return nextStatusNotification;
    }

    /**
     * ASSIGNED leads to CANCELED when the accept field is 2 and to DECLINED otherwise, including
     * when the field is missing. STARTED leads to CANCELED when the arrived field is 1 and to
     * FAILED otherwise; ACCEPTED gives CANCELED, ARRIVED gives FAILED and every other status NONE.
     */
    public Constants.TaskStatus getNextNegativeStatus() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        Constants.TaskStatus nextStatus = Constants.TaskStatus.NONE;
        switch (taskStatus) {
            case ASSIGNED:
                AppOptionalField acceptOptionalField = getAppOptionalField("accept");
                int value = acceptOptionalField == null ? 0 : Utils.toInt(acceptOptionalField.getValue());
                if (value == 2)
                    nextStatus = Constants.TaskStatus.CANCELED;
                else
                    nextStatus = Constants.TaskStatus.DECLINED;
                break;

            case ACCEPTED:
                nextStatus = Constants.TaskStatus.CANCELED;
                break;

            case STARTED:
                AppOptionalField arriveOptionalField = getAppOptionalField("arrived");
                // value was declared in the ASSIGNED case; all cases share one switch scope, so it
                // is reused here and must be assigned before it is read.
                value = arriveOptionalField == null ? 0 : Utils.toInt(arriveOptionalField.getValue());
                if (value == 1)
                    nextStatus = Constants.TaskStatus.CANCELED;
                else
                    nextStatus = Constants.TaskStatus.FAILED;

                break;

            case ARRIVED:
                nextStatus = Constants.TaskStatus.FAILED;
                break;
        }
        return nextStatus;
    }

    /**
     * accept_button 1 gives the DECLINED code, 2 the CANCELED code and anything else NONE; the
     * catch falls back to DECLINED. Compare getNextPositiveStatusNotification, which gives 0 and 2
     * their own codes instead.
     */
    public int getNextNegativeStatusNotification() {
        int nextStatusNotification;
        try {
            switch (Double.valueOf(getAccept_button()).intValue()) {
                case 1:
                    nextStatusNotification = Constants.TaskStatus.DECLINED.value;
                    break;

                case 2:
                    nextStatusNotification = Constants.TaskStatus.CANCELED.value;
                    break;

                default:
                    nextStatusNotification = Constants.TaskStatus.NONE.value;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            nextStatusNotification = Constants.TaskStatus.DECLINED.value;
        }


        return nextStatusNotification;
    }


    /**
     * Returns the string resource for the step to getNextPositiveStatus. An upcoming ACCEPTED is
     * labelled ACCEPTED only when isDecline holds and ACKNOWLEDGED otherwise; ARRIVED uses its
     * passive label; every other next status, NONE included, uses its active label.
     */
    public int getNextPositiveStatusText() {
        Constants.TaskStatus nextStatus = getNextPositiveStatus();
        int statusId = 0;
        switch (nextStatus) {

            case ACCEPTED:
                nextStatus = isDecline() ? Constants.TaskStatus.ACCEPTED : Constants.TaskStatus.ACKNOWLEDGED;
                statusId = nextStatus.activeResourceId;
                break;

            case ARRIVED:
                statusId = Constants.TaskStatus.ARRIVED.passiveResourceId;
                break;

            default:
                statusId = nextStatus.activeResourceId;
                break;
        }
        return statusId;
    }

    /**
     * Works from the next positive status, not from getNextNegativeStatus. Example: a STARTED task
     * with the arrive option has next positive ARRIVED, so this returns the CANCELED active label;
     * without that option the next positive is SUCCESSFUL and the FAILED passive label is
     * returned.
     */
    public int getNextNegativeStatusText() {
        Constants.TaskStatus nextStatus = getNextPositiveStatus();
        Constants.TaskStatus activeStatus = Constants.TaskStatus.NONE;
        switch (nextStatus) {

            case ACCEPTED:
                activeStatus = Constants.TaskStatus.DECLINED;
                break;


            case STARTED:
                activeStatus = Constants.TaskStatus.CANCELED;
                break;

            case ARRIVED:
                activeStatus = Constants.TaskStatus.CANCELED;
                break;

            case SUCCESSFUL:
                return Constants.TaskStatus.FAILED.passiveResourceId;

            default:
                activeStatus = Constants.TaskStatus.NONE;
                break;
        }
        return activeStatus.activeResourceId;
    }

    /**
     * Taxi wording for the same choice as getNextPositiveStatusText, using taxiResourceId in every
     * branch, ARRIVED included.
     */
    public int getNextPositiveStatusTaxiText() {
        Constants.TaskStatus nextStatus = getNextPositiveStatus();
        int statusId = 0;
        switch (nextStatus) {

            case ACCEPTED:
                nextStatus = isDecline() ? Constants.TaskStatus.ACCEPTED : Constants.TaskStatus.ACKNOWLEDGED;
                statusId = nextStatus.taxiResourceId;
                break;

            case ARRIVED:
                statusId = Constants.TaskStatus.ARRIVED.taxiResourceId;
                break;

            default:
                statusId = nextStatus.taxiResourceId;
                break;
        }
        return statusId;
    }

    /**
     * Taxi counterpart of getNextNegativeStatusText; here SUCCESSFUL maps to FAILED's taxi label
     * rather than a passive one.
     */
    public int getNextNegativeStatusTaxiText() {
        Constants.TaskStatus nextStatus = getNextPositiveStatus();
        Constants.TaskStatus activeStatus = Constants.TaskStatus.NONE;
        switch (nextStatus) {

            case ACCEPTED:
                activeStatus = Constants.TaskStatus.DECLINED;
                break;


            case STARTED:
                activeStatus = Constants.TaskStatus.CANCELED;
                break;

            case ARRIVED:
                activeStatus = Constants.TaskStatus.CANCELED;
                break;

            case SUCCESSFUL:
                activeStatus = Constants.TaskStatus.FAILED;
                break;

            default:
                activeStatus = Constants.TaskStatus.NONE;
                break;
        }
        return activeStatus.taxiResourceId;
    }


    /**
     * For pickups the pickup contact's phone comes first, and customer_phone is used when
     * Utils.assign yields an empty string; that fallback is returned as stored, without
     * Utils.assign. Delivery and every other type use customer_phone through Utils.assign.
     */
    public String getPhoneNumber() {
        String phoneNumber = "";

        Constants.TaskType taskType = getTaskType();
        switch (taskType) {
            case PICK_UP:
                phoneNumber = Utils.assign(job_pickup_phone);
                phoneNumber = phoneNumber.isEmpty() ? customer_phone : phoneNumber;
                break;

            case DELIVERY:
            default:
                phoneNumber = Utils.assign(customer_phone);
                break;
        }

        return phoneNumber;
    }

    public LatLng getLatLng() {
        String lat = "", lng = "";

        Constants.TaskType taskType = getTaskType();
        switch (taskType) {
            case PICK_UP:
                lat = job_pickup_latitude;
                lng = job_pickup_longitude;
                break;

            case DELIVERY:
            default:
                lat = job_latitude;
                lng = job_longitude;
                break;
        }
        double latitude = Utils.toDouble(lat);
        double longitude = Utils.toDouble(lng);

        return new LatLng(latitude, longitude);
    }

    /**
     * Starts from true and ands in one comparison per field, so a single differing field makes the
     * result false. Twenty fields take part, each compared after Utils.assign; lists, fields,
     * priorityValues, counts, flags and the linked job ids are not compared. Null or any
     * non-NewTask gives false.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = true;

        if (o != null && o instanceof NewTask) {
            NewTask newTask = (NewTask) o;

            isEqual &= Utils.assign(this.customer_email).equals(Utils.assign(newTask.customer_email));
            isEqual &= Utils.assign(this.customer_phone).equals(Utils.assign(newTask.customer_phone));
            isEqual &= Utils.assign(this.customer_username).equals(Utils.assign(newTask.customer_username));
            isEqual &= Utils.assign(this.job_address).equals(Utils.assign(newTask.job_address));
            isEqual &= Utils.assign(this.job_delivery_datetime).equals(Utils.assign(newTask.job_delivery_datetime));
            isEqual &= Utils.assign(this.job_description).equals(Utils.assign(newTask.job_description));
            // The id is turned into text so it can go through the same string comparison as the
            // other fields.
            isEqual &= Utils.assign(this.job_id + "").equals(Utils.assign(newTask.job_id + ""));
            isEqual &= Utils.assign(this.job_latitude).equals(Utils.assign(newTask.job_latitude));
            isEqual &= Utils.assign(this.job_longitude).equals(Utils.assign(newTask.job_longitude));
            isEqual &= Utils.assign(this.has_pickup).equals(Utils.assign(newTask.has_pickup));
            isEqual &= Utils.assign(this.job_pickup_address).equals(Utils.assign(newTask.job_pickup_address));
            isEqual &= Utils.assign(this.job_pickup_datetime).equals(Utils.assign(newTask.job_pickup_datetime));
            isEqual &= Utils.assign(this.job_pickup_latitude).equals(Utils.assign(newTask.job_pickup_latitude));
            isEqual &= Utils.assign(this.job_pickup_longitude).equals(Utils.assign(newTask.job_pickup_longitude));
            isEqual &= Utils.assign(this.job_pickup_name).equals(Utils.assign(newTask.job_pickup_name));
            isEqual &= Utils.assign(this.job_pickup_phone).equals(Utils.assign(newTask.job_pickup_phone));
            isEqual &= Utils.assign(this.job_status).equals(Utils.assign(newTask.job_status));
            isEqual &= Utils.assign(this.job_time).equals(Utils.assign(newTask.job_time));
            isEqual &= Utils.assign(this.job_type).equals(Utils.assign(newTask.job_type));
            isEqual &= Utils.assign(this.m).equals(Utils.assign(newTask.m));

            return isEqual;
        }
        return false;
    }

    /**
     * Vertical 1 overrides the task type and always shows the taxi label; other verticals use the
     * task type's resource.
     */
    public String getTaskTypeText(Context context) {
        if (getVertical() == 1) {
            return context.getString(R.string.taxi);
        }
        return context.getString(getTaskType().resourceId);
    }


    /**
     * Builds a 3 dp rounded rectangle filled with the status colour. Android M and later use the
     * getColor overload that takes a theme, passed null here; older releases use the one-argument
     * form.
     */
    public Drawable getTaskStatusDrawable(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(Utils.convertDpToPixels(context, 3.0F));
        int color = getTaskStatus().colorResourceId;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            drawable.setColor(context.getResources().getColor(color, null));
        else
            drawable.setColor(context.getResources().getColor(color));

        return drawable;
    }

    public int getSelectedMarkerIcon() {
        return getTaskStatus().selectedMarkerResourceId;
    }

    public int getMarkerIcon() {
        return getTaskStatus().markerResourceId;
    }


    /**
     * Rounded 3 dp shape filled with the task type's colour and outlined by a 1 pixel stroke in
     * app_text_color, since setStroke takes its width in pixels.
     */
    public GradientDrawable getTaskTypeColor(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(Utils.convertDpToPixels(context, 3.0F));
        drawable.setStroke(1, context.getResources().getColor(R.color.app_text_color));
        int color = getTaskType().colorResourceId;
        drawable.setColor(context.getResources().getColor(color));
        return drawable;
    }


    /**
     * An accept value of 1 or 2 enables declining. Read with hasAcceptOption: 0 allows accepting
     * only, 1 allows accepting and declining, and 2 allows declining only; a missing field behaves
     * like 0 for both.
     */
    public boolean isDecline() {
        boolean isDecline = false;
        AppOptionalField acceptOptional = getAppOptionalField("accept");
        if (acceptOptional != null) {
            int value = Utils.toInt(acceptOptional.getValue());
            if (value == 1 || value == 2)
                isDecline = true;
        }
        return isDecline;
    }


    /**
     * Whether the failed option is enabled for this task.
     */
    public boolean isFailedOption() {
        // Only a failed_btn value of exactly 1 turns it on; a missing field or any other value
        // leaves it off.
        boolean isFailedOption = false;
        AppOptionalField arrivedOptional = getAppOptionalField("failed_btn");
        if (arrivedOptional != null) {
            int value = Utils.toInt(arrivedOptional.getValue());
            if (value == 1)
                isFailedOption = true;
        }
        return isFailedOption;
    }

    /**
     * Whether the cancel option is enabled for this task.
     */
    public boolean isCancelOption() {
        // Same rule for the cancel_btn label: only a value of exactly 1 turns it on.
        boolean isFailedOption = false;
        AppOptionalField arrivedOptional = getAppOptionalField("cancel_btn");
        if (arrivedOptional != null) {
            int value = Utils.toInt(arrivedOptional.getValue());
            if (value == 1)
                isFailedOption = true;
        }
        return isFailedOption;
    }


    /**
     * True only when fields exists and carries a non-empty list of reference images.
     */
    public boolean hasReferenceImages() {
        return fields != null && fields.getRef_images() != null && !fields.getRef_images().isEmpty();
    }

    public boolean hasNotes() {
        return hasAppOptionalField("notes");
    }

    public boolean hasBarcode() {
        return hasAppOptionalField("barcode");
    }

    public boolean hasImages() {
        return hasAppOptionalField("images");
    }

    public boolean hasSignature() {
        return hasAppOptionalField("signature");
    }

    /**
     * Shared test behind hasNotes, hasBarcode, hasImages and hasSignature: the labelled field must
     * exist and its value must parse to 1.
     */
    public boolean hasAppOptionalField(String field) {
        AppOptionalField appOptionalField = getAppOptionalField(field);
        return appOptionalField != null && Utils.toInt(appOptionalField.getValue()) == 1;
    }


    /**
     * Reads the required flag rather than the value, so this check and hasAppOptionalField can
     * disagree for the same field.
     */
    public boolean isAppOptionalFieldMandatory(String field) {
        AppOptionalField appOptionalField = getAppOptionalField(field);
        return appOptionalField != null && Utils.toInt(appOptionalField.getRequired()) == 1;
    }


    /**
     * Linear search through fields.getApp_optional_fields for an exact, case-sensitive label
     * match, returning the first hit. A null label argument, missing fields or a missing list all
     * give null, which most callers treat as a value of 0.
     */
    public AppOptionalField getAppOptionalField(String field) {
        AppOptionalField appOptionalField = null;
        if (field != null && fields != null) {
            ArrayList<AppOptionalField> appOptionalFields = fields.getApp_optional_fields();
            if (appOptionalFields != null) {
                for (AppOptionalField optionalField : appOptionalFields) {
                    if (optionalField.getLabel().equals(field)) {
                        appOptionalField = optionalField;
                        break;
                    }
                }
            }
        }
        return appOptionalField;
    }


    /**
     * True when fields holds at least one custom field.
     */
    public boolean hasCustomFields() {
        boolean hasCustomFields = false;
        if (this.fields != null) {
            ArrayList<CustomField> customField = this.fields.getCustom_field();
            if (customField != null && customField.size() > 0)
                hasCustomFields = true;
        }
        return hasCustomFields;
    }

    /**
     * A pickup task with a non-zero delivery_job_id has a linked delivery; hasPickup below is the
     * mirror test for delivery tasks.
     */
    public boolean hasDelivery() {
        return getTaskType() == Constants.TaskType.PICK_UP && this.delivery_job_id != 0;
    }

    public boolean hasPickup() {
        return getTaskType() == Constants.TaskType.DELIVERY && this.pickup_job_id != 0;
    }

    /**
     * An unset id gives "0".
     */
    public String getPickupJobId() {
        return Utils.assign(this.pickup_job_id + "");
    }

    /**
     * Starts as true and drops to false unless the arrived field parses to 1, so a missing field
     * means no arrive step.
     */
    public boolean hasArriveOption() {
        boolean hasArriveOption = true;
        AppOptionalField arrivedOptional = getAppOptionalField("arrived");
        int value = arrivedOptional == null ? 0 : Utils.toInt(arrivedOptional.getValue());
        if (value != 1)
            hasArriveOption = false;
        return hasArriveOption;
    }

    /**
     * A missing field counts as 0 and so allows accepting; only values other than 0 and 1, such as
     * 2, remove the accept step.
     */
    public boolean hasAcceptOption() {
        boolean hasAcceptOption = false;
        AppOptionalField acceptOptional = getAppOptionalField("accept");
        int value = acceptOptional == null ? 0 : Utils.toInt(acceptOptional.getValue());
        if (value == 0 || value == 1) {
            hasAcceptOption = true;
        }
        return hasAcceptOption;
    }


    /**
     * Same rule as hasArriveOption, applied to the slider label; hasMasking below applies it to
     * masking.
     */
    public boolean hasSliders() {
        boolean hasSliderOption = true;
        AppOptionalField sliderOptional = getAppOptionalField("slider");
        int value = sliderOptional == null ? 0 : Utils.toInt(sliderOptional.getValue());
        if (value != 1) {
            hasSliderOption = false;
        }
        return hasSliderOption;
    }

    public boolean hasMasking() {
        boolean hasMaskingOption = true;
        AppOptionalField optionalField = getAppOptionalField("masking");
        int value = optionalField == null ? 0 : Utils.toInt(optionalField.getValue());
        if (value != 1) {
            hasMaskingOption = false;
        }
        return hasMaskingOption;
    }


    public boolean hasPayment() {

        int value = Utils.toInt(payment_status);
        return value == 0;
    }


    /**
     * Null gives 0; any other text goes straight to Double.parseDouble, which throws
     * NumberFormatException for non-numeric input.
     */
    public double getDistance() {
        return this.total_distance_travelled == null ? 0 : Double.parseDouble(total_distance_travelled);
    }

    /**
     * Scales total_time by 1000 and truncates, e.g. "12.5" gives 12500; null or unparsable text
     * gives 0, the latter after printing the stack trace.
     */
    public long getRideTimeTillArrived() {
        long rideTime = 0;
        try {
            if (this.total_time != null)
                rideTime = (long) (Double.parseDouble(total_time) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rideTime;
    }


    /**
     * Null gives 0; otherwise the result is what Utils.toInt makes of the stored text.
     */
    public int getVertical() {
        return this.vertical == null ? 0 : Utils.toInt(vertical);
    }

    /**
     * Stored as decimal text, e.g. 1 becomes "1", so that getVertical can read it back.
     */
    public void setVertical(int vertical) {
        this.vertical = vertical + "";
    }

    /**
     * Stores a value that lives only on this object; see the linkedStatus field.
     */
    public void setLinkedLineStatus(int status) {
        linkedStatus = status;
    }

    public int getLinkedStatus() {
        return linkedStatus;
    }

    public String getPickupDeliveryRelationship() {
        return pickup_delivery_relationship;
    }

    public int getRelated_job_type() {
        return related_job_type;
    }

    public void setRelated_job_type(int related_job_type) {
        this.related_job_type = related_job_type;
    }

    public int getRelated_job_count() {
        return related_job_count;
    }

    public void setRelated_job_count(int related_job_count) {
        this.related_job_count = related_job_count;
    }

    /**
     * Looks up the related-task kind for related_job_type and returns its string resource.
     */
    public int getRelatedTaskText() {
        return Constants.RelatedTaskType.RelatedTaskType(related_job_type).resourceId;
    }

    public long getTime_left_in_seconds() {
        return time_left_in_seconds;
    }

    public void setTime_left_in_seconds(long time_left_in_seconds) {
        this.time_left_in_seconds = time_left_in_seconds;
    }

    public int getJust_now() {
        return just_now;
    }

    /**
     * parentJobID, parentJobTimer and timerExpired are set only through these setters and are lost
     * when the task goes through a Parcel.
     */
    public int getParentJobID() {
        return parentJobID;
    }

    public void setParentJobID(int parentJobID) {
        this.parentJobID = parentJobID;
    }

    public long getParentJobTimer() {
        return parentJobTimer;
    }

    public void setParentJobTimer(long parentJobTimer) {
        this.parentJobTimer = parentJobTimer;
    }

    public int getAccept_button() {
        return accept_button;
    }

    public void setJust_now(int just_now) {
        this.just_now = just_now;
    }

    public void setJob_id(long job_id) {
        this.job_id = job_id;
    }

    public void setAccept_button(int accept_button) {
        this.accept_button = accept_button;
    }

    public boolean isTimerExpired() {
        return timerExpired;
    }

    /**
     * Set by callers; within this class only isTimerExpired reads the flag.
     */
    public void setTimerExpired(boolean timerExpired) {
        this.timerExpired = timerExpired;
    }
}
