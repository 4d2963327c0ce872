/*
 * Checks the rules behind the catalog screens: a single product category opens its products
 * directly, and a category with no products keeps the list. Certificates come from the cached
 * preference until a newer gallery date raises isGetCertificates. Offline, product categories come
 * from the cache while crops show a toast. Each test changes the server's seeded JSON or the
 * preferences and then launches a fresh ActHome, using the list and row helpers from
 * CatalogJobsTest.
 */
package com.ralvero.gorurabiotech;

import static com.ralvero.gorurabiotech.CatalogJobsTest.row;
import static com.ralvero.gorurabiotech.CatalogJobsTest.text;
import static com.ralvero.gorurabiotech.CatalogJobsTest.top;
import static com.ralvero.gorurabiotech.CatalogJobsTest.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.making.Fragment.FragmentCategoryProduct;
import com.ralvero.gorurabiotech.making.Fragment.FragmentProduct;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules the catalog jobs rest on: the single-category shortcut and what is cached or fetched. */
public class CatalogRulesTest extends AppTestSupport {

    @Test
    public void aSingleCategoryOpensItsProductsAndBackGoesHomeAnEmptyOneLeavesAtOnce() {
        ActHome home = launchHome();
        home.findViewById(R.id.tr_products).performClick();
        // The third seeded category has no products, so tapping it shows a toast and leaves the
        // category list on top.
        row(waitForList(home, R.id.rv_category, 3), 2).performClick();
        idle();
        assertEquals("No Product Found", ShadowToast.getTextOfLatestToast());
        assertTrue(top(home) instanceof FragmentCategoryProduct);

        // Only the first category is left on the server. The preferences are cleared so that no
        // cached three-category list is used.
        server.data.getAsJsonArray("productCategories").remove(2);
        server.data.getAsJsonArray("productCategories").remove(1);
        prefs().edit().clear().apply();
        ActHome again = launchHome();
        again.findViewById(R.id.tr_products).performClick();
        // With one category, the products tap goes straight to its products and sets
        // ClassGlobal.isOneCategory. Back clears that flag and starts a new ActHome.
        waitUntil("the products of the one category", () -> top(again) instanceof FragmentProduct);
        assertEquals(2, waitForList(again, R.id.rv_category, 2).getAdapter().getItemCount());
        assertTrue(ClassGlobal.isOneCategory);
        again.onBackPressed();
        assertFalse(ClassGlobal.isOneCategory);
        assertEquals(ActHome.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void certificatesComeFromTheCacheUntilTheUpdatedDateRaisesTheFlag() {
        // The cache is seeded with one certificate, an updated date and a lowered flag, so the
        // first launch has no reason to fetch.
        prefs().edit().putString("certificatesUpdatedDate", "2023-12-05 12:00:00").putBoolean("isGetCertificates", false)
                .putString("certificate", "{\"status\":true,\"result\":[{\"fld_gallery_id\":\"9\",\"fld_gallery_path\":\"old.png\","
                        + "\"fld_gallery_title\":\"Old licence\",\"fld_gallery_description\":\"\",\"fld_gallery_type\":\"CERTIFICATES\"}]}")
                .apply();
        ActHome home = launchHome();
        // The test waits for the product update date to be stored, taken as the sign that the
        // startup comparison of update dates has finished.
        waitUntil("the update dates", () -> !prefs().getString("productUpdatedDate", "").isEmpty());
        // With the flag down, the tab shows the single cached certificate instead of the server's
        // two.
        RecyclerView cached = certificates(home, 1);
        assertEquals("Old licence", text(row(cached, 0), R.id.tvTitle));

        // Gallery item 4 gets an updated date later than the cached one, so the next launch should
        // raise the flag.
        for (JsonObject item : server.list("gallery")) {
            if (item.get("fld_gallery_id").getAsString().equals("4")) item.addProperty("updated", "2024-06-01 08:00:00");
        }
        ActHome again = launchHome();
        waitUntil("the raised flag", () -> prefs().getBoolean("isGetCertificates", false));
        // The fetch returns the server's two certificates, lowers the flag again and replaces the
        // cached JSON.
        RecyclerView fetched = certificates(again, 2);
        assertEquals("ISO 9001", text(row(fetched, 0), R.id.tvTitle));
        assertFalse(prefs().getBoolean("isGetCertificates", true));
        assertTrue(prefs().getString("certificate", "").contains("Organic input"));
    }

    @Test
    public void offlineTheCategoriesComeFromTheCacheAndCropsSayNoInternet() {
        ActHome home = launchHome();
        home.findViewById(R.id.tr_products).performClick();
        // Loading the three categories once fills the cache. Removing one on the server afterwards
        // shows whether the offline count comes from that cache.
        waitForList(home, R.id.rv_category, 3);
        server.data.getAsJsonArray("productCategories").remove(2);
        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ActHome offline = launchHome();
        offline.findViewById(R.id.tr_products).performClick();
        idle();
        assertEquals(3, ((RecyclerView) top(offline).getView().findViewById(R.id.rv_category)).getAdapter().getItemCount());
        offline.findViewById(R.id.tr_crops).performClick();
        idle();
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        // Crops are not served from a cache, so the list gets no adapter at all.
        assertEquals(null, ((RecyclerView) top(offline).getView().findViewById(R.id.rv_category)).getAdapter());
    }

    /** Opens the gallery, once its images are in its Certificates tab, and waits for that many. */
    private RecyclerView certificates(ActHome home, int count) {
        home.findViewById(R.id.tr_gallery).performClick();
        RecyclerView list = waitForList(home, R.id.rvGallery, 2);
        top(home).getView().findViewById(R.id.tvCertificate).performClick();
        // The wait matches the adapter by its class name, GalleryAdapter, as well as by the count,
        // so that the category list or the video adapter cannot satisfy it.
        waitUntil(count + " certificates", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.getAdapter().getClass().getSimpleName().equals("GalleryAdapter"));
        return list;
    }
}
