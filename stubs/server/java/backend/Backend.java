// Backend stand-in for the app's server: in-memory state seeded from seed.json, account, profile, signup and schedule endpoints.
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.AVAILABILITY_STATUS_CHANGED;
import static backend.BackendServer.INVALID_ACCESS_TOKEN;
import static backend.BackendServer.SHOW_ERROR_MESSAGE;

/**
 * The server's state and its endpoints. One agent account (phone, e-mail, password, fleet
 * settings, signup data, availability) plus the lists the seed holds. Task endpoints are in
 * {@link Tasks}. Every call runs under this object's lock.
 */
public final class Backend {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter ISO_UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final int PAGE = 10;
    static final int SLOTS_PER_DAY = 96;

    final String baseUrl;
    final JsonObject seed;
    final JsonObject agent;
    final JsonObject fleet;
    final Tasks tasks;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> tokens = new HashMap<>();
    private String otp;
    private long otpExpiry;
    private int otpFailures;
    private String signupOtp;
    private final List<JsonObject> notifications = new ArrayList<>();
    private final List<JsonObject> slots = new ArrayList<>();
    private final Map<LocalDate, int[]> dayAvailability = new HashMap<>();
    private final Map<DayOfWeek, int[]> weeklyAvailability = new HashMap<>();
    private long signupSubmittedAt;

    Backend(File seedFile, String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        seed = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
        agent = seed.getAsJsonObject("agent");
        fleet = agent.getAsJsonObject("fleet_info");
        LocalDate today = LocalDate.now();
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            notify(n.get("message").getAsString(), System.currentTimeMillis() - n.get("minutes_ago").getAsLong() * 60_000);
        }
        for (JsonElement e : seed.getAsJsonArray("slots")) {
            JsonObject s = e.getAsJsonObject();
            LocalDate day = today.plusDays(s.get("day").getAsInt());
            JsonObject slot = new JsonObject();
            slot.addProperty("id", s.get("id").getAsInt());
            slot.addProperty("start_time", DATE_TIME.format(day.atTime(LocalTime.parse(s.get("start").getAsString()))));
            slot.addProperty("end_time", DATE_TIME.format(day.atTime(LocalTime.parse(s.get("end").getAsString()))));
            slot.addProperty("vendor_name", s.get("vendor_name").getAsString());
            slots.add(slot);
        }
        slots.sort((a, b) -> str(b, "start_time").compareTo(str(a, "start_time")));
        JsonObject weekly = seed.getAsJsonObject("availability");
        for (DayOfWeek day : DayOfWeek.values()) {
            int[] slotStates = new int[SLOTS_PER_DAY];
            java.util.Arrays.fill(slotStates, 1);
            for (String range : str(weekly, day.name()).split(",")) {
                if (range.contains("-")) {
                    int from = slotIndex(range.split("-")[0]), to = slotIndex(range.split("-")[1]);
                    for (int i = from; i < to; i++) {
                        slotStates[i] = 0;
                    }
                }
            }
            weeklyAvailability.put(day, slotStates);
        }
        tasks = new Tasks(this, seed.getAsJsonArray("tasks"));
    }

    synchronized Reply handle(String path, Request r) {
        tasks.expireOffers();
        switch (path) {
            case "/fleet_login_via_otp":
                return requestOtp(r);
            case "/fleet_login":
                return login(r);
            case "/fleet_forgot_password_from_email":
            case "/users_forgot_password_from_email":
                return forgotPassword(r);
            case "/upload_reference_images":
                return uploadReferenceImage(r);
            case "/view_signup_fleet":
                authorize(r.require("fleet_access_token"));
                return viewSignupFleet(r);
            case "/external_driver_penalty_data":
                return tasks.penalties(r);
            case "/order_details":
                return tasks.orderDetails(r);
            default:
                break;
        }
        if (path.startsWith("/pages/")) {
            for (JsonElement e : seed.getAsJsonArray("pages")) {
                if (path.equals("/pages/" + str(e.getAsJsonObject(), "path"))) {
                    return Reply.page(str(e.getAsJsonObject(), "html"));
                }
            }
            return null;
        }
        // Every other call is the signed-in agent's.
        authorize(r.require("access_token"));
        Reply reply = tasks.handle(path, r);
        if (reply != null) {
            return reply;
        }
        switch (path) {
            case "/fleet_access_token_login":
                saveDevice(r);
                return Reply.ok("Logged in", loginData(r.get("access_token"), r));
            case "/fleet_logout":
                tokens.remove(r.get("access_token"));
                return Reply.ok("Logged out", null);
            case "/fleet_change_password":
                return changePassword(r);
            case "/edit_profile_information2":
                return editProfile(r);
            case "/get_teams_tags_onsignup":
                return teamsAndTags(r);
            case "/submit_signup_template":
                return submitSignup(r);
            case "/acknowledge_signup_verification":
                return acknowledgeSignup(r);
            case "/verify_fleet_signup_otp":
                return verifySignupOtp(r);
            case "/resend_signup_otp":
                return sendSignupOtp();
            case "/fetch_fleet_slots":
                return slotPage(r.integer("start_index", 0));
            case "/fetch_notifications_for_agent":
                return notificationPage(r);
            case "/get_week_availablilty":
                return weekAvailability(r);
            case "/set_day_availablilty":
                return setDayAvailability(r);
            case "/get_create_task_nexus_merchants":
                return merchants(r);
            case "/change_fleet_status":
                fleet.addProperty("is_available", r.integer("is_available") == 1 ? "1" : "0");
                return Reply.ok(r.integer("is_available") == 1 ? "You are on duty" : "You are off duty", null);
            case "/disable_request":
                fleet.addProperty("disable_request", r.integer("disable_request") == 1 ? 1 : 0);
                return Reply.ok("Request status saved", null);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- session

    /** Checks a token; an unknown one ends the call with INVALID_ACCESS_TOKEN. */
    private void authorize(String token) {
        if (!tokens.containsKey(token)) {
            throw new Fail(INVALID_ACCESS_TOKEN, "Your session has expired. Please log in again.");
        }
    }

    private String issueToken() {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, str(fleet, "fleet_id"));
        return token;
    }

    /** True when login_id names the agent: the same e-mail, or the same phone digits. */
    private boolean isAgent(String loginId) {
        String digits = loginId.replaceAll("[^0-9]", "");
        String phone = str(fleet, "phone").replaceAll("[^0-9]", "");
        return loginId.equalsIgnoreCase(str(fleet, "email"))
                || (!digits.isEmpty() && (phone.endsWith(digits) || digits.endsWith(phone)) && digits.length() >= 7);
    }

    private Reply requestOtp(Request r) {
        String loginId = r.require("login_id");
        if (!isAgent(loginId)) {
            throw new Fail(SHOW_ERROR_MESSAGE, "No agent is registered with " + loginId);
        }
        otp = smsCode(loginId, "login");
        otpExpiry = System.currentTimeMillis() + 10 * 60_000;
        otpFailures = 0;
        return Reply.ok("A verification code has been sent to " + loginId, null);
    }

    /** The server's data, seeded and changed by the calls (agent, app_update, ...): an admin edits it here. */
    public JsonObject seed() {
        return seed;
    }

    /** The uploaded path: latitude, longitude and time in ms of each point, oldest first. */
    public synchronized List<double[]> path() {
        return new ArrayList<>(tasks.path);
    }

    /** The code last sent by /fleet_login_via_otp (what the SMS would carry), or null. */
    public synchronized String lastOtp() {
        return otp;
    }

    private Reply login(Request r) {
        String loginId = r.require("email");
        String code = r.require("password");
        if (!isAgent(loginId)) {
            throw new Fail(SHOW_ERROR_MESSAGE, "No agent is registered with " + loginId);
        }
        if (otp == null || System.currentTimeMillis() > otpExpiry) {
            throw new Fail(SHOW_ERROR_MESSAGE, "Please request a new verification code");
        }
        if (!otp.equals(code)) {
            if (++otpFailures >= 3) {
                otp = null;
            }
            throw new Fail(SHOW_ERROR_MESSAGE, "The verification code is not correct");
        }
        otp = null;
        saveDevice(r);
        return Reply.ok("Logged in", loginData(issueToken(), r));
    }

    private void saveDevice(Request r) {
        for (String key : new String[]{"device_token", "device_type", "latitude", "longitude"}) {
            if (!r.get(key).isEmpty()) {
                fleet.addProperty(key, r.get(key));
            }
        }
    }

    /**
     * LoginData: fleet_info[0] with the session's token, and the update popup only when the app is
     * older than the latest version. An agent who still has to verify the phone (registration_status
     * 2) is sent a signup code.
     */
    private JsonObject loginData(String token, Request r) {
        JsonObject data = new JsonObject();
        JsonArray info = new JsonArray();
        info.add(fleetInfo(token));
        data.add("fleet_info", info);
        if (fleet.get("registration_status").getAsInt() == 2 && signupOtp == null) {
            sendSignupOtp();
        }
        JsonObject update = seed.getAsJsonObject("app_update");
        long version = (long) num(r.get("app_version"));
        if (version < update.get("latest_version").getAsLong()) {
            JsonObject popup = new JsonObject();
            popup.addProperty("title", str(update, "title"));
            popup.addProperty("text", str(update, "text"));
            popup.addProperty("cur_version", update.get("latest_version").getAsString());
            popup.addProperty("app_url", str(update, "app_url"));
            popup.addProperty("is_force", version < update.get("min_version").getAsLong() ? "1" : "0");
            data.add("popup", popup);
        }
        return data;
    }

    JsonObject fleetInfo(String token) {
        reviewSignup();
        JsonObject info = fleet.deepCopy();
        info.addProperty("access_token", token);
        Reply firstPage = slotPage(0);
        info.add("fleet_slots", firstPage.data);
        info.add("length", firstPage.extra.get("length"));
        info.addProperty("active_slot", activeSlot());
        info.add("signup_template_data", signupItems());
        info.addProperty("signup_template_name", str(seed.getAsJsonObject("signup_template"), "name"));
        JsonArray pages = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("pages")) {
            JsonObject page = new JsonObject();
            page.addProperty("name", str(e.getAsJsonObject(), "name"));
            page.addProperty("url", baseUrl + "pages/" + str(e.getAsJsonObject(), "path"));
            pages.add(page);
        }
        info.add("app_web_view_token", pages);
        info.add("taxi_rides", tasks.taxiRides());
        return info;
    }

    private Reply forgotPassword(Request r) {
        String email = r.require("email");
        if (!email.equalsIgnoreCase(str(fleet, "email"))) {
            throw new Fail(SHOW_ERROR_MESSAGE, "No account is registered with " + email);
        }
        String password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
        agent.addProperty("password", password);
        System.out.println("[mail to " + email + "] Your new password is " + password);
        return Reply.ok("A new password has been sent to " + email, null);
    }

    private Reply changePassword(Request r) {
        checkPassword(r.require("old_password"), r.require("new_password"));
        tokens.remove(r.get("access_token"));
        JsonObject data = new JsonObject();
        data.addProperty("access_token", issueToken());
        return Reply.ok("Your password has been changed", data);
    }

    private void checkPassword(String oldPassword, String newPassword) {
        if (!oldPassword.equals(str(agent, "password"))) {
            throw new Fail(SHOW_ERROR_MESSAGE, "The current password is not correct");
        }
        if (newPassword.length() < 6) {
            throw new Fail(SHOW_ERROR_MESSAGE, "The new password must have at least 6 characters");
        }
        agent.addProperty("password", newPassword);
    }

    /** Profile (name, phone, password), vehicle, or photo (multipart fleet_image). */
    private Reply editProfile(Request r) {
        if (!r.get("timezone").isEmpty()) {
            fleet.addProperty("timezone", r.get("timezone"));
        }
        if (!r.get("device_token").isEmpty()) {
            fleet.addProperty("device_token", r.get("device_token"));
        }
        JsonObject data = new JsonObject();
        if (r.files.containsKey("fleet_image")) {
            String url = r.get("fleet_image");
            fleet.addProperty("fleet_image", url);
            fleet.addProperty("fleet_thumb_image", url);
            data.addProperty("fleetImage", url);
            return Reply.ok("Your photo has been updated", data);
        }
        if (!r.get("username").isEmpty() || !r.get("phone").isEmpty()) {
            String phone = r.require("phone");
            if (phone.replaceAll("[^0-9]", "").length() < 7) {
                throw new Fail(SHOW_ERROR_MESSAGE, "Please enter a valid phone number");
            }
            if (!r.get("old_password").isEmpty()) {
                checkPassword(r.get("old_password"), r.require("new_password"));
            }
            fleet.addProperty("name", r.require("username"));
            fleet.addProperty("phone", phone);
        }
        if (!r.get("transport_type").isEmpty()) {
            fleet.addProperty("transport_type", r.get("transport_type"));
            fleet.addProperty("transport_desc", r.get("transport_desc"));
            fleet.addProperty("license", r.get("license"));
            fleet.addProperty("color", r.get("color"));
        }
        data.add("fleet_info", fleetInfo(r.get("access_token")));
        return Reply.ok("Your profile has been updated", data);
    }

    // ---------------------------------------------------------------- signup

    /** The signup template with the agent's answers as data and fleet_data. */
    private JsonArray signupItems() {
        JsonArray items = seed.getAsJsonObject("signup_template").getAsJsonArray("items").deepCopy();
        JsonObject answers = agent.getAsJsonObject("signup_data");
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonElement answer = answers.get(str(item, "label"));
            if (answer != null) {
                item.add("data", answer);
                item.add("fleet_data", answer);
            }
        }
        return items;
    }

    /** A submitted signup is reviewed after review_seconds: approved when every required item has an answer. */
    private void reviewSignup() {
        JsonObject template = seed.getAsJsonObject("signup_template");
        if (fleet.get("registration_status").getAsInt() != 4
                || System.currentTimeMillis() - signupSubmittedAt < template.get("review_seconds").getAsLong() * 1000) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (JsonElement e : signupItems()) {
            JsonObject item = e.getAsJsonObject();
            if ("1".equals(str(item, "required")) && blank(item.get("fleet_data"))) {
                missing.add(str(item, "display_name"));
            }
        }
        fleet.addProperty("registration_status", missing.isEmpty() ? 7 : 6);
        fleet.addProperty("admin_action_message", missing.isEmpty() ? "Your documents have been approved."
                : "Please provide: " + String.join(", ", missing));
    }

    /** Ends the call unless fleetId is the agent's. */
    void checkFleet(String fleetId) {
        if ((long) num(fleetId) != (long) num(str(fleet, "fleet_id"))) {
            throw new Fail(SHOW_ERROR_MESSAGE, "No agent with id " + fleetId);
        }
    }

    private Reply viewSignupFleet(Request r) {
        checkFleet(r.require("fleet_id"));
        JsonObject data = new JsonObject();
        data.add("signup_template_items", signupItems());
        return Reply.ok("", data);
    }

    private Reply uploadReferenceImage(Request r) {
        if (!r.files.containsKey("ref_image")) {
            throw new Fail(BackendServer.PARAMETER_MISSING, "Parameter missing: ref_image");
        }
        JsonObject data = new JsonObject();
        data.addProperty("ref_image", r.get("ref_image"));
        return Reply.ok("Image uploaded", data);
    }

    private Reply teamsAndTags(Request r) {
        JsonObject data = new JsonObject();
        data.add("teams", seed.get("teams"));
        data.add("tags", seed.get("tags"));
        return Reply.ok("", data);
    }

    private Reply submitSignup(Request r) {
        JsonArray fields = JsonParser.parseString(r.require("fields")).getAsJsonArray();
        JsonObject answers = agent.getAsJsonObject("signup_data");
        for (JsonElement e : fields) {
            JsonObject field = e.getAsJsonObject();
            JsonElement data = field.get("data");
            if (!blank(data)) {
                answers.add(str(field, "label"), data);
            }
        }
        if (!r.get("team").isEmpty()) {
            JsonArray teams = new JsonArray();
            JsonObject team = new JsonObject();
            team.addProperty("team_name", r.get("team"));
            teams.add(team);
            fleet.add("teams", teams);
        }
        fleet.addProperty("registration_status", 4);
        signupSubmittedAt = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("registration_status", 4);
        return Reply.ok("Your details have been submitted for verification", data);
    }

    /** A new signup code for the agent's phone, printed as the SMS would carry it. */
    private Reply sendSignupOtp() {
        if (fleet.get("registration_status").getAsInt() != 2) {
            throw new Fail(SHOW_ERROR_MESSAGE, "Your phone number is already verified");
        }
        signupOtp = smsCode(str(fleet, "phone"), "signup");
        return Reply.ok("A verification code has been sent to " + str(fleet, "phone"), null);
    }

    /** A new four-digit code, printed as the SMS to the given number would carry it. */
    private String smsCode(String to, String purpose) {
        String code = String.format("%04d", random.nextInt(10000));
        System.out.println("[SMS to " + to + "] Your " + purpose + " verification code for the agent app is " + code);
        return code;
    }

    /** The signup code last sent, or null once it has been used. */
    public synchronized String lastSignupOtp() {
        return signupOtp;
    }

    /** The right code verifies the phone once: the agent moves on to the signup form (status 3). */
    private Reply verifySignupOtp(Request r) {
        String code = r.require("otp");
        if (fleet.get("registration_status").getAsInt() != 2 || signupOtp == null) {
            throw new Fail(SHOW_ERROR_MESSAGE, "Your phone number is already verified");
        }
        if (!signupOtp.equals(code)) {
            throw new Fail(SHOW_ERROR_MESSAGE, "The verification code is not correct");
        }
        signupOtp = null;
        fleet.addProperty("registration_status", 3);
        return Reply.ok("Your phone number has been verified", loginData(r.get("access_token"), r));
    }

    private Reply acknowledgeSignup(Request r) {
        reviewSignup();
        if (fleet.get("registration_status").getAsInt() != 7) {
            throw new Fail(SHOW_ERROR_MESSAGE, "Your verification is not approved yet");
        }
        fleet.addProperty("registration_status", 1);
        return Reply.ok("Welcome aboard", loginData(r.get("access_token"), r));
    }

    // ---------------------------------------------------------------- slots, notifications

    /** Work slots newest first; a slot is active (status 1) until its end time. */
    private Reply slotPage(int start) {
        JsonArray list = new JsonArray();
        String now = DATE_TIME.format(LocalDateTime.now());
        for (JsonObject stored : page(slots, start)) {
            JsonObject slot = stored.deepCopy();
            slot.addProperty("status", str(slot, "end_time").compareTo(now) > 0 ? 1 : 0);
            list.add(slot);
        }
        return Reply.ok("", list).with("length", slots.size());
    }

    private String activeSlot() {
        String now = DATE_TIME.format(LocalDateTime.now());
        for (JsonObject slot : slots) {
            if (str(slot, "start_time").compareTo(now) <= 0 && str(slot, "end_time").compareTo(now) > 0) {
                return String.valueOf(slot.get("id").getAsInt());
            }
        }
        return "";
    }

    /** Adds a notification for the agent (newest first). */
    void notify(String message, long at) {
        JsonObject n = new JsonObject();
        n.addProperty("message", message);
        n.addProperty("date", ISO_UTC.format(Instant.ofEpochMilli(at)));
        notifications.add(n);
        notifications.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
    }

    private Reply notificationPage(Request r) {
        JsonArray list = new JsonArray();
        page(notifications, r.integer("start_index", 0)).forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("notifications", list);
        data.addProperty("total_count", notifications.size());
        return Reply.ok("", data);
    }

    // ---------------------------------------------------------------- availability

    private static int slotIndex(String time) {
        LocalTime t = LocalTime.parse(time.trim().equals("24:00") ? "23:59" : time.trim());
        return time.trim().equals("24:00") ? SLOTS_PER_DAY : t.getHour() * 4 + t.getMinute() / 15;
    }

    /** The stored states of a day (0 available, 1 unavailable): the day's own, else its weekday's. */
    private int[] storedSlots(LocalDate day) {
        int[] own = dayAvailability.get(day);
        return (own != null ? own : weeklyAvailability.get(day.getDayOfWeek())).clone();
    }

    private JsonObject dayJson(LocalDate day) {
        int[] states = storedSlots(day);
        boolean[] busy = tasks.busySlots(day);
        JsonArray slotList = new JsonArray();
        boolean blocked = true;
        for (int i = 0; i < SLOTS_PER_DAY; i++) {
            JsonObject slot = new JsonObject();
            slot.addProperty("slot_timming", String.format("%02d:%02d", i / 4, (i % 4) * 15));
            slot.addProperty("available_status", busy[i] ? 2 : states[i]);
            blocked &= busy[i] || states[i] == 1;
            slotList.add(slot);
        }
        JsonObject json = new JsonObject();
        json.addProperty("date_time", DATE.format(day) + "T00:00:00.000Z");
        json.addProperty("is_day_blocked", blocked ? 1 : 0);
        json.add("slots", slotList);
        return json;
    }

    /** Ends the call with AVAILABILITY_STATUS_CHANGED when the fleet may not view (or edit) its schedule. */
    private void checkCalendar(boolean edit) {
        boolean view = "1".equals(str(fleet, "fleet_calendar__view_status"));
        boolean editable = "1".equals(str(fleet, "fleet_calendar__edit_status"));
        if (!view || (edit && !editable)) {
            JsonObject data = new JsonObject();
            data.addProperty("fleet_calendar__edit_status", editable ? 1 : 0);
            data.addProperty("fleet_calendar__view_status", view ? 1 : 0);
            throw new Fail(AVAILABILITY_STATUS_CHANGED, view ? "Editing your schedule has been turned off"
                    : "Viewing your schedule has been turned off", data);
        }
    }

    private Reply weekAvailability(Request r) {
        checkCalendar(false);
        JsonArray days = new JsonArray();
        int limit = fleet.get("availability_days_limit").getAsInt();
        for (int i = 0; i < (limit == 0 ? 7 : limit); i++) {
            days.add(dayJson(LocalDate.now().plusDays(i)));
        }
        JsonObject data = new JsonObject();
        data.add("days", days);
        data.addProperty("edit_status", "1".equals(str(fleet, "fleet_calendar__edit_status")) ? 1 : 0);
        return Reply.ok("", data);
    }

    private Reply setDayAvailability(Request r) {
        checkCalendar(true);
        LocalDate day = LocalDate.parse(r.require("local_date_time").substring(0, 10));
        int[] states = storedSlots(day);
        for (JsonElement e : JsonParser.parseString(r.require("calendar_information_json")).getAsJsonArray()) {
            JsonObject slot = e.getAsJsonObject();
            int status = slot.get("available_status").getAsInt();
            states[slotIndex(str(slot, "slot_timming"))] = status == 1 ? 1 : 0;
        }
        List<LocalDate> days = new ArrayList<>();
        days.add(day);
        String copies = r.get("copy_to_date_json");
        if (!copies.isEmpty() && !copies.equals("null")) {
            for (JsonElement e : JsonParser.parseString(copies).getAsJsonArray()) {
                days.add(LocalDate.parse(str(e.getAsJsonObject(), "local_date_time").substring(0, 10)));
            }
        }
        for (LocalDate d : days) {
            dayAvailability.put(d, states.clone());
            if (r.integer("every_week_status", 0) == 1) {
                weeklyAvailability.put(d.getDayOfWeek(), states.clone());
                dayAvailability.keySet().removeIf(k -> k.isAfter(d) && k.getDayOfWeek() == d.getDayOfWeek());
            }
        }
        return Reply.ok("Your availability has been saved", dayJson(day));
    }

    // ---------------------------------------------------------------- merchants

    JsonObject merchant(int vendorId) {
        for (JsonElement e : seed.getAsJsonArray("merchants")) {
            if (e.getAsJsonObject().get("vendor_id").getAsInt() == vendorId) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(SHOW_ERROR_MESSAGE, "No merchant with id " + vendorId);
    }

    /** Merchants nearest first, each with the time of its latest order. */
    private Reply merchants(Request r) {
        double lat = num(r.get("latitude")), lng = num(r.get("longitude"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("merchants")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("MAX(c.updated_at)", tasks.lastOrderAt(str(m, "business_name")));
            m.addProperty("is_selected", false);
            list.add(m);
        }
        if (lat != 0 || lng != 0) {
            list.sort((a, b) -> Double.compare(Tasks.km(lat, lng, num(str(a, "latitude")), num(str(a, "longitude"))),
                    Tasks.km(lat, lng, num(str(b, "latitude")), num(str(b, "longitude")))));
        }
        JsonArray vendors = new JsonArray();
        list.forEach(vendors::add);
        JsonObject data = new JsonObject();
        data.add("vendor_list", vendors);
        data.addProperty("max_allowed_deliveries", seed.get("max_allowed_deliveries").getAsInt());
        return Reply.ok(vendors.size() == 0 ? "No merchant is open near you" : "", data);
    }

    // ---------------------------------------------------------------- helpers

    /** The PAGE items of a list from start on. */
    static <T> List<T> page(List<T> list, int start) {
        return list.subList(Math.min(start, list.size()), Math.min(start + PAGE, list.size()));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean blank(JsonElement e) {
        return e == null || e instanceof JsonNull || (e instanceof JsonPrimitive && e.getAsString().trim().isEmpty())
                || (e.isJsonArray() && e.getAsJsonArray().size() == 0) || (e.isJsonPrimitive() && e.getAsString().equals("[]"));
    }
}
