/*
 * Holds the signed-in agent's profile and the feature switches that arrive with it. Gson fills it
 * from JSON, and it travels between Android components as a Parcelable. Most switches come as ints
 * or numeric strings and are read through small is/get methods that treat only the value 1 as on,
 * swap missing values for defaults, or parse strings with Utils.toInt. The Parcel constructor and
 * writeToParcel share one fixed field order. equals and replicate both work on the identity and
 * profile subset of fields, not on the whole object.
 */
package com.obvalin.model;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class FleetInfo implements Parcelable {

    private String fleet_id, email, access_token, password, phone, latitude, longitude, location_update_datetime;
    private String fleet_image,fleet_thumb_image, device_type, device_token, app_versioncode, verification_token;
    private String transport_type, transport_desc, license, color,user_id, is_active;
    private String is_available, status, creation_datetime, last_login_datetime, timezone;
    private String name, battery_usage, has_routing, has_invoicing_module,app_caching, fleet_calendar__edit_status, fleet_calendar__view_status;
    private String layout_type;
    private String create_task;
    private ArrayList<String> skills;
    private ArrayList<Team> teams;
    /**
     * getReasons hands this out as an ArrayList and replaces null with an empty list.
     */
    @Expose
    @SerializedName("cancel_reason")
    private List<CancelReason> cancelReason;
    private String enable_UDP;
    /**
     * Only rating_comments has an initializer. availability_days_limit starts at 0, which its
     * getter reports as 7.
     */
    private int availability_days_limit, rating_comments = 0;
    private String signup_template_name;
    private ArrayList<CustomField> signup_template_data;
    private String fleet_signup_otp_message, fleet_signup_info, admin_action_message;
    /**
     * Integer switches such as earnings, history, barcode and show_team are read by is/show
     * methods that treat 1 as on and every other value as off. That includes the default 0 when
     * the key is absent.
     */
    private int registration_status, earnings, history, fugu_chat, app_web_view, fleet_signup, nexus, barcode, show_team, is_team_enabled, is_tags_enabled;
    @Expose
    @SerializedName("is_profile_editable")
    private int isProfileEditable;
    private ArrayList<Task> taxi_rides;
    /**
     * Starts at 1, and Gson keeps that value when the key is missing because it builds the object
     * through the no-argument constructor. The getter therefore returns 1 unless the JSON or a
     * parcel supplies another value.
     */
    private double distance_multiplication_factor = 1;
    private String fugu_token;

    @Expose
    @SerializedName("home_banner_text")
    private String homeScreenBanner;

    private int stop_request_button, disable_request;
    @Expose
    @SerializedName("create_task_button")
    private int createDelivery;

    @Expose
    @SerializedName("fugu_app_type")
    private int fuguAppType;
    @Expose
    @SerializedName("fugu_secret_key")
    private String fuguSecretKey;
    @Expose
    @SerializedName("fugu_user_identifier")
    private String fuguUserIdentifier;

    @Expose
    @SerializedName("battery_optimization")
    private BatteryOptimization batteryOptimization;

    @Expose
    @SerializedName("fleet_slots")
    private ArrayList<FleetSlots> fleetSlots;
    @Expose
    @SerializedName("active_slot")
    private String activeSlot;
    private int show_tags;
    /**
     * Maps the JSON key length and is read through getSlotsLength.
     */
    @Expose
    @SerializedName("length")
    private int slotsLenght;

    /**
     * Menu entries for the web-view feature. isAppWebViewEnable requires this to be non-null as
     * well as the app_web_view flag being 1.
     */
    private ArrayList<DynamicMenuOptions> app_web_view_token;

    /**
     * Gson uses this constructor, so field initializers such as distance_multiplication_factor = 1
     * run before JSON values are applied.
     */
    public FleetInfo() {
    }

    public String getFleet_id() {
        return fleet_id;
    }

    /**
     * Parses battery_usage on each call and replaces a result of -1 with 1. Any other result,
     * including 0, passes through unchanged: a parsed 2 returns 2, and a -1 returns 1.
     */
    public int getLocationModeType() {
        int locationModeType = Utils.toInt(battery_usage);
        if (locationModeType == -1)
            locationModeType = 1;
        return locationModeType;
    }

    @Override
    public String toString() {
        // Builds JSON with a plain Gson, which ignores @Expose and includes every non-static,
        // non-transient field. The static CREATOR is left out.
        return new Gson().toJson(this);
    }

    @Override
    public boolean equals (Object obj) {
        boolean result = false;
        if (obj instanceof FleetInfo) {
            FleetInfo oldInfo = (FleetInfo) obj;
            result = (Utils.assign(fleet_id).equals(Utils.assign(oldInfo.fleet_id)) && Utils.assign(email).equals(Utils.assign(oldInfo.email)) && phone.equals(oldInfo.phone) && fleet_image.equals(oldInfo.fleet_image) && transport_type.equals(oldInfo.transport_type)
                    && transport_desc.equals(oldInfo.transport_desc) && license.equals(oldInfo.license) && color.equals(oldInfo.color) && name.equals(oldInfo.name) && teams.equals(oldInfo.teams) && app_web_view_token.equals(oldInfo.app_web_view_token));
        }
        return result;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getFleet_image() {
        return fleet_image;
    }

    public void setFleet_image(String fleet_image) {
        this.fleet_image = fleet_image;
    }

    public int getRegistration_status() {
        return registration_status;
    }

    public void setRegistration_status(int registration_status) {
        this.registration_status = registration_status;
    }

    public String getTransport_type() {
        return transport_type;
    }

    public void setTransport_type(String transport_type) {
        this.transport_type = transport_type;
    }

    public String getTransport_desc() {
        return transport_desc;
    }

    public void setTransport_desc(String transport_desc) {
        this.transport_desc = transport_desc;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIs_available() {
        return is_available;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getSkills() {
        return skills;
    }

    public ArrayList<Team> getTeams() {
        return teams;
    }

    /**
     * A null list becomes a fresh empty list, so callers can iterate without a check. Because that
     * list is new on every call, adding to it does not change this object.
     */
    public ArrayList<CancelReason> getReasons() {
        return cancelReason == null ? new ArrayList<CancelReason>() : (ArrayList<CancelReason>) cancelReason;
    }

    /**
     * Same null handling as getReasons: a missing fleet_slots key yields a new empty list each
     * call.
     */
    public ArrayList<FleetSlots> getFleetSlots() {
        return fleetSlots == null ? new ArrayList<FleetSlots>() : fleetSlots;
    }

    public ArrayList<DynamicMenuOptions> getApp_web_view_token() {
        return app_web_view_token;
    }

    /**
     * Copies only the profile fields plus the thumbnail, user_id, is_active and is_available.
     * Every other field keeps its default, so on the copy getAvailability_days_limit returns 7 and
     * getDistance_multiplication_factor returns 1. The two lists are new ArrayLists holding the
     * same element objects: adding to or removing from the copy's lists leaves the source alone,
     * but changing an element affects both. The copy carries every field that equals compares.
     */
    public FleetInfo replicate() {
        FleetInfo fleetInfo = new FleetInfo();
        fleetInfo.fleet_id = fleet_id;
        fleetInfo.email = email;
        fleetInfo.phone = phone;
        fleetInfo.fleet_image = fleet_image;
        fleetInfo.fleet_thumb_image = fleet_thumb_image;
        fleetInfo.transport_type = transport_type;
        fleetInfo.transport_desc = transport_desc;
        fleetInfo.license = license;
        fleetInfo.color = color;
        fleetInfo.user_id = user_id;
        fleetInfo.is_active = is_active;
        fleetInfo.is_available = is_available;
        fleetInfo.name = name;
        fleetInfo.teams = new ArrayList<>();
        fleetInfo.teams.addAll(teams);
        fleetInfo.app_web_view_token = new ArrayList<>();
        fleetInfo.app_web_view_token.addAll(app_web_view_token);
        return fleetInfo;
    }

    /**
     * These three parse their string flag on every call and return the raw number rather than a
     * boolean, leaving the meaning of each value to the caller.
     */
    public int getRoutingStatus() {
        return Utils.toInt(has_routing);
    }

    public int getInvoicingModuleStatus() {
        return Utils.toInt(has_invoicing_module);
    }

    public int getApp_caching() {
        return Utils.toInt(app_caching);
    }

    public boolean isNexus() {
        return nexus==1;
    }

    public boolean isEditAvailability() {
        // The null check runs before parsing, and only a value that parses to 1 enables editing.
        // isViewSchedule and isCreateTaskEnable follow the same pattern for their own strings.
        return fleet_calendar__edit_status != null && Utils.toInt(fleet_calendar__edit_status) == 1;
    }

    public void setFleet_calendar__edit_status(String fleet_calendar__edit_status) {
        this.fleet_calendar__edit_status = fleet_calendar__edit_status;
    }

    public boolean isViewSchedule() {
        return fleet_calendar__view_status != null && Utils.toInt(fleet_calendar__view_status) == 1;
    }

    public void setFleet_calendar__view_status(String fleet_calendar__view_status) {
        this.fleet_calendar__view_status = fleet_calendar__view_status;
    }

    /**
     * Returns the parsed layout number, so the setter's string must be numeric for a meaningful
     * type.
     */
    public int getLayoutType() {
        return Utils.toInt(layout_type);
    }

    public void setLayoutType(String layoutType) {
        this.layout_type = layoutType;
    }

    public boolean isCreateTaskEnable() {
        return this.create_task != null && Utils.toInt(create_task) == 1;
    }

    public boolean isTaxiTask (){
        // True only when at least one ride exists. getTaxiTask depends on this, since get(0) needs
        // a non-null, non-empty list.
        return taxi_rides != null && taxi_rides.size() > 0;
    }

    public boolean isUdpEnable(){
        // Unlike the calendar flags, enable_UDP is passed to Utils.toInt without a null check
        // first.
        return Utils.toInt(enable_UDP) == 1;
    }

    public boolean isEarningsEnable(){
        return earnings == 1;
    }

    public boolean isHistoryEnable(){
        return history == 1;
    }

    public boolean isStopRequestEnable() {
        return stop_request_button == 1;
    }

    public boolean isFuguChatEnable() {
        // Both conditions must hold: the fugu_chat flag at 1 and a non-null fugu_token.
        return fugu_chat == 1 && fugu_token != null;
    }

    public boolean isAppWebViewEnable(){
        // A non-null but empty app_web_view_token still counts as enabled when app_web_view is 1.
        return app_web_view == 1 && app_web_view_token != null;
    }

    public String getFugu_token(){
        return fugu_token;
    }

    public int getFleet_Signup(){
        return fleet_signup;
    }

    public boolean isRatingAndCommentEnable() {
        return rating_comments == 1;
    }

    public Task getTaxiTask() {
        // Returns the first ride. Call it only after isTaxiTask returns true.
        return taxi_rides.get(0);
    }

    public int getAvailability_days_limit() {
        // Zero, the default when the key is absent, becomes a seven-day limit. For example, 14
        // returns 14 and 0 returns 7. Negative values pass through.
        return availability_days_limit == 0 ? 7 : availability_days_limit;
    }

    /**
     * Setting 0 here makes the getter report 7, not 0.
     */
    public void setAvailability_days_limit(int availability_days_limit) {
        this.availability_days_limit = availability_days_limit;
    }

    public ArrayList<CustomField> getSignup_template_data() {
        return signup_template_data;
    }

    public void setSignup_template_data(ArrayList<CustomField> signup_template_data) {
        this.signup_template_data = signup_template_data;
    }

    public String getFleet_signup_otp_message() {
        return Utils.assign(fleet_signup_otp_message);
    }

    public void setFleet_signup_otp_message(String otpMessage) {
        this.fleet_signup_otp_message = otpMessage;
    }

    public String getFleet_signup_info() {
        return Utils.assign(fleet_signup_info);
    }
    public void setFleet_signup_info(String signUpInfo) {
        this.fleet_signup_info = signUpInfo;
    }

    public String getAdmin_action_message() {
        return Utils.assign(admin_action_message);
    }

    public void setAdmin_action_message(String actionMessage) {
        this.admin_action_message = actionMessage;
    }

    public String getSignup_template_name() {
        return signup_template_name;
    }

    public void setSignup_template_name(String signup_template_name) {
        this.signup_template_name = signup_template_name;
    }

    public boolean showTeam() {
        return show_team == 1;
    }

    public boolean showTags() {
        return show_tags == 1;
    }

    public int getSlotsLength(){
        return slotsLenght;
    }

    public boolean isScanTaskEnable() {
        return barcode == 1;
    }

    public String getSelectedTeam(Activity activity) {
        // Takes the first team's name when teams is non-null and non-empty. Otherwise it falls
        // back to the select_text string resource, which is why an Activity is needed.
        return getTeams() != null && !getTeams().isEmpty() ? getTeams().get(0).getTeam_name() : activity.getString(R.string.select_text);
    }

    public boolean isTeamEnabled() {
        return is_team_enabled == 1;
    }

    public boolean isTagEnabled() {
        return is_tags_enabled == 1;
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     * newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<FleetInfo> CREATOR = new Parcelable.Creator<FleetInfo>() {
        @Override
        public FleetInfo createFromParcel(Parcel source) {
            return new FleetInfo(source);
        }

        @Override
        public FleetInfo[] newArray(int size) {
            return new FleetInfo[size];
        }
    };

    /**
     * Reads fields in exactly the sequence writeToParcel writes them. A Parcel carries no field
     * names, so a new field needs a read and a write at the same position in both methods, or
     * every later value is misread.
     */
    protected FleetInfo(Parcel in) {
        this.fleet_id = in.readString();
        this.email = in.readString();
        this.access_token = in.readString();
        this.password = in.readString();
        this.phone = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.location_update_datetime = in.readString();
        this.fleet_image = in.readString();
        this.fleet_thumb_image = in.readString();
        this.device_type = in.readString();
        this.device_token = in.readString();
        this.app_versioncode = in.readString();
        this.verification_token = in.readString();
        this.registration_status = in.readInt();
        this.transport_type = in.readString();
        this.transport_desc = in.readString();
        this.license = in.readString();
        this.color = in.readString();
        this.user_id = in.readString();
        this.is_active = in.readString();
        this.is_available = in.readString();
        this.status = in.readString();
        this.creation_datetime = in.readString();
        this.last_login_datetime = in.readString();
        this.timezone = in.readString();
        this.name = in.readString();
        this.battery_usage = in.readString();
        this.has_routing = in.readString();
        this.has_invoicing_module = in.readString();
        this.app_caching = in.readString();
        this.fleet_calendar__edit_status = in.readString();
        this.fleet_calendar__view_status = in.readString();
        this.layout_type = in.readString();
        this.create_task = in.readString();
        // A null list written by writeStringList or writeTypedList comes back as null here, so the
        // difference between null and empty survives the round trip.
        this.skills = in.createStringArrayList();
        this.teams = in.createTypedArrayList(Team.CREATOR);
        this.taxi_rides = in.createTypedArrayList(Task.CREATOR);
        this.cancelReason = in.createTypedArrayList(CancelReason.CREATOR);
        // writeParcelable stores the class name ahead of the data, and that name is resolved
        // through this class loader. A null value round-trips as null.
        this.batteryOptimization = in.readParcelable(BatteryOptimization.class.getClassLoader());
        this.enable_UDP = in.readString();
        this.availability_days_limit = in.readInt();
        this.signup_template_name = in.readString();
        this.signup_template_data = in.createTypedArrayList(CustomField.CREATOR);
        this.fleet_signup_otp_message = in.readString();
        this.fleet_signup_info = in.readString();
        this.admin_action_message = in.readString();
        this.earnings = in.readInt();
        this.history = in.readInt();
        this.rating_comments = in.readInt();
        this.fugu_chat = in.readInt();
        this.app_web_view = in.readInt();
        this.fugu_token = in.readString();
        this.fleet_signup = in.readInt();
        this.nexus = in.readInt();
        this.barcode = in.readInt();
        this.show_team = in.readInt();
        this.is_team_enabled = in.readInt();
        this.is_tags_enabled = in.readInt();
        this.isProfileEditable = in.readInt();
        // Read with readDouble to match writeDouble. Reading it as an int would shift every field
        // after it.
        this.distance_multiplication_factor = in.readDouble();
        this.homeScreenBanner = in.readString();
        this.stop_request_button = in.readInt();
        this.disable_request = in.readInt();
        this.createDelivery = in.readInt();
        this.fuguAppType = in.readInt();
        this.fuguSecretKey = in.readString();
        this.fuguUserIdentifier = in.readString();
        this.fleetSlots = in.createTypedArrayList(FleetSlots.CREATOR);
        this.activeSlot = in.readString();
        this.show_tags = in.readInt();
        this.slotsLenght = in.readInt();
        this.app_web_view_token = in.createTypedArrayList(DynamicMenuOptions.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fleet_id);
        dest.writeString(this.email);
        dest.writeString(this.access_token);
        dest.writeString(this.password);
        dest.writeString(this.phone);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.location_update_datetime);
        dest.writeString(this.fleet_image);
        dest.writeString(this.fleet_thumb_image);
        dest.writeString(this.device_type);
        dest.writeString(this.device_token);
        dest.writeString(this.app_versioncode);
        dest.writeString(this.verification_token);
        dest.writeInt(this.registration_status);
        dest.writeString(this.transport_type);
        dest.writeString(this.transport_desc);
        dest.writeString(this.license);
        dest.writeString(this.color);
        dest.writeString(this.user_id);
        dest.writeString(this.is_active);
        dest.writeString(this.is_available);
        dest.writeString(this.status);
        dest.writeString(this.creation_datetime);
        dest.writeString(this.last_login_datetime);
        dest.writeString(this.timezone);
        dest.writeString(this.name);
        dest.writeString(this.battery_usage);
        dest.writeString(this.has_routing);
        dest.writeString(this.has_invoicing_module);
        dest.writeString(this.app_caching);
        dest.writeString(this.fleet_calendar__edit_status);
        dest.writeString(this.fleet_calendar__view_status);
        dest.writeString(this.layout_type);
        dest.writeString(this.create_task);
        dest.writeStringList(this.skills);
        dest.writeTypedList(this.teams);
        dest.writeTypedList(this.taxi_rides);
        dest.writeTypedList(this.cancelReason);
        dest.writeParcelable(this.batteryOptimization, flags);
        dest.writeString(this.enable_UDP);
        dest.writeInt(this.availability_days_limit);
        dest.writeString(this.signup_template_name);
        dest.writeTypedList(this.signup_template_data);
        dest.writeString(this.fleet_signup_otp_message);
        dest.writeString(this.fleet_signup_info);
        dest.writeString(this.admin_action_message);
        dest.writeInt(this.earnings);
        dest.writeInt(this.history);
        dest.writeInt(this.rating_comments);
        dest.writeInt(this.fugu_chat);
        dest.writeInt(this.app_web_view);
        dest.writeString(this.fugu_token);
        dest.writeInt(this.fleet_signup);
        dest.writeInt(this.nexus);
        dest.writeInt(this.barcode);
        dest.writeInt(this.show_team);
        dest.writeInt(this.is_team_enabled);
        dest.writeInt(this.is_tags_enabled);
        dest.writeInt(this.isProfileEditable);
        dest.writeDouble(this.distance_multiplication_factor);
        dest.writeString(this.homeScreenBanner);
        dest.writeInt(this.stop_request_button);
        dest.writeInt(this.disable_request);
        dest.writeInt(this.createDelivery);
        dest.writeInt(this.fuguAppType);
        dest.writeString(this.fuguSecretKey);
        dest.writeString(this.fuguUserIdentifier);
        dest.writeTypedList(this.fleetSlots);
        dest.writeString(this.activeSlot);
        dest.writeInt(this.show_tags);
        dest.writeInt(this.slotsLenght);
        dest.writeTypedList(this.app_web_view_token);
    }

    public boolean isProfileEditable() {
        // True only when is_profile_editable was 1.
        boolean isEditable = false;
        try {
            isEditable = isProfileEditable == 1 ;;
        } catch (Exception e){
            e.printStackTrace();
        }
        return isEditable;
    }

    public BatteryOptimization getBatteryOptimization() {
        return batteryOptimization;
    }


    public void setBatteryOptimization(BatteryOptimization batteryOptimization) {
        this.batteryOptimization = batteryOptimization;
    }

    /**
     * False when no battery_optimization object was received. Otherwise true only when its
     * metering alarm value is 1.
     */
    public boolean isMeteringAlarmEnabled() {
        boolean isMeteringAlarmEnabled = false;
        try {
            isMeteringAlarmEnabled = getBatteryOptimization() != null ? getBatteryOptimization().getIsMeteringAlarmEnabled() == 1 : false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isMeteringAlarmEnabled;
    }


    /**
     * Returns -1 when battery_optimization is absent, so callers can tell "not configured" apart
     * from a real frequency.
     */
    public int getLocationUpdateFrequency() {
        int locationUpdateFrequency = -1;
        try {
            locationUpdateFrequency = getBatteryOptimization() != null ? getBatteryOptimization().getLocationUpdateFrequency() : -1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locationUpdateFrequency;
    }


    /**
     * Falls back to Dependencies.DEFAUTL_UPLOAD_TIME when battery_optimization is absent.
     */
    public int getLocationUploadTimer() {
        int locationUploadTimer = Dependencies.DEFAUTL_UPLOAD_TIME;
        try {
            locationUploadTimer = getBatteryOptimization() != null ? getBatteryOptimization().getLocationUploadTime() : Dependencies.DEFAUTL_UPLOAD_TIME;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationUploadTimer;
    }

    public double getDistance_multiplication_factor() {
        return distance_multiplication_factor;
    }

    public String getBannerText() {
        return homeScreenBanner;
    }

    public int getStop_request_button() {
        return stop_request_button;
    }

    public void setStop_request_button(int stop_request_button) {
        this.stop_request_button = stop_request_button;
    }

    public int getDisable_request() {
        return disable_request;
    }

    public void setDisable_request(int disable_request) {
        this.disable_request = disable_request;
    }

    public int getCreateDelivery() {
        return createDelivery;
    }

    public void setCreateDelivery(int createDelivery) {
        this.createDelivery = createDelivery;
    }

    /**
     * Reads the create_task_button key. isCreateTaskEnable checks the separate create_task string.
     */
    public boolean isCreateDeliveryEnabled() {
        return createDelivery == 1;
    }


    public int getFuguAppType() {
        return fuguAppType;
    }

    public String getFuguSecretKey() {
        return fuguSecretKey;
    }

    public String getFuguUserIdentifier() {
        return fuguUserIdentifier;
    }

    /**
     * Comes from the active_slot key and is returned as received, possibly null.
     */
    public String getActiveSlot() {
        return activeSlot;
    }
}
