/*
 * Holds one task notification as text fields and moves it through three stores: shared preferences
 * under fixed keys, an Android Parcel, and the notification database. saveToSharedPreferences and
 * fromSharedPreferences must agree on every key and value type. resetNotification overwrites those
 * keys and turns off the availability flag that isAvailableInPrefs reads. Getters turn the stored
 * text into numbers, task types and display strings on each call, and the task-dependent views
 * pick start or end fields by job type, with PICK_UP using the start side. The accept_button value
 * decides which status and label the positive and negative actions use.
 */
package com.obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvalin.HomeActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.database.NotificationOperations;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppNotification implements Parcelable {
	private static final String TAG = AppNotification.class.getSimpleName();
	/**
	 * These are all kept as text, even the numeric ones, so getters convert them through Utils on
	 * each read; d is the value saved under the created-time-stamp key and returned by
	 * getTimeStamp.
	 */
	private String job_type, start_time, flag, start_address, accept_button,
			end_time, end_address, message, cust_name, pick_name, d,
			arrived_at, is_available, timer;

	/**
	 * Kept only through the Parcel; the preference save and load leave it out, so it reads false
	 * after fromSharedPreferences.
	 */
	private boolean isTimerRunning;

	/**
	 * Not parceled or stored; both constructors fetch it from DateUtils.getInstance so the time
	 * and date getters can format.
	 */
	private DateUtils dateUtils;
	private String vertical, battery_usage;

	/**
	 * Stored as a real int, unlike the other numeric fields, and used as the key for deletion in
	 * removeFromDatabase.
	 */
	private int job_id = 0;

	private boolean isAnimate;
	/**
	 * Returned by getAdditionalFields and getM, which both turn null into an empty string, and
	 * saved under the additional-fields key.
	 */
	private String m;

	private int registration_status;
	private String admin_action_message;

	/**
	 * Null until set or read from a Parcel; writeTypedList and createTypedArrayList carry a null
	 * list through as null.
	 */
	private List<NewTask> jobs = null;

	@Expose @SerializedName("priority_values")
	private PriorityValues priorityValues;

	public AppNotification() {
		dateUtils = DateUtils.getInstance();
	}

	/**
	 * Returns null when context is null. Int and long values are read with their stored type and
	 * turned back into text with + "", so a missing key yields the default as text, e.g. a flag
	 * never saved reads as "0" and is_available as "1". Fields outside these keys, such as jobs
	 * and the timer-running flag, keep their defaults.
	 */
	public static AppNotification fromSharedPreferences(Context context) {
		AppNotification appNotification = null;
		if (context != null) {
			appNotification = new AppNotification();

			appNotification.job_type = Prefs.with(context)
					.getInt("obvalin_notification_job_type", Constants.TaskType.NONE.value)
					+ "";
			appNotification.start_time = Prefs.with(context)
					.getString("obvalin_notification_start_time", "");
			appNotification.flag = Prefs.with(context)
					.getInt("obvalin_notification_flag", 0) + "";
			appNotification.job_id = Prefs.with(context)
					.getInt("obvalin_notification_job_id", 0);
			appNotification.start_address = Prefs.with(context)
					.getString("obvalin_notification_start_address", "");
			appNotification.accept_button = Prefs.with(context)
					.getInt("obvalin_notification_accept_button", 0) + "";
			appNotification.end_time = Prefs.with(context)
					.getString("obvalin_notification_end_time", "");
			appNotification.end_address = Prefs.with(context)
					.getString("obvalin_notification_end_address", "");
			appNotification.message = Prefs.with(context)
					.getString("obvalin_notification_message", "");
			appNotification.cust_name = Prefs.with(context)
					.getString("obvalin_customer_name", "");
			appNotification.pick_name = Prefs.with(context)
					.getString("obvalin_pick_name", "");
			appNotification.d = Prefs.with(context)
					.getString("obvalin_notification_created_time_stamp", "");
			appNotification.arrived_at = Prefs.with(context)
					.getLong("obvalin_notification_arrived_time_stamp", 0L) + "";
			appNotification.is_available = Prefs.with(context)
					.getInt("obvalin_notification_is_available", 1) + "";
			appNotification.timer = Prefs.with(context)
					.getLong("obvalin_notification_validity_timer", 0L) + "";
			appNotification.vertical = Prefs.with(context)
					.getString("vertical", "0");
			appNotification.m = Prefs.with(context)
					.getString("obvalin_notification_additional_fields", "") + "";
		}
		return appNotification;
	}

	/**
	 * Writes empty or zero values over the keys the save method uses and sets the availability
	 * flag to false. is_available is saved as 0, so a later load reads "0" rather than its default
	 * "1".
	 */
	public static void resetNotification(Context context) {
		if (context != null) {
			Prefs.with(context).save("obvalin_notification_available",
					false);
			Prefs.with(context).save("obvalin_notification_additional_fields",
					"");
			Prefs.with(context).save("obvalin_notification_job_type",
					Constants.TaskType.NONE.value);
			Prefs.with(context).save("obvalin_notification_start_time", "");
			Prefs.with(context).save("obvalin_notification_flag", 0);
			Prefs.with(context).save("obvalin_notification_job_id", 0);
			Prefs.with(context).save("obvalin_notification_start_address", "");
			Prefs.with(context).save("obvalin_notification_accept_button", 0);
			Prefs.with(context).save("obvalin_notification_end_time", "");
			Prefs.with(context).save("obvalin_notification_end_address", "");
			Prefs.with(context).save("obvalin_notification_message", "");
			Prefs.with(context).save("obvalin_customer_name", "");
			Prefs.with(context).save("obvalin_pick_name", "");
			Prefs.with(context).save("obvalin_notification_created_time_stamp",
					"");
			Prefs.with(context).save("obvalin_notification_arrived_time_stamp",
					0L);
			Prefs.with(context).save("obvalin_notification_is_available", 0);
			Prefs.with(context).save("obvalin_notification_validity_timer", 0L);
			Prefs.with(context).save("vertical", "0");
			Prefs.with(context).save("obvalin_notification_additional_fields",
					"");
		}
	}

	/**
	 * Reads only the flag that saveToSharedPreferences sets true last and resetNotification sets
	 * false; unlike the other static methods, there is no null check on context here.
	 */
	public static boolean isAvailableInPrefs(Context context) {
		return Prefs.with(context)
				.getBoolean("obvalin_notification_available", false);
	}

	/**
	 * Numeric fields are saved in their converted int or long form through the getters, so the
	 * getInt and getLong reads in fromSharedPreferences match the stored type. The availability
	 * flag is written only after all the fields.
	 */
	public void saveToSharedPreferences(Context context) {
		if (context != null) {
			Prefs.with(context).save("obvalin_notification_job_type",
					getJob_type().value);
			Prefs.with(context)
					.save("obvalin_notification_start_time", start_time);
			Prefs.with(context).save("obvalin_notification_flag", getFlag());
			Prefs.with(context).save("obvalin_notification_job_id", getJob_id());
			Prefs.with(context).save("obvalin_notification_start_address",
					start_address);
			Prefs.with(context).save("obvalin_notification_accept_button",
					getAccept_button());
			Prefs.with(context)
					.save("obvalin_notification_end_time", end_time);
			Prefs.with(context).save("obvalin_notification_end_address",
					end_address);
			Prefs.with(context).save("obvalin_notification_message", message);
			Prefs.with(context).save("obvalin_customer_name", cust_name);
			Prefs.with(context).save("obvalin_pick_name", pick_name);
			Prefs.with(context).save("obvalin_notification_created_time_stamp",
					d);
			Prefs.with(context).save("obvalin_notification_arrived_time_stamp",
					getArrived_at());
			Prefs.with(context).save("obvalin_notification_is_available",
					getIs_available());
			Prefs.with(context).save("obvalin_notification_validity_timer",
					getTimer());
			Prefs.with(context).save("vertical", vertical);
			Prefs.with(context).save("obvalin_notification_additional_fields",
					getAdditionalFields());
			Prefs.with(context).save("obvalin_notification_available", true);
		}
	}

	public String getAdditionalFields() {
		return m != null ? m : "";
	}

	public void setAdditionalFields(String m) {
		this.m = m;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}

	/**
	 * A "-" becomes "0" before parsing, so "-30" reads as "030" and gives 30. Text that is not
	 * numeric, or is outside long range, gives 0. A null timer skips the instanceof check and goes
	 * through Utils.toLong.
	 */
	public long getTimer() {
		long timer = 0;
		try {
			timer = Long.valueOf(this.timer.replace("-", "0"));
		} catch (Exception e) {
			e.printStackTrace();
			timer = (this.timer instanceof String) ? 0 : Utils
					.toLong(this.timer);
		}
		return timer;
	}

	/* Default Getter-Setters */
	public String getTimeStamp() {
		return d;
	}

	public int getIs_available() {
		return Utils.toInt(is_available);
	}

	public void setIs_available(String is_available) {
		this.is_available = is_available;
	}

	public Constants.TaskType getJob_type() {
		return Constants.TaskType.getTaskByValue(Utils.toInt(job_type));
	}

	public void setJob_type(String job_type) {
		this.job_type = job_type;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public int getFlag() {
		return Utils.toInt(flag);
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getJob_id() {
		return job_id;
	}

	public void setJob_id(int job_id) {
		this.job_id = job_id;
	}

	public String getStart_address() {
		return Utils.assign(start_address, "No address specified");
	}

	public void setStart_address(String start_address) {
		this.start_address = start_address;
	}

	public int getAccept_button() {
		return Utils.toInt(accept_button);
	}

	public void setAccept_button(String accept_button) {
		this.accept_button = accept_button;
	}

	public String getEnd_time() {
		return Utils.assign(end_time);
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getEnd_address() {
		return Utils.assign(end_address, "No address specified");
	}

	public void setEnd_address(String end_address) {
		this.end_address = end_address;
	}

	public String getMessage() {
		return Utils.assign(message, "Obvalin Notification");
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getArrived_at() {
		return Utils.toLong(arrived_at);
	}

	public void setArrived_at(String arrived_at) {
		this.arrived_at = arrived_at;
	}

	public String getM() {
		return m != null ? m : "";
	}

	/**
	 * Gives epoch milliseconds of the start time for PICK_UP tasks and of the end time for every
	 * other type.
	 */
	public long getValidityTimeStamp() {
		long validityTimeStamp = 0;
		switch (getJob_type()) {
			case PICK_UP:
				validityTimeStamp = getValidityTimeStamp(start_time);
				break;
			default:
				validityTimeStamp = getValidityTimeStamp(end_time);
				break;
		}
		return validityTimeStamp;
	}

	private long getValidityTimeStamp(String dateTime) {
		Date date = null;
		try {
			// A new formatter per call uses the device time zone, and because parse reads from the
			// start of the text, a value with trailing seconds still parses with the seconds
			// dropped.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(Utils.assign(dateTime));
		} catch (ParseException e) {
			// Text that cannot be parsed falls back to the current time, so the result is now
			// rather than zero.
			date = new Date();
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * Returns the raw field, without the "No address specified" fallback of the address getters;
	 * NONE gives null, PICK_UP the start address and other types the end address.
	 */
	public String getTaskAddress() {
		String address = null;
		switch (getJob_type()) {
			case PICK_UP:
				address = start_address;
				break;
			case NONE:
				address = null;
				break;
			default:
				address = end_address;
				break;
		}
		return address;
	}

	/**
	 * PICK_UP shows the start, DELIVERY the end, and APPOINTMENT and MOBILE_WORKFORCE both joined,
	 * as in "09:00 AM - 11:30 AM"; NONE and any type not listed return null.
	 */
	public String getTime() {
		String time = null;
		switch (getJob_type()) {
			case PICK_UP:
				time = getStartTime();
				break;
			case DELIVERY:
				time = getEndTime();
				break;
			case APPOINTMENT:
			case MOBILE_WORKFORCE:
				time = getStartTime() + " - " + getEndTime();
				break;
			case NONE:
				time = null;
				break;
		}
		return time;
	}

	public String getStartTime() {
		return getTime(start_time);
	}

	public String getEndTime() {
		return getTime(end_time);
	}

	/**
	 * Reformats a "yyyy-MM-dd HH:mm:ss" value as 12-hour time with a marker, so a stored 14:05:00
	 * comes out as "02:05 PM"; this input pattern has seconds, unlike the one used for the
	 * validity stamp.
	 */
	private String getTime(String timeStamp) {
		Log.e(TAG, "getTime: " + timeStamp);
		timeStamp = Utils.assign(timeStamp);
		return dateUtils.parseDateAs(timeStamp, "yyyy-MM-dd HH:mm:ss",
				"hh:mm aa");
	}

	/**
	 * PICK_UP takes its date from the start time, and every other type, NONE included, takes it
	 * from the end time.
	 */
	public String getDate() {
		String time = null;
		switch (getJob_type()) {
			case PICK_UP:
				time = getDate(start_time);
				break;
			default:
				time = getDate(end_time);
				break;
		}
		return time;
	}

	/**
	 * Same input pattern as the time formatter, with output as two-digit day, short month name, a
	 * comma and four-digit year.
	 */
	private String getDate(String date) {
		Log.e(TAG, "getDate: " + date);
		date = Utils.assign(date);
		return dateUtils.parseDateAs(date, "yyyy-MM-dd HH:mm:ss",
				"dd MMM, yyyy");
	}

	/**
	 * The "No-Recipient" fallback is applied before Utils.capitaliseWords, so it passes through
	 * that call as well.
	 */
	public String getCust_name() {
		return Utils.capitaliseWords(Utils.assign(cust_name, "No-Recipient"));
	}

	public void setCust_name(String cust_name) {
		this.cust_name = cust_name;
	}

	public String getPick_name() {
		return Utils.capitaliseWords(Utils.assign(pick_name, "No-Recipient"));
	}

	public void setPick_name(String pick_name) {
		this.pick_name = pick_name;
	}

	/**
	 * Same choice as getTaskAddress except for NONE, which here returns the end address instead of
	 * null.
	 */
	public String getAddress() {
		String address = null;
		switch (getJob_type()) {
			case PICK_UP:
				address = start_address;
				break;
			default:
				address = end_address;
				break;
		}
		return address;
	}

	public boolean isAnimate() {
		return isAnimate;
	}

	public void setAnimate(boolean animate) {
		this.isAnimate = animate;
	}

	public void setD(String d) {
		this.d = d;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The write order must match the Parcel constructor read for read; job_id goes as an int
		// and the two booleans as single bytes, so a new field has to be added at the same place
		// in both.
		parcel.writeString(job_type);
		parcel.writeString(start_time);
		parcel.writeString(flag);
		parcel.writeInt(job_id);
		parcel.writeString(start_address);
		parcel.writeString(accept_button);
		parcel.writeString(end_time);
		parcel.writeString(end_address);
		parcel.writeString(message);
		parcel.writeString(cust_name);
		parcel.writeString(pick_name);
		parcel.writeString(d);
		parcel.writeString(arrived_at);
		parcel.writeString(is_available);
		parcel.writeString(timer);
		parcel.writeByte((byte) (isAnimate ? 1 : 0));
		parcel.writeByte((byte) (isTimerRunning ? 1 : 0));
		parcel.writeString(m);
		parcel.writeString(battery_usage);
		parcel.writeString(vertical);
		parcel.writeTypedList(jobs);
		parcel.writeInt(registration_status);
		parcel.writeString(admin_action_message);
		parcel.writeParcelable(priorityValues, i);
	}

	/**
	 * Reads the fields in the exact order writeToParcel wrote them; dateUtils is not in the
	 * Parcel, so it is fetched again first.
	 */
	protected AppNotification(Parcel parcel) {
		dateUtils = DateUtils.getInstance();
		job_id = 0;
		jobs = null;
		job_type = parcel.readString();
		start_time = parcel.readString();
		flag = parcel.readString();
		job_id = parcel.readInt();
		start_address = parcel.readString();
		accept_button = parcel.readString();
		end_time = parcel.readString();
		end_address = parcel.readString();
		message = parcel.readString();
		cust_name = parcel.readString();
		pick_name = parcel.readString();
		d = parcel.readString();
		arrived_at = parcel.readString();
		is_available = parcel.readString();
		timer = parcel.readString();
		isAnimate = parcel.readByte() != 0;
		isTimerRunning = parcel.readByte() != 0x00;
		m = parcel.readString();
		battery_usage = parcel.readString();
		vertical = parcel.readString();
		jobs = parcel.createTypedArrayList(NewTask.CREATOR);
		registration_status = parcel.readInt();
		admin_action_message = parcel.readString();
		// The PriorityValues class loader is passed so the nested Parcelable's class can be found
		// while reading.
		priorityValues = parcel.readParcelable(PriorityValues.class.getClassLoader());
	}

	/**
	 * Android uses this to rebuild instances and arrays from a Parcel through the protected
	 * constructor.
	 */
	public static final Creator<AppNotification> CREATOR =
			new Creator<AppNotification>() {
				@Override
				public AppNotification createFromParcel(Parcel parcel) {
					return new AppNotification(parcel);
				}

				@Override
				public AppNotification[] newArray(int i) {
					return new AppNotification[i];
				}
			};

	public void saveToDatabase(Context context) {
		new NotificationOperations(context).saveNotification(this);
	}

	/**
	 * Deletes by job id in text form, and refreshes the badge only when the context is a
	 * HomeActivity; with other contexts it only deletes.
	 */
	public void removeFromDatabase(Context context) {
		new NotificationOperations(context).deleteNotifications(job_id + "");
		if (context instanceof HomeActivity) {
			final HomeActivity homeActivity = (HomeActivity) context;
			homeActivity.manageNotificationBadge();
		}
	}

	public boolean isTimerRunning() {
		return isTimerRunning;
	}

	public void setTimerRunning(boolean timerRunning) {
		isTimerRunning = timerRunning;
	}

	/**
	 * True only for PICK_UP tasks whose end address is not blank after trimming, so an address of
	 * spaces alone counts as no delivery.
	 */
	public boolean hasDelivery() {
		return getJob_type() == Constants.TaskType.PICK_UP
				&& !Utils.assign(end_address).trim().isEmpty();
	}

	/**
	 * An accept_button of 2 moves the task to STARTED; 1, 0 or any other value moves it to
	 * ACCEPTED.
	 */
	public int getNextPositiveStatus() {
		return Utils.toInt(accept_button) == 2 ? Constants.TaskStatus.STARTED.value
				: Constants.TaskStatus.ACCEPTED.value;
	}

	/**
	 * Label for the same accept_button value: 2 gives the STARTED label, 1 the ACCEPTED label, and
	 * 0 or anything else the ACKNOWLEDGED label.
	 */
	public String getPositiveButtonText(Context context) {
		String taskButtonStatusText = null;
		switch (Utils.toInt(accept_button)) {
			case 2:
				taskButtonStatusText = Constants.TaskStatus.STARTED.getActive(context);
				break;
			case 1:
				taskButtonStatusText = Constants.TaskStatus.ACCEPTED.getActive(context);
				break;
			case 0:
			default:
				taskButtonStatusText = Constants.TaskStatus.ACKNOWLEDGED.getActive(context);
				break;
		}
		return taskButtonStatusText;
	}

	/**
	 * 2 gives CANCELED, 1 gives DECLINED, and 0 or any other value gives NONE.
	 */
	public int getNextNegativeStatus() {
		switch (Utils.toInt(accept_button)) {
			case 2:
				return Constants.TaskStatus.CANCELED.value;
			case 1:
				return Constants.TaskStatus.DECLINED.value;
			case 0:
			default:
				return Constants.TaskStatus.NONE.value;
		}
	}

	/**
	 * Only 2 shows the canceled label; every other value shows the declined label.
	 */
	public String getNegativeButtonText(Context context) {
		String taskButtonStatusText = null;
		switch (Utils.toInt(accept_button)) {
			case 2:
				taskButtonStatusText = Constants.TaskStatus.CANCELED.getActive(context);
				break;
			case 1:
			case 0:
			default:
				taskButtonStatusText = Constants.TaskStatus.DECLINED.getActive(context);
				break;
		}
		return taskButtonStatusText;
	}

	/**
	 * Checks isEmpty without trimming, unlike hasDelivery.
	 */
	public boolean isMultiTask() {
		return !Utils.assign(start_address).isEmpty()
				&& !Utils.assign(end_address).isEmpty();
	}

	// "1" marks a taxi task
	public boolean isTaxiTask() {
		return vertical != null && vertical.equalsIgnoreCase("1");
	}

	public void setVertical(String vertical) {
		this.vertical = vertical;
	}

	/**
	 * Within this class battery_usage is assigned only when read from a Parcel.
	 */
	public int getBattery_usage() {
		return Utils.toInt(battery_usage);
	}

	public List<NewTask> getJobs() {
		return jobs;
	}

	public void setJobs(List<NewTask> jobs) {
		this.jobs = jobs;
	}

	public int getRegistration_status() {
		return registration_status;
	}

	public void setRegistration_status(int registration_status) {
		this.registration_status = registration_status;
	}

	public String getAdmin_action_message() {
		return admin_action_message;
	}

	public void setAdmin_action_message(String admin_action_message) {
		this.admin_action_message = admin_action_message;
	}

	public PriorityValues getPriorityValues() {
		return priorityValues;
	}

	public void setPriorityValues(PriorityValues priorityValues) {
		this.priorityValues = priorityValues;
	}
}
