/*
 * Stand-in server paths for farmer registration, list, update and remarks, and the master lists
 * the registration form loads: states with their districts and talukas, person categories, and
 * crops, cattle, irrigation types and products. Farmers are kept per user (seeded from the
 * "farmers" key of data.json); each one's photo is kept through saveUpload, and its remarks
 * (seeded under the farmer's "remarks") per farmer.
 */
package com.ralvero.gorurabiotech.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvero.gorurabiotech.standin.StandInServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.ralvero.gorurabiotech.standin.StandInServer.fail;
import static com.ralvero.gorurabiotech.standin.StandInServer.now;
import static com.ralvero.gorurabiotech.standin.StandInServer.ok;

public class FarmerRoutes implements StandInServer.Routes {

    /** The keys the app's FarmerDetails reads; a farmer answers each, "" when not given. */
    private static final String[] FARMER_KEYS = {"farmerId", "fld_farmer_name", "fld_contact_person_name", "fld_address",
            "fld_mobile_no", "fld_mobile_no2", "fld_email", "state_id", "dist_id", "taluka_id", "dist_name", "taluka_name",
            "village", "crop_id", "acre", "irrigation_id", "product_id", "current_product_used", "fld_meeting_location",
            "fld_category_id", "fld_aadhaar_no", "fld_market_nearby", "fld_cattle_id", "fld_cattle_count"};

    /** All farmers, oldest first; "user_id" is the user who registered each, "fld_photo" its photo. */
    public final List<JsonObject> farmers = new ArrayList<>();
    /** Remarks by farmerId, oldest first, in the keys farmer_remark_list answers. */
    public final Map<String, List<Map<String, String>>> remarks = new HashMap<>();

    private StandInServer s;

    @Override
    public void register(StandInServer s) {
        this.s = s;
        for (JsonObject seed : s.list("farmers")) {
            JsonObject farmer = seed.deepCopy();
            JsonElement seededRemarks = farmer.remove("remarks");
            if (seededRemarks != null) {
                for (JsonElement e : seededRemarks.getAsJsonArray()) {
                    Map<String, String> remark = new LinkedHashMap<>();
                    e.getAsJsonObject().entrySet().forEach(f -> remark.put(f.getKey(), f.getValue().getAsString()));
                    remarks.computeIfAbsent(farmer.get("farmerId").getAsString(), k -> new ArrayList<>()).add(remark);
                }
            }
            farmers.add(complete(farmer));
        }
        s.on("get_state", r -> states());
        s.on("get_district_taluka", r -> {
            JsonObject state = s.find("states", "fld_state_id", r.field("state_id"));
            return state == null ? new JsonArray() : state.get("districts");
        });
        s.on("get_person_category", r -> s.data.get("personCategories"));
        s.on("getCropAndIrigationDetails", r -> cropAndIrrigation());
        s.on("isMobileNoRegistered", this::isMobileNoRegistered);
        s.on("getFarmerDetails", this::farmerList);
        s.on("addFarmer", this::addFarmer);
        s.on("update_farmer_details", this::updateFarmer);
        s.on("farmer_remark_list", this::remarkList);
        s.on("addRemarkFarmer", this::addRemark);
    }

    /** The states alone, as get_state answers: a bare array of {fld_state_id, fld_name}. */
    private JsonArray states() {
        JsonArray result = new JsonArray();
        for (JsonObject state : s.list("states")) {
            JsonObject item = new JsonObject();
            item.add("fld_state_id", state.get("fld_state_id"));
            item.add("fld_name", state.get("fld_name"));
            result.add(item);
        }
        return result;
    }

    private Map<String, Object> cropAndIrrigation() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("cropDetailsData", pick(s.list("crops"), "fld_crop_id", "fld_crop_name"));
        result.put("cattleDetailsData", pick(s.list("cattle"), "fld_crop_id", "fld_crop_name"));
        result.put("irrigationDetailsData", pick(s.list("irrigation"), "fld_id", "fld_irrigation_name"));
        result.put("productDetailsData", pick(s.list("products"), "fld_product_id", "fld_product_name"));
        return result;
    }

    private static JsonArray pick(List<JsonObject> items, String... keys) {
        JsonArray result = new JsonArray();
        for (JsonObject item : items) {
            JsonObject picked = new JsonObject();
            for (String key : keys) picked.add(key, item.get(key));
            result.add(picked);
        }
        return result;
    }

    /**
     * Type "1" asks about farmers: status true (the number is taken) when a farmer holds it as
     * either mobile number. Public so that the group answering this path for dealers (type "0")
     * can hand type "1" here.
     */
    public Object isMobileNoRegistered(Request r) {
        if (!r.field("type").equals("1")) return fail("No check for type " + r.field("type"));
        JsonObject holder = mobileHolder(r.field("mobileNo").trim(), "");
        return holder == null ? fail("Mobile No. not registered")
                : ok("Mobile No. already registered with farmer " + holder.get("fld_farmer_name").getAsString(), "");
    }

    /** The farmer other than exceptFarmerId that holds the number, or null. */
    private JsonObject mobileHolder(String mobile, String exceptFarmerId) {
        if (mobile.isEmpty()) return null;
        for (JsonObject farmer : farmers) {
            if (!farmer.get("farmerId").getAsString().equals(exceptFarmerId)
                    && (mobile.equals(farmer.get("fld_mobile_no").getAsString()) || mobile.equals(farmer.get("fld_mobile_no2").getAsString()))) {
                return farmer;
            }
        }
        return null;
    }

    /** The user's farmers, newest first, that match searchText by name, mobile or village; one page from startLimit. */
    private Object farmerList(Request r) {
        if (s.user(r.field("user_id")) == null) return fail("Unknown user");
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject farmer : farmers) {
            if (farmer.get("user_id").getAsString().equals(r.field("user_id"))) own.add(0, farmer);
        }
        List<JsonObject> page = StandInServer.page(StandInServer.search(own, r.field("searchText"),
                "fld_farmer_name", "fld_mobile_no", "village"), r);
        return page.isEmpty() ? fail("No farmers found") : ok(page.size() + " farmers", page);
    }

    /** The multipart registration: kept with its photo and its remark; the result is the user's open day. */
    private Object addFarmer(Request r) throws Exception {
        if (s.user(r.field("user_id")) == null) return fail("Unknown user");
        if (r.field("fld_farmer_name").trim().isEmpty() || !r.field("fld_mobile_no").trim().matches("\\d{10}")) {
            return fail("Enter the farmer's name and a 10 digit mobile No.");
        }
        if (r.files.get("selfie_capture_image") == null) return fail("Farmer photo is missing");
        for (String mobile : new String[]{r.field("fld_mobile_no"), r.field("fld_mobile_no2")}) {
            JsonObject holder = mobileHolder(mobile.trim(), "");
            if (holder != null) return fail("Mobile No. " + mobile + " already registered with farmer " + holder.get("fld_farmer_name").getAsString());
        }
        String error = placeError(r);
        if (error != null) return fail(error);
        JsonObject farmer = new JsonObject();
        farmer.addProperty("farmerId", String.valueOf(nextFarmerId()));
        farmer.addProperty("user_id", r.field("user_id"));
        farmer.addProperty("fld_photo", s.saveUpload(r.files.get("selfie_capture_image"), "farmers"));
        farmer.addProperty("latitude", r.field("latitude"));
        farmer.addProperty("longitude", r.field("longitude"));
        farmer.addProperty("geoAddress", r.field("geoAddress"));
        setFields(farmer, r, "fld_farmer_name", "fld_address", "fld_category_id", "fld_mobile_no", "fld_mobile_no2", "fld_email_id", "fld_village");
        farmers.add(complete(farmer));
        if (!r.field("remark").trim().isEmpty()) addRemarkRow(farmer, r.field("user_id"), r.field("remark").trim(), "", "");
        return ok("Farmer registered", dailyTranId(r.field("user_id")));
    }

    /** The form update under farmerID; answers {"status": "success" | "already_mobile_exists" | ...} as the screen reads. */
    private Object updateFarmer(Request r) {
        Map<String, String> answer = new LinkedHashMap<>();
        JsonObject farmer = farmer(r.field("farmerID"));
        if (s.user(r.field("user_id")) == null || farmer == null) {
            answer.put("status", "not_found");
        } else if (r.field("farmer_name").trim().isEmpty() || !r.field("mobile_no").trim().matches("\\d{10}") || placeError(r) != null) {
            answer.put("status", "invalid");
        } else if (mobileHolder(r.field("mobile_no").trim(), r.field("farmerID")) != null
                || mobileHolder(r.field("mobile_no2").trim(), r.field("farmerID")) != null) {
            answer.put("status", "already_mobile_exists");
        } else {
            setFields(farmer, r, "farmer_name", "address", "category_id", "mobile_no", "mobile_no2", "email_id", "village");
            complete(farmer);
            answer.put("status", "success");
        }
        return answer;
    }

    /** null when state, district and taluka exist and belong together, else what is wrong. */
    private String placeError(Request r) {
        JsonObject district = district(r.field("state"), r.field("district"));
        return district == null || taluka(district, r.field("taluka")) == null ? "Select a valid state, district and taluka" : null;
    }

    /**
     * Sets the fields both the add and the update post, the farmer's own under the seven names
     * given (name, address, category, mobile, mobile 2, email, village). Lists come in joined
     * with "," and are kept as the list answer gives them back: crops, acres, irrigation and
     * cattle joined with ", ", products with ",".
     */
    private void setFields(JsonObject farmer, Request r, String... own) {
        String[] keys = {"fld_farmer_name", "fld_address", "fld_category_id", "fld_mobile_no", "fld_mobile_no2", "fld_email", "village"};
        for (int i = 0; i < keys.length; i++) farmer.addProperty(keys[i], r.field(own[i]).trim());
        farmer.addProperty("state_id", r.field("state"));
        farmer.addProperty("dist_id", r.field("district"));
        farmer.addProperty("taluka_id", r.field("taluka"));
        farmer.addProperty("crop_id", r.field("selectedCropId").replace(",", ", "));
        farmer.addProperty("acre", r.field("selectedAcers").replace(",", ", "));
        farmer.addProperty("irrigation_id", r.field("selectedIrrigationId").replace(",", ", "));
        farmer.addProperty("product_id", r.field("selectedProductId"));
        farmer.addProperty("fld_cattle_id", r.field("selectedCattleId").replace(",", ", "));
        farmer.addProperty("fld_cattle_count", r.field("selectedCattleCount").replace(",", ", "));
        farmer.addProperty("current_product_used", r.field("currentProductUsed"));
        farmer.addProperty("fld_contact_person_name", r.field("contactPersonName"));
        farmer.addProperty("fld_meeting_location", r.field("meetingLocation"));
        farmer.addProperty("fld_market_nearby", r.field("marketNearby"));
        farmer.addProperty("fld_aadhaar_no", r.field("aadhaarNo"));
    }

    /** Fills the district and taluka names from the ids, and "" for any FarmerDetails key not set. */
    private JsonObject complete(JsonObject farmer) {
        for (String key : FARMER_KEYS) {
            if (!farmer.has(key)) farmer.addProperty(key, "");
        }
        JsonObject district = district(farmer.get("state_id").getAsString(), farmer.get("dist_id").getAsString());
        JsonObject taluka = district == null ? null : taluka(district, farmer.get("taluka_id").getAsString());
        farmer.addProperty("dist_name", district == null ? "" : district.get("fld_dist_name").getAsString());
        farmer.addProperty("taluka_name", taluka == null ? "" : taluka.get("fld_name").getAsString());
        return farmer;
    }

    private JsonObject district(String stateId, String districtId) {
        JsonObject state = s.find("states", "fld_state_id", stateId);
        if (state == null) return null;
        for (JsonElement d : state.getAsJsonArray("districts")) {
            if (d.getAsJsonObject().get("fld_dist_id").getAsString().equals(districtId)) return d.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject taluka(JsonObject district, String talukaId) {
        for (JsonElement t : district.getAsJsonArray("taluka")) {
            if (t.getAsJsonObject().get("fld_taluka_id").getAsString().equals(talukaId)) return t.getAsJsonObject();
        }
        return null;
    }

    private JsonObject farmer(String farmerId) {
        for (JsonObject farmer : farmers) {
            if (farmer.get("farmerId").getAsString().equals(farmerId)) return farmer;
        }
        return null;
    }

    private int nextFarmerId() {
        int max = 0;
        for (JsonObject farmer : farmers) max = Math.max(max, Integer.parseInt(farmer.get("farmerId").getAsString()));
        return max + 1;
    }

    /** The id of the user's open attendance day, "" when the user is not punched in. */
    private String dailyTranId(String userId) {
        for (AttendanceRoutes.DailyTrans t : s.routes(AttendanceRoutes.class).transactions) {
            if (t.fld_user_id.equals(userId) && t.fld_out_date_time == null) return t.fld_daily_tran_id;
        }
        return "";
    }

    /** The farmer's remarks, newest first: {"status": "success", "data": [...]} or {"status": "no_records"}. */
    private Object remarkList(Request r) {
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> remark : remarks.getOrDefault(r.field("farmer_id"), new ArrayList<>())) rows.add(0, remark);
        answer.put("status", rows.isEmpty() ? "no_records" : "success");
        if (!rows.isEmpty()) answer.put("data", rows);
        return answer;
    }

    /** The multipart remark with its photo and follow-up; the result is the user's open day. */
    private Object addRemark(Request r) throws Exception {
        JsonObject farmer = farmer(r.field("farmer_id"));
        if (s.user(r.field("user_id")) == null || farmer == null) return fail("Unknown user or farmer");
        if (r.field("remark").trim().isEmpty()) return fail("Enter the remark");
        if (r.files.get("selfie_capture_image") == null) return fail("Farmer photo is missing");
        Map<String, String> remark = addRemarkRow(farmer, r.field("user_id"), r.field("remark").trim(), r.field("followUpDate"), r.field("followUpType"));
        remark.put("fld_image", s.saveUpload(r.files.get("selfie_capture_image"), "farmer_remarks"));
        remark.put("latitude", r.field("latitude"));
        remark.put("longitude", r.field("longitude"));
        return ok("Remark added", dailyTranId(r.field("user_id")));
    }

    private Map<String, String> addRemarkRow(JsonObject farmer, String userId, String text, String followUpDate, String followUpType) {
        Map<String, String> remark = new LinkedHashMap<>();
        remark.put("fld_adm_name", s.user(userId).get("user_name").getAsString());
        remark.put("fld_farmer_name", farmer.get("fld_farmer_name").getAsString());
        remark.put("fld_date", now("yyyy-MM-dd"));
        remark.put("fld_time", now("hh:mm a"));
        remark.put("fld_remark", text);
        remark.put("fld_follow_up_date", followUpDate);
        remark.put("fld_follow_up_type", followUpType);
        remarks.computeIfAbsent(farmer.get("farmerId").getAsString(), k -> new ArrayList<>()).add(remark);
        return remark;
    }
}
