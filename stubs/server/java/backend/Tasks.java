// Backend stand-in for the app's server: the task store and every task, earnings, penalty and location endpoint.
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import static backend.Backend.DATE;
import static backend.Backend.DATE_TIME;
import static backend.Backend.ISO_UTC;
import static backend.Backend.PAGE;
import static backend.Backend.SLOTS_PER_DAY;
import static backend.Backend.ZONE;
import static backend.Backend.num;
import static backend.Backend.page;
import static backend.Backend.str;
import static backend.BackendServer.PARAMETER_MISSING;
import static backend.BackendServer.PICK_UP_INCOMPLETE;
import static backend.BackendServer.SHOW_ERROR_MESSAGE;
import static backend.BackendServer.TASK_DELETED;

/**
 * Tasks are kept as JSON objects in the app's Task shape. Keys starting with "_" are the server's
 * own (assigned to the agent, offer times, status times, distance and minutes) and never leave it.
 * Linked fields (related counts, pickup/delivery ids, status text and colour) are computed on the
 * way out.
 */
final class Tasks {

    private static final List<Integer> CLOSED = Arrays.asList(2, 3, 5, 8, 9, 11);
    private static final List<Integer> DONE = Arrays.asList(2, 3, 5, 9);
    private static final Map<Integer, String[]> STATUS = new LinkedHashMap<>();
    private static final String[] TYPES = {"Pickup", "Delivery", "Mobile Workforce", "Appointment"};

    static {
        STATUS.put(0, new String[]{"Assigned", "#9E9E9E"});
        STATUS.put(1, new String[]{"Started", "#1E88E5"});
        STATUS.put(2, new String[]{"Successful", "#43A047"});
        STATUS.put(3, new String[]{"Failed", "#E53935"});
        STATUS.put(4, new String[]{"Arrived", "#8E24AA"});
        STATUS.put(5, new String[]{"Partial", "#E53935"});
        STATUS.put(7, new String[]{"Accepted", "#FB8C00"});
        STATUS.put(8, new String[]{"Declined", "#6D4C41"});
        STATUS.put(9, new String[]{"Canceled", "#E53935"});
        STATUS.put(11, new String[]{"Ignored", "#9E9E9E"});
        STATUS.put(12, new String[]{"Acknowledged", "#FB8C00"});
    }

    private final Backend backend;
    private final Map<Long, JsonObject> tasks = new LinkedHashMap<>();
    /** Uploaded path points: latitude, longitude, time in ms. */
    final List<double[]> path = new ArrayList<>();
    private int historyId = 1;
    private long nextJobId;

    Tasks(Backend backend, JsonArray seedTasks) {
        this.backend = backend;
        LocalDate today = LocalDate.now();
        for (JsonElement e : seedTasks) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            LocalDate day = today.plusDays(t.remove("day").getAsInt());
            JsonElement pickupTime = t.remove("pickup_time"), deliveryTime = t.remove("delivery_time");
            String pickup = pickupTime == null ? null : DATE_TIME.format(day.atTime(LocalTime.parse(pickupTime.getAsString())));
            String delivery = deliveryTime == null ? null : DATE_TIME.format(day.atTime(LocalTime.parse(deliveryTime.getAsString())));
            t.addProperty("job_pickup_datetime", pickup != null ? pickup : delivery);
            t.addProperty("job_delivery_datetime", delivery != null ? delivery : pickup);
            JsonElement assigned = t.remove("assigned");
            t.addProperty("_fleet", assigned == null || assigned.getAsBoolean());
            JsonElement offer = t.remove("offer");
            if (offer != null) {
                JsonObject o = offer.getAsJsonObject();
                long offeredAt = System.currentTimeMillis() - o.get("offered_minutes_ago").getAsLong() * 60_000;
                JsonObject internal = new JsonObject();
                internal.addProperty("offered_at", offeredAt);
                internal.addProperty("expires_at", offeredAt + o.get("timeout_minutes").getAsLong() * 60_000);
                internal.add("priority", o.get("priority"));
                t.add("_offer", internal);
            }
            JsonElement history = t.remove("history");
            withDefaults(t);
            tasks.put(t.get("job_id").getAsLong(), t);
            nextJobId = Math.max(nextJobId, t.get("job_id").getAsLong() + 1);
            if (history != null) {
                for (JsonElement h : history.getAsJsonArray()) {
                    JsonObject entry = h.getAsJsonObject();
                    long at = day.atTime(LocalTime.parse(str(entry, "at"))).atZone(ZONE).toInstant().toEpochMilli();
                    if (entry.has("status")) {
                        int status = entry.get("status").getAsInt();
                        t.getAsJsonObject("_times").addProperty(String.valueOf(status), at);
                        addHistory(t, "state_changed", STATUS.get(status)[0] + " at", str(entry, "reason"), at, str(t, "job_latitude"), str(t, "job_longitude"));
                    } else {
                        addHistory(t, str(entry, "type"), str(entry, "description"), str(entry, "extra_fields"), at, str(t, "job_latitude"), str(t, "job_longitude"));
                    }
                }
            }
            if (DONE.contains(status(t))) {
                settle(t, t.getAsJsonObject("_times").get(String.valueOf(status(t))).getAsLong());
            }
        }
    }

    /** Fills the keys the app reads without a null check, and the server's own history and status times. */
    private void withDefaults(JsonObject t) {
        for (String key : new String[]{"customer_email", "customer_phone", "customer_username", "job_address",
                "job_description", "job_latitude", "job_longitude", "job_pickup_address", "job_pickup_latitude",
                "job_pickup_longitude", "job_pickup_name", "job_pickup_phone", "session_id", "tags",
                "partner_order_id", "pickup_delivery_relationship"}) {
            if (!t.has(key)) {
                t.addProperty(key, "");
            }
        }
        String[][] values = {{"has_field_input", "0"}, {"payment_status", "0"}, {"fare", "0.00"},
                {"total_distance_travelled", "0"}, {"total_time", "0"}, {"vertical", "0"},
                {"driver_job_total", "0.00"}, {"customer_job_total", "0.00"}};
        for (String[] value : values) {
            if (!t.has(value[0])) {
                t.addProperty(value[0], value[1]);
            }
        }
        for (String key : new String[]{"related_job_indexes", "job_details_by_fleet", "acknowledged_images", "task_history"}) {
            if (!t.has(key)) {
                t.add(key, new JsonArray());
            }
        }
        if (!t.has("_times")) {
            t.add("_times", new JsonObject());
        }
        if (!t.has("customer_rating")) {
            t.addProperty("customer_rating", 0.0);
        }
        JsonObject fields = t.has("fields") ? t.getAsJsonObject("fields") : new JsonObject();
        for (String key : new String[]{"custom_field", "app_optional_fields", "ref_images"}) {
            if (!fields.has(key)) {
                fields.add(key, new JsonArray());
            }
        }
        if (!fields.has("is_rating_comment_enabled")) {
            fields.add("is_rating_comment_enabled", backend.fleet.get("rating_comments"));
        }
        t.add("fields", fields);
        t.addProperty("job_time", type(t) == 1 ? str(t, "job_delivery_datetime") : str(t, "job_pickup_datetime"));
    }

    /** The task calls of a signed-in agent; null for any other path. */
    Reply handle(String path, Request r) {
        switch (path) {
            case "/view_tasks_for_date":
                return Reply.ok("", day(LocalDate.parse(r.require("date").substring(0, 10))));
            case "/view_tasks":
                return month(r.integer("year"), r.integer("month"));
            case "/get_new_tasks":
                return newTasks(r.get("date"));
            case "/view_task_via_id": {
                JsonArray list = new JsonArray();
                list.add(publicTask(task(r.require("job_id"), false)));
                return Reply.ok("", list);
            }
            case "/get_related_tasks_fleet":
                return related(r);
            case "/change_job_status":
                return changeStatus(r);
            case "/bulk_change_job_status":
                for (JsonElement id : JsonParser.parseString(r.require("job_ids")).getAsJsonArray()) {
                    move(task(id.getAsString(), true), r.integer("job_status"), "", System.currentTimeMillis(), r, true);
                }
                return Reply.ok("Tasks updated", null);
            case "/add_task_details":
                return addDetail(r);
            case "/update_task_detail":
                return updateDetail(r);
            case "/delete_task_detail":
                return deleteDetail(r);
            case "/update_custom_fields":
                return updateCustomField(r);
            case "/update_tb_custom_field": {
                JsonObject t = editableTask(r.require("job_id"));
                updateTable(t, r.require("custom_field_label"), r.get("data"), r.get("row"), r.get("col"), r.get("flag"));
                return Reply.ok("Saved", null);
            }
            case "/update_offline_data":
                return offlineData(r);
            case "/get_extras":
                return extras(r);
            case "/masking":
                return maskedCall(r);
            case "/add_ratings": {
                JsonObject t = task(r.require("job_id"), false);
                float rating = (float) num(r.require("rating"));
                if (rating < 0 || rating > 5 || !DONE.contains(status(t))) {
                    throw new Fail(SHOW_ERROR_MESSAGE, "Only a completed task can be rated from 0 to 5");
                }
                t.addProperty("customer_rating", rating);
                t.addProperty("_rating_comment", r.get("comment"));
                return Reply.ok("Thank you for rating", null);
            }
            case "/fetch_fleet_job_report":
                return Reply.ok("", report(task(r.require("job_id"), false)));
            case "/fetch_fleet_weekly_job_report":
                return week(r);
            case "/fetch_unassigned_tasks":
                return unassigned(r);
            case "/fleet_create_task_nexus":
                return createOrder(r);
            case "/get_templates": {
                JsonArray names = new JsonArray();
                backend.seed.getAsJsonArray("templates").forEach(e -> names.add(str(e.getAsJsonObject(), "name")));
                return Reply.ok(names.size() == 0 ? "No templates" : "", names);
            }
            case "/fleet_create_multiple_tasks":
                return createTasks(r);
            case "/update_fleet_location":
                return saveLocations(r);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- lookups

    private static int status(JsonObject t) {
        return (int) num(str(t, "job_status"));
    }

    private static int type(JsonObject t) {
        return (int) num(str(t, "job_type"));
    }

    private static boolean isAgents(JsonObject t) {
        return t.get("_fleet").getAsBoolean();
    }

    private static boolean isOffer(JsonObject t) {
        return isAgents(t) && status(t) == 0 && t.has("_offer");
    }

    private static LocalDateTime parse(String dateTime) {
        return LocalDateTime.parse(dateTime, DATE_TIME);
    }

    /** Pickups start at their pickup time, the rest at their delivery time. */
    private static LocalDateTime start(JsonObject t) {
        return parse(type(t) == 1 ? str(t, "job_delivery_datetime") : str(t, "job_pickup_datetime"));
    }

    /** The agent's own task; one taken off the agent gives TASK_DELETED when it is to be changed. */
    private JsonObject task(String jobId, boolean forChange) {
        JsonObject t = tasks.get((long) num(jobId));
        if (t == null) {
            throw new Fail(SHOW_ERROR_MESSAGE, "No task with id " + jobId);
        }
        if (!isAgents(t)) {
            JsonObject data = new JsonObject();
            data.addProperty("job_id", t.get("job_id").getAsLong());
            throw new Fail(forChange ? TASK_DELETED : SHOW_ERROR_MESSAGE, "Task " + jobId + " is no longer assigned to you", data);
        }
        return t;
    }

    private JsonObject editableTask(String jobId) {
        JsonObject t = task(jobId, true);
        if (CLOSED.contains(status(t))) {
            throw new Fail(SHOW_ERROR_MESSAGE, "Task " + jobId + " is already " + STATUS.get(status(t))[0].toLowerCase(Locale.ROOT));
        }
        return t;
    }

    /** The tasks sharing t's pickup_delivery_relationship, pickups first, then by time. */
    private List<JsonObject> group(JsonObject t) {
        String relation = str(t, "pickup_delivery_relationship");
        List<JsonObject> group = new ArrayList<>();
        for (JsonObject other : tasks.values()) {
            if (other == t || (!relation.isEmpty() && relation.equals(str(other, "pickup_delivery_relationship")))) {
                group.add(other);
            }
        }
        group.sort(Comparator.comparing((JsonObject x) -> type(x) == 0 ? 0 : 1).thenComparing(Tasks::start));
        return group;
    }

    /** Groups of the tasks that pass the filter, ordered by their first task's time. */
    private List<List<JsonObject>> groups(Predicate<JsonObject> filter) {
        List<JsonObject> sorted = new ArrayList<>(tasks.values());
        sorted.sort(Comparator.comparing(Tasks::start));
        List<List<JsonObject>> groups = new ArrayList<>();
        List<JsonObject> seen = new ArrayList<>();
        for (JsonObject t : sorted) {
            if (filter.test(t) && !seen.contains(t)) {
                List<JsonObject> group = new ArrayList<>();
                for (JsonObject member : group(t)) {
                    if (filter.test(member)) {
                        group.add(member);
                    }
                }
                seen.addAll(group);
                groups.add(group);
            }
        }
        return groups;
    }

    private JsonObject publicTask(JsonObject t) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : t.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                o.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        List<JsonObject> group = group(t);
        long pickupId = 0, deliveryId = 0;
        for (JsonObject member : group) {
            if (type(member) == 0 && pickupId == 0) {
                pickupId = member.get("job_id").getAsLong();
            } else if (type(member) == 1 && deliveryId == 0) {
                deliveryId = member.get("job_id").getAsLong();
            }
        }
        o.addProperty("related_job_count", group.size());
        o.addProperty("related_job_type", group.size() < 2 ? 0 : group.size() > 2 ? 3 : type(t) == 0 ? 2 : 1);
        o.addProperty("pickup_job_id", pickupId);
        o.addProperty("delivery_job_id", deliveryId);
        o.addProperty("has_pickup", pickupId != 0 ? "1" : "0");
        String[] text = STATUS.get(status(t));
        o.addProperty("task_status_text", text[0]);
        o.addProperty("task_status_color", text[1]);
        JsonObject extras = o.getAsJsonObject("fields").getAsJsonObject("extras");
        if (extras != null && !str(extras, "invoice").isEmpty() && status(t) == 2) {
            // A completed task carries its invoice page, to be viewed again from the task.
            extras.addProperty("invoice_html", invoiceHtml(t, extras));
        }
        return o;
    }

    /** The agent's taxi rides under way (vertical 1), which the app resumes at sign-in. */
    JsonArray taxiRides() {
        JsonArray rides = new JsonArray();
        for (JsonObject t : tasks.values()) {
            if (isAgents(t) && "1".equals(str(t, "vertical")) && Arrays.asList(7, 1, 4).contains(status(t))) {
                rides.add(publicTask(t));
            }
        }
        return rides;
    }

    /** The NewTask shape of an offer: its "m" summary, countdown and accept button. */
    private JsonObject offer(JsonObject t) {
        JsonObject o = publicTask(t);
        JsonObject offer = t.getAsJsonObject("_offer");
        long now = System.currentTimeMillis();
        StringBuilder m = new StringBuilder("t_d|").append(clean(str(t, "job_description")));
        JsonObject cash = findField(t, "cash_to_be_collected");
        if (cash != null && !str(cash, "data").isEmpty()) {
            m.append("|cash to be collected|").append(clean(str(cash, "data")));
        }
        if (!str(t, "job_pickup_name").isEmpty()) {
            m.append("|business name|").append(clean(str(t, "job_pickup_name")));
        }
        o.addProperty("m", m.toString());
        o.addProperty("time_left_in_seconds", Math.max(0, (offer.get("expires_at").getAsLong() - now) / 1000));
        o.addProperty("just_now", now - offer.get("offered_at").getAsLong() < 5 * 60_000 ? 1 : 0);
        o.addProperty("accept_button", (int) num(option(t, "accept")));
        o.add("priority_values", offer.get("priority"));
        return o;
    }

    private static String clean(String text) {
        return text.replace("|", "/");
    }

    private static String option(JsonObject t, String label) {
        for (JsonElement e : t.getAsJsonObject("fields").getAsJsonArray("app_optional_fields")) {
            if (label.equals(str(e.getAsJsonObject(), "label"))) {
                return str(e.getAsJsonObject(), "value");
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- lists

    /** FullDayTaskData of a date: the agent's tasks (offers apart) and the offers, in groups. */
    private JsonObject day(LocalDate date) {
        Predicate<JsonObject> onDate = t -> start(t).toLocalDate().equals(date);
        JsonObject data = new JsonObject();
        data.add("tasks", groupsJson(groups(t -> isAgents(t) && !isOffer(t) && onDate.test(t)), false));
        data.add("routed_tasks", new JsonArray());
        List<List<JsonObject>> offers = groups(t -> isOffer(t) && onDate.test(t));
        data.add("new_tasks", groupsJson(offers, true));
        data.addProperty("total_new_task_count", offers.size());
        return data;
    }

    private JsonArray groupsJson(List<List<JsonObject>> groups, boolean offers) {
        JsonArray list = new JsonArray();
        for (List<JsonObject> group : groups) {
            JsonArray members = new JsonArray();
            for (JsonObject t : group) {
                members.add(offers ? offer(t) : publicTask(t));
            }
            list.add(members);
        }
        return list;
    }

    /** Every day of the month with the agent's task counts (offers apart). */
    private Reply month(int year, int month) {
        JsonArray days = new JsonArray();
        LocalDate first = LocalDate.of(year, month, 1);
        for (LocalDate d = first; d.getMonthValue() == month; d = d.plusDays(1)) {
            int total = 0, done = 0;
            for (JsonObject t : tasks.values()) {
                if (isAgents(t) && !isOffer(t) && start(t).toLocalDate().equals(d)) {
                    total++;
                    done += DONE.contains(status(t)) ? 1 : 0;
                }
            }
            JsonObject day = new JsonObject();
            day.addProperty("date", DATE.format(d));
            day.addProperty("total_tasks", total);
            day.addProperty("completed_tasks", done);
            day.addProperty("incomplete_tasks", total - done);
            days.add(day);
        }
        return Reply.ok("", days);
    }

    private Reply newTasks(String date) {
        Predicate<JsonObject> onDate = t -> date.isEmpty() || start(t).toLocalDate().equals(LocalDate.parse(date.substring(0, 10)));
        JsonObject data = new JsonObject();
        data.add("new_tasks", groupsJson(groups(t -> isOffer(t) && onDate.test(t)), true));
        return Reply.ok("", data);
    }

    private Reply related(Request r) {
        String relation = r.get("pickup_delivery_relationship");
        if (relation.isEmpty()) {
            relation = str(task(r.require("job_id"), false), "pickup_delivery_relationship");
        }
        JsonArray list = new JsonArray();
        for (JsonObject t : tasks.values()) {
            if (isAgents(t) && !relation.isEmpty() && relation.equals(str(t, "pickup_delivery_relationship"))) {
                list.add(publicTask(t));
            }
        }
        return Reply.ok("", list);
    }

    /** Unassigned open tasks from today on, nearest first, as points. */
    private Reply unassigned(Request r) {
        double lat = num(r.get("latitude")), lng = num(r.get("longitude"));
        List<double[]> points = new ArrayList<>();
        for (JsonObject t : tasks.values()) {
            if (!isAgents(t) && !CLOSED.contains(status(t)) && !start(t).toLocalDate().isBefore(LocalDate.now())) {
                boolean pickup = !str(t, "job_pickup_latitude").isEmpty();
                points.add(new double[]{num(str(t, pickup ? "job_pickup_latitude" : "job_latitude")),
                        num(str(t, pickup ? "job_pickup_longitude" : "job_longitude"))});
            }
        }
        points.sort(Comparator.comparingDouble(p -> km(lat, lng, p[0], p[1])));
        JsonArray list = new JsonArray();
        for (double[] p : points) {
            JsonObject point = new JsonObject();
            point.addProperty("latitude", p[0]);
            point.addProperty("longitude", p[1]);
            list.add(point);
        }
        return Reply.ok("", list);
    }

    // ---------------------------------------------------------------- status

    /** Offers past their time are ignored: the group goes back to the dispatcher. */
    void expireOffers() {
        long now = System.currentTimeMillis();
        for (JsonObject t : new ArrayList<>(tasks.values())) {
            if (isOffer(t) && t.getAsJsonObject("_offer").get("expires_at").getAsLong() < now) {
                move(t, 11, "", now, null, false);
            }
        }
    }

    private Reply changeStatus(Request r) {
        JsonObject t = task(r.require("job_id"), true);
        int status = r.integer("job_status");
        String reason = reasonText(r.get("reason"));
        if ("1".equals(r.get("is_reason_enabled")) && (status == 3 || status == 9) && reason.isEmpty()) {
            throw new Fail(SHOW_ERROR_MESSAGE, "Please give a reason");
        }
        String customFields = r.get("custom_fields");
        if (!customFields.isEmpty() && !customFields.equals("null")) {
            for (JsonElement e : JsonParser.parseString(customFields).getAsJsonArray()) {
                JsonObject value = e.getAsJsonObject();
                field(t, str(value, "custom_field_label")).addProperty("fleet_data", str(value, "data"));
            }
        }
        move(t, status, reason, System.currentTimeMillis(), r, true);
        if (status == 2) {
            return Reply.ok("Task " + t.get("job_id") + " completed", report(t));
        }
        JsonObject data = new JsonObject();
        data.addProperty("job_id", t.get("job_id").getAsLong());
        data.addProperty("job_status", status);
        return Reply.ok("Task " + t.get("job_id") + " marked " + STATUS.get(status)[0].toLowerCase(Locale.ROOT), data);
    }

    /** A cancel reason key turns into its text; anything else is the agent's own words. */
    private String reasonText(String reason) {
        JsonElement reasons = backend.fleet.get("cancel_reason");
        for (JsonElement e : reasons.getAsJsonArray()) {
            if (reason.equals(str(e.getAsJsonObject(), "key")) && !reason.equals("-1")) {
                return str(e.getAsJsonObject(), "value");
            }
        }
        return reason;
    }

    /**
     * Moves a task to a status and records it. Accept, decline, acknowledge (12) and ignore reach
     * the whole group while it is still assigned. A delivery cannot start, arrive or finish before
     * its pickup (strict calls only).
     */
    private void move(JsonObject t, int status, String reason, long at, Request r, boolean strict) {
        if (!STATUS.containsKey(status)) {
            throw new Fail(PARAMETER_MISSING, "Unknown job_status " + status);
        }
        if (CLOSED.contains(status(t))) {
            throw new Fail(SHOW_ERROR_MESSAGE, "Task " + t.get("job_id") + " is already " + STATUS.get(status(t))[0].toLowerCase(Locale.ROOT));
        }
        if (strict && type(t) == 1 && (status == 1 || status == 4 || status == 2)) {
            for (JsonObject member : group(t)) {
                if (type(member) == 0 && !DONE.contains(status(member))) {
                    JsonObject data = new JsonObject();
                    data.addProperty("job_id", member.get("job_id").getAsLong());
                    throw new Fail(PICK_UP_INCOMPLETE, "Please complete pickup task " + member.get("job_id") + " first", data);
                }
            }
        }
        List<JsonObject> targets = new ArrayList<>();
        targets.add(t);
        boolean groupWide = status == 7 || status == 8 || status == 11 || status == 12;
        for (JsonObject member : group(t)) {
            if (member != t && status(member) == 0 && isAgents(member)) {
                if (groupWide) {
                    targets.add(member);
                } else {
                    member.remove("_offer");
                }
            }
        }
        String lat = place(r, "lat", "latitude"), lng = place(r, "lng", "longitude");
        for (JsonObject target : targets) {
            target.remove("_offer");
            addHistory(target, "state_changed", STATUS.get(status)[0] + " at", reason, at, lat, lng);
            if (status == 12) {
                continue;
            }
            target.addProperty("job_status", String.valueOf(status));
            target.getAsJsonObject("_times").addProperty(String.valueOf(status), at);
            if (status == 8 || status == 11) {
                target.addProperty("_fleet", false);
                target.addProperty("job_status", "0");
            } else if (DONE.contains(status)) {
                settle(target, at);
            }
        }
    }

    /** The position sent with a request, else the agent's last known one. */
    private String place(Request r, String key, String fleetKey) {
        return r == null || r.get(key).isEmpty() ? str(backend.fleet, fleetKey) : r.get(key);
    }

    private JsonObject addHistory(JsonObject t, String type, String description, String extra, long at, String lat, String lng) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", String.valueOf(historyId++));
        entry.addProperty("type", type);
        entry.addProperty("description", description);
        entry.addProperty("creation_datetime", ISO_UTC.format(Instant.ofEpochMilli(at)));
        entry.addProperty("latitude", lat);
        entry.addProperty("longitude", lng);
        entry.addProperty("extra_fields", extra);
        t.getAsJsonArray("task_history").add(entry);
        return entry;
    }

    // ---------------------------------------------------------------- earnings

    /** Records distance, minutes and totals when a task ends; only a successful task earns. */
    private void settle(JsonObject t, long at) {
        JsonObject times = t.getAsJsonObject("_times");
        // The work runs from the start, else the arrival, else the acceptance, to the end.
        long from = at;
        for (String s : new String[]{"7", "4", "1"}) {
            if (times.has(s)) {
                from = times.get(s).getAsLong();
            }
        }
        double km = trackedKm(from, at);
        if (km == 0 && !str(t, "job_pickup_latitude").isEmpty()) {
            km = km(num(str(t, "job_pickup_latitude")), num(str(t, "job_pickup_longitude")),
                    num(str(t, "job_latitude")), num(str(t, "job_longitude")));
        }
        long minutes = Math.round((at - from) / 60_000.0);
        boolean paid = status(t) == 2;
        t.addProperty("_done_at", at);
        t.addProperty("_km", km);
        t.addProperty("_min", minutes);
        t.addProperty("total_distance_travelled", String.format(Locale.US, "%.2f", km));
        t.addProperty("total_time", String.valueOf((at - from) / 1000));
        t.addProperty("driver_job_total", money(paid ? total("agent", km, minutes) : 0));
        t.addProperty("customer_job_total", money(paid ? total("customer", km, minutes) : 0));
        t.addProperty("fare", str(t, "customer_job_total"));
    }

    private double total(String side, double km, long minutes) {
        double sum = 0;
        for (JsonElement e : formula(side, km, minutes)) {
            sum += num(str(e.getAsJsonObject(), "sum"));
        }
        return sum;
    }

    /** The pricing lines of one side (agent or customer) for a distance and a duration. */
    private JsonArray formula(String side, double km, long minutes) {
        JsonObject rates = backend.seed.getAsJsonObject("pricing").getAsJsonObject(side);
        JsonArray lines = new JsonArray();
        lines.add(line("Base fare", rates.get("base").getAsDouble()));
        lines.add(line(String.format(Locale.US, "Distance %.2f km x %.2f", km, rates.get("per_km").getAsDouble()), km * rates.get("per_km").getAsDouble()));
        lines.add(line(String.format(Locale.US, "Time %d min x %.2f", minutes, rates.get("per_minute").getAsDouble()), minutes * rates.get("per_minute").getAsDouble()));
        return lines;
    }

    private static JsonObject line(String name, double sum) {
        JsonObject line = new JsonObject();
        line.addProperty("display_name", name);
        line.addProperty("sum", money(sum));
        return line;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** JobEarningsReport of a task: pricing lines only once it has been completed successfully. */
    private JsonObject report(JsonObject t) {
        boolean paid = status(t) == 2;
        double km = t.has("_km") ? t.get("_km").getAsDouble() : 0;
        long minutes = t.has("_min") ? t.get("_min").getAsLong() : 0;
        JsonObject report = new JsonObject();
        report.add("formula_fields", paid ? formula("agent", km, minutes) : new JsonArray());
        report.add("customer_formula_fields", paid ? formula("customer", km, minutes) : new JsonArray());
        report.addProperty("total_fields", str(t, "driver_job_total"));
        report.addProperty("customer_total_fields", str(t, "customer_job_total"));
        report.addProperty("total_distance", String.format(Locale.US, "%.2f km", km));
        report.addProperty("total_duration", minutes + " min");
        report.addProperty("is_rating_comment_enabled", backend.fleet.get("rating_comments").getAsInt());
        report.addProperty("rating", t.get("customer_rating").getAsFloat());
        return report;
    }

    /** Earnings of num_of_days days from start_date: per-day totals and the ended tasks, 10 groups a page. */
    private Reply week(Request r) {
        LocalDate first = LocalDate.parse(r.require("start_date").substring(0, 10));
        int days = r.integer("num_of_days", 7);
        int offset = r.integer("offset", 0);
        JsonArray report = new JsonArray();
        double weekTotal = 0;
        for (int i = 0; i < days; i++) {
            LocalDate d = first.plusDays(i);
            double dayTotal = 0;
            for (JsonObject t : tasks.values()) {
                if (isAgents(t) && status(t) == 2 && start(t).toLocalDate().equals(d)) {
                    dayTotal += num(str(t, "driver_job_total"));
                }
            }
            weekTotal += dayTotal;
            JsonObject day = new JsonObject();
            day.addProperty("day", d.getDayOfWeek().getDisplayName(java.time.format.TextStyle.SHORT, Locale.ENGLISH).substring(0, 1));
            day.addProperty("date", String.valueOf(d.getDayOfMonth()));
            day.addProperty("total", money(dayTotal));
            report.add(day);
        }
        List<List<JsonObject>> groups = groups(t -> isAgents(t) && DONE.contains(status(t))
                && !start(t).toLocalDate().isBefore(first) && start(t).toLocalDate().isBefore(first.plusDays(days)));
        JsonArray list = new JsonArray();
        for (List<JsonObject> members : page(groups, offset)) {
            JsonArray group = new JsonArray();
            for (JsonObject t : members) {
                JsonObject task = new JsonObject();
                task.addProperty("job_id", t.get("job_id").getAsString());
                task.addProperty("job_type", TYPES[type(t)]);
                task.addProperty("job_status", str(t, "job_status"));
                task.addProperty("time", DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH).format(start(t)));
                task.addProperty("date", DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH).format(start(t)));
                task.addProperty("total", str(t, "driver_job_total"));
                task.addProperty("distance", String.format(Locale.US, "%.2f km", t.get("_km").getAsDouble()));
                task.addProperty("duration", t.get("_min").getAsLong() + " min");
                group.add(task);
            }
            list.add(group);
        }
        JsonObject data = new JsonObject();
        data.addProperty("week_total", money(weekTotal));
        data.add("week_report", report);
        data.add("week_tasks", list);
        data.addProperty("offset", offset + PAGE < groups.size() ? offset + PAGE : -1);
        return Reply.ok("", data);
    }

    /**
     * Penalties of the agent's ended tasks, newest first, 10 a page: lateness past the grace
     * period at pickup, at delivery and at the start, and a charge for each failed or canceled task.
     */
    Reply penalties(Request r) {
        backend.checkFleet(r.require("fleet_id"));
        JsonObject rules = backend.seed.getAsJsonObject("penalty_rules");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : tasks.values()) {
            if (!isAgents(t) || !DONE.contains(status(t))) {
                continue;
            }
            long done = t.get("_done_at").getAsLong();
            long due = start(t).atZone(ZONE).toInstant().toEpochMilli();
            double late = Math.max(0, (done - due) / 60_000.0 - rules.get("grace_minutes").getAsDouble());
            JsonObject times = t.getAsJsonObject("_times");
            double lateStart = 0;
            if (times.has("1")) {
                long plannedStart = parse(str(t, "job_pickup_datetime")).atZone(ZONE).toInstant().toEpochMilli();
                lateStart = Math.max(0, (times.get("1").getAsLong() - plannedStart) / 60_000.0 - rules.get("grace_minutes").getAsDouble());
            }
            JsonObject row = new JsonObject();
            row.addProperty("order_id", t.get("job_id").getAsInt());
            row.addProperty("timing", ISO_UTC.format(Instant.ofEpochMilli(done)));
            row.addProperty("pickup_penalty", status(t) == 2 && type(t) == 0 ? Math.round(late * rules.get("late_pickup_per_minute").getAsDouble()) : 0.0);
            row.addProperty("delivery_penality", status(t) == 2 && type(t) != 0 ? Math.round(late * rules.get("late_delivery_per_minute").getAsDouble()) : 0.0);
            row.addProperty("start_end_penalty", (double) Math.round(lateStart * rules.get("late_start_per_minute").getAsDouble()));
            row.addProperty("cancellation_charges", status(t) == 3 || status(t) == 9 ? rules.get("cancellation_charge").getAsDouble() : 0.0);
            double sum = row.get("pickup_penalty").getAsDouble() + row.get("delivery_penality").getAsDouble()
                    + row.get("start_end_penalty").getAsDouble() + row.get("cancellation_charges").getAsDouble();
            if (sum > 0) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> str(b, "timing").compareTo(str(a, "timing")));
        JsonArray list = new JsonArray();
        page(rows, r.integer("offset", 0)).forEach(list::add);
        return Reply.ok("", list).with("length", rows.size());
    }

    /** GET /order_details?job_id=: key/value rows of a past task (type 1 status, 2 amount). */
    Reply orderDetails(Request r) {
        JsonObject t = task(r.require("job_id"), false);
        JsonArray rows = new JsonArray();
        rows.add(row("Order status", str(t, "job_status"), 1));
        rows.add(row("Order value", str(t, "customer_job_total"), 2));
        rows.add(row("Your earning", str(t, "driver_job_total"), 2));
        rows.add(row("Distance", str(t, "total_distance_travelled") + " km", 0));
        rows.add(row("Time taken", Math.round(num(str(t, "total_time")) / 60) + " min", 0));
        return Reply.ok("", rows);
    }

    private static JsonObject row(String key, String value, int type) {
        JsonObject row = new JsonObject();
        row.addProperty("key", key);
        row.addProperty("value", value);
        row.addProperty("type", type);
        return row;
    }

    // ---------------------------------------------------------------- notes, images, fields

    private Reply addDetail(Request r) {
        JsonObject t = editableTask(r.require("job_id"));
        String type = r.require("type");
        String description = type.startsWith("text") || type.startsWith("barcode") ? r.require("text") : fileUrl(r, "image");
        JsonObject entry = addHistory(t, type, description, r.get("extra_fields"), System.currentTimeMillis(), place(r, "lat", "latitude"), place(r, "lng", "longitude"));
        return inserted(entry, r);
    }

    private Reply updateDetail(Request r) {
        JsonObject t = editableTask(r.require("job_id"));
        JsonObject entry = historyEntry(t, r.require("id"));
        String type = r.require("type");
        entry.addProperty("type", type);
        entry.addProperty("description", type.startsWith("text") || type.startsWith("barcode") ? r.require("text") : fileUrl(r, "image"));
        entry.addProperty("creation_datetime", ISO_UTC.format(Instant.now()));
        return inserted(entry, r);
    }

    private Reply deleteDetail(Request r) {
        JsonObject t = editableTask(r.require("job_id"));
        JsonObject entry = historyEntry(t, r.require("id"));
        t.getAsJsonArray("task_history").remove(entry);
        return inserted(entry, r);
    }

    private static Reply inserted(JsonObject entry, Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("insertedID", Integer.parseInt(str(entry, "id")));
        return withAppId(Reply.ok("Saved", data), r);
    }

    /** The app_id the app sent, handed back with the reply. */
    private static Reply withAppId(Reply reply, Request r) {
        return r.get("app_id").isEmpty() ? reply : reply.with("app_id", r.get("app_id"));
    }

    private static String fileUrl(Request r, String part) {
        if (!r.files.containsKey(part)) {
            throw new Fail(PARAMETER_MISSING, "Parameter missing: " + part);
        }
        return r.get(part);
    }

    private static JsonObject historyEntry(JsonObject t, String id) {
        for (JsonElement e : t.getAsJsonArray("task_history")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(SHOW_ERROR_MESSAGE, "Task " + t.get("job_id") + " has no entry " + id);
    }

    private static JsonObject findField(JsonObject t, String label) {
        for (JsonElement e : t.getAsJsonObject("fields").getAsJsonArray("custom_field")) {
            if (label.equals(str(e.getAsJsonObject(), "label"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject field(JsonObject t, String label) {
        JsonObject field = findField(t, label);
        if (field == null) {
            throw new Fail(SHOW_ERROR_MESSAGE, "Task " + t.get("job_id") + " has no field " + label);
        }
        return field;
    }

    private static JsonArray images(JsonObject field) {
        String stored = str(field, "fleet_data");
        return stored.startsWith("[") ? JsonParser.parseString(stored).getAsJsonArray() : new JsonArray();
    }

    /** A value (checked against the field's type), an image added (file part), or an image deleted. */
    private Reply updateCustomField(Request r) {
        JsonObject t = editableTask(r.require("job_id"));
        JsonObject field = field(t, r.require("custom_field_label"));
        String name = str(field, "display_name").isEmpty() ? str(field, "label") : str(field, "display_name");
        if ("0".equals(str(field, "app_side")) || "Read Only".equals(str(field, "app_side"))) {
            throw new Fail(SHOW_ERROR_MESSAGE, name + " cannot be changed");
        }
        JsonArray captions = field.has("caption") && field.get("caption").isJsonArray() ? field.getAsJsonArray("caption") : new JsonArray();
        Reply reply;
        if (r.files.containsKey("custom_image")) {
            String url = r.get("custom_image");
            JsonArray urls = images(field);
            urls.add(url);
            field.addProperty("fleet_data", urls.toString());
            JsonObject caption = new JsonObject();
            caption.addProperty("image_url", url);
            caption.addProperty("caption_data", r.get("caption"));
            captions.add(caption);
            field.add("caption", captions);
            reply = Reply.ok("Image added", new JsonPrimitive(url));
        } else if ("delete".equals(r.get("status"))) {
            String url = r.require("data");
            JsonArray urls = images(field);
            if (!urls.remove(new JsonPrimitive(url))) {
                throw new Fail(SHOW_ERROR_MESSAGE, name + " has no image " + url);
            }
            field.addProperty("fleet_data", urls.toString());
            for (int i = captions.size() - 1; i >= 0; i--) {
                if (url.equals(str(captions.get(i).getAsJsonObject(), "image_url"))) {
                    captions.remove(i);
                }
            }
            reply = Reply.ok("Image removed", new JsonPrimitive(url));
        } else {
            String value = r.get("data");
            check(field, name, value);
            field.addProperty("fleet_data", value);
            reply = Reply.ok(name + " saved", new JsonObject());
        }
        return withAppId(reply, r);
    }

    private static void check(JsonObject field, String name, String value) {
        if (value.isEmpty()) {
            return;
        }
        switch (str(field, "data_type")) {
            case "Number":
                if (num(value) == 0 && !value.matches("-?0*\\.?0*")) {
                    throw new Fail(SHOW_ERROR_MESSAGE, name + " must be a number");
                }
                break;
            case "Email":
                if (!value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new Fail(SHOW_ERROR_MESSAGE, name + " must be an e-mail address");
                }
                break;
            case "Telephone":
                if (value.replaceAll("[^0-9]", "").length() < 5) {
                    throw new Fail(SHOW_ERROR_MESSAGE, name + " must be a phone number");
                }
                break;
            case "Checklist":
                try {
                    JsonParser.parseString(value).getAsJsonArray();
                } catch (RuntimeException e) {
                    throw new Fail(SHOW_ERROR_MESSAGE, name + " must be a checklist");
                }
                break;
            default:
                break;
        }
    }

    /** One cell (row, col) of a table field, or its whole body when flag is 1. */
    private void updateTable(JsonObject t, String label, String data, String row, String col, String flag) {
        JsonObject field = field(t, label);
        JsonElement stored = field.get("fleet_data");
        JsonObject table;
        if (stored != null && stored.isJsonObject()) {
            table = stored.getAsJsonObject();
        } else if (stored != null && stored.isJsonPrimitive() && !stored.getAsString().isEmpty()) {
            table = JsonParser.parseString(stored.getAsString()).getAsJsonObject();
        } else {
            JsonElement template = field.get("data");
            table = template.isJsonObject() ? template.getAsJsonObject().deepCopy() : JsonParser.parseString(template.getAsString()).getAsJsonObject();
        }
        if ("1".equals(flag)) {
            table.add("body", JsonParser.parseString(data).getAsJsonArray());
        } else {
            JsonArray body = table.getAsJsonArray("body");
            int r = (int) num(row), c = (int) num(col);
            if (row.isEmpty() || col.isEmpty() || r >= body.size() || c >= body.get(r).getAsJsonArray().size()) {
                throw new Fail(SHOW_ERROR_MESSAGE, label + " has no cell " + row + "," + col);
            }
            body.get(r).getAsJsonArray().get(c).getAsJsonObject().addProperty("val", data);
        }
        field.add("fleet_data", table);
    }

    /** Changes made offline, in order: values, tables, notes and barcodes, then statuses. */
    private Reply offlineData(Request r) {
        JsonObject t = task(r.require("job_id"), true);
        JsonObject data = JsonParser.parseString(r.require("data")).getAsJsonObject();
        for (JsonElement e : array(data, "custom_field")) {
            JsonObject value = e.getAsJsonObject();
            field(t, str(value, "custom_field_label")).addProperty("fleet_data", str(value, "data"));
        }
        for (JsonElement e : array(data, "tb_custom_field")) {
            JsonObject cell = e.getAsJsonObject();
            updateTable(t, str(cell, "custom_field_label"), str(cell, "data"), str(cell, "row"), str(cell, "col"), str(cell, "flag"));
        }
        List<JsonElement> notes = new ArrayList<>();
        array(data, "notes").forEach(notes::add);
        array(data, "barcode").forEach(notes::add);
        for (JsonElement e : notes) {
            JsonObject note = e.getAsJsonObject();
            String type = str(note, "type");
            long at = localMillis(str(note, "timestamp"));
            if (type.endsWith("_added")) {
                addHistory(t, type, str(note, "data"), "", at, str(note, "latitude"), str(note, "longitude"));
            } else {
                for (JsonElement h : t.getAsJsonArray("task_history")) {
                    JsonObject entry = h.getAsJsonObject();
                    if (str(note, "id").equals(str(entry, "id"))) {
                        if (type.endsWith("_deleted")) {
                            t.getAsJsonArray("task_history").remove(entry);
                        } else {
                            entry.addProperty("type", type);
                            entry.addProperty("description", str(note, "data"));
                        }
                        break;
                    }
                }
            }
        }
        for (JsonElement e : array(data, "statuses")) {
            JsonObject status = e.getAsJsonObject();
            if (!CLOSED.contains(status(t))) {
                Request place = new Request();
                place.fields.put("lat", str(status, "latitude"));
                place.fields.put("lng", str(status, "longitude"));
                move(t, status.get("job_status").getAsInt(), reasonText(str(status, "reason")), localMillis(str(status, "timestamp")), place, false);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("job_id", t.get("job_id").getAsLong());
        return Reply.ok("Offline changes saved", reply);
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static long localMillis(String dateTime) {
        try {
            return parse(dateTime.substring(0, 19)).atZone(ZONE).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return System.currentTimeMillis();
        }
    }

    // ---------------------------------------------------------------- invoice, call, order

    private Reply extras(Request r) {
        JsonObject t = task(r.require("job_id"), false);
        JsonObject extras = t.getAsJsonObject("fields").getAsJsonObject("extras");
        if (extras == null || str(extras, "invoice").isEmpty()) {
            throw new Fail(SHOW_ERROR_MESSAGE, "Task " + t.get("job_id") + " has no invoice");
        }
        JsonObject data = new JsonObject();
        data.addProperty("invoice", str(extras, "invoice"));
        data.addProperty("invoice_html", invoiceHtml(t, extras));
        return Reply.ok("", data);
    }

    private String invoiceHtml(JsonObject t, JsonObject extras) {
        StringBuilder html = new StringBuilder("<html><body><h2>Invoice ").append(str(extras, "invoice"))
                .append("</h2><p>").append(str(t, "customer_username")).append("<br>").append(str(t, "job_address"))
                .append("</p><p>Status: ").append(STATUS.get(status(t))[0]).append("</p><table>");
        JsonObject report = report(t);
        for (JsonElement e : report.getAsJsonArray("customer_formula_fields")) {
            html.append("<tr><td>").append(str(e.getAsJsonObject(), "display_name")).append("</td><td>")
                    .append(str(e.getAsJsonObject(), "sum")).append("</td></tr>");
        }
        html.append("<tr><th>Total</th><th>").append(str(t, "customer_job_total")).append("</th></tr></table></body></html>");
        return html.toString();
    }

    private Reply maskedCall(Request r) {
        JsonObject t = task(r.require("job_id"), false);
        String customer = type(t) == 0 ? str(t, "job_pickup_phone") : str(t, "customer_phone");
        if (customer.isEmpty()) {
            throw new Fail(SHOW_ERROR_MESSAGE, "Task " + t.get("job_id") + " has no phone number to call");
        }
        System.out.println("[call bridge] agent " + str(backend.fleet, "phone") + " <-> " + customer + " for task " + t.get("job_id"));
        return Reply.ok("You will get a call shortly that connects you to " + customer, null);
    }

    /** The latest order time of a merchant's pickups, or "". */
    String lastOrderAt(String businessName) {
        String last = "";
        for (JsonObject t : tasks.values()) {
            if (type(t) == 0 && businessName.equals(str(t, "job_pickup_name")) && str(t, "job_pickup_datetime").compareTo(last) > 0) {
                last = str(t, "job_pickup_datetime");
            }
        }
        return last;
    }

    /** A driver order: an accepted pickup at the merchant carrying the filled merchant fields and the receipt. */
    private Reply createOrder(Request r) {
        JsonObject merchant = backend.merchant(r.integer("vendor_id"));
        int count = r.integer("no_of_deliveries", 1);
        int max = Math.min(merchant.get("max_allowed_deliveries").getAsInt(), backend.seed.get("max_allowed_deliveries").getAsInt());
        if (count < 1 || count > max) {
            throw new Fail(SHOW_ERROR_MESSAGE, "You can take 1 to " + max + " deliveries from " + str(merchant, "business_name"));
        }
        if (merchant.get("receipt_image_enabled").getAsInt() == 1 && !r.files.containsKey("task_image")) {
            throw new Fail(SHOW_ERROR_MESSAGE, "Please add a photo of the receipt");
        }
        JsonArray fields = new JsonArray();
        String templates = r.get("templates");
        for (JsonElement e : templates.isEmpty() ? new JsonArray() : JsonParser.parseString(templates).getAsJsonArray()) {
            JsonObject label = e.getAsJsonObject();
            if (str(label, "data").isEmpty()) {
                throw new Fail(SHOW_ERROR_MESSAGE, "Please fill " + str(label, "display_name"));
            }
            JsonObject field = new JsonObject();
            field.addProperty("label", str(label, "label"));
            field.addProperty("display_name", str(label, "display_name"));
            field.addProperty("data_type", str(label, "data_type"));
            field.addProperty("app_side", "0");
            field.addProperty("required", "0");
            field.addProperty("data", str(label, "data"));
            fields.add(field);
        }
        long now = System.currentTimeMillis();
        long id = nextJobId++;
        String time = DATE_TIME.format(LocalDateTime.now().withNano(0));
        JsonObject t = new JsonObject();
        t.addProperty("job_id", id);
        t.addProperty("job_type", "0");
        t.addProperty("job_status", "7");
        t.addProperty("job_pickup_datetime", time);
        t.addProperty("job_delivery_datetime", time);
        t.addProperty("job_pickup_name", str(merchant, "business_name"));
        t.addProperty("job_pickup_address", str(merchant, "address"));
        t.addProperty("job_pickup_phone", str(merchant, "phone"));
        t.addProperty("job_address", str(merchant, "address"));
        t.addProperty("job_latitude", str(merchant, "latitude"));
        t.addProperty("job_longitude", str(merchant, "longitude"));
        t.addProperty("job_description", count + (count == 1 ? " delivery" : " deliveries") + " for " + str(merchant, "vendor_name"));
        t.addProperty("pickup_delivery_relationship", "order-" + id);
        t.addProperty("is_driver_order", 1);
        t.addProperty("order_type", r.integer("order_type", 0));
        JsonObject taskFields = new JsonObject();
        taskFields.add("custom_field", fields);
        JsonArray options = new JsonArray();
        for (String option : new String[]{"arrived", "notes", "images"}) {
            JsonObject o = new JsonObject();
            o.addProperty("label", option);
            o.addProperty("value", "1");
            o.addProperty("required", "0");
            options.add(o);
        }
        taskFields.add("app_optional_fields", options);
        JsonArray receipt = new JsonArray();
        if (r.files.containsKey("task_image")) {
            receipt.add(r.get("task_image"));
        }
        taskFields.add("ref_images", receipt);
        t.add("fields", taskFields);
        t.addProperty("_fleet", true);
        withDefaults(t);
        t.getAsJsonObject("_times").addProperty("7", now);
        addHistory(t, "state_changed", "Accepted at", "", now, r.get("latitude"), r.get("longitude"));
        tasks.put(id, t);
        backend.notify("Order " + id + " created at " + str(merchant, "business_name"), now);
        return Reply.ok("Order " + id + " created with " + count + (count == 1 ? " delivery" : " deliveries"), publicTask(t));
    }

    /**
     * Tasks the agent makes under a template: pickups and deliveries of one group, assigned to the
     * agent, carrying the template's fields. All are checked before any is stored.
     */
    private Reply createTasks(Request r) {
        JsonObject template = null;
        for (JsonElement e : backend.seed.getAsJsonArray("templates")) {
            if (str(e.getAsJsonObject(), "name").equals(r.get("template_name"))) {
                template = e.getAsJsonObject();
            }
        }
        if (template == null && !r.get("template_name").isEmpty()) {
            throw new Fail(SHOW_ERROR_MESSAGE, "No template named " + r.get("template_name"));
        }
        JsonArray list = JsonParser.parseString(r.require("tasks")).getAsJsonArray();
        if (list.size() == 0) {
            throw new Fail(PARAMETER_MISSING, "Add at least one task");
        }
        for (JsonElement e : list) {
            JsonObject in = e.getAsJsonObject();
            if (!Arrays.asList("0", "1").contains(str(in, "job_type")) || str(in, "address").isEmpty()) {
                throw new Fail(SHOW_ERROR_MESSAGE, "Each task needs a type (pickup or delivery) and an address");
            }
            try {
                parse(str(in, "date"));
            } catch (java.time.format.DateTimeParseException ex) {
                throw new Fail(SHOW_ERROR_MESSAGE, "Not a date: " + str(in, "date"));
            }
        }
        String relation = "created-" + nextJobId;
        JsonArray created = new JsonArray();
        for (JsonElement e : list) {
            JsonObject in = e.getAsJsonObject();
            boolean pickup = str(in, "job_type").equals("0");
            JsonObject t = new JsonObject();
            long id = nextJobId++;
            t.addProperty("job_id", id);
            t.addProperty("job_type", str(in, "job_type"));
            t.addProperty("job_status", "0");
            t.addProperty("job_pickup_datetime", str(in, "date"));
            t.addProperty("job_delivery_datetime", str(in, "date"));
            t.addProperty("job_address", str(in, "address"));
            t.addProperty(pickup ? "job_pickup_name" : "customer_username", str(in, "name"));
            if (pickup) {
                t.addProperty("job_pickup_address", str(in, "address"));
            }
            t.addProperty("job_description", template == null ? "" : str(template, "name"));
            t.addProperty("pickup_delivery_relationship", relation);
            JsonObject fields = new JsonObject();
            fields.add("custom_field", template == null ? new JsonArray() : template.getAsJsonArray("custom_field").deepCopy());
            t.add("fields", fields);
            t.addProperty("_fleet", true);
            withDefaults(t);
            addHistory(t, "state_changed", "Created at", "", System.currentTimeMillis(), "", "");
            tasks.put(id, t);
            created.add(publicTask(t));
        }
        return Reply.ok(created.size() + (created.size() == 1 ? " task created" : " tasks created"), created);
    }

    // ---------------------------------------------------------------- location

    private Reply saveLocations(Request r) {
        JsonArray points = JsonParser.parseString(r.require("location")).getAsJsonArray();
        for (JsonElement e : points) {
            JsonObject p = e.getAsJsonObject();
            double time = num(str(p, "tm_stmp"));
            path.add(new double[]{num(str(p, "lat")), num(str(p, "lng")), time < 1e11 ? time * 1000 : time});
        }
        path.sort(Comparator.comparingDouble(p -> p[2]));
        if (!path.isEmpty()) {
            double[] last = path.get(path.size() - 1);
            backend.fleet.addProperty("latitude", String.valueOf(last[0]));
            backend.fleet.addProperty("longitude", String.valueOf(last[1]));
        }
        return Reply.ok(points.size() + " locations saved", null);
    }

    /** Length of the uploaded path between two times, in km. */
    private double trackedKm(long from, long to) {
        double sum = 0;
        double[] previous = null;
        for (double[] p : path) {
            if (p[2] >= from && p[2] <= to) {
                if (previous != null) {
                    sum += km(previous[0], previous[1], p[0], p[1]);
                }
                previous = p;
            }
        }
        return sum;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Quarter hours of a day taken by the agent's open tasks (pickup time to delivery time, at least 30 min). */
    boolean[] busySlots(LocalDate day) {
        boolean[] busy = new boolean[SLOTS_PER_DAY];
        for (JsonObject t : tasks.values()) {
            if (!isAgents(t) || isOffer(t) || CLOSED.contains(status(t))) {
                continue;
            }
            LocalDateTime from = parse(str(t, "job_pickup_datetime")), to = parse(str(t, "job_delivery_datetime"));
            if (to.isBefore(from.plusMinutes(30))) {
                to = from.plusMinutes(30);
            }
            for (int i = 0; i < SLOTS_PER_DAY; i++) {
                LocalDateTime slot = day.atStartOfDay().plusMinutes(15L * i);
                busy[i] |= slot.plusMinutes(15).isAfter(from) && slot.isBefore(to);
            }
        }
        return busy;
    }
}
