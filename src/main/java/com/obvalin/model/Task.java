/*
 * Models one job (pickup, delivery, appointment, workforce or taxi) as the app receives it,
 * keeping most values as the raw strings given and interpreting them on demand. The task type is
 * read from job_type and cached. The status is parsed from job_status on every call. The "app
 * optional fields" inside Fields are flag switches looked up by label, and they shape the status
 * flow. Status transitions and their button-label resource ids are derived from these three
 * sources, with separate rules for the standard, taxi and "JD" flows. Instances travel between
 * Android components through Parcel, so the parcel constructor and writeToParcel must read and
 * write the same fields in the same order. absorb() overwrites one task with another's data in
 * place.
 */
package com.obvalin.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvalin.R;
import com.obvalin.activities.RelatedTaskActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.structure.ResponsiveList;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Task implements Parcelable {

    /**
     * Parcelable factory; it rebuilds a task through the Parcel constructor, which consumes values
     * in exactly the order writeToParcel produced them.
     */
    public static Creator<Task> CREATOR = new Creator<Task>() {

        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
    /**
     * Most job data is held as strings; numeric meanings such as job_type, job_status,
     * payment_status and vertical are parsed with Utils.toInt each time a method needs them.
     */
    private String customer_email;
    private String customer_phone;
    private String customer_username;
    private String job_address;
    private String job_delivery_datetime;
    private String job_description;
    /**
     * Kept as a long; getJob_id() and getDelivery_job_id() hand out the decimal string form, so an
     * unset id of 0 comes back as "0".
     */
    private long job_id;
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
    /**
     * A linked job id of 0 means no linked job: hasDelivery() and hasPickup() test these against
     * 0.
     */
    private long delivery_job_id;
    private long pickup_job_id;
    private String pickup_delivery_relationship;
    private String has_field_input;
    private String payment_status;
    private String fare;
    private String total_distance_travelled;
    private String total_time;
    private String vertical;
    private String driver_job_total;
    private String customer_job_total;
    private int related_job_count;
    private int related_job_type;
    /**
     * Integer flags where only the value 1 means true (see isRoutedTask() and isDriverOrder());
     * any other value, including 0, reads as false.
     */
    private int is_routed;
    private int is_driver_order;
    /**
     * Parcelled with writeList/readArrayList rather than the typed-list calls, so it is read back
     * with the Integer class loader.
     */
    private ArrayList<Integer> related_job_indexes;
    /**
     * Set only through setLinkedLineStatus() and parcelled as a plain int; nothing in this class
     * interprets its value.
     */
    private int linkedStatus;
    private ArrayList<AppointmentDetails> job_details_by_fleet;
    private ResponsiveList<TaskHistory> task_history;
    private boolean isAnimate;
    private ArrayList<AcknowledgedImage> acknowledged_images;
    private Fields fields;
    /**
     * Starts at 0.0f so an instance that never had a rating still writes a number in
     * writeToParcel.
     */
    private Float customer_rating = 0.0f;
    /**
     * Cache for getTaskType(). It is not parcelled, so a task rebuilt from a Parcel starts with
     * null here and derives the type again on first use.
     */
    private Constants.TaskType taskType;
    private String task_status_text;
    private String task_status_color;
    private String tags;
    private String partner_order_id;
    /**
     * Public and mutable from outside; it is carried across Parcel as a 1/0 byte.
     */
    public boolean isPaymentDone;
    @Expose
    @SerializedName("merchant_otp")
    private int merchantOtp = 0;
    /**
     * Stored as an int so the raw value stays available through getDriverAddDeliveryEnabled();
     * isDriverAddDeliveryEnabled() treats only 1 as enabled.
     */
    @Expose
    @SerializedName("is_driver_add_delivery_enabled")
    private int isDriverAddDeliveryEnabled;
    /**
     * Only the value 1 makes isBulkOrder() return true.
     */
    private int order_type;

    /**
     * Leaves every field at its Java default, so reference fields such as task_history, fields and
     * the lists stay null until assigned; several getters substitute empty values for those nulls.
     */
    public Task() {

    }
    public String getDelivery_job_id() {
        return delivery_job_id + "";
    }
    public Fields getFields() {
        return fields;
    }

    public void setFields(Fields fields) {
        this.fields = fields;
    }

    /**
     * Must mirror writeToParcel field for field. Adding, removing or reordering a read without the
     * matching write shifts every later value and corrupts the rebuilt task.
     */
    public Task(Parcel source) {
        customer_email = source.readString();
        customer_phone = source.readString();
        customer_username = source.readString();
        job_address = source.readString();
        job_delivery_datetime = source.readString();
        job_description = source.readString();
        job_id = source.readLong();
        job_latitude = source.readString();
        job_longitude = source.readString();
        has_pickup = source.readString();
        job_pickup_address = source.readString();
        job_pickup_datetime = source.readString();
        job_pickup_latitude = source.readString();
        job_pickup_longitude = source.readString();
        job_pickup_name = source.readString();
        tags = source.readString();
        job_pickup_phone = source.readString();
        job_status = source.readString();
        job_time = source.readString();
        job_type = source.readString();
        session_id = source.readString();
        partner_order_id = source.readString();
        delivery_job_id = source.readLong();
        pickup_job_id = source.readLong();
        pickup_delivery_relationship = source.readString();
        has_field_input = source.readString();
        payment_status = source.readString();
        fare = source.readString();
        total_distance_travelled = source.readString();
        total_time = source.readString();
        vertical = source.readString();
        related_job_count = source.readInt();
        related_job_type = source.readInt();
        is_routed = source.readInt();
        is_driver_order = source.readInt();
        linkedStatus = source.readInt();
        merchantOtp = source.readInt();
        isDriverAddDeliveryEnabled = source.readInt();
        order_type = source.readInt();
        // readTypedList fills an existing list, so a fresh list is created before each typed read.
        job_details_by_fleet = new ArrayList<>();
        source.readTypedList(job_details_by_fleet, AppointmentDetails.CREATOR);
        related_job_indexes = source.readArrayList(Integer.class.getClassLoader());
        acknowledged_images = new ArrayList<>();
        source.readTypedList(acknowledged_images, AcknowledgedImage.CREATOR);
        // Fields is read with its own class loader, matching the writeParcelable call on the write
        // side.
        fields = source.readParcelable(Fields.class.getClassLoader());
        task_history = new ResponsiveList<>();
        source.readTypedList(task_history, TaskHistory.CREATOR);
        // Booleans travel as single bytes; only the byte value 1 restores true.
        isAnimate = source.readByte() == 1;
        isPaymentDone = source.readByte() == 1;
        driver_job_total = source.readString();
        customer_job_total = source.readString();
        customer_rating = source.readFloat();
        task_status_text = source.readString();
        task_status_color = source.readString();

    }

    /**
     * Copies every field of the given task into this one, so existing references to this object
     * see the new data. The collections and the Fields object are assigned by reference and become
     * shared between both tasks rather than copied.
     */
    public void absorb(Task task) {
        customer_email = task.customer_email;
        customer_phone = task.customer_phone;
        customer_username = task.customer_username;
        job_address = task.job_address;
        job_delivery_datetime = task.job_delivery_datetime;
        job_description = task.job_description;
        job_id = task.job_id;
        job_latitude = task.job_latitude;
        job_longitude = task.job_longitude;
        has_pickup = task.has_pickup;
        job_pickup_address = task.job_pickup_address;
        job_pickup_datetime = task.job_pickup_datetime;
        job_pickup_latitude = task.job_pickup_latitude;
        job_pickup_longitude = task.job_pickup_longitude;
        job_pickup_name = task.job_pickup_name;
        tags = task.tags;
        job_pickup_phone = task.job_pickup_phone;
        job_status = task.job_status;
        job_time = task.job_time;
        job_type = task.job_type;
        // The cached type is cleared instead of copied so the next getTaskType() call re-derives
        // it from the job_type just taken over.
        taskType = null;
        session_id = task.session_id;
        partner_order_id = task.partner_order_id;
        delivery_job_id = task.delivery_job_id;
        pickup_job_id = task.pickup_job_id;
        pickup_delivery_relationship = task.pickup_delivery_relationship;
        has_field_input = task.has_field_input;
        payment_status = task.payment_status;
        fare = task.fare;
        total_distance_travelled = task.total_distance_travelled;
        total_time = task.total_time;
        vertical = task.vertical;
        related_job_type = task.related_job_type;
        related_job_count = task.related_job_count;
        is_routed = task.is_routed;
        is_driver_order = task.is_driver_order;
        linkedStatus = task.linkedStatus;
        merchantOtp = task.merchantOtp;
        isDriverAddDeliveryEnabled = task.isDriverAddDeliveryEnabled;
        order_type = task.order_type;
        job_details_by_fleet = task.job_details_by_fleet;
        related_job_indexes = task.related_job_indexes;
        acknowledged_images = task.acknowledged_images;
        fields = task.fields;
        task_history = task.task_history;
        isAnimate = task.isAnimate;
        isPaymentDone = task.isPaymentDone;
        driver_job_total = task.driver_job_total;
        customer_job_total = task.customer_job_total;
        customer_rating = task.customer_rating;
        task_status_text = task.task_status_text;
        task_status_color = task.task_status_color;
    }

    public boolean isAnimate() {
        return isAnimate;
    }

    public void setAnimate(boolean animate) {
        this.isAnimate = animate;
    }

    public String getJob_description() {
        // A null description comes back as "", so callers can use the result without a null check.
        return job_description != null ? job_description : "";
    }

    public String getJob_id() {
        return job_id + "";
    }

    public long getLongJobId() {
        return job_id;
    }

    public void setJob_status(String job_status) {
        this.job_status = job_status;
    }

    @Override
    public String toString() {
        // Produces Gson's JSON of the object's fields, which includes the cached taskType whenever
        // it has been computed.
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public ResponsiveList<TaskHistory> getTask_history() {
        // When the history is null this returns a new empty list that is not stored in the field,
        // so items added to that list do not reach this task.
        return task_history != null ? task_history : new ResponsiveList<TaskHistory>();
    }

    /**
     * The write order is the contract that the Parcel constructor reads back. The taskType cache
     * is left out on purpose and is recomputed after unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customer_email);
        dest.writeString(customer_phone);
        dest.writeString(customer_username);
        dest.writeString(job_address);
        dest.writeString(job_delivery_datetime);
        dest.writeString(job_description);
        dest.writeLong(job_id);
        dest.writeString(job_latitude);
        dest.writeString(job_longitude);
        dest.writeString(has_pickup);
        dest.writeString(job_pickup_address);
        dest.writeString(job_pickup_datetime);
        dest.writeString(job_pickup_latitude);
        dest.writeString(job_pickup_longitude);
        dest.writeString(job_pickup_name);
        dest.writeString(tags);
        dest.writeString(job_pickup_phone);
        dest.writeString(job_status);
        dest.writeString(job_time);
        dest.writeString(job_type);
        dest.writeString(session_id);
        dest.writeString(partner_order_id);
        dest.writeLong(delivery_job_id);
        dest.writeLong(pickup_job_id);
        dest.writeString(pickup_delivery_relationship);
        dest.writeString(has_field_input);
        dest.writeString(payment_status);
        dest.writeString(fare);
        dest.writeString(total_distance_travelled);
        dest.writeString(total_time);
        dest.writeString(vertical);
        dest.writeInt(related_job_count);
        dest.writeInt(related_job_type);
        dest.writeInt(is_routed);
        dest.writeInt(is_driver_order);
        dest.writeInt(linkedStatus);
        dest.writeInt(merchantOtp);
        dest.writeInt(isDriverAddDeliveryEnabled);
        dest.writeInt(order_type);
        dest.writeTypedList(job_details_by_fleet);
        dest.writeList(related_job_indexes);
        dest.writeTypedList(acknowledged_images);
        dest.writeParcelable(fields, flags);
        dest.writeTypedList(task_history);
        // Booleans are written as 1 or 0 bytes to match the byte comparisons in the Parcel
        // constructor.
        dest.writeByte((byte) (isAnimate ? 1 : 0));
        dest.writeByte((byte) (isPaymentDone ? 1 : 0));
        dest.writeString(driver_job_total);
        dest.writeString(customer_job_total);
        dest.writeFloat(customer_rating);
        dest.writeString(task_status_text);
        dest.writeString(task_status_color);
    }

    /**
     * Picks the time that matters for the type: PICK_UP formats the pickup datetime, DELIVERY the
     * delivery datetime, and MOBILE_WORKFORCE or APPOINTMENT return a range such as "09:00 AM to
     * 11:30 AM", built from getStartTime(), the localized to_text string and getEndTime().
     */
    public String getTimeOfTask(Context context) {
        String timeOfTask = "";
        switch (getTaskType()) {
            case PICK_UP:
                timeOfTask = job_pickup_datetime;
                break;
            case DELIVERY:
                timeOfTask = job_delivery_datetime;
                break;
            case MOBILE_WORKFORCE:
                // Workforce and appointment tasks return here with the range already formatted,
                // skipping the single-date formatting at the end.
                return getStartTime() + " " + context.getString(R.string.to_text) + " " + getEndTime();
            case APPOINTMENT:
                return getStartTime() + " " + context.getString(R.string.to_text) + " " + getEndTime();
            default:
                break;
        }
        // Types not handled above reach this line with timeOfTask still "" and go through
        // Utils.assign with "N/A" as the fallback. Inside RelatedTaskActivity the day and month
        // are shown as well ("dd MMMM, hh:mm aa"); everywhere else only "hh:mm aa" is used.
        return DateUtils.getInstance().parseDateAs(Utils.assign(timeOfTask, "N/A"),
                context instanceof RelatedTaskActivity ? "dd MMMM, hh:mm aa" : "hh:mm aa");
    }

    /**
     * Returns a formatted "hh:mm aa" string, not a Date. PICK_UP and DELIVERY use their own
     * datetime; every other type falls back to getStartTime(), which reads the pickup datetime.
     */
    public String getTimeOfTaskForSorting() {
        String timeOfTask;
        switch (getTaskType()) {
            case PICK_UP:
                timeOfTask = job_pickup_datetime;
                break;
            case DELIVERY:
                timeOfTask = job_delivery_datetime;
                break;
            default:
                return getStartTime();
        }
        return DateUtils.getInstance().parseDateAs(Utils.assign(timeOfTask, "N/A"), "hh:mm aa");

    }

    /**
     * Expects the relevant datetime string to be non-null and to start with the date, followed by
     * a space. The text before the first space is handed to DateUtils.getDate(); DELIVERY uses the
     * delivery datetime and every other type uses the pickup one.
     */
    public Date getOnlyDateOfTask() {
        String[] elaboratedDate;
        Date date;

        switch (getTaskType()) {
            case DELIVERY:
                elaboratedDate = job_delivery_datetime.split(" ");
                date = DateUtils.getInstance().getDate(elaboratedDate[0]);
                break;
            default:
                String elaboratePickupDate[] = job_pickup_datetime.split(" ");
                date = DateUtils.getInstance().getDate(elaboratePickupDate[0]);
                break;
        }
        return date;

    }

    /**
     * Same choice of datetime as getOnlyDateOfTask(), but returns the date part unparsed. For
     * example, "<date> 14:30:00" yields "<date>". A string with no space is returned whole.
     */
    public String getDateAsString() {
        String date;
        String[] elaboratedDate;
        switch (getTaskType()) {
            case DELIVERY:
                elaboratedDate = job_delivery_datetime.split(" ");
                date = elaboratedDate[0];
                break;
            default:
                String elaboratePickupDate[] = job_pickup_datetime.split(" ");
                date = elaboratePickupDate[0];
                break;
        }
        return date;
    }

    /**
     * Pickup datetime as "hh:mm aa". For non-pickup types this serves as the start of the task's
     * time window.
     */
    public String getStartTime() {
        return DateUtils.getInstance().parseDateAs(Utils.assign(job_pickup_datetime, "N/A"), "hh:mm aa");
    }

    /**
     * Delivery datetime as "hh:mm aa", used as the end of the window in getTimeOfTask().
     */
    public String getEndTime() {
        return DateUtils.getInstance().parseDateAs(Utils.assign(job_delivery_datetime, "N/A"), "hh:mm aa");
    }

    /**
     * Derived from job_type on the first call and cached. absorb() clears the cache; otherwise later
     * calls return the cached value even if job_type has changed since.
     */
    public Constants.TaskType getTaskType() {
        if (taskType == null) {
            taskType = Constants.TaskType.getTaskByValue(Utils.toInt(job_type));
        }
        return taskType;
    }

    /**
     * PICK_UP tasks show the pickup address; every other type, NONE included, shows job_address.
     * Both fall back to "" on null.
     */
    public String getJobAddress() {
        String address;
        switch (getTaskType()) {
            case PICK_UP:
                address = job_pickup_address != null ? job_pickup_address : "";
                break;
            default:
                address = job_address != null ? job_address : "";
                break;
        }
        return address;
    }

    /**
     * PICK_UP shows the pickup contact name, NONE always gives "", and every other type shows the
     * customer name, with null turned into "".
     */
    public String getCustomerName() {
        String name;
        switch (getTaskType()) {
            case PICK_UP:
                name = job_pickup_name != null ? job_pickup_name : "";
                break;
            case NONE:
                name = "";
                break;
            default:
                name = customer_username != null ? customer_username : "";
                break;
        }
        return name;
    }

    /**
     * True for the five terminal statuses: SUCCESSFUL, FAILED, PARTIAL, DECLINED and CANCELED.
     * RETURNED is not in this list.
     */
    public boolean isCompleted() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        return taskStatus == Constants.TaskStatus.SUCCESSFUL || taskStatus == Constants.TaskStatus.FAILED
                || taskStatus == Constants.TaskStatus.PARTIAL || taskStatus == Constants.TaskStatus.DECLINED
                || taskStatus == Constants.TaskStatus.CANCELED;
    }

    public String getFare() {
        return fare;
    }

    /**
     * Decides whether the task's inputs may be changed in its current status. DELIVERY tasks allow
     * it only while ACCEPTED. Other types allow it while ARRIVED, or while ACCEPTED when there is
     * no arrive step.
     */
    public boolean isEditable() {
        boolean editable = false;
        Constants.TaskStatus taskStatus = getTaskStatus();
        if (getTaskType() == Constants.TaskType.DELIVERY) {
            if (taskStatus == Constants.TaskStatus.ACCEPTED) {
                editable = true;
            }
        } else {
            // With the "arrived" option set to 1, an ACCEPTED pickup is not yet editable; it
            // becomes editable once it reaches ARRIVED.
            if (((taskStatus == Constants.TaskStatus.ACCEPTED) && !hasArriveOption())
                    ||
                    taskStatus == Constants.TaskStatus.ARRIVED
                    ) {
                editable = true;
            }
        }
        return editable;
    }

    /**
     * ACKNOWLEDGED counts as in progress here even though getTaskStatus() only yields it if
     * job_status maps to it; getTaskStatusDescription() merely relabels ACCEPTED for display.
     */
    public boolean isInProgress() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        return taskStatus == Constants.TaskStatus.ACCEPTED || taskStatus == Constants.TaskStatus.STARTED
                || taskStatus == Constants.TaskStatus.ARRIVED || taskStatus == Constants.TaskStatus.ACKNOWLEDGED;
    }
    public boolean isSuccessful() {
        return getTaskStatus() == Constants.TaskStatus.SUCCESSFUL;
    }

    /**
     * Not cached, unlike the type, so a setJob_status() call is reflected immediately by every
     * status-based method.
     */
    public Constants.TaskStatus getTaskStatus() {
        return Constants.TaskStatus.getTaskStatusByValue(Utils.toInt(job_status));
    }

    /**
     * An ACCEPTED task is labelled with ACKNOWLEDGED's passive text unless isDecline() is true.
     * For example, with the "accept" option missing or 0 the label is ACKNOWLEDGED, and with 1 or
     * 2 it stays ACCEPTED.
     */
    public int getTaskStatusDescription() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        if (taskStatus == Constants.TaskStatus.ACCEPTED && !isDecline()) {
            taskStatus = Constants.TaskStatus.ACKNOWLEDGED;
        }
        return taskStatus.passiveResourceId;
    }

    /**
     * Standard flow: ASSIGNED leads to ACCEPTED, or straight to STARTED when hasAcceptOption() is
     * false. Then comes STARTED, then ARRIVED if the arrive option is on, otherwise SUCCESSFUL.
     * Terminal and unknown statuses give NONE, meaning there is no next step.
     */
    public Constants.TaskStatus getNextPositiveStatus() {
        switch (getTaskStatus()) {
            case ASSIGNED:
                // With the "accept" option value 2, hasAcceptOption() is false and an ASSIGNED
                // task goes straight to STARTED.
                return hasAcceptOption() ? Constants.TaskStatus.ACCEPTED : Constants.TaskStatus.STARTED;
            case ACCEPTED:
                return Constants.TaskStatus.STARTED;
            case STARTED:
                return hasArriveOption() ? Constants.TaskStatus.ARRIVED : Constants.TaskStatus.SUCCESSFUL;
            case ARRIVED:
                return Constants.TaskStatus.SUCCESSFUL;
            default:
                return Constants.TaskStatus.NONE;
        }
    }

    /**
     * Taxi flow: after acceptance the driver arrives before the ride starts, so ACCEPTED leads to
     * ARRIVED, ARRIVED to STARTED, and STARTED to SUCCESSFUL. The arrive option is not consulted
     * here.
     */
    public Constants.TaskStatus getNextPositiveTaxiStatus() {
        switch (getTaskStatus()) {
            case ASSIGNED:
                return hasAcceptOption() ? Constants.TaskStatus.ACCEPTED : Constants.TaskStatus.STARTED;
            case ACCEPTED:
                return Constants.TaskStatus.ARRIVED;
            case STARTED:
                return Constants.TaskStatus.SUCCESSFUL;
            case ARRIVED:
                return Constants.TaskStatus.STARTED;
            default:
                return Constants.TaskStatus.NONE;
        }
    }

    /**
     * DELIVERY tasks always fail negatively, whatever their status. Other types choose by status,
     * using the "accept" and "arrived" options and the vertical to pick between DECLINED, CANCELED
     * and FAILED.
     */
    public Constants.TaskStatus getNextNegativeStatus() {
        Constants.TaskStatus status;
        if (getTaskType() == Constants.TaskType.DELIVERY) {
            status = Constants.TaskStatus.FAILED;
        } else {
            switch (getTaskStatus()) {
                case ASSIGNED:
                    AppOptionalField acceptOptionalField = getAppOptionalField("accept");
                    int acceptValue = acceptOptionalField == null ? 0 : Utils.toInt(acceptOptionalField.getValue());
                    // An "accept" value of 2 turns the rejection into CANCELED; a missing option,
                    // 0 or 1 gives DECLINED.
                    status = acceptValue == 2 ? Constants.TaskStatus.CANCELED : Constants.TaskStatus.DECLINED;
                    break;
                case ACCEPTED:
                    status = Constants.TaskStatus.CANCELED;
                    break;
                case STARTED:
                    // A vertical of 1 (the taxi label case in getTaskTypeText()) always fails a
                    // started task.
                    if (getVertical() == 1) {
                        status = Constants.TaskStatus.FAILED;
                    } else {
                        int arriveValue;
                        AppOptionalField arriveOptionalField = getAppOptionalField("arrived");
                        if (arriveOptionalField != null) {
                            arriveValue = Utils.toInt(arriveOptionalField.getValue());
                        } else {
                            arriveValue = 0;
                        }
                        // When the arrive step is still ahead (option value 1), leaving a STARTED
                        // task counts as a cancellation; without that step, a started task can
                        // only fail.
                        status = arriveValue == 1 ? Constants.TaskStatus.CANCELED : Constants.TaskStatus.FAILED;
                    }
                    break;
                case ARRIVED:
                    status = Constants.TaskStatus.FAILED;
                    break;
                default:
                    status = Constants.TaskStatus.NONE;
                    break;
            }
        }
        return status;
    }

    /**
     * Button text for the forward action. It is normally the next status's active text, with two
     * exceptions: an ACCEPTED step is labelled ACCEPTED when isDecline() holds and ACKNOWLEDGED
     * otherwise, and the ARRIVED step uses its passive text.
     */
    public int getNextPositiveStatusText() {
        Constants.TaskStatus nextPositiveStatus = getNextPositiveStatus();
        switch (nextPositiveStatus) {
            case ACCEPTED:
                Constants.TaskStatus taskStatus = isDecline() ? Constants.TaskStatus.ACCEPTED : Constants.TaskStatus.ACKNOWLEDGED;
                return taskStatus.activeResourceId;
            case ARRIVED:
                return Constants.TaskStatus.ARRIVED.passiveResourceId;
            default:
                return nextPositiveStatus.activeResourceId;
        }
    }

    /**
     * Keyed on the next positive status, not on getNextNegativeStatus(). A pending ACCEPTED step
     * offers "decline", pending STARTED or ARRIVED steps offer "cancel", and a pending SUCCESSFUL
     * step shows FAILED's passive text.
     */
    public int getNextNegativeStatusText() {
        int text;
        Constants.TaskStatus nextPositiveStatus = getNextPositiveStatus();
        switch (nextPositiveStatus) {
            case ACCEPTED:
                text = Constants.TaskStatus.DECLINED.activeResourceId;
                break;
            case STARTED:
                text = Constants.TaskStatus.CANCELED.activeResourceId;
                break;
            case ARRIVED:
                text = Constants.TaskStatus.CANCELED.activeResourceId;
                break;
            case SUCCESSFUL:
                text = Constants.TaskStatus.FAILED.passiveResourceId;
                break;
            default:
                text = Constants.TaskStatus.NONE.activeResourceId;
                break;
        }
        return text;
    }

    /**
     * Taxi label for the forward button, taken from the taxiResourceId of the next taxi status.
     */
    public int getNextPositiveStatusTaxiText() {
        Constants.TaskStatus nextPositiveStatus = getNextPositiveTaxiStatus();
        return nextPositiveStatus.taxiResourceId;
    }

    /**
     * Unlike getNextNegativeStatusText(), this is keyed on the current status. For example, an
     * ARRIVED taxi shows the cancel label, and a STARTED one shows the failed label.
     */
    public int getNextNegativeStatusTaxiText() {
        int text;
        switch (getTaskStatus()) {
            case ASSIGNED:
                text = Constants.TaskStatus.DECLINED.taxiResourceId;
                break;
            case ACCEPTED:
                text = Constants.TaskStatus.CANCELED.taxiResourceId;
                break;
            case STARTED:
                text = Constants.TaskStatus.FAILED.taxiResourceId;
                break;
            case ARRIVED:
                text = Constants.TaskStatus.CANCELED.taxiResourceId;
                break;
            case SUCCESSFUL:
                text = Constants.TaskStatus.FAILED.taxiResourceId;
                break;
            default:
                text = Constants.TaskStatus.NONE.taxiResourceId;
                break;
        }
        return text;
    }

    public int getNextPositiveStatusJDText() {
        Constants.TaskStatus nextPositiveStatus = getNextPositiveJDStatus();
        return nextPositiveStatus.activeResourceId;
    }

    /**
     * The local variable holds the result of getNextNegativeStatus(), so this returns that
     * negative status's active text.
     */
    public int getNextNegativeStatusJDText() {
        Constants.TaskStatus nextPositiveStatus = getNextNegativeStatus();
        return nextPositiveStatus.activeResourceId;
    }

    /**
     * DELIVERY tasks jump straight to the final outcome, RETURNED when isReturnedDelivery() holds
     * and SUCCESSFUL otherwise, whatever the current status. Other types follow the taxi ordering
     * up to ARRIVED, but ARRIVED then goes to SUCCESSFUL instead of STARTED.
     */
    public Constants.TaskStatus getNextPositiveJDStatus() {
        Constants.TaskStatus status;
        if (getTaskType() == Constants.TaskType.DELIVERY) {
            status = isReturnedDelivery() ? Constants.TaskStatus.RETURNED : Constants.TaskStatus.SUCCESSFUL;
        } else {
            switch (getTaskStatus()) {
                case ASSIGNED:
                    status = hasAcceptOption() ? Constants.TaskStatus.ACCEPTED : Constants.TaskStatus.STARTED;
                    break;
                case ACCEPTED:
                    status = Constants.TaskStatus.ARRIVED;
                    break;
                case STARTED:
                    status = Constants.TaskStatus.SUCCESSFUL;
                    break;
                case ARRIVED:
                    status = Constants.TaskStatus.SUCCESSFUL;
                    break;
                default:
                    status = Constants.TaskStatus.NONE;
                    break;
            }
        }
        return status;
    }
    public String getPhoneNumber() {
        String phone;
        switch (getTaskType()) {
            case PICK_UP:
                phone = Utils.assign(job_pickup_phone);
                // For pickups an empty pickup phone falls back to customer_phone as stored; the
                // default branch passes customer_phone through Utils.assign instead.
                phone = phone.isEmpty() ? customer_phone : phone;
                break;
            default:
                phone = Utils.assign(customer_phone);
                break;
        }
        return phone;
    }
    public LatLng getLatLng() {
        String lat;
        String lng;
        switch (getTaskType()) {
            case PICK_UP:
                lat = job_pickup_latitude;
                lng = job_pickup_longitude;
                break;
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
     * Two tasks are equal when 19 contact, address, time, id, status and type values match. Every
     * string goes through Utils.assign first, so null values are compared in their assigned form.
     * Values such as tags, session_id, the linked job ids, fields and history are not compared,
     * while job_status is, so a status change makes otherwise identical tasks unequal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof Task) {
            Task task = (Task) o;
            if (Utils.assign(customer_email).equals(Utils.assign(task.customer_email)) &&
                    Utils.assign(customer_phone).equals(Utils.assign(task.customer_phone)) &&
                    Utils.assign(customer_username).equals(Utils.assign(task.customer_username)) &&
                    Utils.assign(job_address).equals(Utils.assign(task.job_address)) &&
                    Utils.assign(job_delivery_datetime).equals(Utils.assign(task.job_delivery_datetime)) &&
                    Utils.assign(job_description).equals(Utils.assign(task.job_description)) &&
                    Utils.assign(job_id + "").equals(Utils.assign(task.job_id + "")) &&
                    Utils.assign(job_latitude).equals(Utils.assign(task.job_latitude)) &&
                    Utils.assign(job_longitude).equals(Utils.assign(task.job_longitude)) &&
                    Utils.assign(has_pickup).equals(Utils.assign(task.has_pickup)) &&
                    Utils.assign(job_pickup_address).equals(Utils.assign(task.job_pickup_address)) &&
                    Utils.assign(job_pickup_datetime).equals(Utils.assign(task.job_pickup_datetime)) &&
                    Utils.assign(job_pickup_latitude).equals(Utils.assign(task.job_pickup_latitude)) &&
                    Utils.assign(job_pickup_longitude).equals(Utils.assign(task.job_pickup_longitude)) &&
                    Utils.assign(job_pickup_name).equals(Utils.assign(task.job_pickup_name)) &&
                    Utils.assign(job_pickup_phone).equals(Utils.assign(task.job_pickup_phone)) &&
                    Utils.assign(job_status).equals(Utils.assign(task.job_status)) &&
                    Utils.assign(job_time).equals(Utils.assign(task.job_time)) &&
                    Utils.assign(job_type).equals(Utils.assign(task.job_type))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A vertical of 1 is labelled with the taxi string no matter what job_type says; otherwise the
     * type's own label resource is used.
     */
    public String getTaskTypeText(Context context) {
        return getVertical() == 1 ? context.getString(R.string.taxi) : context.getString(getTaskType().resourceId);
    }

    /**
     * Builds a rounded badge with a 3dp corner radius, filled with the status colour.
     */
    public Drawable getTaskStatusDrawable(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(Utils.convertDpToPixels(context, 3));

        int id = getTaskStatus().colorResourceId;
        // From API 23 the two-argument getColor with a null theme is used; older devices only have
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawable.setColor(context.getResources().getColor(id, null));
        } else {
            drawable.setColor(context.getResources().getColor(id));
        }
        return drawable;
    }
    public int getSelectedMarkerIcon() {
        return getTaskStatus().selectedMarkerResourceId;
    }
    public int getMarkerIcon() {
        return getTaskStatus().markerResourceId;
    }

    /**
     * Same badge shape as the status drawable, with a 1px outline in app_text_color and filled
     * with the task type's colour.
     */
    public GradientDrawable getTaskTypeColor(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(Utils.convertDpToPixels(context, 3));
        drawable.setStroke(1, ContextCompat.getColor(context, R.color.app_text_color));
        int id = getTaskType().colorResourceId;
        drawable.setColor(ContextCompat.getColor(context, id));
        return drawable;
    }

    /**
     * True when the "accept" option is 1 or 2. Together with hasAcceptOption() it gives three
     * modes: missing or 0 means accept only, 1 means accept or decline, and 2 means no accept step
     * while still allowing rejection, which then becomes CANCELED.
     */
    public boolean isDecline() {
        boolean result = false;
        AppOptionalField acceptOptionalField = getAppOptionalField("accept");
        if (acceptOptionalField != null) {
            int acceptValue = Utils.toInt(acceptOptionalField.getValue());
            if (acceptValue == 1 || acceptValue == 2) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The initial true is always overwritten. The result is true only when the "failed_btn" option
     * exists and its value is 1.
     */
    public boolean isFailedOption() {
        boolean result = true;
        AppOptionalField failedOptionalField = getAppOptionalField("failed_btn");
        if (failedOptionalField != null) {
            int failedValue = Utils.toInt(failedOptionalField.getValue());
            result = failedValue == 1;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Same rule as isFailedOption(), applied to the "cancel_btn" option.
     */
    public boolean isCancelOption() {
        boolean result = true;
        AppOptionalField cancelOptionalField = getAppOptionalField("cancel_btn");
        if (cancelOptionalField != null) {
            int cancelValue = Utils.toInt(cancelOptionalField.getValue());
            result = cancelValue == 1;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Needs fields, its ref image list, and at least one entry; any null along the way gives
     * false.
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

    public boolean hasImagesCaption() {
        return hasAppOptionalField("images_caption");
    }

    /**
     * An option counts as enabled only when present with a value of exactly 1; a missing option
     * and every other value read as off.
     */
    public boolean hasAppOptionalField(String type) {
        AppOptionalField appOptionalField = getAppOptionalField(type);
        return appOptionalField != null && Utils.toInt(appOptionalField.getValue()) == 1;
    }

    /**
     * Reads the option's required flag rather than its value, so an option can be marked mandatory
     * here while hasAppOptionalField() reports it off.
     */
    public boolean isAppOptionalFieldMandatory(String type) {
        AppOptionalField appOptionalField = getAppOptionalField(type);
        return appOptionalField != null && Utils.toInt(appOptionalField.getRequired()) == 1;
    }

    /**
     * Returns the first option whose label equals type, or null when type, fields or the option
     * list is null, or when nothing matches. Every has/is option helper above and below goes
     * through this lookup.
     */
    public AppOptionalField getAppOptionalField(String type) {
        AppOptionalField match = null;
        if (type == null || fields == null) {
            return match;
        }
        ArrayList<AppOptionalField> optionalFields = fields.getApp_optional_fields();
        if (optionalFields == null) {
            return match;
        }
        for (AppOptionalField optionalField : optionalFields) {
            // Matching is exact and case-sensitive, and the first hit wins if a label appears more
            // than once.
            if (optionalField.getLabel().equals(type)) {
                match = optionalField;
                break;
            }
        }
        return match;
    }

    /**
     * True only for a non-null, non-empty custom field list. isReturnedDelivery() and
     * isCancelableDeliveryPop() rely on this before iterating.
     */
    public boolean hasCustomFields() {
        boolean result = false;
        if (fields != null) {
            ArrayList<CustomField> customField = fields.getCustom_field();
            if (customField != null && customField.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Only a PICK_UP with a non-zero linked delivery id has a delivery; hasPickup() is the mirror
     * check for deliveries.
     */
    public boolean hasDelivery() {
        return getTaskType() == Constants.TaskType.PICK_UP && delivery_job_id != 0;
    }

    public boolean hasPickup() {
        return getTaskType() == Constants.TaskType.DELIVERY && pickup_job_id != 0;
    }

    public String getPickupJobId() {
        return Utils.assign(pickup_job_id + "");
    }

    /**
     * A missing "arrived" option counts as 0, so the arrive step is off unless the option is
     * present with value 1.
     */
    public boolean hasArriveOption() {
        AppOptionalField arriveOptionalField = getAppOptionalField("arrived");
        int arriveValue = arriveOptionalField == null ? 0 : Utils.toInt(arriveOptionalField.getValue());
        return arriveValue == 1;
    }

    /**
     * True for a missing option, 0 or 1; only value 2, or any other number, removes the accept
     * step.
     */
    public boolean hasAcceptOption() {
        boolean result = false;
        AppOptionalField acceptOptionalField = getAppOptionalField("accept");
        int i = acceptOptionalField == null ? 0 : Utils.toInt(acceptOptionalField.getValue());
        if (i == 0 || i == 1) {
            result = true;
        }
        return result;
    }

    public boolean hasSliders() {
        AppOptionalField sliderOptionalField = getAppOptionalField("slider");
        int sliderValue = sliderOptionalField == null ? 0 : Utils.toInt(sliderOptionalField.getValue());
        return sliderValue == 1;
    }

    public boolean hasMasking() {
        AppOptionalField maskingOptionalField = getAppOptionalField("masking");
        int maskingValue = maskingOptionalField == null ? 0 : Utils.toInt(maskingOptionalField.getValue());
        return maskingValue == 1;
    }

    /**
     * A payment_status of 0 means payment is still required; any other parsed value returns false.
     */
    public boolean hasPayment() {
        return Utils.toInt(payment_status) == 0;
    }

    /**
     * A null distance gives 0, but non-numeric text makes Double.parseDouble throw
     * NumberFormatException, which is not caught here.
     */
    public double getDistance() {
        return total_distance_travelled == null ? 0 : Double.parseDouble(total_distance_travelled);
    }

    public long getRideTimeTillArrived() {
        long rideTime = 0;
        try {
            // The value is parsed as a double and scaled by 1000 before truncation, so "12.5"
            // becomes 12500. A null total_time gives 0, and parse errors are printed while the
            // result stays 0.
            rideTime = (long) (total_time != null ? Double.parseDouble(total_time) * 1000 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rideTime;
    }

    /**
     * Null gives 0. A value of 1 switches the type label and the negative flow to the taxi rules.
     */
    public int getVertical() {
        return vertical == null ? 0 : Utils.toInt(vertical);
    }

    public void setLinkedLineStatus(int linkedStatus) {
        this.linkedStatus = linkedStatus;
    }

    public int getLinkedStatus() {
        return linkedStatus;
    }

    public void setMerchantOtp(int merchantOtp) {
        this.merchantOtp = merchantOtp;
    }

    public int getMerchantOtp() {
        return merchantOtp;
    }

    public boolean isDriverAddDeliveryEnabled() {
        return isDriverAddDeliveryEnabled == 1;
    }

    public boolean isBulkOrder() {
        return order_type == 1;
    }

    public int getDriverAddDeliveryEnabled() {
        return isDriverAddDeliveryEnabled;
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

    public boolean isRoutedTask() {
        return is_routed == 1;
    }

    public boolean isDriverOrder() {
        return is_driver_order == 1;
    }
    /**
     * Maps related_job_type through Constants.RelatedTaskType to its string resource id.
     */
    public int getRelatedTaskText() {
        return Constants.RelatedTaskType.RelatedTaskType(related_job_type).resourceId;
    }
    /**
     * ASSIGNED tasks follow isDecline(). In any other status, an editable task returns the inverse
     * of isFailedOption() and a non-editable one the inverse of isCancelOption(). For example, a
     * STARTED pickup with "cancel_btn" set to 1 returns false.
     */
    public boolean isNegativeButtonEnable() {
        boolean result = true;
        if (getTaskStatus() == Constants.TaskStatus.ASSIGNED) {
            result = isDecline();
        } else {
            if (isEditable()) {
                result = !isFailedOption();
            } else {
                result = !isCancelOption();
            }
        }
        return result;
    }

    public List<Integer> getRelated_job_indexes() {
        return related_job_indexes;
    }

    public String getDriverJobTotal() {
        return driver_job_total;
    }

    public void setDriver_job_total(String driver_job_total) {
        this.driver_job_total = driver_job_total;
    }

    public String getCustomerJobTotal() {
        return customer_job_total;
    }

    public Float getCustomer_rating() {
        return customer_rating;
    }
    /**
     * Only DELIVERY tasks with custom fields can be returned deliveries. The result is true only
     * if the "is_returned_delivery" entry exists and its data parses to 1.
     */
    public boolean isReturnedDelivery() {
        boolean result = true;
        if(getTaskType() == Constants.TaskType.DELIVERY && hasCustomFields()) {
            ArrayList<CustomField> customFieldsList = getFields().getCustom_field();
            // hasCustomFields() guarantees at least one entry, so the loop always assigns the
            // result. With [other, is_returned_delivery=1] the first pass sets false and the
            // second sets true and stops.
            for (CustomField customField : customFieldsList) {
                if (customField.getLabel().equals("is_returned_delivery")) {
                    int value = Utils.toInt(customField.getData());
                    result = value == 1;
                    break;
                }
                // A non-matching entry resets the result to false. Only the break on a matching
                // label keeps a value, so the answer depends on that entry alone.
                result = false;
            }
        }else{
            result  = false;
        }
        return result;

    }

    /**
     * Same scan as isReturnedDelivery(), looking for "is_cancel_reason_enabled" with data 1.
     */
    public boolean isCancelableDeliveryPop() {
        boolean result = true;
        if(getTaskType() == Constants.TaskType.DELIVERY && hasCustomFields()) {
            ArrayList<CustomField> customFieldsList = getFields().getCustom_field();
            for (CustomField customField : customFieldsList) {
                if (customField.getLabel().equals("is_cancel_reason_enabled")) {
                    int value = Utils.toInt(customField.getData());
                    result = value == 1;
                    break;
                }
                result = false;
            }
        }else{
            result  = false;
        }
        return result;
    }
    /**
     * A reason is asked for only when cancel reasons are enabled and the delivery is not marked as
     * returned.
     */
    public boolean isDeliveryReason() {
        return isCancelableDeliveryPop() && !isReturnedDelivery();
    }

    /**
     * Both the task's own flag, which must equal 1, and the fleet-wide setting from AppManager
     * must be on.
     */
    public boolean isRatingAndCommentEnable() {
        return fields != null && fields.get_is_rating_comment_enabled() == 1 &&
                AppManager.getInstance().getFleetInfo().isRatingAndCommentEnable();
    }

    /**
     * Requires the invoicing module to be enabled in AppManager and an extras section in fields
     * that reports an invoice; a null fields gives false.
     */
    public boolean hasInvoice(Context context) {
        return AppManager.getInstance().isInVoicingModuleEnabled(context) && fields != null && fields.hasExtras() && fields.getExtras().hasInvoice();
    }
    /**
     * Same rule as the other option flags: true only when "is_delivery_disabled" exists with value
     * 1.
     */
    public boolean isDeliveryDisable() {
        boolean result = true;
        AppOptionalField deliveryOptionalField = getAppOptionalField("is_delivery_disabled");
        if (deliveryOptionalField != null) {
            int failedValue = Utils.toInt(deliveryOptionalField.getValue());
            result = failedValue == 1;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Unlike hasCustomFields(), this does not guard against null, so it expects fields and its
     * custom field list to be set. It returns null when no "merchant_name" entry exists;
     * getBusinessName() and getUrl() below follow the same pattern for their own labels.
     */
    public String getMerchantName() {
        String data = null;
        for (CustomField customField : fields.getCustom_field()) {
            if(customField.getLabel().equals("merchant_name")) {
                data = customField.getData();
                break;
            }
        }
        return data;
    }
    public String getBusinessName() {
        String data = null;
        for (CustomField customField : fields.getCustom_field()) {
            if(customField.getLabel().equals("business_name")){
                data = customField.getData();
                break;
            }
        }

        return data;
    }
    public String getUrl() {
        String data = null;
        for (CustomField customField : fields.getCustom_field()) {
            if(customField.getLabel().equals("url")) {
                data = customField.getData();
                break;
            }
        }
        return data;
    }
    /**
     * Returns the parsed data of the "receipt_image_enabled" custom field, or 0 when that entry is
     * absent. Like getMerchantName(), it expects fields and the list to be non-null.
     */
    public int additionalDeliveryReqPic() {
        int toInt = 0;
        ArrayList<CustomField> customFieldsList = getFields().getCustom_field();
        for (CustomField customField : customFieldsList) {
            if (customField.getLabel().equals("receipt_image_enabled")) {
                toInt = Utils.toInt(customField.getData());
                break;
            }
        }
        return toInt;
    }
    /**
     * Returns -1 when the option is absent, so an option that is present with value 0 stays
     * distinguishable from a missing one.
     */
    public int getAutoArrivalDistance() {
        AppOptionalField deliveryOptionalField = getAppOptionalField("auto_arrival_distance");
        return deliveryOptionalField != null ? Utils.toInt(deliveryOptionalField.getValue()) : -1;
    }
    public String getTaskStatusText() {
        return task_status_text;
    }

    public String getTaskStatusColor() {
        return task_status_color;
    }

    public String getTags() {
        return tags;
    }

    /**
     * Raw partner order id; getPartnerOrderId() below derives a display form from it.
     */
    public String getOrderPartnerId(){
        return partner_order_id;
    }

    /**
     * Without a partner order id, this falls back to the job id string. Otherwise it returns the
     * text after the first "NXJ-" marker, for example "NXJ-1234" gives "1234", and an id without
     * the marker is returned unchanged.
     */
    public String getPartnerOrderId() {
        String job_id = null;
        if (TextUtils.isEmpty(partner_order_id)) {
            job_id = getJob_id();
        } else {
            try {
                // "NXJ-" holds no regex metacharacters, so split treats it as plain text; for
                // "A-NXJ-5-NXJ-6" the parts are "A-", "5-" and "6", and id[1] is "5-".
                String[] id = partner_order_id.split("NXJ-");
                job_id = id.length > 1 ? id[1] : partner_order_id;
            } catch (Exception e) {
                e.printStackTrace();
                job_id = partner_order_id;
            }
        }
        return job_id;
    }
}
