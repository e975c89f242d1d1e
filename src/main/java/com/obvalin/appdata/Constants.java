/*
 * Holds the app's shared constants: nested interfaces of plain codes and keys, and enums that pair
 * a numeric or string code with Android resource ids for text, colours, icons and markers. Most
 * enums offer a static lookup that scans values() in declaration order, returns the first constant
 * whose code matches, and falls back to a fixed default when none does, so an unknown code from
 * outside never yields null. Text comes from a caller-supplied Context through getString. Two
 * pieces of state live beyond the fixed constants: the message field on StatusDescription, which
 * setMessage changes for every reader of that constant, and the stored location_update_frequency
 * preference read through Prefs.
 */
package com.obvalin.appdata;

import android.content.Context;

import com.obvalin.R;
import com.obvalin.utility.Prefs;

/**
 * Fields declared here are implicitly public static final, and the nested interfaces and enums are
 * implicitly public and static, so callers reach them as Constants.X or by implementing this
 * interface.
 */
public interface Constants {

    String EMPTY_STRING = "";
    int NO_OF_HOURS = 24, NO_OF_DAYS = 7;
    // Key Codes
    String KEY_CATEGORY_POSITION = "category_position";

    int MINIMUM_PASSWORD_LENGTH = 6;
    //intent extra
    interface ExtraKeys {
        String REFRESH = "refresh_data";
    }

    interface AdditionalKeysType {
        int TRUE = 0;
        int STATUS = 1;
        int FARE = 2;
    }

    /**
     * Plain action name strings; five are defined here, while the NotificationAction enum below
     * has four constants and none for OPEN.
     */
    String DECLINE_ACTION = "decline";
    String OK_ACTION = "ok";
    String ACKNOWLEDGE_ACTION = "acknowledge";
    String ACCEPT_ACTION = "accept";
    String OPEN_ACTION = "open";

    /**
     * Notification type codes run 1 to 10 and then jump to 14 and 15, so 11 to 13 match no flag
     * here; no two flags share a value.
     */
    interface NotificationFlags {
        int JOB_ASSIGN = 1;
        int REASSIGN = 2;
        int TASK_REMINDER = 3;
        int JOB_DELETED = 4;
        int BUILD_UPDATE = 5;
        int TASK_UPDATE = 6;
        int FLEET_STATUS_CHANGED = 7;
        int SILENT_REFRESH = 8;
        int WAKEFUL_NOTIFICATION = 9;
        int RESTART_LOCATION_SERVICES = 10;
        int UPDATE_TEAM_SETTINGS = 14;
        int UPDATE_SIGNUP_STATUS = 15;
    }

    /**
     * Single-letter travel modes; each TransportType constant stores one of these as its
     * navigationMode, and SCOOTER, BIKE, CAR and TRUCK all use DRIVING.
     */
    interface GoogleMapsNavigationModes {
        String WALKING = "w";
        String BICYCLING = "b";
        String DRIVING = "d";
    }

    /**
     * Priority levels ordered from 0 for lowest to 2 for best, so a larger value means a higher
     * priority.
     */
    interface LocationPriority {
        int LOW = 0;
        int BALANCED = 1;
        int BEST = 2;
    }

    /**
     * Bundles a splash logo and four colour resources into one theme; NONE is the only constant.
     */
    enum FestivalTheme {
        NONE(0, R.mipmap.splash_logo, R.color.action_bar_color, R.color.action_bar_dull_color,
                R.color.status_bar_color, R.color.transparent);

        /**
         * These fields are public and not final, so code elsewhere can overwrite them on the
         * single shared constant.
         */
        public int value, splash_logo, action_bar_color, action_bar_dull_color, status_bar_color, overlay;

        FestivalTheme(int value, int splash_logo, int action_bar_color, int action_bar_dull_color, int status_bar_color,
                      int overlay) {
            this.value = value;
            this.splash_logo = splash_logo;
            this.action_bar_color = action_bar_color;
            this.action_bar_dull_color = action_bar_dull_color;
            this.status_bar_color = status_bar_color;
            this.overlay = overlay;
        }

        /**
         * Always returns NONE, so every caller gets the default splash logo and bar colours.
         */
        public static FestivalTheme getTheme() {
            return NONE;
        }
    }

    /**
     * Patterns in the letter syntax of java.text.SimpleDateFormat: HH is the 24-hour clock, hh the
     * 12-hour clock padded to two digits, h the same without padding, aa the AM/PM marker, and
     * text in single quotes is copied literally.
     */
    interface DateFormat {
        String ONLY_DATE = "yyyy-MM-dd";
        String TIME_FORMAT_12 = "hh:mm aa";
        String STANDARD_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        String STANDARD_DATE_FORMAT_12 = "yyyy-MM-dd hh:mm aa";
        /**
         * The T and the trailing Z are quoted literals, so formatting writes a plain Z and applies
         * no zone conversion of its own; the formatter's time zone decides the digits.
         */
        String STANDARD_DATE_FORMAT_TZ = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        String HISTORY_FORMAT = "dd MMMM yyyy (EEE)";
        /**
         * Uses a single h, so hours below ten print as one digit, unlike NOTIFICATION_DATE_FORMAT,
         * which uses hh.
         */
        String END_USER_FORMAT = "dd MMM, yyyy h:mm aa";
        /**
         * Puts a literal T between the date and the 12-hour time, where END_USER_DATE_TIME_FORMAT
         * separates them with a comma and a space.
         */
        String END_USER_DATE_FORMAT = "dd MMM, yyyy'T'hh:mm aa";
        String END_USER_DATE_TIME_FORMAT = "dd MMM, yyyy, hh:mm aa";
        String END_USER_DATE_TIME_FORMAT_WITHOUT_YEAR = "dd MMMM, hh:mm aa";
        String NOTIFICATION_DATE_FORMAT = "dd MMM, yyyy hh:mm aa";
    }

    /**
     * Each value is written as whole seconds times 1000, which gives 1000, 3000 and 5000.
     */
    interface TimeRange {
        long LOCATION_FETCH_INTERVAL = 1 * 1000;
        long LOCATION_FASTEST_INTERVAL = 3 * 1000;
        long LOCATION_REFRESH_INTERVAL = 5 * 1000;
    }

    interface Distance {
        String TOTAL_DISTANCE_COVERED = "obvalin_total_distance_covered";
    }

    interface Symbol {
        /**
         * An HTML fragment of a space and a red asterisk; it shows as a red star only where the
         * text is rendered as HTML, and as plain text the tags appear literally.
         */
        String MANDATORY_SYMBOL = " <font color=\"red\">*</font>";
    }

    interface Vertical {
        int TAXI = 1;

    }

    interface AddNewTaskLayoutType {
        /**
         * Layout codes 0 to 4 declared on one line; every name has a distinct value.
         */
        int PICKUP_DELIVERY = 0, APPOINTMENT = 1, FOS = 2, PICKUP = 3, DELIVERY = 4;
    }

    /**
     * Registration states numbered 1 to 7; no constant uses 0.
     */
    interface RegistrationStatus {
        int VERIFIED = 1;
        int OTP_PENDING = 2;
        int OTP_VERIFIED = 3;
        int VERIFICATION_PENDING = 4;
        int REJECTED = 5;
        int RESUBMIT_VERIFICATION = 6;
        int ACKNOWLEDGMENT_PENDING = 7;
    }

    interface FleetStatus {
        String ON_DUTY = "On-Duty";
        String OFF_DUTY = "Off-Duty";
    }

    /**
     * Each task type pairs its code with a label resource and a colour; only PICK_UP and DELIVERY
     * have their own colours, the rest use transparent.
     */
    enum TaskType {
        NONE(-1, R.string.empty, R.color.transparent),
        PICK_UP(0, R.string.pickup_text, R.color.task_pickup),
        DELIVERY(1, R.string.delivery_text, R.color.task_delivery),
        MOBILE_WORKFORCE(2, R.string.mobile_workforce_text, R.color.transparent),
        APPOINTMENT(3, R.string.appointment_text, R.color.transparent);

        public final int value, resourceId, colorResourceId;

        TaskType(int value, int resourceId, int colorResourceId) {
            this.value = value;
            this.resourceId = resourceId;
            this.colorResourceId = colorResourceId;
        }

        /**
         * Returns the first constant whose value matches, and NONE for anything outside -1 to 3
         * rather than null; for example 1 returns DELIVERY and 9 returns NONE.
         */
        public static TaskType getTaskByValue(final int value) {
            TaskType mTaskType = null;
            for (TaskType taskType : TaskType.values()) {
                if (taskType.value == value) {
                    mTaskType = taskType;
                    break;
                }
            }
            if (mTaskType == null) {
                mTaskType = TaskType.NONE;
            }
            return mTaskType;
        }
    }

    String BUSINESS_NAME = "business name";
    String CASH_TO_BE_COLLECTED = "cash to be collected";
    // Fragment Data
    String FRAGMENT_DATA = "fragment_data";

    enum TASK_LINKING_STATUS {
        NONE(0),
        ONLY_TASK(1),
        FIRST_TASK(2),
        LAST_TASK(3);

        /**
         * Public and not final, so any caller can change the status number of a shared constant,
         * which changes what the lookup below matches.
         */
        public int status;

        TASK_LINKING_STATUS(int status) {
            this.status = status;
        }

        /**
         * Same scan as the other lookups: 2 returns FIRST_TASK, and any value outside 0 to 3
         * returns NONE, so 0 and unknown codes give the same result.
         */
        public static TASK_LINKING_STATUS getLinkingSatusByValue(final int value) {
            TASK_LINKING_STATUS mTaskStatus = null;
            for (TASK_LINKING_STATUS linkingStatus : TASK_LINKING_STATUS.values()) {
                if (linkingStatus.status == value) {
                    mTaskStatus = linkingStatus;
                    break;
                }
            }
            if (mTaskStatus == null) {
                mTaskStatus = TASK_LINKING_STATUS.NONE;
            }
            return mTaskStatus;
        }
    }

    /**
     * Task states keyed by numeric strings from "0" to "11"; the second field holds the constant's
     * own name in capitals.
     */
    enum StatusType {
        ASSIGNED("0", "ASSIGNED"),
        STARTED("1", "STARTED"),
        ENDED("2", "ENDED"),// SUCCESSFUL
        UNFULFILLED("3", "UNFULFILLED"),// FAILED
        ARRIVED("4", "ARRIVED"),
        PARTIAL("5", "PARTIAL"),
        UNASSIGNED("6", "UNASSIGNED"),
        ASSIGNING("7", "ASSIGNING"),
        DECLINE("8", "DECLINE"),
        CANCEL("9", "CANCEL"),
        DELETED("10", "DELETED"),
        START_END("11", "START_END");

        /**
         * The field named StatusType shares the enum's name; in an ambiguous spot Java reads a
         * bare StatusType as this field, so the lookup below writes Constants.StatusType to name
         * the type.
         */
        public final String value, StatusType;

        StatusType(String value, String StatusType) {
            this.value = value;
            this.StatusType = StatusType;
        }

        /**
         * Matches with equalsIgnoreCase, which is false for null, so a null or unknown value
         * yields ASSIGNED; for example "12" returns ASSIGNED just as "0" does.
         */
        public static StatusType getStatusByValue(final String value) {
            StatusType mStatusType = null;
            for (StatusType status : Constants.StatusType.values()) {
                if (status.value.equalsIgnoreCase(value)) {
                    mStatusType = status;
                    break;
                }
            }
            if (mStatusType == null) {
                mStatusType = Constants.StatusType.ASSIGNED;
            }
            return mStatusType;
        }
    }

    /**
     * Each status carries an active label, a taxi label and a passive label, a colour, and a
     * normal and a selected map marker; values run from -1 to 12 with no constant for 6 or 10.
     */
    enum TaskStatus {
        NONE(-1, R.string.empty, R.string.empty, R.string.empty, R.color.transparent,
                R.mipmap.marker_failed, R.mipmap.marker_selected_failed),

        ASSIGNED(0, R.string.assigned_text, R.string.assigned_text, R.string.assigned_text,
                R.color.status_assigned, R.mipmap.marker_assigned,
                R.mipmap.marker_selected_assigned),

        STARTED(1, R.string.start_text, R.string.start_ride, R.string.started_text,
                R.color.status_started, R.mipmap.marker_intransit,
                R.mipmap.marker_selected_intransit),

        SUCCESSFUL(2, R.string.successful_text, R.string.end_ride, R.string.successful_text,
                R.color.status_successful, R.mipmap.marker_completed,
                R.mipmap.marker_selected_completed),

        FAILED(3, R.string.fail_text, R.string.fail_ride, R.string.failed_text,
                R.color.status_failed, R.mipmap.marker_failed,
                R.mipmap.marker_selected_failed),

        ARRIVED(4, R.string.arrive_text, R.string.arrived_text, R.string.arrived_text,
                R.color.status_arrived, R.mipmap.marker_arrived,
                R.mipmap.marker_selected_arrived),

        PARTIAL(5, R.string.partial_text, R.string.partial_text, R.string.partial_text,
                R.color.status_failed, R.mipmap.marker_failed,
                R.mipmap.marker_selected_failed),

        ACCEPTED(7, R.string.accept_text, R.string.accept_text, R.string.accepted_text,
                R.color.status_accepted, R.mipmap.marker_accepted,
                R.mipmap.marker_selected_accepted),
        /**
         * ACKNOWLEDGED shares value 7 with ACCEPTED; since getTaskStatusByValue stops at the first
         * match in declaration order, 7 always resolves to ACCEPTED, and ACKNOWLEDGED is reached
         * only by naming it directly.
         */
        ACKNOWLEDGED(7, R.string.acknowledge_text, R.string.acknowledge_text,
                R.string.acknowledged_text, R.color.status_accepted, R.mipmap.marker_accepted,
                R.mipmap.marker_selected_accepted),

        DECLINED(8, R.string.decline_text, R.string.decline_text, R.string.declined_text,
                R.color.status_declined, R.mipmap.marker_failed,
                R.mipmap.marker_selected_failed),

        CANCELED(9, R.string.cancel_text, R.string.cancel_ride, R.string.canceled_text,
                R.color.status_canceled, R.mipmap.marker_failed,
                R.mipmap.marker_selected_failed),

        IGNORED(11, R.string.ignored_text, R.string.ignored_text, R.string.ignored_text,
                R.color.status_declined, R.mipmap.marker_failed,
                R.mipmap.marker_selected_failed),


        OK(12, R.string.ok_text, R.string.ignored_text, R.string.ignored_text,
                R.color.status_declined, R.mipmap.marker_failed,
                R.mipmap.marker_selected_failed),

        /**
         * RETURNED shares value 2 with SUCCESSFUL, which is declared earlier, so the value lookup
         * returns SUCCESSFUL for 2 and RETURNED must be named directly.
         */
        RETURNED(2, R.string.returned_text, R.string.end_ride, R.string.returned_text,
                R.color.status_successful, R.mipmap.marker_completed,
                R.mipmap.marker_selected_completed);

        /**
         * Resource ids resolved against a Context; getActive and getPassive cover two of the
         * labels, while the taxi label, the colour and both markers are read straight from these
         * public fields.
         */
        public final int value, activeResourceId, taxiResourceId, passiveResourceId, colorResourceId,
                markerResourceId, selectedMarkerResourceId;

        TaskStatus(int value, int activeResourceId, int taxiResourceId, int passiveResourceId,
                   int colorResourceId, int markerResourceId, int selectedMarkerResourceId) {
            this.value = value;
            this.activeResourceId = activeResourceId;
            this.taxiResourceId = taxiResourceId;
            this.passiveResourceId = passiveResourceId;
            this.colorResourceId = colorResourceId;
            this.markerResourceId = markerResourceId;
            this.selectedMarkerResourceId = selectedMarkerResourceId;
        }

        /**
         * Resolves activeResourceId through getMessage; the Context must not be null, since
         * getString is called on it.
         */
        public String getActive(final Context context) {
            return getMessage(context, activeResourceId);
        }

        public String getPassive(final Context context) {
            return getMessage(context, passiveResourceId);
        }

        private String getMessage(final Context context, final int resourceId) {
            return context.getString(resourceId);
        }

        /**
         * Returns NONE for any value with no constant, such as 6 or 10, so the result is never
         * null.
         */
        public static TaskStatus getTaskStatusByValue(final int value) {
            TaskStatus mTaskStatus = null;
            for (TaskStatus taskStatus : TaskStatus.values()) {
                if (taskStatus.value == value) {
                    mTaskStatus = taskStatus;
                    break;
                }
            }
            if (mTaskStatus == null) {
                mTaskStatus = TaskStatus.NONE;
            }
            return mTaskStatus;
        }
    }

    /**
     * Constructor arguments come in the order list position, text, icon, code, mode, so the first
     * number on each line is the position and the fourth is the code; CAR sits at position 5 but
     * has code 1.
     */
    enum TransportType {
        SELECT(0, R.string.foot_text, R.drawable.walk_large, 0, GoogleMapsNavigationModes.WALKING),
        FOOT(1, R.string.foot_text, R.drawable.walk_large, 5, GoogleMapsNavigationModes.WALKING),
        BICYCLE(2, R.string.bicycle_text, R.drawable.cycle_large, 3, GoogleMapsNavigationModes.BICYCLING),
        SCOOTER(3, R.string.scooter_text, R.drawable.scooter_large, 4, GoogleMapsNavigationModes.DRIVING),
        BIKE(4, R.string.motor_cycle_text, R.drawable.bike_large, 2, GoogleMapsNavigationModes.DRIVING),
        CAR(5, R.string.car_text, R.drawable.car_large, 1, GoogleMapsNavigationModes.DRIVING),
        TRUCK(6, R.string.truck, R.drawable.truck_large, 6, GoogleMapsNavigationModes.DRIVING);

        public final int code, positionInList, textResourceId, smallIconResourceId;
        public final String navigationMode;

        TransportType(int positionInList, int textResourceId, int smallIconResourceId, int code,
                      String navigationMode) {
            this.code = code;
            this.positionInList = positionInList;
            this.textResourceId = textResourceId;
            this.smallIconResourceId = smallIconResourceId;
            this.navigationMode = navigationMode;
        }

        /**
         * Codes 1 to 6 map to their constant; code 0 would match SELECT but is forced to FOOT, and
         * any unmatched code also gives FOOT, so this method never returns SELECT. For example 3
         * returns BICYCLE, 0 returns FOOT and 9 returns FOOT.
         */
        public static TransportType getTransportTypeByCode(int code) {
            TransportType mTransportType = null;
            for (TransportType transportType : TransportType.values()) {
                if (transportType.code == code) {
                    mTransportType = transportType;
                    break;
                }
            }
            if (mTransportType == null || code == 0) {
                mTransportType = TransportType.FOOT;
            }

            return mTransportType;
        }

        public String getMessage(final Context context) {
            return context.getString(textResourceId);
        }
    }

    // Request errors
    enum StatusDescription {
        CUSTOM(-1),
        NONE(R.string.empty),
        HTTP_ERROR(R.string.http_error),
        CONNECTION_REFUSED(R.string.connection_refused_error),
        SSL_HANDSHAKE_FAILED(R.string.ssl_handshake_error),
        NO_INTERNET(R.string.not_connected_to_internet_text),
        SOCKET_TIMED_OUT(R.string.slow_internet),
        CONNECTION_TIMED_OUT(R.string.connection_timed_out_error),
        NO_HTTP_RESPONSE(R.string.remote_server_could_not_respond),
        PARSING_ERROR(R.string.an_error_was_procured_while_parsing),
        RUNTIME_ERROR(R.string.an_unexpected_error_occurred),
        UNKNOWN_ERROR_OCCURRED(R.string.an_unexpected_error_occurred),
        CONNECTION_RESET_BY_PEER(R.string.connection_reset_error),
        UNEXPECTED_END_OF_STREAM(R.string.unexpected_end_stream);

        private final int resourceId;
        /**
         * A mutable field on a shared enum constant: text set through setMessage is seen by every
         * later reader of that constant across the process until it is set again.
         */
        private String message;

        StatusDescription(final int resourceId) {
            this.resourceId = resourceId;
        }

        /**
         * Only CUSTOM reads this field back, so setting it on any other constant changes nothing
         * getMessage returns; if it was never set, CUSTOM returns null.
         */
        public void setMessage(final String message) {
            this.message = message;
        }

        /**
         * -1 marks CUSTOM; every other constant resolves its resource through the Context, so
         * SOCKET_TIMED_OUT, for example, returns the slow_internet string.
         */
        public String getMessage(final Context context) {
            return resourceId == -1 ? message : context.getString(resourceId);
        }
    }

    // /////////////Login Resources////////////////
    enum LoginStatus {
        NO_INTERNET(R.string.not_connected_to_internet_text),
        NO_ACCESS_TOKEN(R.string.please_login_via_email_password_text),
        NO_DEVICE_TOKEN(R.string.registering_device_text),
        WAITING_FOR_LOCATIONS(R.string.waiting_for_locations_text),
        GPS_DISABLED(R.string.gps_disabled_text),
        MOCK_LOCATIONS_ENABLED(R.string.fake_locations_text),
        PLAY_SERVICES_UNAVAILABLE(R.string.please_install_google_play_services_text),
        MOBILE_DATA_DISABLED(R.string.mobile_data_disabled_text),
        SUCCESS(R.string.clear_to_login_text),
        FAILED(R.string.failed_to_login_please_retry_text),
        IN_PROGRESS(R.string.logging_in_text);

        private final int resourceId;

        LoginStatus(int resourceId) {
            this.resourceId = resourceId;
        }

        public String getMessage(Context context) {
            return context.getString(resourceId);
        }
    }

    enum EditProfile {

    }

    /**
     * Four actions whose labels use the same string resources as the matching TaskStatus entries;
     * for example ACCEPT and TaskStatus.ACCEPTED both use accept_text.
     */
    enum NotificationAction {
        ACCEPT(R.string.accept_text),
        DECLINE(R.string.decline_text),
        ACKNOWLEDGE(R.string.acknowledge_text),
        OK(R.string.ok_text);

        private final int resourceId;

        NotificationAction(final int resourceId) {
            this.resourceId = resourceId;
        }

        public String getMessage(final Context context) {
            return context.getString(resourceId);
        }
    }

    enum RelatedTaskType {
        SINGLE(0, R.string.empty),
        GOTO_PICKUP(1, R.string.go_to_pickup_text),
        GOTO_DELIVERY(2, R.string.go_to_delivery_text),
        GOTO_RELATED(3, R.string.see_drop_off_point);

        public final int value, resourceId;

        RelatedTaskType(int value, int resourceId) {
            this.value = value;
            this.resourceId = resourceId;
        }

        /**
         * A static method that carries the enum's own name; values 0 to 3 map to their constant
         * and any other value falls back to SINGLE.
         */
        public static RelatedTaskType RelatedTaskType(final int value) {
            RelatedTaskType mTaskType = null;
            for (RelatedTaskType relatedTaskType : RelatedTaskType.values()) {
                if (relatedTaskType.value == value) {
                    mTaskType = relatedTaskType;
                    break;
                }
            }
            if (mTaskType == null) {
                mTaskType = RelatedTaskType.SINGLE;
            }
            return mTaskType;
        }

        /**
         * Unlike the lookup above, an unmatched value returns 0 rather than a fallback constant's
         * resource, and 0 is the id Android treats as no resource; SINGLE itself returns the empty
         * string resource.
         */
        public static int getTextByValue(final int value) {
            int resourceId = 0;
            for (RelatedTaskType relatedTaskType : RelatedTaskType.values()) {
                if (relatedTaskType.value == value) {
                    resourceId = relatedTaskType.resourceId;
                    break;
                }
            }
            return resourceId;
        }
    }


    /**
     * The enums from here through AppStatus hold bare names with no codes, resources or lookups,
     * so callers compare the constants directly.
     */
    enum LoginMode {
        ACCESS_TOKEN,
        CREDENTIALS,
        NONE
    }

    // /////////////Activity Fragments////////////////
    enum LaunchScreen {
        SPLASH, LOGIN, FORGOT_PASSWORD
    }

    enum HomeActivityFragment {
        TASKS_FRAGMENT,
        CALENDAR_FRAGMENT,
        NOTIFICATIONS_FRAGMENT
    }

    enum CreateTaskActivityFragments {
        PICKUP_FRAGMENT,
        DELIVERY_FRAGMENT
    }

    enum FilterActivityFragment {
        STATUS_FRAGMENT,
        SORTING_FRAGMENT,
        TEMPLATE_FRAGMENT
    }

    enum TaskScreen {
        ADD_IMAGES,
        ADD_NOTES,
        ADD_BARCODE,
        ADD_SIGNATURE,
        TASK_DETAILS,
        TASK_DESCRIPTION,
        SHOW_INVOICE
    }

    enum StateChange {
        GPS_STATE_CHANGED,
        NETWORK_STATE_CHANGED;
    }

    enum ProfileMode {
        EDIT, VIEW
    }

    enum AppStatus {
        IN_FOREGROUND,
        IN_BACKGROUND
    }

    // /////////////File Types Used////////////////
    enum FileType {
        LOG_FILE("logs", ".log"),
        IMAGE_FILE("snapshots", ""),
        GENERAL_FILE("public", ".txt"),
        PRIVATE_FILE("system", ".sys");

        public final String extension, directory;

        FileType(String relativePath, String extension) {
            this.extension = extension;
            this.directory = relativePath;
        }
    }

    /**
     * Unknown codes fall back to TIME rather than DEFAULT, so code 7 returns TIME while 0 returns
     * DEFAULT.
     */
    enum TaskSortingFilter {
        DEFAULT(0, R.string.default_text),
        TIME(1, R.string.time_text),
        DISTANCE(2, R.string.distance_text);

        public final int code;
        private final int resourceId;

        TaskSortingFilter(final int code, final int resourceId) {
            this.code = code;
            this.resourceId = resourceId;
        }

        public static TaskSortingFilter getTaskFilterByCode(final int code) {
            TaskSortingFilter mTaskSortingFilter = null;
            for (TaskSortingFilter taskSortingFilter : TaskSortingFilter.values()) {
                if (taskSortingFilter.code == code) {
                    mTaskSortingFilter = taskSortingFilter;
                    break;
                }
            }
            if (mTaskSortingFilter == null) {
                mTaskSortingFilter = TaskSortingFilter.TIME;
            }
            return mTaskSortingFilter;
        }

        public String getMessage(final Context context) {
            return context.getString(resourceId);
        }
    }

    /**
     * Same shape as TaskSortingFilter without DEFAULT, but the codes differ: TIME is 0 here and 1
     * there, DISTANCE is 1 here and 2 there, so a code from one cannot be handed to the other's
     * lookup unchanged.
     */
    enum TaskFilterType {
        TIME(0, R.string.time_text),
        DISTANCE(1, R.string.distance_text);

        public final int code;
        private final int resourceId;

        TaskFilterType(final int code, final int resourceId) {
            this.code = code;
            this.resourceId = resourceId;
        }

        public static TaskFilterType getTaskFilterByCode(final int code) {
            TaskFilterType mTaskSortingFilter = null;
            for (TaskFilterType taskSortingFilter : TaskFilterType.values()) {
                if (taskSortingFilter.code == code) {
                    mTaskSortingFilter = taskSortingFilter;
                    break;
                }
            }
            if (mTaskSortingFilter == null) {
                mTaskSortingFilter = TaskFilterType.TIME;
            }
            return mTaskSortingFilter;
        }

        public String getMessage(final Context context) {
            return context.getString(resourceId);
        }
    }

    /**
     * Two vibration choices with codes and labels; unlike its neighbours it has no lookup by code.
     */
    enum VibrationLevel {
        LONG(0, R.string.long_text),
        SYSTEM(1, R.string.system_text);

        public final int code;
        private final int resourceId;

        VibrationLevel(final int code, final int resourceId) {
            this.code = code;
            this.resourceId = resourceId;

        }

        public String getMessage(final Context context) {
            return context.getString(resourceId);
        }
    }

    /**
     * The public field name holds the display text, such as "Light Map", while the inherited
     * name() still returns the constant's identifier, such as "DAY_VIEW".
     */
    enum MapStyleApps {
        DAY_VIEW("Light Map", 0),
        NIGHT_VIEW("Dark Map", 1);

        public final int code;
        public final String name;

        MapStyleApps(String name, int code) {
            this.code = code;
            this.name = name;
        }

        /**
         * Codes other than 0 and 1 fall back to DAY_VIEW.
         */
        public static MapStyleApps getMapStyleApp(final int code) {
            MapStyleApps mapStyleApps = null;
            for (MapStyleApps appLanguages : MapStyleApps.values()) {
                if (appLanguages.code == code) {
                    mapStyleApps = appLanguages;
                    break;
                }
            }
            if (mapStyleApps == null) {
                mapStyleApps = MapStyleApps.DAY_VIEW;
            }
            return mapStyleApps;
        }

    }

    /**
     * As with MapStyleApps, the name field holds display text distinct from name(); the lookup
     * falls back to GOOGLEMAP for any code other than 0 and 1.
     */
    enum NavigationApps {
        GOOGLEMAP("Google Map", 0),
        WAZE("Waze", 1);

        public final int code;
        public final String name;

        NavigationApps(String name, int code) {
            this.code = code;
            this.name = name;
        }

        public static NavigationApps getNavigationApp(final int code) {
            NavigationApps navigationApps = null;
            for (NavigationApps appLanguages : NavigationApps.values()) {
                if (appLanguages.code == code) {
                    navigationApps = appLanguages;
                    break;
                }
            }
            if (navigationApps == null) {
                navigationApps = NavigationApps.GOOGLEMAP;
            }
            return navigationApps;
        }

    }

    /**
     * Each language pairs a display name in its own script with a language code; the code field,
     * not name(), is what the lookup matches.
     */
    enum AppLanguage {
        ARABIC("العربية", "ar"),
        CHINESE("中国（北京话）", "zh"),
        CZECH("čeština", "cs"),
        DANISH("dansk", "da"),
        DUTCH("Nederlands", "nl"),
        ENGLISH("English", "en"),
        FILIPINO("Pilipino", "fil"),
        FRENCH("français", "fr"),
        GEORGIAN("ქართული", "ka"),
        GERMAN("Deutsche", "de"),
        GREEK("ελληνικά", "el"),
        HINDI("हिंदी", "hi"),
        HUNGARAIAN("Magyar", "hu"),
        /**
         * Indonesian uses the code "in" and Filipino the three-letter "fil", so incoming codes
         * must use exactly these strings to match.
         */
        INDONESIAN("bahasa Indonesia", "in"),
        ITALIAN("italiano", "it"),
        JAPANESE("日本語", "ja"),
        MALAY("Malay", "ms"),
        PORTUGUESE("português", "pt"),
        RUSSIAN("русский", "ru"),
        SPANISH("Español", "es"),
        SWAHILI("Kiswahili", "sw"),
        THAI("ไทย", "th"),
        TURKISH("Türk", "tr"),
        VIETNAMESE("Tiếng Việt", "vi");


        public final String code, name;

        AppLanguage(String name, String code) {
            this.code = code;
            this.name = name;
        }

        /**
         * Exact, case-sensitive match on code; a null, unknown or upper-case code such as "EN"
         * falls back to ENGLISH.
         */
        public static AppLanguage getLanguageByCode(final String code) {
            AppLanguage mLanguage = null;
            for (AppLanguage appLanguages : AppLanguage.values()) {
                if (appLanguages.code.equals(code)) {
                    mLanguage = appLanguages;
                    break;
                }
            }
            if (mLanguage == null) {
                mLanguage = AppLanguage.ENGLISH;
            }
            return mLanguage;
        }
    }

    /**
     * Each mode carries a type code, two frequencies and whether it needs GPS; declaration order
     * does not follow the type codes, since FOREGROUND_MODE is declared first with type 3.
     */
    enum LocationMode {
        FOREGROUND_MODE(3, 60, 60, true),
        LOW_ACCURACY(0, 60, 120, false),
        MEDIUM_ACCURACY(1, 30, 60, true),
        HIGH_ACCURACY(2, 1, 30, true);

        private final int locationModeType, locationRefreshFrequency;
        private final int locationUpdateFrequency;
        private final boolean requireGps;

        LocationMode(int locationModeType, int locationRefreshFrequency,
                     int locationUpdateFrequency, boolean requireGps) {
            this.locationModeType = locationModeType;
            this.locationRefreshFrequency = locationRefreshFrequency;
            this.locationUpdateFrequency = locationUpdateFrequency;
            this.requireGps = requireGps;

        }

        /**
         * Types 0, 2 and 3 map to their own mode, while 1 and every other value, negatives
         * included, give MEDIUM_ACCURACY; passing any mode's getLocationModeType back in returns
         * that same mode.
         */
        public static LocationMode getLocationMode(final int type) {
            LocationMode mode;
            switch (type) {
                case 0:
                    mode = LOW_ACCURACY;
                    break;
                case 2:
                    mode = HIGH_ACCURACY;
                    break;
                case 3:
                    mode = FOREGROUND_MODE;
                    break;
                default:
                    mode = MEDIUM_ACCURACY;
                    break;
            }
            return mode;
        }

        public int getLocationModeType() {
            return locationModeType;
        }

        public int getLocationRefreshFrequency() {
            return locationRefreshFrequency;
        }

        // A positive stored preference overrides the mode's default frequency
        public int getLocationUpdateFrequency(final Context context) {
            // The key defaults to -1 when absent, and zero or any negative stored value counts as
            // unset; for MEDIUM_ACCURACY a stored 45 returns 45, while a stored 0 returns 60.
            int frequency = Prefs.with(context).getInt("location_update_frequency", -1);
            if (frequency <= 0) {
                frequency = locationUpdateFrequency;
            }
            return frequency;
        }

        public boolean requireGps() {
            return requireGps;
        }
    }

    /**
     * Status codes are 0, 1, 2, 4 and 5, with nothing for 3; centreImageBackground is a drawable
     * for three constants and the transparent colour resource for UNAVAILABLE and
     * AVAILABLE_SELECTED.
     */
    enum AvailableStatus {
        AVAILABLE(0, R.drawable.available_background, R.drawable.ic_tick),
        UNAVAILABLE(1, R.drawable.unavailable_background, R.color.transparent),
        BUSY(2, R.drawable.busy_background, R.drawable.ic_big_lock),
        AVAILABLE_SELECTED(4, R.drawable.available_selected_background, R.color.transparent),
        UNAVAILABLE_SELECTED(5, R.drawable.unavailable_selected_background, R.drawable.ic_tick);
        public final int status, background, centreImageBackground;

        AvailableStatus(int status, int background, int centreImageBackground) {
            this.status = status;
            this.background = background;
            this.centreImageBackground = centreImageBackground;
        }

        /**
         * Unmatched codes, such as 3 or -1, fall back to AVAILABLE.
         */
        public static AvailableStatus getStatusByCode(final int status) {
            AvailableStatus mAvailableStatus = null;
            for (AvailableStatus availableStatus : AvailableStatus.values()) {
                if (availableStatus.status == status) {
                    mAvailableStatus = availableStatus;
                    break;
                }
            }
            if (mAvailableStatus == null) {
                mAvailableStatus = AvailableStatus.AVAILABLE;
            }
            return mAvailableStatus;
        }

        /**
         * Reads the field from the argument, so a null argument throws NullPointerException.
         */
        public static int getStatus(final AvailableStatus availableStatus) {
            return availableStatus.status;
        }

    }

    /**
     * Messages are fixed English text rather than string resources, so getMessage needs no Context
     * and the text does not follow the app language; the four RETRYING constants share the same
     * text.
     */
    enum ActionEvent {
        NONE(""), FAILED("Failed"), SUCCESSFUL("Successful"), LOADING("Loading..."),
        UPLOADING("Uploading..."), UPDATING("Updating..."), DELETING("Deleting..."),
        FAILED_TO_LOAD("Failed to load."), FAILED_TO_UPLOAD("Failed to upload."),
        FAILED_TO_UPDATE("Failed to update."), FAILED_TO_DELETE("Failed to delete"),
        RETRYING_TO_LOAD("Retrying..."), RETRYING_TO_UPLOAD("Retrying..."),
        RETRYING_TO_UPDATE("Retrying..."), RETRYING_TO_DELETE("Retrying..."),
        SUCCESSFULLY_LOADED("Loaded"), SUCCESSFULLY_UPLOADED("Uploaded"),
        SUCCESSFULLY_UPDATED("Updated"), SUCCESSFULLY_DELETED("Deleted");

        private final String message;

        ActionEvent(final String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public boolean isIdle() {
            return !isProcessing();
        }

        /**
         * Exactly seven constants count as processing: UPLOADING, UPDATING, DELETING and the four
         * RETRYING_TO constants; every other constant, including NONE and the failure and success
         * states, counts as idle.
         */
        public boolean isProcessing() {
            return (this == UPLOADING || this == UPDATING || this == DELETING
                    || this == RETRYING_TO_LOAD || this == RETRYING_TO_UPLOAD
                    || this == RETRYING_TO_UPDATE || this == RETRYING_TO_DELETE);
        }
    }

}
