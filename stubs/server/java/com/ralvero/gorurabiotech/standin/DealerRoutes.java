/*
 * Stand-in server paths for dealers near the user, dealer registration, update, location and remarks,
 * the banks a remark's cheque is deposited in (data.json "banks"), and enquiries.
 * Dealers start from data.json "dealers" and keep what the app posts; distances are in metres from
 * the posted location, and a dealer shows the pin when its definedRadius reaches it.
 */
package com.ralvero.gorurabiotech.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvero.gorurabiotech.standin.StandInServer.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.ralvero.gorurabiotech.standin.StandInServer.fail;
import static com.ralvero.gorurabiotech.standin.StandInServer.now;
import static com.ralvero.gorurabiotech.standin.StandInServer.ok;

public class DealerRoutes implements StandInServer.Routes {

    /** How far from the user a located dealer still counts as near. */
    public static final double NEAR_BY_METRES = 10000;
    /** The radius a new dealer gets, within which remarks may be added. */
    public static final String DEFAULT_RADIUS_METRES = "200";
    private static final String NO_LOCATION = "0.00000000";

    public final List<JsonObject> dealers = new ArrayList<>();
    /** Remarks with the keys remark_list sends, plus fld_outlet_id, follow-up and photo. */
    public final List<Map<String, String>> remarks = new ArrayList<>();
    public final List<Map<String, String>> enquiries = new ArrayList<>();

    private StandInServer s;

    @Override
    public void register(StandInServer s) {
        this.s = s;
        for (JsonObject dealer : s.list("dealers")) dealers.add(dealer.deepCopy());
        // get_state and get_district_taluka are FarmerRoutes' paths.
        s.on("getNearByOutlets", this::nearBy);
        s.on("addExistingDealerLocation", this::setLocation);
        s.on("isMobileNoRegistered", r -> {
            if (!r.field("type").equals("0")) return s.routes(FarmerRoutes.class).isMobileNoRegistered(r);
            JsonObject owner = mobileOwner(r.field("mobileNo").trim(), "");
            return owner == null ? fail("Mobile no is not registered")
                    : ok("Mobile no already registered with " + owner.get("fld_outlet_name").getAsString(), null);
        });
        s.on("addDealer", this::addDealer);
        s.on("update_pin_location", this::update);
        s.on("remark_list", this::remarkList);
        s.on("addRemarkDealer", this::addRemark);
        s.on("submit_enquiry_details", this::enquiry);
        s.on("getBankDetails", r -> ok(s.list("banks").size() + " banks", s.list("banks")));
    }

    /** The state's districts, each with its talukas; none for an unknown state. */
    private JsonArray districts(String stateId) {
        JsonObject state = s.find("states", "fld_state_id", stateId);
        return state == null ? new JsonArray() : state.getAsJsonArray("districts");
    }

    /** True when the taluka lies in the district and the district in the state. */
    private boolean placeExists(String stateId, String districtId, String talukaId) {
        for (JsonElement district : districts(stateId)) {
            if (district.getAsJsonObject().get("fld_dist_id").getAsString().equals(districtId)) {
                for (JsonElement taluka : district.getAsJsonObject().getAsJsonArray("taluka")) {
                    if (taluka.getAsJsonObject().get("fld_taluka_id").getAsString().equals(talukaId)) return true;
                }
            }
        }
        return false;
    }

    public JsonObject dealer(String id) {
        for (JsonObject dealer : dealers) {
            if (dealer.get("fld_outlet_id").getAsString().equals(id)) return dealer;
        }
        return null;
    }

    /** The dealer other than exceptId with this mobile or alternate mobile, or null. */
    private JsonObject mobileOwner(String mobile, String exceptId) {
        for (JsonObject dealer : dealers) {
            if (!mobile.isEmpty() && !dealer.get("fld_outlet_id").getAsString().equals(exceptId)
                    && (mobile.equals(dealer.get("fld_outletper_mobile").getAsString()) || mobile.equals(dealer.get("fld_outlet_mobile").getAsString()))) {
                return dealer;
            }
        }
        return null;
    }

    private boolean gstTaken(String gst, String exceptId) {
        for (JsonObject dealer : dealers) {
            if (!gst.isEmpty() && !dealer.get("fld_outlet_id").getAsString().equals(exceptId)
                    && gst.equalsIgnoreCase(dealer.get("fld_gst_no").getAsString())) return true;
        }
        return false;
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String coordinate(String text) {
        return String.format(Locale.ENGLISH, "%.8f", number(text));
    }

    private static boolean located(JsonObject dealer) {
        return number(dealer.get("fld_latitude").getAsString()) != 0 && number(dealer.get("fld_longitude").getAsString()) != 0;
    }

    /**
     * Located dealers within NEAR_BY_METRES and the user's own dealers without a location (whose
     * distance, measured to 0,0, is far beyond any radius), nearest first, matching searchText,
     * one page from startLimit.
     */
    private Object nearBy(Request r) {
        if (s.user(r.field("user_id")) == null) return fail("Unknown user");
        double lat = number(r.field("latitude")), lng = number(r.field("longitude"));
        if (lat == 0 || lng == 0) return fail("Location is required");
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject dealer : dealers) {
            JsonObject item = dealer.deepCopy();
            double distance = metres(lat, lng, number(dealer.get("fld_latitude").getAsString()), number(dealer.get("fld_longitude").getAsString()));
            item.addProperty("outletDistance", String.format(Locale.ENGLISH, "%.2f", distance));
            if (located(dealer) ? distance <= NEAR_BY_METRES : dealer.get("fld_user_id").getAsString().equals(r.field("user_id"))) {
                near.add(item);
            }
        }
        near.sort(Comparator.comparingDouble(d -> number(d.get("outletDistance").getAsString())));
        List<JsonObject> found = StandInServer.search(near, r.field("searchText"), "fld_outlet_name", "fld_outlet_person", "fld_outletper_mobile");
        List<JsonObject> page = StandInServer.page(found, r);
        return ok(found.size() + " dealers near you", page);
    }

    /** Sets the location of a dealer that has none. */
    private Object setLocation(Request r) {
        JsonObject dealer = dealer(r.field("dealerId"));
        if (dealer == null || s.user(r.field("userId")) == null) return fail("Unknown dealer or user");
        if (located(dealer)) return fail("Location of " + dealer.get("fld_outlet_name").getAsString() + " is already set");
        if (number(r.field("latitude")) == 0 || number(r.field("longitude")) == 0) return fail("Location is required");
        dealer.addProperty("fld_latitude", coordinate(r.field("latitude")));
        dealer.addProperty("fld_longitude", coordinate(r.field("longitude")));
        return ok("Dealer location set successfully", null);
    }

    /** The open attendance of the user as the daily transaction id, "0" when none is open. */
    private String dailyTranId(String userId) {
        for (AttendanceRoutes.DailyTrans t : s.routes(AttendanceRoutes.class).transactions) {
            if (t.fld_user_id.equals(userId) && t.fld_out_date_time == null) return t.fld_daily_tran_id;
        }
        return "0";
    }

    /** A refusal of the dealer form's fields, or null when they may be stored. */
    private String formError(Request r, String exceptId) {
        if (s.user(r.field("user_id")) == null) return "Unknown user";
        if (r.field("outlet_name").trim().isEmpty() || r.field("contact_person").trim().isEmpty()) return "Dealer and owner name are required";
        if (!r.field("mobile_no").trim().matches("\\d{10}")) return "Invalid mobile no";
        if (mobileOwner(r.field("mobile_no").trim(), exceptId) != null || mobileOwner(r.field("mobile_no2").trim(), exceptId) != null) return "mobile_already_exists";
        if (gstTaken(r.field("gst_no").trim(), exceptId)) return "gst_already_exists";
        if (!placeExists(r.field("state"), r.field("district"), r.field("taluka"))) return "Invalid state, district or taluka";
        return null;
    }

    private void putForm(JsonObject dealer, Request r) {
        dealer.addProperty("fld_outlet_name", r.field("outlet_name").trim());
        dealer.addProperty("fld_outlet_person", r.field("contact_person").trim());
        dealer.addProperty("fld_outletper_mobile", r.field("mobile_no").trim());
        dealer.addProperty("fld_outlet_mobile", r.field("mobile_no2").trim());
        dealer.addProperty("fld_outletper_email", r.field("email_id").trim());
        dealer.addProperty("fld_gst_no", r.field("gst_no").trim());
        dealer.addProperty("fld_outlet_address", r.field("address").trim());
        dealer.addProperty("fld_outlet_state", r.field("state"));
        dealer.addProperty("fld_outlet_district", r.field("district"));
        dealer.addProperty("fld_outlet_taluka", r.field("taluka"));
        dealer.addProperty("fld_remark", r.field("remark").trim());
        dealer.addProperty("fld_code", r.field("dealerCode").trim());
    }

    private Object addDealer(Request r) throws Exception {
        String error = formError(r, "");
        if (error != null) return fail(error.equals("mobile_already_exists") ? "Mobile no already registered"
                : error.equals("gst_already_exists") ? "GST no already registered" : error);
        if (r.files.get("selfie_capture_image") == null) return fail("Dealer photo is required");
        int id = 0;
        for (JsonObject dealer : dealers) id = Math.max(id, Integer.parseInt(dealer.get("fld_outlet_id").getAsString()));
        JsonObject dealer = new JsonObject();
        dealer.addProperty("fld_outlet_id", String.valueOf(id + 1));
        dealer.addProperty("fld_user_id", r.field("user_id"));
        putForm(dealer, r);
        dealer.addProperty("fld_latitude", number(r.field("latitude")) == 0 ? NO_LOCATION : coordinate(r.field("latitude")));
        dealer.addProperty("fld_longitude", number(r.field("longitude")) == 0 ? NO_LOCATION : coordinate(r.field("longitude")));
        dealer.addProperty("definedRadius", DEFAULT_RADIUS_METRES);
        dealer.addProperty("fld_registration_type", r.field("registrationType"));
        dealer.addProperty("fld_follow_up_date", r.field("followUpDate"));
        dealer.addProperty("fld_follow_up_type", r.field("followUpType"));
        dealer.addProperty("fld_image", s.saveUpload(r.files.get("selfie_capture_image"), "dealers"));
        dealers.add(dealer);
        return ok("Dealer registered successfully", dailyTranId(r.field("user_id")));
    }

    /** Answers only {"status": code}: success, gst_already_exists, mobile_already_exists or an error text. */
    private Object update(Request r) {
        JsonObject dealer = dealer(r.field("outlet_id"));
        String error = dealer == null ? "Unknown dealer" : formError(r, r.field("outlet_id"));
        if (error == null) putForm(dealer, r);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", error == null ? "success" : error);
        return answer;
    }

    /** {"status": "success"|"no_records", "data": [...]}, newest first. */
    private Object remarkList(Request r) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> remark : remarks) {
            if (remark.get("fld_outlet_id").equals(r.field("outlet_id"))) found.add(0, remark);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", found.isEmpty() ? "no_records" : "success");
        answer.put("data", found);
        return answer;
    }

    private Object addRemark(Request r) throws Exception {
        JsonObject user = s.user(r.field("user_id"));
        JsonObject dealer = dealer(r.field("outlet_id"));
        if (user == null || dealer == null) return fail("Unknown dealer or user");
        if (r.field("remark").trim().isEmpty()) return fail("Remark is required");
        if (r.files.get("selfie_capture_image") == null) return fail("Dealer photo is required");
        Map<String, String> remark = new LinkedHashMap<>();
        remark.put("fld_outlet_id", r.field("outlet_id"));
        remark.put("fld_adm_name", user.get("user_name").getAsString());
        remark.put("fld_outlet_name", dealer.get("fld_outlet_name").getAsString());
        remark.put("fld_date", now("yyyy-MM-dd"));
        remark.put("fld_time", now("hh:mm a"));
        remark.put("fld_remark", r.field("remark").trim());
        remark.put("fld_follow_up_date", r.field("followUpDate"));
        remark.put("fld_follow_up_type", r.field("followUpType"));
        remark.put("fld_latitude", r.field("latitude"));
        remark.put("fld_longitude", r.field("longitude"));
        remark.put("fld_image", s.saveUpload(r.files.get("selfie_capture_image"), "dealer_remarks"));
        remarks.add(remark);
        return ok("Remark added successfully", dailyTranId(r.field("user_id")));
    }

    private Object enquiry(Request r) {
        if (r.field("name").trim().isEmpty()) return fail("Name is required");
        if (!r.field("mobileNo").trim().matches("\\d{10}")) return fail("Invalid mobile no");
        if (!placeExists(r.field("stateId"), r.field("districtId"), r.field("talukaId"))) return fail("Invalid state, district or taluka");
        if (!r.field("productId").isEmpty() && s.find("products", "fld_product_id", r.field("productId")) == null) return fail("Unknown product");
        if (r.field("message").trim().isEmpty()) return fail("Message is required");
        Map<String, String> enquiry = new LinkedHashMap<>(r.fields);
        enquiry.put("fld_enquiry_id", String.valueOf(enquiries.size() + 1));
        enquiry.put("fld_date", now("yyyy-MM-dd HH:mm:ss"));
        enquiries.add(enquiry);
        return ok("Thank you, your enquiry is submitted. We will contact you soon.", enquiry.get("fld_enquiry_id"));
    }
}
