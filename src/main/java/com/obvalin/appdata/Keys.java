/*
 * Collects the app's fixed key strings and setting defaults as constants in nested groups:
 * location fields, stored preferences, settings with typed defaults, extra keys, custom-field
 * types and labels, task-detail change kinds, optional field names, notification fields, table
 * codes and event names. Every String member is implicitly public static final and a compile-time
 * constant, so Java copies its value into each class that reads it, and a changed value takes
 * effect only once those classes are recompiled. The groups share no state and need no call order.
 * Values match only as exact, case-sensitive strings, and several differ by one word or letter
 * across groups.
 */
package com.obvalin.appdata;

/**
 * Members of an interface are implicitly public, and nested interfaces and enums are implicitly
 * static, so callers reach any value as Keys.Group.NAME without creating anything.
 */
public interface Keys {

    /**
     * Most values here carry a "location_" prefix, which keeps LATITUDE and LONGITUDE distinct
     * from Prefs.LATITUDE and Prefs.LONGITUDE ("obvalin_latitude" and "obvalin_longitude").
     * BATTERY_LEVEL, LAST_UPLOADED_TIME and HIT_IN_PROGRESS have no prefix.
     */
    interface AppLocation {

        /**
         * A key here and a Prefs key with the same simple name never collide, because their
         * strings differ.
         */
        String LATITUDE = "location_latitude";
        String LONGITUDE = "location_longitude";
        String ALTITUDE = "location_altitude";
        String ACCURACY = "location_accuracy";
        String TIMESTAMP = "location_timestamp";
        String SPEED = "location_speed";
        String MOCK = "location_mock";
        String BATTERY_LEVEL = "battery_level";
        String GPS = "location_gps";
        /**
         * NET maps to "location_internet", not "location_net", so a key cannot be rebuilt by
         * lowercasing the constant name and adding the prefix. Search by the value string when
         * tracing where a key is used.
         */
        String NET = "location_internet";
        /**
         * This key is separate from Prefs.LAST_LOCATION_UPLOADED_TIMESTAMP
         * ("last_location_uploaded_timestamp"), so a value written under one is not found under
         * the other.
         */
        String LAST_UPLOADED_TIME = "last_uploaded_time";
        String HIT_IN_PROGRESS = "hit_in_progress";

    }

    interface Prefs {

        /**
         * Token, mode, user and status keys share the "obvalin_" prefix, which tells them apart
         * from the unprefixed keys further down.
         */
        String ACCESS_TOKEN = "obvalin_access_token";
        String DEVICE_TOKEN = "obvalin_device_token";
        String OBVALIN_LOCATION_MODE = "obvalin_location_mode";
        String OBVALIN_USER_EMAIL = "obvalin_user_email";
        String OBVALIN_USER_PASSWORD = "obvalin_user_password";
        /**
         * OBVALIN_FLEET_STATUS and FLEET_REQUEST_STATUS both end in "_online_status" but are
         * separate keys, so updating one leaves the other unchanged.
         */
        String OBVALIN_FLEET_STATUS = "obvalin_fleet_online_status";
        String APP_MANUAL_MODE = "obvalin_app_manual_mode";
        /**
         * APP_MODE, APP_MANUAL_MODE and OBVALIN_LOCATION_MODE are three distinct keys whose names
         * differ by one word; pick by value, not by a similar name.
         */
        String APP_MODE = "obvalin_app_mode";
        String LONGITUDE = "obvalin_longitude";
        String LATITUDE = "obvalin_latitude";
        /**
         * Unlike most keys in this group, FLEET_ID and the keys after it have no "obvalin_" prefix.
         * They are stored exactly as written, so a prefix must not be added when reading them.
         */
        String FLEET_ID = "fleet_id";
        String LOCATION_UPDATE_FREQUENCY = "location_update_frequency";
        String LOCATION_UPLOAD_TIME = "location_upload_time";
        String TRAFFIC_STATUS_ON_MAP = "traffic_status_on_map";
        String IS_EDIT_PROFILE = "is_edit_profile";
        String IS_UDP_ENABLED = "is_udp_enabled";
        String IS_INVOICE_ENABLED = "is_inVoice_enabled";
        String LOGIN_DATA = "login_data";
        String DELIVERY_DATA = "delivery_data";
        String LOGIN_STATUS = "login_status";
        String IS_SESSION_EXPIRED = "is_session_expired";
        String CURRENT_DAY_SLOTS = "current_day_slots";
        /**
         * LAST_LOCATION_UPDATE_TIMESTAMP and LAST_LOCATION_UPLOADED_TIMESTAMP differ only by
         * "update" against "uploaded", so each names its own entry.
         */
        String LAST_LOCATION_UPDATE_TIMESTAMP = "last_location_update_timestamp";
        String LAST_LOCATION_UPLOADED_TIMESTAMP = "last_location_uploaded_timestamp";
        String IS_METERING_ALARM_ENABLED = "is_metering_alarm_enabled";
        String FLEET_REQUEST_STATUS = "fleet_request_online_status";
        String CANCEL_COUNT = "cancel_count";
        String FETCHING_HIGHDEMAIN="fetch_high_demand";
        String IS_FLOATING_TUTORIAL_SHOWED="is_floating_tutorial_showed";
        /**
         * GOOD_LATITUDE and GOOD_LONGITUDE are separate from LATITUDE and LONGITUDE above, so a
         * pair written under one set is not seen when reading the other.
         */
        String GOOD_LATITUDE = "good_latitude";
        String GOOD_LONGITUDE = "good_longitude";
        String IS_CACHING_ENABLED = "is_caching_enabled";
        String PATH_SUMMARY_COUNTS = "path_summary_counts";
        String IS_ROUTING_ENABLED = "is_routing_enabled";
        /**
         * The value "filters" equals Extras.FILTERS, so any single map or store that receives both
         * constants reads and writes one shared entry.
         */
        String FILTERS = "filters";

    }

    /**
     * Pairs each setting with a key string and a default held as Object, which may be a Boolean,
     * an Integer, a String or null. A caller has to cast to the type its entry uses:
     * NAVIGATION_APP's 0 is autoboxed to Integer, so casting its default to Boolean throws
     * ClassCastException.
     */
    enum Setting {

        /**
         * Declaration order fixes ordinal() and the order of values(), so inserting a constant
         * shifts every later ordinal for anything that stores or iterates them.
         */
        TRAFFIC_ON_MAP("traffic_on_map", false),
        NAVIGATION_APP("navigation_app", 0),
        NOTIFICATIONS("notifications_enabled", true),
        NOTIFICATIONS_SOUND("notifications_sound_enabled", true),
        NOTIFICATIONS_VIBRATIONS("notifications_vibrations_enabled", true),
        POWER_SAVING("power_saving_enabled", true),
        ON_BOARDING("on_boarding_status", true),
        /**
         * This is the one entry whose default is null. getDefaultValue() returns null here, so
         * calling a method on the result or unboxing it throws NullPointerException unless the
         * caller checks first.
         */
        NOTIFICATIONS_TONE("notifications_tone", null),
        /**
         * Its key begins "notification_" rather than "notifications_", so a search over keys
         * starting with "notifications_" leaves this one out.
         */
        NOTIFICATIONS_TONE_NAME("notification_tone_name", "default"),
        /**
         * Its key "notifications_vibrations" is a prefix of NOTIFICATIONS_VIBRATIONS's key, and
         * its default is the Integer 0 where that entry's default is the Boolean true.
         */
        NOTIFICATIONS_VIBRATION_LEVEL("notifications_vibrations", 0),
        LANGUAGE("language", "en"),
        /**
         * The key is the camel-case "mapStyle", unlike the underscored keys of the other entries,
         * and its default 1 is boxed to Integer.
         */
        MAP_STYLE("mapStyle", 1),
        REPEAT_NOTIFICATIONS("repeat_notifications", true);

        /**
         * Set once by the constructor and final, so each constant keeps the same key string for
         * the life of the process.
         */
        private final String key;
        /**
         * Final reference to the boxed number, Boolean, String or null passed in the declaration;
         * it is never reassigned.
         */
        private final Object defaultValue;

        /**
         * Enum constructors are implicitly private and run once per constant when the enum class
         * is initialized.
         */
        Setting(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return key;
        }

        /**
         * Returns the stored object itself on every call, with no copying or conversion; see the
         * cast rule on the enum.
         */
        public Object getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Plain lowercase key names with no shared prefix, unlike the "obvalin_" groups.
     */
    interface Extras {

        String RELOAD_TASKS_LIST = "reload_tasks_list";
        String QUEUED_TASKS = "queued_tasks";
        String COMPLETED_TASKS = "completed_tasks";
        String IMAGE = "image";
        String IS_VIEW_SCHEDULE = "is_view_scheduled";
        String IMAGE_URL_ARRAY = "image_url_array";
        String CAPTIONS = "captions";
        String SELECTED_ADDRESS = "selected_address";
        String SELECTED_LATLNG = "selected_latlng";
        String UPDATE_ALL_DATA = "update_all_data";
        String REQUIRED = "required";
        String CURRENT_FRAGMENT = "current_fragment";
        String CURRENT_DATE = "current_date";
        String JOB_ID = "job_id";
        String EMAIL = "email";
        String ADDRESS_TYPE = "address_type";
        String REPEAT_AVAILABILITY_TEXT = "repeat_availability_text";
        String REPEAT_JSON = "repeat_json";
        String EVERY_WEEK_STATUS = "every_week_status";
        String TASK_DATE = "task_date";
        String START_NOW = "start_now";
        String MANUAL_LOGOUT = "manual_logout";
        /**
         * RELOAD_RELATED_TASKS holds "reload_related_task", and IS_VIEW_SCHEDULE above holds
         * "is_view_scheduled", so both names differ from their values; search by the string.
         */
        String RELOAD_RELATED_TASKS = "reload_related_task";
        String PARENT_TASKS_LIST = "parent_tasks_list";
        String TASKS_LIST = "tasks_list";
        String RELOAD_AVAILABILITY = "reload_availability";
        String TEMPLATES_ARRAY = "templates_array";
        /**
         * Same string as Prefs.FILTERS; see the note there about a single store receiving both.
         */
        String FILTERS = "filters";
        String SELECTED_TEMPLATE = "selected_template";

    }

    interface CustomField {

        /**
         * Type names are title case with hyphens and must be compared whole: "Datetime-Future",
         * "Datetime-Past", "Date-Time", "Date-Future", "Date-Past", "Date-Today" and "Date" all
         * start with "Date", so startsWith("Date") matches seven types.
         */
        interface DataType {
            String BARCODE = "Barcode";
            String CHECKBOX = "Checkbox";
            String CHECKLIST = "Checklist";
            String DATETIME_FUTURE = "Datetime-Future";
            String DATETIME_PAST = "Datetime-Past";
            /**
             * "Date-Time" places its hyphen where "Datetime-Future" and "Datetime-Past" have none,
             * so one cannot be built from another by adding a suffix.
             */
            String DATETIME = "Date-Time";
            String DATE_FUTURE = "Date-Future";
            String DATE_PAST = "Date-Past";
            String DATE_TODAY = "Date-Today";
            String DATE = "Date";
            String DROP_DOWN = "Dropdown";
            String EMAIL = "Email";
            String IMAGE = "Image";
            String NUMBER = "Number";
            String TABLE = "Table";
            String TELEPHONE = "Telephone";
            String TEXT = "Text";
            String URL = "URL";
        }

        /**
         * The group mixes word values with digit values; under equals "0" and "Read Only" are
         * unrelated strings, so a check against one constant does not cover the other.
         */
        interface EditableType {
            String ALLOW_FLEET_INPUT = "Allow Fleet Input";
            String READABLE = "0";
            String READ_ONLY = "Read Only";
            String WRITABLE = "1";
        }

        interface Label {
            /**
             * Label values are camel-case keys, and several constant names differ from them:
             * FREE_MINUTES is "thresholdTime", FIXED_FARE is "baseFare", FARE_PER_MIN is
             * "timeFare" and FARE_PER_DISTANCE is "distanceFare".
             */
            String CURRENCY_SYMBOL = "currencySymbol";
            String DISTANCE_CONVERSION_FACTOR = "distanceConversionFactor";
            String DISTANCE_UNIT = "distanceUnit";
            String FREE_MINUTES = "thresholdTime";
            String FIXED_FARE = "baseFare";
            String FARE_PER_MIN = "timeFare";
            String FARE_PER_DISTANCE = "distanceFare";
            String THRESHOLD_DISTANCE = "thresholdDistance";
            String MIN_PICK_UP_DISTANCE = "minPickupDistance";
            String SURGE_FACTOR = "surgeFactor";
            String DESTINATION_ADDRESS = "destinationAddress";
            String DESTINATION_LATITUDE = "destinationLatitude";
            String DESTINATION_LONGITUDE = "destinationLongitude";
        }
    }

    /**
     * Most values follow a subject_action pattern such as "text_added", but
     * CUSTOM_FIELD_IMAGE_DELETED is just "delete", so no rule derives its value from its name.
     */
    interface TaskDetailType {
        String TEXT_ADDED = "text_added";
        String IMAGE_ADDED = "image_added";
        String IMAGE_AND_TEXT_ADDED = "image_and_text_added";
        String TEXT_UPDATED = "text_updated";
        String IMAGE_UPDATED = "image_updated";
        String TEXT_DELETED = "text_deleted";
        String IMAGE_DELETED = "image_deleted";
        String STATE_CHANGED = "state_changed";
        String CUSTOM_FIELD_UPDATED = "custom_field_updated";
        String CUSTOM_FIELD_IMAGE_DELETED = "delete";

        String SIGNATURE_IMAGE_ADDED = "signature_image_added";
        String SIGNATURE_IMAGE_UPDATED = "signature_image_updated";
        String BARCODE_ADDED = "barcode_added";
        String BARCODE_UPDATED = "barcode_updated";
        /**
         * FirebaseEvents also declares BARCODE_DELETED, holding "barcode_delete". Statically
         * importing both groups makes the simple name ambiguous and a compile error, so qualify it
         * with its group.
         */
        String BARCODE_DELETED = "barcode_deleted";
    }

    /**
     * Several values differ from their names, for example ARRIVE is "arrived", FAILED_BUTTON is
     * "failed_btn" and DISABLE_DELIVERY is "is_delivery_disabled".
     */
    interface AppOptionalFields {

        String FAILED_BUTTON = "failed_btn";
        String CANCEL_BUTTON = "cancel_btn";
        String ACCEPT = "accept";
        String ARRIVE = "arrived";
        String CONFIRM = "confirm";
        String MASKING = "masking";
        String NOTES = "notes";
        String IMAGES = "images";
        String SIGNATURE = "signature";
        String BARCODE = "barcode";
        String AUTO_ARRIVAL_DISTANCE = "auto_arrival_distance";
        String DISABLE_DELIVERY = "is_delivery_disabled";
        String IMAGES_CAPTION = "images_caption";
        String SLIDER = "slider";

    }

    /**
     * IS_USER_ONLINE ("obvalin_notification_is_available") and IS_NOTIFICATION_AVAILABLE
     * ("obvalin_notification_available") differ only by "is_". Reading one where the other was
     * written returns nothing.
     */
    interface AppNotification {

        /**
         * Most values share "obvalin_notification_", but PICK_NAME and CUSTOMER_NAME carry only
         * "obvalin_" and VERTICAL has no prefix at all.
         */
        String VALIDITY_TIMER = "obvalin_notification_validity_timer";
        String ACCEPT_BUTTON = "obvalin_notification_accept_button";
        String JOB_ID = "obvalin_notification_job_id";
        String START_ADDRESS = "obvalin_notification_start_address";
        String END_ADDRESS = "obvalin_notification_end_address";
        String FLAG = "obvalin_notification_flag";
        String PICK_NAME = "obvalin_pick_name";
        String CUSTOMER_NAME = "obvalin_customer_name";
        String MESSAGE = "obvalin_notification_message";
        String JOB_TYPE = "obvalin_notification_job_type";
        String START_TIME = "obvalin_notification_start_time";
        String END_TIME = "obvalin_notification_end_time";
        String ADDITIONAL_FIELDS = "obvalin_notification_additional_fields";
        String IS_NOTIFICATION_AVAILABLE = "obvalin_notification_available";
        /**
         * NOTIFICATION_ARRIVED_TIME_STAMP and NOTIFICATION_CREATED_TIME_STAMP are separate keys,
         * so each time is stored and read on its own.
         */
        String NOTIFICATION_ARRIVED_TIME_STAMP = "obvalin_notification_arrived_time_stamp";
        String IS_USER_ONLINE = "obvalin_notification_is_available";
        String VERTICAL = "vertical";
        String NOTIFICATION_CREATED_TIME_STAMP = "obvalin_notification_created_time_stamp";

    }

    interface TablesTask {

        /**
         * The codes are digit strings, not ints: "0".equals(0) is false because the argument boxes
         * to Integer, so a numeric code has to be turned into a String first.
         */
        interface ActionButtonUI {
            String INITIAL = "0";
            String COMPLETED = "1";
            String CANCELLED = "2";
        }

        /**
         * These lowercase values do not equal CustomField.DataType values; for example "text" and
         * "Text" differ under equals.
         */
        interface TableDataType {
            String STATUS = "status";
            String PHONE = "phone";
            String NUMBER = "number";
            String TEXT = "text";
            String LOCATION = "location";
        }

    }

    /**
     * Values are event-name strings. Their prefixes, such as "task_list_", "task_detail_",
     * "hamburger_" and "sched_", name the screen each event belongs to, and blank lines split the
     * constants into blocks by area.
     */
    interface FirebaseEvents {

        String HARDWARE_BACK_FROM_SIGNIN = "sign_in_view_android_back";
        String ADMIN_SIGNUP = "signup_completed";
        String OWNER_LOGIN = "sign_in_view_login";
        String OWNER_REGISTER = "sign_in_view_register";
        String FORGOT_PASSWORD = "sign_in_view_forgot_password";
        String EMAIL_LOGIN = "sign_in_view_sign_in";
        String REFRESH_TASK = "task_list_no_tasks_refresh";
        String API_SUCCESS = "api_success";
        String API_FAILURE = "api_failure";
        String ON_DUTY = "hamburger_on_duty";
        String OFF_DUTY = "hamburger_off_duty";
        String PRESS_LOGO_AT_TOP = "logo_button_tap";
        String OPEN_SLOTS = "hamburger_slots";
        String OPEN_MESSAGE_APP = "task_detail_view_message";
        String OPEN_SCHEDULE = "hamburger_schedule";
        String OPEN_PROFILE = "hamburger_profile";
        String OPEN_NOTIFICATIONS = "hamburger_notificatons";
        String OPEN_PENALTY = "hamburger_Penalty";
        String OPEN_SKILLS = "hamburger_Skills";
        String OPEN_SETTINGS = "hamburger_settings";
        String GO_TO_TODAY = "today_task_icon";
        String OPEN_NAVIAGTION_APP = "task_detail_map_navigation_start";
        String CALL_MASKING = "task_detail_masking_call";
        String MESSAGE_MASKING = "task_detail_masking_message";
        String OPEN_TUTORIAL = "hamburger_tutorial";
        String GO_TO_DELIVERY = "task_detail_view_go_to_delivery";
        String VIEW_INVOICE = "task_detail_view_Invoice";
        String OPEN_TASK_NAVIGATION_FRAGMENT = "task_detail_view_map_navigation";
        String CHANGE_JOB_STATUS = "task_detail_view_task_status";
        String OPEN_TASK_DESCRIPTION_FRAGMENT = "task_detail_view_task_description";
        String OPEN_BARCODE_FRAGMENT = "task_detail_view_barcode_view";
        String OPEN_SIGNATURE_FRAGMENT = "task_detail_view_add_signature";
        String SWIPE_TASKS_ON_MAP = "task_map_view_task_swipe";
        String TOGGLE_MAP_LIST_VIEW = "task_list_map_view_toggle";
        String SHOW_NOTIFICATIONS = "task_list_notification_icon";
        String OPEN_TASK_FROM_LIST = "task_list_task_card";
        String OPEN_TASK_FROM_MAP = "task_map_view_task_detail";
        String HARDWARE_BACK_FROM_TASK_MAP = "task_map_view_android_back";
        String OPEN_CALL_DIALER_FROM_TABLE = "custom_field_table_call";
        String OPEN_MESSAGE_FROM_TASK_DETAIL = "task_defFtail_view_message";
        String OPEN_CALLER_FROM_TASK_DETAIL = "task_detail_view_call";
        /**
         * BACK_PRESS names use "android_back" or "ui_back" in their values, while HARDWARE_BACK
         * names use "android_back" only, so the constant name alone does not tell which string is
         * sent.
         */
        String BACK_PRESS_FROM_TASK_LIST = "task_list_android_back";
        String ADD_IMAGE_USING_CAMERA = "task_detail_add_image_camera";
        String ADD_IMAGE_FROM_GALLERY = "task_detail_add_image_gallery";
        String HARDWARE_BACK_FROM_FILTER = "task_list_filter_by_android_back";
        String HARDWARE_BACK_FROM_TASK_DETAILS_FRAGMENT = "task_detail_view_android_back";
        String HARDWARE_BACK_FROM_TASK_NAVIGATION_FRAGMENT = "task_navigation_android_back";
        String LOGOUT_POPUP = "task_list_action_icon_logout";
        String LOGOUT_YES = "task_list_action_icon_logout_yes";
        String LOGOUT_NO = "task_list_action_icon_logout_no";
        String REFRESH_TASK_SWIPE = "task_list_refresh_task_list";
        String OPEN_FILTER = "open_filter";
        String CLOSE_FILTER = "close_filter";
        String SHOW_CALENDAR = "task_list_calendar_icon";
        String BACK_TO_APP_USING_FAB = "back_using_floating_widget";
        String FAB_GOT_IT = "floating_widget_got_it";
        String FAB_I_AM_IN = "floating_widget_i_am_in";
        String FAB_NOT_NOW = "floating_widget_not_now";
        String BACK_PRESS_FROM_TASK_DETAILS = "task_detail_view_ui_back";
        String BACK_PRESS_FROM_TASK_NAVIGATION = "task_detail_map_navigation_back";
        String BACK_PRESS_FROM_BARCODE = "task_barcode_view_back";
        String CAMERA_IAMGE_CREATE_TASK = "create_task_camera_image";
        String GALLERY_IAMGE_CREATE_TASK = "create_task_gallery_image";
        String BACK_PRESS_FROM_ADD_SIGNATURE = "signature_back";
        String HARDWARE_BACK_FROM_ADD_SIGNATURE_FRAGMENT = "android_back_from_signature";
        String HARDWARE_BACK_FROM_BARCODE_FRAGMENT = "task_barcode_view_android_back";

        /**
         * This block covers task creation, search, filter, password and profile events;
         * FILTER_STATUS_ values each add one status word to "filter_status".
         */
        String PRESS_CREATE_TASK_BUTTON = "press_create_task_button";
        String CREATE_BOTH_TASK = "task_list_add_task_create_both";
        String CREATE_DELIVERY_TASK = "task_list_create_task_delivery";
        String CREATE_PICKUP_TASK = "task_list_add_task_create_pickup";
        String BACK_FROM_CREATE_TASK = "create_task_back";
        String BACK_FROM_CREATE_TASK_DEFAULT_BTN = "android_back_create_task";
        String CREATE_NEW_TASK = "hamburger_create_new_task";
        String SEND_EMAIL = "task_list_action_icon_support";
        String APP_MENU = "task_list_action_icon";
        String SEARCH = "task_list_search_icon";
        String FILTER = "task_list_filter_icon";
        String BACK_FROM_TABLE = "custom_field_table_back";
        String NAVIGATION_FROM_TABLE = "custom_field_table_navigation";
        String CHANGE_TABLE_STATUS = "custom_field_table_status";
        String EDIT_TABLE = "custom_field_table_edit";
        String TASK_CREATED = "create_task_created";
        String CREATE_LATER_TASK_BTN = "create_task_later_btn";
        String CREATE_TASK_NOW_BTN = "create_task_now_btn";
        String CREATE_TASK_IMAGE_ADDED = "create_task_image_added";
        String IMAGE_CHOOSER_FROM_CREATE_TASK = "create_task_image_picker";
        String BACK_FROM_SIGNUP = "signup_back";
        String BACK_FROM_SETTINGS = "action_settings_back";
        String DEFAULT_BACK_FROM_SETTINGS = "action_settings_android_back";
        String CLEAR_FILTER = "task_list_filter_by_clear_button";
        String CROSS_ICON_FROM_FILTER = "task_list_filter_by_close_button";
        String APPLY_FILTER = "task_list_filter_by_apply_filter";
        String FORGOT_PASSWORD_SUBMIT_BUTTON = "sign_in_forgot_password_submit";
        String CHANGE_PASSWORD = "change_password_submit";
        String FILTER_STATUS_ACCEPTED = "filter_status_accepted";
        String FILTER_STATUS_ARRIVED = "filter_status_arrived";
        String FILTER_STATUS_ASSIGNED = "filter_status_assigned";
        String FILTER_STATUS_CANCELLED = "filter_status_cancelled";
        String FILTER_STATUS_DECLINED = "filter_status_declined";
        String FILTER_STATUS_FAILED = "filter_status_failed";
        String FILTER_STATUS_STARTED = "filter_status_started";
        String FILTER_STATUS_SUCCESSFUL = "filter_status_successful";
        String FILTER_SORTING_TIME = "filter_sorting_time";
        String FILTER_SORTING_DISTANCE = "filter_sorting_distance";
        String FILTER_KEYWORD = "filter_keyword";
        String FILTER_STATUS = "filter_status";
        String FILTER_TEMPLATE = "filter_template";
        String FILTER_SORTING = "filter_sorting";
        String PROFILE_EDIT = "hamburger_profile_edit";
        String PROFILE_EDIT_NAME = "hamburger_profile_edit_name";
        String PROFILE_EDIT_PHONE = "hamburger_profile_edit_phone";
        String PROFILE_EDIT_PASSWORD = "hamburger_password";
        String PROFILE_EDIT_RETYPE_PASSWORD = "hamburger_retype_password";
        String SELECT_PROFILE_PIC_FROM_GALLERY = "profile_image_gallery";
        String SELECT_PROFILE_PIC_USING_CAMERA = "profile_image_camera";
        String OPEN_IMAGE_CHOOSER_FROM_PROFILE = "open_profile_image_choser_dialog";
        String OPEN_CHANGE_PASSWORD_SCREEN = "profile_change_password";
        String OPEN_EARNING_DETAILS = "open_earning_details";
        String SHOW_PATH_SUMMARY = "show_path_summary";
        String HIDE_PATH_SUMMARY = "hide_path_summary";

        /**
         * Schedule and calendar events; REPEAT_DAY, REPEAT_FOREVER and REPEAT_ONCE extend
         * OPEN_REPEAT_DIALOG's "sched_repeat_on", so a prefix match on that value counts six
         * events.
         */
        String DONE_REPEAT_DIALOG = "sched_repeat_on_done";
        String DISSMISS_REPEAT_DIALOG = "sched_repeat_on_cross";
        String OPEN_REPEAT_DIALOG = "sched_repeat_on";
        String REPEAT_DAY = "sched_repeat_on_day_click";
        String REPEAT_FOREVER = "sched_repeat_on_forever";
        String REPEAT_ONCE = "sched_repeat_on_once";
        String MARK_FULL_DAY_UNAVAILABLE = "sched_unavailable";
        String SCHEDULE_CROSS = "sched_cross";
        String SCHEDULE_PLUS = "sched_plus";
        String SCHEDULE_REFRESH = "sched_refresh";
        String CALENDER_VIEW_TASKS = "calender_view_tasks";
        String SCHEDULE_OPEN_EDIT = "sched_date_selected";
        String OPEN_CALENDAR = "open_calendar";
        String CLOSE_CALENDAR = "close_calendar";
        String CHANGE_MONTH = "task_calendar_view_change_month";
        String BACK_FROM_CALENDAR = "task_calendar_view_android_back";

        /**
         * Settings events come in two families, "hamburger_settings_" and "setting_", so a
         * language change has both OPEN_SETTINGS_LANGUAGE and OPEN_LANGUAGE_SELECTOR as distinct
         * strings.
         */
        String SCHEDULE_EDIT_RESET = "sched_available_reset";
        String SCHEDULE_EDIT_SAVE = "sched_available_save";
        String OPEN_SETTINGS_LANGUAGE = "hamburger_settings_language";
        String OPEN_SETTINGS_NAVIGATION = "hamburger_settings_navigaton";
        String OPEN_SETTINGS_MAP_STYLE = "hamburger_settings_map_style";
        String OPEN_SETTINGS_VIBRATION = "hamburger_settings_vibration";
        String CHANGE_MAP_TRAFFIC_MODE = "hamburger_settings_map_show_traffic";
        String CHANGE_REPEAT_NOTIFICATIONS_SETTING = "setting_notifications_repeat";
        String CHANGE_POWER_SAVE_MODE = "hamburger_settings_battery_power_saving";
        String OPEN_NOTIFICATION_SOUNDS_CHOOSER = "setting_notifications_tone";
        String OPEN_VIBRATION_LEVEL_SELECTOR = "setting_notification_vibrations";
        String SETTINGS_LANGUAGE_SELECTED = "hamburger_settings_language_selected";
        String LANGUAGE_SELECTED = "setting_select_language_selected";
        String OPEN_LANGUAGE_SELECTOR = "setting_select_language";
        String SETTINGS_MAP_STYLE_SELECTED = "hamburger_settings_map_style_selected";
        String NAVIGATION_APP_SELECTED = "setting_navigation_selected";
        String SELECTED_VIBRATION_LEVEL = "notification_vibration_selected";
        String SETTINGS_NAVIGATION_SELECTED = "hamburger_settings_navigation_selected";
        String SETTINGS_VIBRATION_SELECTED = "hamburger_settings_vibration_selected";
        /**
         * ADD_BARCODE_MANUAL and SCAN_BARCODE both begin with "barcode_add", ADD_BARCODE's whole
         * value, so matching that prefix counts three events.
         */
        String ADD_BARCODE = "barcode_add";
        String ADD_BARCODE_MANUAL = "barcode_add_manual";
        String DISCARD_FAILURE_CANCEL_REASON = "task_failed_reason_cancelled";
        String ADD_FAILURE_CANCEL_REASON = "task_failed_reason_submitted";
        String ADD_IMAGE = "task_detail_view_add_image";
        String OPEN_FILTER_STATUS_FRAGMENT = "filter_click_status_tab";
        String OPEN_FILTER_BY_TEMPLATE_FRAGMENT = "filter_click_template_tab";
        String OPEN_FILTER_BY_SORTING_FRAGMENT = "filter_click_sorting_tab";
        String EDIT_BARCODE = "barcode_edit";
        String BARCODE_DELETED = "barcode_delete";
        String ADD_SIGNATURE = "signature_done";
        /**
         * Note events mix "note_" values with the "task_detail_view_" value of
         * OPEN_ADD_NOTES_FRAGMENT, so no single prefix gathers them.
         */
        String OPEN_ADD_NOTES_FRAGMENT = "task_detail_view_add_notes";
        String NOTES_MENU = "note_more_option";
        String ADD_NOTE = "note_added";
        String NOTES_DELETED = "note_deleted";
        String EDIT_NOTES = "note_edited";
        String CLEAR_SIGNATURE_PAD = "signature_reset";
        String BARCODE_MENU = "barcode_more_options";
        /**
         * Unlike most events in this group, SCAN_BARCODE's name does not begin with the action
         * word its value begins with, so search by the value string.
         */
        String SCAN_BARCODE = "barcode_add_scan";

    }

}
