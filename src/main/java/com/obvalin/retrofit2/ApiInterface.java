/*
 * Retrofit declaration of the app's POST endpoints. Each path comes from an ApiInventory constant,
 * and each method returns a Call of CommonResponse for the caller to execute or enqueue. Most
 * methods send a form-encoded field map. Those built from RequestBody maps send multipart parts.
 * completeBulkOrder sends a CompleteBulkOrderModel as the raw body through the converter the
 * Retrofit instance is built with. Some paths are declared twice as overloads, so callers can
 * choose form or multipart encoding for the same endpoint.
 */
package com.obvalin.retrofit2;

import com.obvalin.model.CreateTask.CompleteBulkOrderModel;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface ApiInterface {
    /**
     * Form-encoded methods send each map entry as a key=value field; Retrofit rejects a null key
     * or value in a FieldMap when the request is built.
     */
    @FormUrlEncoded
    @POST(ApiInventory.ACKNOWLEDGE_SIGNUP_VERIFICATION)
    Call<CommonResponse> acknowledgeSignupVerification(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.ADD_DELIVERY)
    Call<CommonResponse> addDelivery(@FieldMap Map<String, String> stringStringMap);

    /**
     * Same path as the form-encoded addDelivery. Passing a HashMap of RequestBody selects this
     * overload, and each key becomes a part name.
     */
    @Multipart
    @POST(ApiInventory.ADD_DELIVERY)
    Call<CommonResponse> addDelivery(@PartMap HashMap<String, RequestBody> stringStringMap);

    /**
     * Multipart: each map key names a part and its RequestBody supplies that part's content and
     * media type.
     */
    @Multipart
    @POST(ApiInventory.ADD_TASK_DETAILS)
    Call<CommonResponse> addTaskDetails(@PartMap HashMap<String, RequestBody> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.CHANGE_FLEET_STATUS)
    Call<CommonResponse> changeFleetStatus(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.CHANGE_JOB_STATUS)
    Call<CommonResponse> changeJobStatus(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_CHANGE_PASSWORD)
    Call<CommonResponse> changePassword(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.CHANGE_REQUEST_STATUS)
    Call<CommonResponse> changeRequestStatus(@FieldMap Map<String, String> stringStringMap);

    /**
     * No encoding annotation, so the whole model becomes the request body through the configured
     * converter instead of being split into fields.
     */
    @POST(ApiInventory.COMPLETE_BULK_ORDER)
    Call<CommonResponse> completeBulkOrder(@Body CompleteBulkOrderModel completeBulkOrderModel);

    @FormUrlEncoded
    @POST(ApiInventory.CREATE_ORDER)
    Call<CommonResponse> createDriverOrder(@FieldMap Map<String, String> stringStringMap);

    /**
     * Multipart twin of the form-encoded createDriverOrder above, posting to the same CREATE_ORDER
     * path.
     */
    @Multipart
    @POST(ApiInventory.CREATE_ORDER)
    Call<CommonResponse> createDriverOrder(@PartMap HashMap<String, RequestBody> stringStringMap);

    /**
     * Retrofit ignores annotation order, so this behaves like the other form-encoded methods.
     */
    @POST(ApiInventory.GET_NEW_TASKS)
    @FormUrlEncoded
    Call<CommonResponse> getNewTasks(@FieldMap Map<String, String> stringStringMap);

    /**
     * The parameter name differs from its peers, but it is still just the form field map.
     */
    @FormUrlEncoded
    @POST(ApiInventory.FETCH_FLEET_JOB_REPORT)
    Call<CommonResponse> fetchJobReport(@FieldMap Map<String, String> teamTagsOnSignUp);

    @POST(ApiInventory.FLEET_LOGIN)
    @FormUrlEncoded
    Call<CommonResponse> fleetLogin(@FieldMap Map<String, String> stringStringMap);

    @POST(ApiInventory.FLEET_LOGIN_VIA_OTP)
    @FormUrlEncoded
    Call<CommonResponse> fleetLoginViaOTP(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_LOGOUT)
    Call<CommonResponse> fleetLogout(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_SIGNUP)
    Call<CommonResponse> fleetSignUp(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_ACCESS_TOKEN_LOGIN)
    Call<CommonResponse> fleetAccessTokenLogin(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_FORGOT_PASSWORD_FROM_EMAIL)
    Call<CommonResponse> fleetForgotPassword(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_EXTRAS)
    Call<CommonResponse> getExtras(@FieldMap Map<String, String> stringStringMap);

    /**
     * Method name and path differ: this posts to the unassigned-tasks fetch path.
     */
    @FormUrlEncoded
    @POST(ApiInventory.HIGH_DEMAND_AREAS)
    Call<CommonResponse> getHighDemandAreas(@FieldMap Map<String, String> stringStringMap);

    /**
     * Method name and path differ: this posts multipart parts to the reference-image upload path.
     */
    @Multipart
    @POST(ApiInventory.UPLOAD_REFERENCE_IMAGES)
    Call<CommonResponse> getImageUrl(@PartMap HashMap<String, RequestBody> stringRequestBodyHashMap);

    @FormUrlEncoded
    @POST(ApiInventory.LAST_TASK)
    Call<CommonResponse> getLastTask(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.NOTIFICATION)
    Call<CommonResponse> getNotificationData(@FieldMap Map<String, String> stringStringMap);

    /**
     * Method name and path differ: this posts to the fleet history path.
     */
    @FormUrlEncoded
    @POST(ApiInventory.GET_FLEET_HISTORY)
    Call<CommonResponse> getPathForDate(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_RELATED_TASK)
    Call<CommonResponse> getRelatedTask(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_SLOTS)
    Call<CommonResponse> getSlots(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_TEAMS_TAGS_ONSIGNUP)
    Call<CommonResponse> getTeamTagsOnSignup(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_TEMPLATES)
    Call<CommonResponse> getTemplates(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_VENDORS)
    Call<CommonResponse> getVendorsList(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_WEEK_AVAILABILITY)
    Call<CommonResponse> getWeekAvailability(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.FETCH_FLEET_WEEKLY_JOB_REPORT)
    Call<CommonResponse> getWeeklyJobReport(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.MASKING)
    Call<CommonResponse> makeMaskCall(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.RESEND_OTP)
    Call<CommonResponse> resendOTP(@FieldMap Map<String, String> stringHashMap);

    @FormUrlEncoded
    @POST(ApiInventory.SCAN_TASKS)
    Call<CommonResponse> scanTasks(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.SET_DAY_AVAILABILITY)
    Call<CommonResponse> setDayAvailability(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.SUBMIT_SIGNUP_TEMPLATE)
    Call<CommonResponse> submitSignUpTemplate(@FieldMap Map<String, String> stringStringMap);

    /**
     * Custom field updates are sent as multipart parts, while updateTableFields posts plain form
     * fields to a separate table-field path.
     */
    @Multipart
    @POST(ApiInventory.UPDATE_CUSTOM_FIELDS)
    Call<CommonResponse> updateCustomFields(@PartMap HashMap<String, RequestBody> stringRequestBodyHashMap);

    @FormUrlEncoded
    @POST(ApiInventory.UPDATE_FLEET_LOCATION)
    Call<CommonResponse> updateFleetLocation(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.UPDATE_OFFLINE_DATA)
    Call<CommonResponse> updateOfflineData(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.UPDATE_TABLE_CUSTOM_FIELDS)
    Call<CommonResponse> updateTableFields(@FieldMap Map<String, String> stringStringMap);

    @Multipart
    @POST(ApiInventory.UPDATE_TASK_DETAIL)
    Call<CommonResponse> updateTaskDetail(@PartMap HashMap<String, RequestBody> stringRequestBodyHashMap);

    /**
     * uploadProfilePic and editProfile share the edit-profile path; this one sends multipart
     * parts, and editProfile sends form fields.
     */
    @Multipart
    @POST(ApiInventory.EDIT_PROFILE_INFORMATION)
    Call<CommonResponse> uploadProfilePic(@PartMap HashMap<String, RequestBody> stringRequestBodyHashMap);

    @FormUrlEncoded
    @POST(ApiInventory.UPLOAD_USER_RATING)
    Call<CommonResponse> uploadUserRating(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.USERS_FORGOT_PASSWORD_FROM_EMAIL)
    Call<CommonResponse> usersForgotPasswordFromEmail(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.VERIFY_OTP)
    Call<CommonResponse> verifyOTP(@FieldMap Map<String, String> stringHashMap);

    @FormUrlEncoded
    @POST(ApiInventory.VIEW_SIGNUP_FLEET)
    Call<CommonResponse> viewSignupFleet(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.EDIT_PROFILE_INFORMATION)
    Call<CommonResponse> editProfile(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.VIEW_TASKS_FOR_DATE)
    Call<CommonResponse> viewTaskForDate(@FieldMap Map<String, String> stringStringMap);

    /**
     * The name says month, but the path is VIEW_TASKS, which is different from VIEW_TASKS_FOR_DATE
     * used by viewTaskForDate.
     */
    @FormUrlEncoded
    @POST(ApiInventory.VIEW_TASKS)
    Call<CommonResponse> viewTasksForMonth(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.VIEW_TASK_VIA_ID)
    Call<CommonResponse> viewTaskViaId(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.DELETE_TASK_DETAIL)
    Call<CommonResponse> deleteTaskDetail(@FieldMap Map<String, String> stringStringMap);

    /**
     * Posts to the multiple-task creation path, which is different from CREATE_ORDER used by
     * createDriverOrder.
     */
    @FormUrlEncoded
    @POST(ApiInventory.FLEET_CREATE_TASK)
    Call<CommonResponse> createTask(@FieldMap Map<String, String> stringStringMap);
}
