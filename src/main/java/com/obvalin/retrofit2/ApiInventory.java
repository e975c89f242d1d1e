/*
 * Package-private string constants for the relative endpoint paths used in the Retrofit POST
 * annotations. As interface fields they are implicitly public static final compile-time constants,
 * and that is what lets annotations use them. Each one begins with a slash, so Retrofit resolves
 * it against the host of the base URL instead of appending it to the base path.
 */
package com.obvalin.retrofit2;

interface ApiInventory {

    // LOGIN APIS
    String FLEET_LOGIN = "/fleet_login";
    String FLEET_LOGIN_VIA_OTP = "/fleet_login_via_otp";
    String FLEET_LOGOUT = "/fleet_logout";
    String FLEET_ACCESS_TOKEN_LOGIN = "/fleet_access_token_login";
    String FLEET_FORGOT_PASSWORD_FROM_EMAIL = "/fleet_forgot_password_from_email";
    String FLEET_CHANGE_PASSWORD = "/fleet_change_password";
    String USERS_FORGOT_PASSWORD_FROM_EMAIL = "/users_forgot_password_from_email";
    String VERIFY_OTP = "/verify_fleet_signup_otp";
    String RESEND_OTP = "/resend_signup_otp";
    String FLEET_SIGNUP = "/fleet_signup";
    String GET_TEAMS_TAGS_ONSIGNUP = "/get_teams_tags_onsignup";
    String SUBMIT_SIGNUP_TEMPLATE = "/submit_signup_template";
    String ACKNOWLEDGE_SIGNUP_VERIFICATION = "/acknowledge_signup_verification";
    String VIEW_SIGNUP_FLEET = "/view_signup_fleet";

    // JOB APIS
    String GET_NEW_TASKS = "/get_new_tasks";
    String VIEW_TASKS_FOR_DATE = "/view_tasks_for_date";
    String VIEW_TASKS = "/view_tasks";

    String CHANGE_JOB_STATUS = "/change_job_status";

    String VIEW_TASK_VIA_ID = "/view_task_via_id";
    String UPLOAD_REFERENCE_IMAGES = "/upload_reference_images";
    /**
     * Several constant names differ from their path text, e.g. UPLOAD_USER_RATING is add_ratings
     * and CHANGE_REQUEST_STATUS is disable_request, so search by constant rather than by path.
     */
    String UPLOAD_USER_RATING = "/add_ratings";

    String CHANGE_REQUEST_STATUS = "/disable_request";

    String CHANGE_FLEET_STATUS = "/change_fleet_status";
    /**
     * These two availability paths must match the server's spelling exactly; changing the text
     * changes which endpoint is called.
     */
    String SET_DAY_AVAILABILITY = "/set_day_availablilty";
    String GET_WEEK_AVAILABILITY = "/get_week_availablilty";


    String UPDATE_FLEET_LOCATION = "/update_fleet_location";
    String GET_FLEET_HISTORY = "/get_fleet_history";
    /**
     * Used by ApiInterface.getLastTask and by BusinessApiInterface.getAdditionalTask.
     */
    String LAST_TASK = "/fleet_last_completed_task";

    String GET_SLOTS = "/fetch_fleet_slots";

    String GET_RELATED_TASK = "/get_related_tasks_fleet";
    String GET_EXTRAS = "/get_extras";

    String NOTIFICATION = "/fetch_notifications_for_agent";
    String HIGH_DEMAND_AREAS = "/fetch_unassigned_tasks";

    String MASKING = "/masking";

    String UPDATE_OFFLINE_DATA = "/update_offline_data";

    // Edit Profile
    String UPDATE_CUSTOM_FIELDS = "/update_custom_fields";
    /**
     * Shared by uploadProfilePic, which is multipart, and editProfile, which is form-encoded, in
     * ApiInterface.
     */
    String EDIT_PROFILE_INFORMATION = "/edit_profile_information2";
    String UPDATE_TABLE_CUSTOM_FIELDS = "/update_tb_custom_field";

    String FETCH_FLEET_JOB_REPORT = "/fetch_fleet_job_report";
    String FETCH_FLEET_WEEKLY_JOB_REPORT = "/fetch_fleet_weekly_job_report";

    // Nexus Task Creation
    String GET_VENDORS = "/get_create_task_nexus_merchants";
    String CREATE_ORDER = "/fleet_create_task_nexus";

    // Delivery Creation
    String ADD_DELIVERY = "/fleet_add_delivery";
    String UPDATE_TASK_DETAIL = "/update_task_detail";
    String ADD_TASK_DETAILS = "/add_task_details";

    // Bulk Order
    String COMPLETE_BULK_ORDER = "/bulk_change_job_status";

    // Driver Penalty
    String DRIVER_PENALTY = "/external_driver_penalty_data";

    // Get Templates
    String GET_TEMPLATES = "/get_templates";


    String DELETE_TASK_DETAIL = "/delete_task_detail";

    String SCAN_TASKS = "/scan_tasks";

    String FLEET_CREATE_TASK = "/fleet_create_multiple_tasks";
}
