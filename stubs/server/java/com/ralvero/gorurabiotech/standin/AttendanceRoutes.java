/*
 * Stand-in server paths for the home screen, login, attendance and tracking: organization HTML,
 * update dates, login, vehicle types, the In/Out punch and pin (add_in_out_details), the open
 * day's transaction, uploaded route points, GPS state changes and the phone's details.
 */
package com.ralvero.gorurabiotech.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvero.gorurabiotech.standin.StandInServer.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.ralvero.gorurabiotech.standin.StandInServer.fail;
import static com.ralvero.gorurabiotech.standin.StandInServer.now;
import static com.ralvero.gorurabiotech.standin.StandInServer.ok;

public class AttendanceRoutes implements StandInServer.Routes {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** One working day of a user: opened by an In punch, extended by pins, closed by an Out punch. */
    public static class DailyTrans {
        public String fld_daily_tran_id, fld_user_id, fld_vehicle_type_id;
        public String fld_in_date_time, fld_opening_km, fld_in_latitude, fld_in_longitude, fld_in_address, fld_starting_km_image;
        public String fld_out_date_time, fld_closing_km, fld_out_latitude, fld_out_longitude, fld_out_address, fld_closing_km_image, fld_out_remark;
        public final List<Map<String, String>> pins = new ArrayList<>();
    }

    public final List<DailyTrans> transactions = new ArrayList<>();
    /** Uploaded route points: user_id → day (yyyy-MM-dd) → points as posted. */
    public final Map<String, Map<String, List<JsonElement>>> locations = new HashMap<>();
    /** Uploaded GPS/network state changes by user_id. */
    public final Map<String, List<JsonElement>> gpsInfo = new HashMap<>();
    /** The last phone report by user_id. */
    public final Map<String, Map<String, String>> mobileInfo = new HashMap<>();

    private StandInServer s;

    @Override
    public void register(StandInServer s) {
        this.s = s;
        s.on("getOrganizationDetails", r -> s.data.get("organization"));
        s.on("getUpdatedDate", r -> updatedDates());
        s.on("login", this::login);
        s.on("getVehicleType", this::vehicleTypes);
        s.on("getLastTransaction", r -> {
            DailyTrans open = openTransaction(r.field("userId"));
            return open == null ? fail("No open attendance") : ok("Open attendance", open);
        });
        s.on("add_in_out_details", this::inOut);
        s.on("addLocation", this::addLocation);
        s.on("addGpsInfo", this::addGpsInfo);
        s.on("getUserWiseLocationDetails", this::userLocations);
        s.on("updateMobileInfo", r -> {
            if (s.user(r.field("user_id")) == null) return fail("Unknown user");
            mobileInfo.put(r.field("user_id"), new HashMap<>(r.fields));
            return ok("Mobile info updated", "");
        });
    }

    /** The newest "updated" of the products and of each gallery type; "" when there is none. */
    private Map<String, String> updatedDates() {
        Map<String, String> dates = new LinkedHashMap<>();
        dates.put("maxDateProduct", newest(s.list("products"), null));
        dates.put("maxDateGallery", newest(s.list("gallery"), "images"));
        dates.put("maxDateCertificates", newest(s.list("gallery"), "certificates"));
        dates.put("maxDateVideo", newest(s.list("gallery"), "video"));
        return dates;
    }

    private static String newest(List<JsonObject> items, String galleryType) {
        String max = "";
        for (JsonObject item : items) {
            String updated = item.get("updated").getAsString();
            if ((galleryType == null || galleryType.equals(item.get("fld_gallery_type").getAsString())) && updated.compareTo(max) > 0) {
                max = updated;
            }
        }
        return max;
    }

    private Object login(Request r) {
        if (r.field("userName").trim().isEmpty() || r.field("password").isEmpty()) {
            return fail("Enter user name and password");
        }
        JsonObject user = s.find("users", "user_name", r.field("userName").trim());
        if (user == null || !user.get("password").getAsString().equals(r.field("password"))) {
            return fail("Invalid user name or password");
        }
        Map<String, String> result = new LinkedHashMap<>();
        for (String key : new String[]{"user_id", "user_name", "user_type"}) {
            result.put(key, user.get(key).getAsString());
        }
        return ok("Login successful", result);
    }

    /** All vehicle types; those the user may use carry their id in fld_vehicle_type_id_admin, others "0". */
    private Object vehicleTypes(Request r) {
        JsonObject user = s.user(r.field("userId"));
        if (user == null) return fail("Unknown user");
        JsonArray allowed = user.getAsJsonArray("vehicle_type_ids");
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject vehicle : s.list("vehicleTypes")) {
            JsonObject item = vehicle.deepCopy();
            boolean mayUse = allowed.contains(vehicle.get("fld_vehicle_type_id"));
            item.addProperty("fld_vehicle_type_id_admin", mayUse ? vehicle.get("fld_vehicle_type_id").getAsString() : "0");
            result.add(item);
        }
        return ok(result.size() + " vehicle types", result);
    }

    private DailyTrans openTransaction(String userId) {
        for (DailyTrans t : transactions) {
            if (t.fld_user_id.equals(userId) && t.fld_out_date_time == null) return t;
        }
        return null;
    }

    /**
     * in_out_status "1" opens a transaction, "3" adds a pin to the open one, "2" closes it (at the
     * posted date and time when isForceOutPunch is "true"). The message repeats the status and the
     * result is "success-<transaction id>", as ActHome and FragmentPinLocation both split it.
     */
    private Object inOut(Request r) throws Exception {
        String userId = r.field("user_id");
        String status = r.field("in_out_status");
        if (s.user(userId) == null) return inOutFail("Unknown user");
        DailyTrans open = openTransaction(userId);
        if (status.equals("1")) {
            if (open != null) return inOutFail("Already punched in on " + open.fld_in_date_time + ", punch out first");
            open = new DailyTrans();
            open.fld_daily_tran_id = String.valueOf(transactions.size() + 1);
            open.fld_user_id = userId;
            open.fld_vehicle_type_id = r.field("strVehicleTypeId");
            open.fld_in_date_time = now(DATE_TIME);
            open.fld_opening_km = r.field("strStartingClosingKmAmount");
            open.fld_in_latitude = r.field("latitude");
            open.fld_in_longitude = r.field("longitude");
            open.fld_in_address = r.field("geoAddress");
            open.fld_starting_km_image = s.saveUpload(r.files.get("startingKmImage"), "attendance");
            transactions.add(open);
        } else if (status.equals("2") || status.equals("3")) {
            if (open == null) return inOutFail("You are not punched in");
            if (status.equals("3")) {
                Map<String, String> pin = new LinkedHashMap<>();
                pin.put("date_time", now(DATE_TIME));
                pin.put("latitude", r.field("latitude"));
                pin.put("longitude", r.field("longitude"));
                pin.put("address", r.field("geoAddress"));
                pin.put("remark", r.field("pinRemark"));
                open.pins.add(pin);
            } else {
                String outTime = now(DATE_TIME);
                if (r.field("isForceOutPunch").equals("true")) {
                    try {
                        Date at = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH).parse(r.field("date") + " " + r.field("time"));
                        outTime = new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).format(at);
                    } catch (ParseException e) {
                        return inOutFail("Invalid out punch date or time");
                    }
                    if (outTime.compareTo(open.fld_in_date_time) <= 0) return inOutFail("Out punch time must be after the In punch");
                }
                String closingKm = r.field("strStartingClosingKmAmount");
                if (isNumber(open.fld_opening_km) && isNumber(closingKm)
                        && Double.parseDouble(closingKm) < Double.parseDouble(open.fld_opening_km)) {
                    return inOutFail("Closing km cannot be less than opening km " + open.fld_opening_km);
                }
                open.fld_out_date_time = outTime;
                open.fld_closing_km = closingKm;
                open.fld_out_latitude = r.field("latitude");
                open.fld_out_longitude = r.field("longitude");
                open.fld_out_address = r.field("geoAddress");
                open.fld_out_remark = r.field("pinRemark");
                open.fld_closing_km_image = s.saveUpload(r.files.get("closingKmImage"), "attendance");
            }
        } else {
            return inOutFail("Invalid in_out_status " + status);
        }
        return ok(status, "success-" + open.fld_daily_tran_id);
    }

    /** A refusal whose result still splits into two pieces, as FragmentPinLocation reads it. */
    private static Map<String, Object> inOutFail(String message) {
        Map<String, Object> envelope = fail(message);
        envelope.put("result", "error-0");
        return envelope;
    }

    private static boolean isNumber(String text) {
        return text != null && text.trim().matches("\\d+(\\.\\d+)?");
    }

    /** Stores each posted point under its user and the day of its "time" (milliseconds), else today. */
    private Object addLocation(Request r) {
        if (s.user(r.field("userId")) == null) return fail("Unknown user");
        JsonArray points;
        try {
            points = JsonParser.parseString(r.field("strAllLocations")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("strAllLocations is not a JSON array");
        }
        Map<String, List<JsonElement>> days = locations.computeIfAbsent(r.field("userId"), k -> new HashMap<>());
        for (JsonElement point : points) {
            long time = point.getAsJsonObject().has("time") ? point.getAsJsonObject().get("time").getAsLong() : 0;
            String day = time > 0 ? new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(time)) : now("yyyy-MM-dd");
            days.computeIfAbsent(day, k -> new ArrayList<>()).add(point);
        }
        return ok(points.size() + " locations saved", String.valueOf(points.size()));
    }

    private Object addGpsInfo(Request r) {
        if (s.user(r.field("userId")) == null) return fail("Unknown user");
        JsonArray rows;
        try {
            rows = JsonParser.parseString(r.field("strAllGpsInfo")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("strAllGpsInfo is not a JSON array");
        }
        rows.forEach(gpsInfo.computeIfAbsent(r.field("userId"), k -> new ArrayList<>())::add);
        return ok(rows.size() + " GPS records saved", String.valueOf(rows.size()));
    }

    /** The user's points of the day "date" (yyyy-MM-dd or dd-MM-yyyy; today when empty). */
    private Object userLocations(Request r) {
        if (s.user(r.field("userId")) == null) return fail("Unknown user");
        String day = r.field("date").isEmpty() ? now("yyyy-MM-dd") : r.field("date").replaceAll("^(\\d\\d)-(\\d\\d)-(\\d{4})$", "$3-$2-$1");
        List<JsonElement> points = locations.getOrDefault(r.field("userId"), new HashMap<>()).getOrDefault(day, new ArrayList<>());
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("fld_all_locations", points);
        return points.isEmpty() ? fail("No locations on " + day) : ok(points.size() + " locations", result);
    }
}
