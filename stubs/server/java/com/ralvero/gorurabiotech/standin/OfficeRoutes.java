/*
 * Stand-in server paths for leave, expenses and orders. Leaves posted with addLeave come back from
 * getLeaveDetails. The expense form gets the heads of "expenseParameters", the day's travelling
 * amount (the km of the user's closed attendance of that day times the vehicle's "kmRates") and
 * what is left of the month's DA limit ("monthlyDaLimit"); a filed day is kept and found again by
 * checkExpensesExist. The order form gets the dealers of the user's talukas (kept by DealerRoutes;
 * its products come from CatalogRoutes' getProducts), the packings of a product with their rates
 * ("productRates") and posts placeOrder. What is posted is kept in the lists below.
 */
package com.ralvero.gorurabiotech.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvero.gorurabiotech.standin.StandInServer.Request;
import com.ralvero.gorurabiotech.standin.StandInServer.Upload;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.ralvero.gorurabiotech.standin.StandInServer.fail;
import static com.ralvero.gorurabiotech.standin.StandInServer.now;
import static com.ralvero.gorurabiotech.standin.StandInServer.ok;

public class OfficeRoutes implements StandInServer.Routes {

    /** The expense heads the form treats apart: travelling (filled by the server) and DA (limited). */
    private static final String TRAVEL_ID = "1", DA_ID = "2";

    /** Leaves as getLeaveDetails answers them, with "user_id". */
    public final List<Map<String, String>> leaves = new ArrayList<>();
    /** Filed expense days: user_id, expense_date (dd-MM-yyyy), total and the entries as kept. */
    public final List<Map<String, Object>> expenses = new ArrayList<>();
    /** Placed orders: user_id, outlet, date, lines (packing, quantity, rate, amount) and total. */
    public final List<Map<String, Object>> orders = new ArrayList<>();

    private StandInServer s;

    @Override
    public void register(StandInServer s) {
        this.s = s;
        s.on("addLeave", this::addLeave);
        s.on("getLeaveDetails", r -> {
            if (s.user(r.field("userId")) == null) return fail("Unknown user");
            List<Map<String, String>> mine = new ArrayList<>();
            for (Map<String, String> leave : leaves) if (leave.get("user_id").equals(r.field("userId"))) mine.add(leave);
            return mine.isEmpty() ? fail("No leaves") : ok(mine.size() + " leaves", mine);
        });
        s.on("getExpenseParameters", r -> s.user(r.field("userId")) == null ? fail("Unknown user")
                : ok("Expense parameters", s.data.get("expenseParameters")));
        s.on("getMonthlyDaLimit", this::monthlyDaLimit);
        s.on("checkExpensesExist", r -> filed(r.field("userId"), r.field("expenseDate")) != null
                ? ok("Expense already filed for " + r.field("expenseDate"), "")
                : fail("No expense filed for " + r.field("expenseDate")));
        s.on("add_expense_details", this::addExpenses);
        s.on("getTalukaWiseOutletForOrder", this::dealers);
        s.on("getProductDetailRates", this::rates);
        s.on("placeOrder", this::placeOrder);
    }

    private static Date day(String text) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    // ---------------------------------------------------------------- leave

    private Object addLeave(Request r) {
        if (s.user(r.field("userId")) == null) return fail("Unknown user");
        Date from = day(r.field("strFromDate")), end = day(r.field("strEndDate"));
        if (from == null || end == null) return fail("Enter the from and end dates");
        if (end.before(from)) return fail("End date cannot be before the from date");
        if (!(number(r.field("strTotalLeaveDays")) > 0)) return fail("Invalid number of leave days");
        if (r.field("reason").trim().isEmpty()) return fail("Enter the leave reason");
        Map<String, String> leave = new LinkedHashMap<>();
        leave.put("fld_leave_id", String.valueOf(leaves.size() + 1));
        leave.put("user_id", r.field("userId"));
        leave.put("fld_application_date", now("dd-MM-yyyy"));
        leave.put("fld_from_date", r.field("strFromDate"));
        leave.put("fld_end_date", r.field("strEndDate"));
        leave.put("fld_start_leave_type", r.field("spStartLeaveType"));
        leave.put("fld_end_leave_type", r.field("spEndLeaveType"));
        leave.put("fld_total_leave_days", r.field("strTotalLeaveDays"));
        leave.put("fld_reason", r.field("reason").trim());
        leave.put("fld_status", "Pending");
        leaves.add(leave);
        return ok("Leave applied", leave.get("fld_leave_id"));
    }

    // ---------------------------------------------------------------- expenses

    private Map<String, Object> filed(String userId, String expenseDate) {
        for (Map<String, Object> day : expenses) {
            if (day.get("user_id").equals(userId) && day.get("expense_date").equals(expenseDate)) return day;
        }
        return null;
    }

    /** The month's DA limit less the DA the user filed on other days of the same month. */
    private double daLeft(String userId, String expenseDate) {
        double left = s.data.get("monthlyDaLimit").getAsDouble();
        for (Map<String, Object> day : expenses) {
            if (!day.get("user_id").equals(userId) || !day.get("expense_date").toString().endsWith(expenseDate.substring(2))) continue;
            for (Object entry : (List<?>) day.get("entries")) {
                Map<?, ?> e = (Map<?, ?>) entry;
                if (DA_ID.equals(e.get("fld_exp_id"))) left -= (Double) e.get("fld_amount");
            }
        }
        return left;
    }

    /** The km of the user's closed attendance on that day, each at its vehicle's rate per km. */
    private double travellingAmount(String userId, Date date) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
        JsonObject rates = s.data.getAsJsonObject("kmRates");
        double amount = 0;
        for (AttendanceRoutes.DailyTrans t : s.routes(AttendanceRoutes.class).transactions) {
            if (!t.fld_user_id.equals(userId) || !t.fld_in_date_time.startsWith(day) || t.fld_out_date_time == null) continue;
            double km = number(String.valueOf(t.fld_closing_km)) - number(String.valueOf(t.fld_opening_km));
            if (km > 0 && rates.has(t.fld_vehicle_type_id)) amount += km * rates.get(t.fld_vehicle_type_id).getAsDouble();
        }
        return amount;
    }

    private Object monthlyDaLimit(Request r) {
        Date date = day(r.field("expenseDate"));
        if (s.user(r.field("userId")) == null || date == null) return fail("Unknown user or date");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("fld_da_limit", daLeft(r.field("userId"), r.field("expenseDate")));
        result.put("fld_traveling_amount", travellingAmount(r.field("userId"), date));
        return ok("DA limit", result);
    }

    /** strExpenses: [{fld_exp_id, fld_amount, fld_image (Base64, optional)}]; totalAmount their sum. */
    private Object addExpenses(Request r) throws Exception {
        String userId = r.field("userId"), date = r.field("expenseDate");
        if (s.user(userId) == null || day(date) == null) return fail("Unknown user or date");
        if (filed(userId, date) != null) return fail("Expense for " + date + " is already submitted");
        JsonArray posted;
        try {
            posted = JsonParser.parseString(r.field("strExpenses")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("strExpenses is not a JSON array");
        }
        List<Map<String, Object>> entries = new ArrayList<>();
        double total = 0, da = 0;
        for (JsonElement element : posted) {
            JsonObject item = element.getAsJsonObject();
            String id = item.has("fld_exp_id") ? item.get("fld_exp_id").getAsString() : "";
            double amount = item.has("fld_amount") ? number(item.get("fld_amount").getAsString()) : Double.NaN;
            if (s.find("expenseParameters", "fld_exp_id", id) == null) return fail("Unknown expense head " + id);
            if (!(amount > 0)) return fail("Invalid amount for expense head " + id);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("fld_exp_id", id);
            entry.put("fld_amount", amount);
            if (item.has("fld_image")) {
                Upload bill = new Upload();
                bill.fileName = "bill_" + id + ".jpg";
                bill.data = Base64.getDecoder().decode(item.get("fld_image").getAsString());
                entry.put("fld_image", s.saveUpload(bill, "expenses"));
            }
            entries.add(entry);
            total += amount;
            if (id.equals(DA_ID)) da += amount;
        }
        if (entries.isEmpty()) return fail("Enter at least one expense amount");
        if (da > daLeft(userId, date)) return fail("DA is more than the DA limit left of Rs. " + daLeft(userId, date));
        if (Math.abs(total - number(r.field("totalAmount"))) > 0.005) return fail("Total amount does not match the expenses");
        Map<String, Object> day = new LinkedHashMap<>();
        day.put("user_id", userId);
        day.put("expense_date", date);
        day.put("total", total);
        day.put("entries", entries);
        expenses.add(day);
        return ok("Expenses saved", String.valueOf(expenses.size()));
    }

    // ---------------------------------------------------------------- orders

    /** The dealers of the talukas the user has dealers in, taluka by taluka (DealerRoutes keeps them). */
    private Object dealers(Request r) {
        if (s.user(r.field("userId")) == null) return fail("Unknown user");
        List<JsonObject> all = s.routes(DealerRoutes.class).dealers, result = new ArrayList<>();
        List<String> talukas = new ArrayList<>();
        for (JsonObject dealer : all) {
            if (dealer.get("fld_user_id").getAsString().equals(r.field("userId"))) talukas.add(dealer.get("fld_outlet_taluka").getAsString());
        }
        for (JsonObject dealer : all) if (talukas.contains(dealer.get("fld_outlet_taluka").getAsString())) result.add(dealer);
        result.sort(Comparator.comparing((JsonObject d) -> d.get("fld_outlet_taluka").getAsString()).thenComparing(d -> d.get("fld_outlet_name").getAsString()));
        return result.isEmpty() ? fail("No dealers") : ok(result.size() + " dealers", result);
    }

    /** The packings of the product, each with the product's name and its rate. */
    private Object rates(Request r) {
        JsonObject product = s.find("products", "fld_product_id", r.field("productId"));
        if (s.user(r.field("userId")) == null || product == null) return fail("Unknown user or product");
        List<JsonObject> packings = new ArrayList<>();
        for (JsonObject rate : s.list("productRates")) {
            if (!rate.get("fld_product_id").getAsString().equals(r.field("productId"))) continue;
            JsonObject packing = rate.deepCopy();
            packing.add("fld_product_name", product.get("fld_product_name"));
            packings.add(packing);
        }
        return packings.isEmpty() ? fail("No rates for this product") : ok(packings.size() + " packings", packings);
    }

    /** strOrderProducts: [{fld_product_detail_id, fld_quantity, fld_rate}], kept at the stand-in's rates. */
    private Object placeOrder(Request r) {
        String userId = r.field("userId");
        if (s.user(userId) == null) return fail("Unknown user");
        if (s.routes(DealerRoutes.class).dealer(r.field("outletId")) == null) return fail("Select a dealer");
        JsonArray posted;
        try {
            posted = JsonParser.parseString(r.field("strOrderProducts")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("strOrderProducts is not a JSON array");
        }
        List<Map<String, Object>> lines = new ArrayList<>();
        double total = 0;
        for (JsonElement element : posted) {
            JsonObject item = element.getAsJsonObject();
            JsonObject packing = s.find("productRates", "fld_product_detail_id", item.get("fld_product_detail_id").getAsString());
            double quantity = number(item.get("fld_quantity").getAsString());
            if (packing == null) return fail("Unknown product packing");
            if (!(quantity > 0) || quantity != Math.floor(quantity)) return fail("Invalid quantity");
            double rate = packing.get("fld_rate").getAsDouble();
            if (rate != number(item.get("fld_rate").getAsString())) return fail("The rate of " + packing.get("fld_packing").getAsString() + " is now Rs. " + rate);
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("fld_product_detail_id", packing.get("fld_product_detail_id").getAsString());
            line.put("fld_quantity", (int) quantity);
            line.put("fld_rate", rate);
            line.put("fld_amount", quantity * rate);
            lines.add(line);
            total += quantity * rate;
        }
        if (lines.isEmpty()) return fail("Add products to the order");
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("fld_order_id", String.valueOf(orders.size() + 1));
        order.put("user_id", userId);
        order.put("fld_outlet_id", r.field("outletId"));
        order.put("fld_order_date", now("dd-MM-yyyy"));
        order.put("lines", lines);
        order.put("total", total);
        orders.add(order);
        return ok("Order placed", order.get("fld_order_id"));
    }
}
