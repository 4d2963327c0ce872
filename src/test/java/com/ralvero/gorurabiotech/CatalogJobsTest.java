/*
 * Drives the catalog screens (products, crops, gallery, notifications, organization pages, the
 * user guide and back navigation) by clicking views in ActHome against a local server with seeded
 * JSON lists. Loading is asynchronous, so each step polls with waitUntil or drains the main looper
 * with idle before asserting. The static helpers find the fragment in content_frame, wait for a
 * list to reach a size, force a row to lay out and read back WebView HTML; CatalogRulesTest
 * imports them as well.
 */
package com.ralvero.gorurabiotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.ralvero.gorurabiotech.adapter.GalleryImagesAdapter;
import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.making.Fragment.FragmentCategoryProduct;
import com.ralvero.gorurabiotech.making.Fragment.FragmentCropList;
import com.ralvero.gorurabiotech.making.Fragment.FragmentCrops;
import com.ralvero.gorurabiotech.making.Fragment.FragmentEnquiry;
import com.ralvero.gorurabiotech.making.Fragment.FragmentFullScreenViewImage;
import com.ralvero.gorurabiotech.making.Fragment.FragmentNotifications;
import com.ralvero.gorurabiotech.making.Fragment.FragmentProduct;
import com.ralvero.gorurabiotech.making.Fragment.FragmentProductDetails;
import com.ralvero.gorurabiotech.making.Fragment.FragmentProductList;
import com.ralvero.gorurabiotech.making.Fragment.GalleryImgVideoFragment;
import com.ralvero.gorurabiotech.utils.SharedPreferencesGlobal;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs J21-J27 of issue 11, each run from ActHome against the server stand-in. */
public class CatalogJobsTest extends AppTestSupport {

    @Test
    public void j21ProductsCategoryDetailsLanguagesImageAndEnquiry() {
        logIn("ramesh");
        // The second product loses its picture path, yet its row must still bind and show its
        // name.
        server.list("products").get(1).remove("fld_product_path"); // Gorura Root has no picture yet
        ActHome home = launchHome();
        home.findViewById(R.id.navBottomProducts).performClick();
        // Three categories are expected from the seeded data, and the first is opened.
        RecyclerView categories = waitForList(home, R.id.rv_category, 3);
        assertEquals("Bio Fertilizers", text(row(categories, 0), R.id.tvCategoryName));
        row(categories, 0).performClick();
        idle();
        assertTrue(top(home) instanceof FragmentProduct);
        assertEquals("PRODUCTS", home.getTitle().toString());
        RecyclerView products = waitForList(home, R.id.rv_category, 2);
        assertEquals("Gorura Root", text(row(products, 1), R.id.tv_category_name));
        // Clicking the first product's llCategory opens its details, whose title is the product
        // name.
        row(products, 0).findViewById(R.id.llCategory).performClick();
        idle();
        assertEquals("Gorura Grow", home.getTitle().toString());
        RecyclerView languages = waitForList(home, R.id.rvLanguage, 2);
        WebView description = top(home).getView().findViewById(R.id.webProductDescription);
        assertTrue(loaded(description).contains("Liquid bio fertilizer"));
        // The description is loaded as HTML in UTF-8, and it stays so after switching to the
        // second language, whose text is non-Latin.
        assertEquals("text/html; charset=utf-8", shadowOf(description).getLastLoadData().mimeType);
        row(languages, 1).performClick();
        assertTrue(loaded(description).contains("जैविक खत"));
        assertEquals("text/html; charset=utf-8", shadowOf(description).getLastLoadData().mimeType);

        top(home).getView().findViewById(R.id.ivProducts).performClick();
        idle();
        // The full-screen viewer receives IMAGE_URL joined with the product's relative picture
        // path as its imagePath argument.
        assertEquals(ClassGlobal.IMAGE_URL + "products/gorura_grow.png", top(home).getArguments().getString("imagePath"));
        home.onBackPressed();
        idle();
        assertTrue(top(home) instanceof FragmentProductDetails);
        // The enquiry form opened from details has its product name filled in from the product
        // shown.
        top(home).getView().findViewById(R.id.ivEnquiry).performClick();
        idle();
        assertTrue(top(home) instanceof FragmentEnquiry);
        assertEquals("Gorura Grow", ((EditText) top(home).getView().findViewById(R.id.etProductName)).getText().toString());
    }

    @Test
    public void j22CropsScheduleAndFullScreenImage() {
        ActHome home = launchHome();
        home.findViewById(R.id.tr_crops).performClick();
        assertEquals("CROP WISE PRODUCTS", home.getTitle().toString());
        RecyclerView crops = waitForList(home, R.id.rv_category, 3);
        assertEquals("Sugarcane", text(row(crops, 1), R.id.txtCropName));
        row(crops, 0).performClick();
        RecyclerView images = waitForList(home, R.id.rvCropImages, 2);
        row(images, 1).findViewById(R.id.ivImgCrop).performClick();
        idle();
        assertTrue(top(home) instanceof FragmentFullScreenViewImage);
        assertEquals(ClassGlobal.IMAGE_URL + "crop_schedule/cotton_flowering.png", top(home).getArguments().getString("imagePath"));

        // The crops list on the server is now empty, and crop 4 gets no products, so each of the
        // three screens below ends with an empty result.
        server.data.add("crops", new JsonArray()); // no crops any more, and crop 4 grows no product
        Bundle crop = new Bundle();
        crop.putInt("cropId", 4);
        List<Dialog> loading;
        synchronized (server) { // the server answers only after the screen has turned
            // Each screen is pushed with the same cropId bundle, so its request starts while the
            // server is still held.
            for (Fragment screen : new Fragment[]{new FragmentCrops(), new FragmentCropList(), new FragmentProductList()}) {
                ClassGlobal.addNextFragment(home.getSupportFragmentManager(), screen, crop, true);
            }
            home.getSupportFragmentManager().executePendingTransactions();
            // The loading dialogs are copied before recreate. The wait can then check that every
            // one is dismissed, although its fragment has been destroyed by then.
            loading = new ArrayList<>(ShadowDialog.getShownDialogs());
            home.recreate();
        }
        waitUntil("the answers to the old and the turned screens", () -> loading.stream().noneMatch(Dialog::isShowing)
                && "No Records Found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j23GalleryImagesByCategoryVideosAndCertificates() {
        // The second gallery category has no cover picture, yet its row must still show its name.
        server.list("galleryCategories").get(1).remove("fld_gallery_path"); // Grapes has no cover picture
        ActHome home = launchHome();
        home.findViewById(R.id.tr_gallery).performClick();
        assertEquals("GALLERY", home.getTitle().toString());
        RecyclerView categories = waitForList(home, R.id.rvGallery, 2);
        assertEquals("Grapes", text(row(categories, 1), R.id.txtCropName));
        row(categories, 0).performClick();
        idle();
        assertTrue(top(home) instanceof GalleryImgVideoFragment);
        RecyclerView images = waitForList(home, R.id.rv_category, 2);
        assertEquals("Cotton boll", text(row(images, 1), R.id.tvVideoTitle));
        row(images, 1).findViewById(R.id.ivVideoThumb).performClick();
        idle();
        assertEquals(ClassGlobal.IMAGE_URL + "gallery/cotton_boll.png", top(home).getArguments().getString("imagePath"));
        // The first back leaves the full-screen image and the second leaves the image list, which
        // brings back the gallery with its two categories.
        home.onBackPressed();
        idle();
        home.onBackPressed();
        waitForList(home, R.id.rvGallery, 2);

        // The gallery view is kept, because later taps switch tabs within the same RecyclerView.
        View gallery = top(home).getView();
        gallery.findViewById(R.id.tvVideo).performClick();
        RecyclerView list = gallery.findViewById(R.id.rvGallery);
        // The video tab replaces the list's adapter with a GalleryImagesAdapter, and the wait
        // detects the switch by adapter type.
        waitUntil("the videos of the one video category", () -> list.getAdapter() instanceof GalleryImagesAdapter);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.ivVideoThumb).performClick();
        // Tapping a video starts an activity whose EXTRA_TEXT carries the video link.
        assertEquals("https://youtu.be/GoruraDemo1", shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        gallery.findViewById(R.id.tvCertificate).performClick();
        // The certificates tab uses another adapter type, so the wait checks for an adapter that
        // is not a GalleryImagesAdapter.
        waitUntil("certificates", () -> list.getAdapter() != null && !(list.getAdapter() instanceof GalleryImagesAdapter));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Organic input", text(row(list, 1), R.id.tvTitle));
        row(list, 0).findViewById(R.id.ivThumb).performClick();
        idle();
        assertEquals(ClassGlobal.IMAGE_URL + "gallery/iso_certificate.png", top(home).getArguments().getString("imagePath"));

        home.onBackPressed();
        idle();
        // An empty cached certificate list is shown, then the videos. The list must be visible
        // again after the empty tab.
        prefs().edit().putString("certificate", "{\"status\":true,\"result\":[]}").apply(); // none any more
        gallery.findViewById(R.id.tvCertificate).performClick();
        gallery.findViewById(R.id.tvVideo).performClick();
        waitUntil("the videos again", () -> list.getAdapter() instanceof GalleryImagesAdapter);
        assertEquals(View.VISIBLE, list.getVisibility());
        prefs().edit().putBoolean("isGetCertificates", true).apply(); // newer ones on the server
        Dialog loading;
        // With the flag raised, the certificates tab fetches again and shows a loading dialog. The
        // dialog must be dismissed even after the activity is recreated.
        synchronized (server) { // the server answers only after the screen has turned
            gallery.findViewById(R.id.tvCertificate).performClick();
            loading = ShadowDialog.getLatestDialog();
            home.recreate();
        }
        waitUntil("the answer to the old screen", () -> !loading.isShowing());
    }

    @Test
    public void j25Notifications() {
        // Logged in as admin, the drawer item opens the notifications screen under its own title.
        logIn("admin");
        ActHome home = launchHome();
        home.findViewById(R.id.tr_notifications).performClick();
        idle();
        assertTrue(top(home) instanceof FragmentNotifications);
        assertEquals("NOTIFICATIONS", home.getTitle().toString());
    }

    @Test
    public void j26AboutUsAndContactUsShowTheOrganizationPages() {
        ActHome home = launchHome();
        // The pages are built from cached contact-us data, so the test waits until that data has
        // been stored.
        waitUntil("organization details", () -> SharedPreferencesGlobal.getInstance(app).getContactUsData() != null);
        home.findViewById(R.id.tr_about_us).performClick();
        idle();
        assertEquals("ABOUT US", home.getTitle().toString());
        assertTrue(loaded(top(home).getView().findViewById(R.id.wvPage)).contains("We make bio fertilizers"));
        home.findViewById(R.id.tr_contactus).performClick();
        idle();
        assertEquals("CONTACT US", home.getTitle().toString());
        assertTrue(loaded(top(home).getView().findViewById(R.id.wvPage)).contains("info@gorura.example"));
    }

    @Test
    public void j26FirstRunShowsTheGuideAndTheLocationExplanationAndTheDrawerShowsTheGuide() {
        logIn("ramesh");
        // Both first-run flags are cleared, so launching shows the user guide and then the
        // location explanation dialog.
        SharedPreferencesGlobal.getInstance(app).setIsUserguidelinedataShown(false);
        SharedPreferencesGlobal.getInstance(app).setIsUserglocationPermission(false);
        ActHome home = launchHome();
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        WebView guideView = guide.findViewById(R.id.wvUserGuide);
        // The guide's HTML comes from the server, so the test polls until the WebView has loaded
        // data; the shown flag is then expected to be set.
        waitUntil("the guide from the server", () -> shadowOf(guideView).getLastLoadData() != null);
        assertTrue(loaded(guideView).contains("Punch in with a selfie"));
        assertTrue(SharedPreferencesGlobal.getInstance(app).getIsUserguidelinedataShown());

        // The location explanation is the latest dialog, shown after the guide.
        Dialog location = ShadowDialog.getLatestDialog();
        // Tapping its button dismisses the dialog, sets the flag and requests fine location
        // permission.
        location.findViewById(R.id.txtPermission).performClick();
        assertFalse(location.isShowing());
        assertTrue(SharedPreferencesGlobal.getInstance(app).getIsUserglocationPermission());
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        guide.findViewById(R.id.ivClose).performClick();
        assertFalse(guide.isShowing());

        // The drawer entry builds a new guide dialog instead of reusing the closed one.
        home.findViewById(R.id.trUserGuide).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != guide && again.isShowing());
        assertTrue(loaded(again.findViewById(R.id.wvUserGuide)).contains("Pin your location at each visit"));
    }

    @Test
    public void j27BackAndUpArrowSetTitlesAndHomeAsksBeforeExit() {
        ActHome home = launchHome();
        home.findViewById(R.id.tr_products).performClick();
        row(waitForList(home, R.id.rv_category, 3), 0).performClick();
        idle();
        // The second product is opened, so the title becomes its name.
        row(waitForList(home, R.id.rv_category, 2), 1).findViewById(R.id.llCategory).performClick();
        idle();
        assertEquals("Gorura Root", home.getTitle().toString());
        home.onBackPressed();
        idle();
        assertEquals("PRODUCTS", home.getTitle().toString());
        assertTrue(top(home) instanceof FragmentProduct);
        // The up arrow goes from products back to the category list.
        upArrow().performClick();
        idle();
        assertEquals("PRODUCTS CATEGORY", home.getTitle().toString());
        assertTrue(top(home) instanceof FragmentCategoryProduct);
        // Back from the category list starts a new ActHome and finishes this one, rather than
        // asking to exit.
        home.onBackPressed();
        assertEquals(ActHome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        ActHome again = launchHome();
        // On a fresh home screen, back asks for confirmation, and the positive button finishes the
        // activity.
        again.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to exit?", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(again.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** The toolbar's navigation button: the up arrow while a screen is stacked. */
    static View upArrow() {
        // ActHome.toolbar is a static field. The navigation button is its only ImageButton child
        // assumed here, and it is found by type because it has no id.
        for (int i = 0; i < ActHome.toolbar.getChildCount(); i++) {
            if (ActHome.toolbar.getChildAt(i) instanceof ImageButton) return ActHome.toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }

    static Fragment top(ActHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list of that id on the top screen once its adapter holds that many items. */
    static RecyclerView waitForList(ActHome home, int id, int count) {
        waitUntil(count + " items", () -> {
            Fragment top = top(home);
            // The top fragment is looked up again on each poll, because screens are replaced and a
            // fragment has no view before it is created.
            RecyclerView list = top == null || top.getView() == null ? null : top.getView().findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        return top(home).getView().findViewById(id);
    }

    /** The laid-out row at that position. */
    static View row(RecyclerView list, int position) {
        // The list is measured and laid out at 1080 by 4000 pixels so that its view holders are
        // bound. A position whose row is not laid out gives a null holder, and the next line then
        // fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The HTML the WebView last loaded as base64 data. */
    static String loaded(WebView view) {
        // The WebView shadow keeps the string passed to loadData, which here is base64. It is
        // decoded and read with the platform's default charset.
        return new String(android.util.Base64.decode(shadowOf(view).getLastLoadData().data, android.util.Base64.DEFAULT));
    }
}
