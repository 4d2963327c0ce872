/*
 * Stand-in server paths for product categories and products, crops and their schedules, and the gallery.
 * The answers are built from data.json's productCategories, products, crops, galleryCategories and gallery.
 */
package com.ralvero.gorurabiotech.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvero.gorurabiotech.standin.StandInServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.ralvero.gorurabiotech.standin.StandInServer.fail;
import static com.ralvero.gorurabiotech.standin.StandInServer.ok;

public class CatalogRoutes implements StandInServer.Routes {

    /** The app's gallery request types and the fld_gallery_type each stands for in data.json. */
    private static final Map<String, String> GALLERY_TYPES = new LinkedHashMap<>();

    static {
        GALLERY_TYPES.put("gallery", "images");
        GALLERY_TYPES.put("video", "video");
        GALLERY_TYPES.put("certificate", "certificates");
    }

    private StandInServer s;

    @Override
    public void register(StandInServer s) {
        this.s = s;
        s.on("getProducts", r -> productCategories());
        s.on("getProductDetailsByProductId", this::productLanguages);
        s.on("getCropsSchedule", r -> ok(s.list("crops").size() + " crops", s.list("crops")));
        s.on("getProductsByCrop", this::productsByCrop);
        s.on("getGalleryDetails", this::gallery);
    }

    /** Every category with its products as ProductDetails (FragmentCategoryProduct, the order form). */
    private Object productCategories() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject category : s.list("productCategories")) {
            JsonObject item = category.deepCopy();
            JsonArray products = new JsonArray();
            for (JsonObject product : s.list("products")) {
                if (product.get("fld_product_category_id").equals(category.get("fld_product_category_id"))) {
                    JsonObject details = new JsonObject();
                    for (String key : new String[]{"fld_product_id", "fld_product_name", "fld_product_path", "fld_product_contents"}) {
                        details.add(key, product.get(key));
                    }
                    products.add(details);
                }
            }
            item.add("product_details", products);
            result.add(item);
        }
        return ok(result.size() + " categories", result);
    }

    private Object productLanguages(Request r) {
        JsonObject product = s.find("products", "fld_product_id", r.field("productId"));
        if (product == null) return fail("No product " + r.field("productId"));
        return ok(product.get("fld_product_name").getAsString(), product.get("languages"));
    }

    /** The products grown with the crop, as CatalogProduct reads them. */
    private Object productsByCrop(Request r) {
        List<Map<String, String>> result = new ArrayList<>();
        for (JsonObject product : s.list("products")) {
            for (JsonElement cropId : product.getAsJsonArray("crop_ids")) {
                if (cropId.getAsString().equals(r.field("cropId"))) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("productId", product.get("fld_product_id").getAsString());
                    item.put("productName", product.get("fld_product_name").getAsString());
                    item.put("productContents", product.get("fld_product_contents").getAsString());
                    item.put("productPath", product.get("fld_product_path").getAsString());
                    result.add(item);
                }
            }
        }
        return ok(result.size() + " products", result);
    }

    /**
     * Certificates come as a flat list with fld_gallery_type in capitals (FragmentGallery's Volley
     * parse); images and videos come by category with their items in "gallary_details", a video
     * category showing its first video as its cover.
     */
    private Object gallery(Request r) {
        String type = GALLERY_TYPES.get(r.field("type"));
        if (type == null) return fail("Unknown gallery type " + r.field("type"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : s.list("gallery")) {
            if (item.get("fld_gallery_type").getAsString().equals(type)) items.add(item);
        }
        List<JsonObject> result = new ArrayList<>();
        if (type.equals("certificates")) {
            for (JsonObject item : items) {
                JsonObject certificate = item.deepCopy();
                certificate.addProperty("fld_gallery_type", type.toUpperCase(Locale.ROOT));
                result.add(certificate);
            }
            return ok(result.size() + " certificates", result);
        }
        for (JsonObject category : s.list("galleryCategories")) {
            JsonArray details = new JsonArray();
            for (JsonObject item : items) {
                if (item.get("fld_gallery_category_id").equals(category.get("fld_gallery_category_id"))) details.add(item);
            }
            if (details.size() == 0) continue;
            JsonObject entry = category.deepCopy();
            if (type.equals("video")) entry.add("fld_gallery_path", details.get(0).getAsJsonObject().get("fld_gallery_path"));
            entry.add("gallary_details", details);
            result.add(entry);
        }
        return ok(result.size() + " categories", result);
    }
}
